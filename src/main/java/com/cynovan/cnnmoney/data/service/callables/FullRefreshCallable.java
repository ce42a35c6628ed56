/*
 * call always returns false without doing any work, and the constructor ignores its context.
 */
package com.cynovan.cnnmoney.data.service.callables;

import android.content.Context;

import java.util.concurrent.Callable;

public class FullRefreshCallable implements Callable<Boolean> {

    private static final String TAG = FullRefreshCallable.class.getSimpleName();

    public FullRefreshCallable(Context cntx){
    }

    @Override
    public Boolean call() throws Exception {

        // no refresh is performed
        return false;
    }
}
