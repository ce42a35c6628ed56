package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.FullStreamTreeTable;
import com.cynovan.cnnmoney.ui.cards.GenericCard;

import java.util.concurrent.Callable;

/**
 * Loads the stream card for a stream id from the full stream tree in a separate thread
 */
public class StreamDataCallable implements Callable<BaseCard> {
	private Context mContext;
	private String streamId;

	public StreamDataCallable(Context cntx, String streamId) {
		mContext = cntx;
		this.streamId = streamId;
	}

	@Override
	public BaseCard call() throws Exception {
		BaseCard card = null;

		try {
			// The uid filter is bound through ARGS, so the stream id is never spliced into the
			// SQL.
			String WHERE = FullStreamTreeTable.getColumnUid() + "=? ";
			String[] ARGS = { streamId };

			// Setup Bundle of data to send to a loader argument
			Bundle bundle = new Bundle();
			// Pass the Observers URI (Resource to Observe)
			bundle.putParcelable("observerUri",
					CNNMoneyStreamContentProvider.CONTENT_URI_FULL_STREAM_TREE);
			// Pass the list of columns to return (Set to null for all)
			bundle.putStringArray("projection",
					FullStreamTreeTable.getProjection());
			// Parameterize the Query using an Array of String (Set to null for
			// no parameters)
			bundle.putStringArray("args", ARGS);
			// Filter the Query (Set to null for no filter)
			bundle.putString("where", WHERE);
			// Sort the Query (Set to null for no sort, or DESC or ASC)
			bundle.putString("order_by", null);

			Cursor cursor = mContext.getContentResolver().query(
					bundle.getParcelable("observerUri"),
					bundle.getStringArray("projection"),
					bundle.getString("where"), bundle.getStringArray("args"),
					bundle.getString("order_by"));

			if (cursor != null && cursor.getCount() > 0) {
				// The inner while consumes all rows on the first pass of the for loop; later
				// passes do nothing.
				for (int i = 0; i < cursor.getCount(); i++) {

					while (cursor.moveToNext()) {
						// Stream cards always get the stream card type; the name goes in the
						// fourth constructor argument.
						BaseCard obj = new GenericCard(
								cursor.getString(cursor
										.getColumnIndex(FullStreamTreeTable
												.getColumnUid())),
								CNNMoneyStreamConfiguration.CARD_TYPE.stream.toString(), "",
								cursor.getString(cursor
										.getColumnIndex(FullStreamTreeTable
												.getColumnName())));

						obj.setHasThumbImage(cursor.getInt(cursor.getColumnIndex(FullStreamTreeTable.getColumnHasThumb())));
						obj.setUrl(cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnUrl())));
						obj.setTicker(cursor.getString(cursor.getColumnIndex(FullStreamTreeTable.getColumnTicker())));

						// Thumbnail is requested at 100 by 100 for every row, even rows later
						// overwritten.
						obj.fetchOrFillThumbImage(mContext, obj.getUid(), 100,
								100);

						// With several matching rows the last one is returned.
						card = obj;
					}
				}
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return card;

	}

}
