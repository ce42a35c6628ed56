/*
 * Callbacks an AsyncImageView uses to report that an image was shown or that its fetch failed.
 */
package com.cynovan.cnnmoney.images;

public interface AsyncImageViewListener {

	void imageLoaded();

	void imageFailure();
}
