package com.cynovan.cnnmoney.data.service.runnables;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Simple runnable to clear the glide disk cache for app
 *
 * MUST be executed in the background, because Glide requires clearDiskCache()
 * to run on a background thread.
 * @see com.bumptech.glide.Glide#clearDiskCache()
 */
public class GlideMemoryCleanerRunnable implements Runnable {

    /**
     * Held for the lifetime of the runnable so Glide.get can be called from run().
     */
    private Context mContext;

    public GlideMemoryCleanerRunnable(Context cntx){
        mContext = cntx;
    }

    @Override
    public void run() {
        // Glide throws if this is called on the main thread, so the runnable must be posted to a
        // background executor.
        Glide.get(mContext).clearDiskCache();
    }
}
