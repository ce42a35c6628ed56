package com.cynovan.cnnmoney.data.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynovan.cnnmoney.data.db.tables.ImageStoreTable;

/**
 * Loads image_store rows like StreamsCursorLoader, and asks for the bytes of each row that has a
 * url but no blob yet; the download fills the blob and notifies image_store, which reloads this
 * loader.
 */
public class ImageWorkerCursorLoader extends StreamsCursorLoader {

    public ImageWorkerCursorLoader(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor != null) {
            int urlCol = cursor.getColumnIndex(ImageStoreTable.getColumnUrl());
            int blobCol = cursor.getColumnIndex(ImageStoreTable.getColumnImageBlob());
            if (urlCol >= 0 && blobCol >= 0) {
                while (cursor.moveToNext()) {
                    String url = cursor.getString(urlCol);
                    byte[] blob = cursor.getBlob(blobCol);
                    if (!TextUtils.isEmpty(url) && (blob == null || blob.length == 0)) {
                        CNNMoneyStreamImmediateService.fetchImageBitmapForBundle(getContext(), url);
                    }
                }
                cursor.moveToPosition(-1);
            }
        }
        return cursor;
    }
}
