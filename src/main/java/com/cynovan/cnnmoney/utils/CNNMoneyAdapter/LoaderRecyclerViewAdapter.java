/*
 * Acts as a RecyclerView adapter and as LoaderManager callbacks for cursor loaders. It starts with
 * no cards. onCreateLoader builds a StreamsCursorLoader for six of the screen types. When a load
 * finishes, the cursor goes to the subclass's provideData, but only if the loader's id is in the
 * list given to the constructor.
 */
package com.cynovan.cnnmoney.utils.CNNMoneyAdapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.data.service.StreamsCursorLoader;

public abstract class LoaderRecyclerViewAdapter extends BaseRecyclerViewAdapter implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = LoaderRecyclerViewAdapter.class.getSimpleName();

    protected Context mContext;
    protected int[] lstLoaderIds;
    protected FragmentCallType fragmentCallType;

    public LoaderRecyclerViewAdapter(Context context, int[] loaderIds, FragmentCallType callSource) {
        super(new BaseCard[]{});

        mContext = context;
        lstLoaderIds = loaderIds;

        fragmentCallType = callSource;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cl = null;

        // MarketMyStreams, ManageStreams, MyStreamRibbon and SearchStreamCard match no case, so
        // for those screens the method returns null.
        switch (fragmentCallType) {
            case StreamCards:
            case MarketOverview:
            case OnboardStream:
            case BrowseStreams:
            case NotificationHistory:
            case SearchCard:
                cl = new StreamsCursorLoader(mContext, args);
                break;
        }

        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A loader whose id is not listed is ignored, and an id listed twice calls provideData
        // twice with the same cursor.
        for (int loaderId : lstLoaderIds) {
            if (loader.getId() == loaderId) {
                provideData(data, loaderId);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        for (int loaderId : lstLoaderIds) {
            if ((loader != null) && (loader.getId() == loaderId)) {
                loader = null;
            }
        }
    }

    public abstract void prepLoadData(SequenceProcess sequence);

    public abstract void provideData(Cursor data, int origStreamParent);

    protected abstract void onResume();
}
