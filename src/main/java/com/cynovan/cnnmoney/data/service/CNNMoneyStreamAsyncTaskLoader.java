/*
 * Declares only a log tag and five public string key constants, with no methods or state.
 */
package com.cynovan.cnnmoney.data.service;

public class CNNMoneyStreamAsyncTaskLoader {

    private static final String TAG = CNNMoneyStreamAsyncTaskLoader.class.getSimpleName();
    public static final String nARGS = "args";
    public static final String nOBSERVER_URI = "observerUri";
    public static final String nORDER_BY = "order_by";
    public static final String nPROJECTION = "projection";
    public static final String nWHERE = "where";
}
