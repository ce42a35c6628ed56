/*
 * Runs the content-resolver query described by the Bundle's observerUri, projection, where, args
 * and order_by keys and copies the video columns into a VideoDataSetObj. Each row overwrites the
 * previous object, so only the last row under the given order_by is returned. A null or empty
 * cursor gives null.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.cynovan.cnnmoney.base.primitives.VideoDataSetObj;
import com.cynovan.cnnmoney.data.db.tables.VideoTable;

import java.util.concurrent.Callable;

/**
 * Populates a video data set from the database in a separate thread
 */
public class VideoDataSetCallable implements Callable<VideoDataSetObj> {
	private Context mContext;
	private Bundle bundle;
	
	public VideoDataSetCallable(Context cntx, Bundle params) {
		mContext = cntx;
		bundle = params;
	}
	
	@Override
	public VideoDataSetObj call() throws Exception {
		VideoDataSetObj ret = null;
		
  		Cursor cursor = mContext.getContentResolver().query(
  				bundle.getParcelable("observerUri"), 
  				bundle.getStringArray("projection"), 
  				bundle.getString("where"), 
  				bundle.getStringArray("args"), 
  				bundle.getString("order_by"));
  		
  		if (cursor != null && cursor.getCount() > 0)
  		{
  			// With several matching rows, the objects built from earlier rows are dropped and only
  			// the final one survives.
  			while (cursor.moveToNext())
  			{
  				ret = new VideoDataSetObj();
  				ret.setParentUid(cursor.getString(cursor.getColumnIndex(VideoTable.getColumnParentUid())));
  				ret.setVideoUID(cursor.getString(cursor.getColumnIndex(VideoTable.getColumnVideoUid())));
  				ret.setVideoAssetId(cursor.getString(cursor.getColumnIndex(VideoTable.getColumnVideoAssetId())));
  				ret.setUrl(cursor.getString(cursor.getColumnIndex(VideoTable.getColumnUrl())));
  				ret.setDuration(cursor.getString(cursor.getColumnIndex(VideoTable.getColumnDuration())));
  				ret.setProfile(cursor.getString(cursor.getColumnIndex(VideoTable.getColumnProfile())));
  				ret.setSsid(cursor.getString(cursor.getColumnIndex(VideoTable.getColumnSsid())));
  				ret.setMstream(cursor.getString(cursor.getColumnIndex(VideoTable.getColumnMstream())));
  				// The ad-sensitive flag is passed on as the raw integer from the column, not
  				// converted to a boolean.
  				ret.setIsAdSensitive(cursor.getInt(cursor.getColumnIndex(VideoTable.getColumnAdSensitive())));
  			}
  		}
  		// The cursor is closed on both the empty path and the filled path before returning.
  		if (cursor != null)
  			cursor.close();
  		
		return ret;
	}
}
