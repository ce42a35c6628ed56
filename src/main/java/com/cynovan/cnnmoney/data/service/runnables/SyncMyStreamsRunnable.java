/*
 * Runnable that, when run, calls saveMyStreamsToDB on the helper passed to its constructor, on
 * whichever thread executes it.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import com.cynovan.cnnmoney.utils.MyStreamsHelper;

public class SyncMyStreamsRunnable implements Runnable {
    private static final String TAG = SyncMyStreamsRunnable.class.getSimpleName();
    private MyStreamsHelper mHelper;

    public SyncMyStreamsRunnable(MyStreamsHelper mHelp){
        mHelper = mHelp;
    }

    @Override
    public void run() {
        //save the streams to the db.
        mHelper.saveMyStreamsToDB();
    }
}
