/*
 * Callbacks an AdView uses when its ad is clicked or carries an expanded URL.
 */
package com.cynovan.cnnmoney.ads;

public interface AdViewClickListener {

    public void adClicked();
    
    public void setExpandedUrl(String url);
}
