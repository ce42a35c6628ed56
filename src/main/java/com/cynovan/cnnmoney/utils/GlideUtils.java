package com.cynovan.cnnmoney.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Image loading for the cards. A null or empty url clears the view and shows the placeholder.
 * Card images keep their own shape: a wrap_content view not laid out yet would otherwise have
 * Glide crop the image to the screen's height.
 */
public class GlideUtils {

    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, 0);
    }

    public static void loadImage(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        DrawableRequestBuilder<String> request = prepare(context, url, imageView, placeholder);
        if (request != null) {
            request.dontTransform().into(imageView);
        }
    }

    public static void loadChickletImage(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        DrawableRequestBuilder<String> request = prepare(context, url, imageView, placeholder);
        if (request != null) {
            // Chicklets fill their view: cropped to the center and shown without a fade.
            request.centerCrop().dontAnimate().into(imageView);
        }
    }

    /**
     * Returns null when there is nothing to load, after it has handled the view itself.
     */
    private static DrawableRequestBuilder<String> prepare(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        // Glide throws for an Activity that is already destroyed.
        if (imageView == null || (context instanceof Activity && ((Activity) context).isDestroyed())) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            // Cancels any pending load into the view, so a late image can't replace the
            // placeholder on a reused view.
            Glide.clear(imageView);
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            } else {
                imageView.setImageDrawable(null);
            }
            return null;
        }
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (placeholder != 0) {
            // The same drawable shows while loading and when the load fails; 0 means no
            // placeholder.
            request = request.placeholder(placeholder).error(placeholder);
        }
        return request;
    }
}
