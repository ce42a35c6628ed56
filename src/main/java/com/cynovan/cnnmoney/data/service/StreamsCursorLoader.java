package com.cynovan.cnnmoney.data.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

/**
 * Loads one content-provider query described by a bundle (observerUri, projection, where, args,
 * order_by) and reloads it whenever something is notified on the observer Uri or below it. The
 * provider never sets notification Uris, so the loader watches the Uri itself. Clients close the
 * cursors delivered to them; a closed cached cursor is loaded again on the next start.
 */
public class StreamsCursorLoader extends AsyncTaskLoader<Cursor> {

    private static final String TAG = StreamsCursorLoader.class.getSimpleName();

    private final Uri mUri;
    private final String[] mProjection;
    private final String mWhere;
    private final String[] mArgs;
    private final String mOrderBy;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CNNMoneyStreamDataServiceObserver mObserver;
    private Cursor mCursor;

    public StreamsCursorLoader(Context context, Bundle bundle) {
        super(context);
        Bundle b = bundle != null ? bundle : new Bundle();
        mUri = b.getParcelable(CNNMoneyStreamAsyncTaskLoader.nOBSERVER_URI);
        mProjection = b.getStringArray(CNNMoneyStreamAsyncTaskLoader.nPROJECTION);
        mWhere = b.getString(CNNMoneyStreamAsyncTaskLoader.nWHERE);
        mArgs = b.getStringArray(CNNMoneyStreamAsyncTaskLoader.nARGS);
        mOrderBy = b.getString(CNNMoneyStreamAsyncTaskLoader.nORDER_BY);
    }

    @Override
    public Cursor loadInBackground() {
        if (mUri == null) {
            return null;
        }
        try {
            Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mWhere, mArgs, mOrderBy);
            if (cursor != null) {
                cursor.getCount();
            }
            return cursor;
        } catch (Exception e) {
            Log.e(TAG, "query failed on " + mUri + ": " + e);
            return null;
        }
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mObserver == null && mUri != null) {
            mObserver = new CNNMoneyStreamDataServiceObserver(this);
            getContext().getContentResolver().registerContentObserver(mUri, true, mObserver);
        }
        boolean cached = mCursor != null && !mCursor.isClosed();
        if (cached) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || !cached) {
            forceLoad();
        }
    }

    /**
     * The observer calls this on the thread that notified; the loader runs on the main thread.
     */
    @Override
    public void onContentChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.onContentChanged();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    StreamsCursorLoader.super.onContentChanged();
                }
            });
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && cursor != mCursor) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
