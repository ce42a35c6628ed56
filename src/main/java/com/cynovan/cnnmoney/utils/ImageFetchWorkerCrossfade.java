package com.cynovan.cnnmoney.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

public class ImageFetchWorkerCrossfade extends ImageFetchWorker {

    private static final String TAG = ImageFetchWorkerCrossfade.class.getSimpleName();

    public ImageFetchWorkerCrossfade(Bundle data, ImageView img, FragmentActivity activity){
        this.data = data;
        this.imgContainer = img;
        this.activity = activity;
        // The seed here differs from the base class, so both worker types can load side by side in
        // one activity.
        this.LOADER_ID = CNNMoneyRefreshFactory.fetchLoaderId(-19878);

        // API levels 18 and 19 decode at half size to save memory.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
            downSampling = 2;
        }

        // do the load bit
        prepAndLoadImageDataForCard();
    }

    @Override
    protected void deliverBitmapToCaller(byte[] blob, int width, int height){
        if(imgContainer != null){
            loadImage(activity, blob, imgContainer, downSampling);
            // finish with data
            onFinishWithData();
        }
    }

    // crossfade from the current drawable to the decoded bitmap
    @Override
    protected void loadImage(Context ctx, byte[] data, ImageView imgContainer, int sampling){
        try {
            // transition types Drawable[]
            Drawable[] trans = new Drawable[2];
            // When the view is still empty, fade in from a transparent layer.
            trans[0] = imgContainer.getDrawable(); // transition from here
            if(trans[0] == null) {
                trans[0] = new ColorDrawable(Color.TRANSPARENT);
            }

            // swap bitmap
            Bitmap img = decodeBitmap(data, sampling);

            // test for bitmap not null
            if(img != null) {
                // to here
                trans[1] = new BitmapDrawable(ctx.getResources(), img);

                TransitionDrawable crossFader = new TransitionDrawable(trans);

                // smooth out change
                imgContainer.setImageDrawable(crossFader);
                // set the drawable and start crossfade
                crossFader.startTransition(500);
            }

        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }
    }

}
