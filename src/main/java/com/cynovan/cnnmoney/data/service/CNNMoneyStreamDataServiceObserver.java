/*
 * Bridges content change notifications to a cursor Loader. Either onChange overload calls the
 * loader's onContentChanged, which reloads a started loader. A RejectedExecutionException from
 * that call is printed instead of escaping the observer.
 */
package com.cynovan.cnnmoney.data.service;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import java.util.concurrent.RejectedExecutionException;

public class CNNMoneyStreamDataServiceObserver extends ContentObserver {

    private static final String TAG = "CNNMoneyContentObserver";
    private Loader<Cursor> mLoader;
    private int id;

    public CNNMoneyStreamDataServiceObserver(Loader<Cursor> loader) {
        // No Handler is given, so onChange runs on whichever thread delivers the notification.
        super(null);
        mLoader = loader;
        this.id = loader.getId();
    }

    /**
     * Returning true lets changes that this observer itself triggers still reload the loader.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        try {
            mLoader.onContentChanged();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        try {
            mLoader.onContentChanged();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
