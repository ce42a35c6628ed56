/*
 * Loads image rows for a card through a support LoaderManager cursor loader, decodes the first
 * non-empty image blob and shows it in an ImageView. After showing it, the worker resets and
 * destroys its loader. The public constructor starts loading at once. Subclasses use the protected
 * constructor, set the shared fields themselves, and then call prepAndLoadImageDataForCard.
 * activity, data, imgContainer, LOADER_ID and downSampling are shared by the load, delivery and
 * teardown steps.
 */
package com.cynovan.cnnmoney.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.ImageView;

import com.cynovan.cnnmoney.data.db.tables.ImageStoreTable;
import com.cynovan.cnnmoney.data.service.ImageWorkerCursorLoader;

@SuppressWarnings("unused")
public class ImageFetchWorker implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = ImageFetchWorker.class.getSimpleName();

    /**
     * onLoadFinished and onLoaderReset compare against this ID, so callbacks from other loaders on
     * the same activity are ignored.
     */
    protected int LOADER_ID;
    protected FragmentActivity activity;
    protected ImageView imgContainer;
    protected Bundle data;

    /**
     * Passed as inSampleSize. 1 decodes at full size; 2 halves each side, so an 800x600 blob
     * decodes to 400x300.
     */
    protected int downSampling = 1;

    /**
     * Nothing loads until the subclass calls prepAndLoadImageDataForCard after filling the fields.
     */
    protected ImageFetchWorker(){}

    public ImageFetchWorker(Bundle data, ImageView img, FragmentActivity activity){
        this.data = data;
        this.imgContainer = img;
        this.activity = activity;
        this.LOADER_ID = CNNMoneyRefreshFactory.fetchLoaderId(-1129878);

        // Called last because the loader callbacks read activity and imgContainer.
        prepAndLoadImageDataForCard();
    }

    // restart the loader if it already exists, otherwise create it
    protected void prepAndLoadImageDataForCard(){
        // With a null activity or bundle, no load starts and nothing is reported.
        if(activity != null && data != null){
            Loader idmLoader = (activity.getSupportLoaderManager().getLoader(LOADER_ID));
            if(idmLoader != null){
                activity.getSupportLoaderManager().restartLoader(LOADER_ID, data, this);
            }else{
                activity.getSupportLoaderManager().initLoader(LOADER_ID, data, this);
            }
        }
    }

    /**
     * Lets callers reload later with the same bundle, using the same restart-or-init choice.
     */
    public void restartWorker(){
        if(activity != null && data != null){

            Loader loader = activity.getSupportLoaderManager().getLoader(LOADER_ID);
            if(loader != null){
                activity.getSupportLoaderManager().restartLoader(LOADER_ID, data, this);
            }else{
                activity.getSupportLoaderManager().initLoader(LOADER_ID, data, this);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The bundle given to initLoader or restartLoader arrives here and configures the cursor
        // query.
        return new ImageWorkerCursorLoader(activity, bundle);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // only handle this worker's own loader
        if(loader.getId() == LOADER_ID){
            deliverBitmap(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(loader.getId() == LOADER_ID){
        }
    }

    /**
     * activity must be non-null here. Reset and destroy remove the loader, so the next prepare or
     * restart takes the initLoader branch.
     */
    protected void onFinishWithData(){
        Log.d(TAG, " ---------     on detach() loader: "+activity.getSupportLoaderManager().getLoader(LOADER_ID));

        Loader loader = activity.getSupportLoaderManager().getLoader(LOADER_ID);
        if(loader != null) {
            activity.getSupportLoaderManager().getLoader(LOADER_ID).reset();
            activity.getSupportLoaderManager().destroyLoader(LOADER_ID);
        }
    }

    public void onViewDetachedFromWindow(){
        // clear the attached bitmap to reduce memory load
        if(imgContainer != null){
            imgContainer.setImageBitmap(null);
            // Both the bitmap and the view's drawing cache are released; the loader is left alone.
            imgContainer.destroyDrawingCache();
        }
    }

    public void onRecycle(){
        onFinishWithData();
    }

    protected void deliverBitmap(Cursor cursor){
        // moveToNext starts from the cursor's current position, which is before the first row on a
        // fresh cursor. If no row has a non-empty blob, nothing is shown and the loader is kept.
        if(cursor != null && cursor.getCount() > 0){
            while(cursor.moveToNext()){
                // deliver the first entry that holds image data
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(ImageStoreTable.getColumnImageBlob()));
                int width = cursor.getInt(cursor.getColumnIndex(ImageStoreTable.getColumnImageWidth()));
                int height = cursor.getInt(cursor.getColumnIndex(ImageStoreTable.getColumnImageHeight()));
                if(blob != null && blob.length > 0){
                    deliverBitmapToCaller(blob, width, height);
                    break;
                }
            }
        }
    }

    /**
     * When imgContainer is null, nothing is decoded and the loader is not torn down.
     */
    protected void deliverBitmapToCaller(byte[] blob, int width, int height){
        if(imgContainer != null){
            loadImage(activity, blob, imgContainer, downSampling);
            // finished with data
            onFinishWithData();
        }
    }

    protected Bitmap decodeBitmap(byte[] data, int sampling){
        BitmapFactory.Options option = new BitmapFactory.Options();
        // A mutable bitmap is requested. An OutOfMemoryError is caught, and undecodable bytes make
        // decodeByteArray return null, so callers must handle null.
        option.inMutable = true;
        option.inSampleSize = sampling;
        Bitmap img = null;
        try{
            img = BitmapFactory.decodeByteArray(data, 0, data.length, option);
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }
        return img;
    }

    protected void loadImage(Context ctx, byte[] data, ImageView imgContainer, int sampling){
        try {
            // swap bitmap
            Bitmap img = decodeBitmap(data, sampling);
            // A null decode leaves the current image unchanged.
            if(img != null){
                imgContainer.setImageBitmap(img);
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }
    }
}
