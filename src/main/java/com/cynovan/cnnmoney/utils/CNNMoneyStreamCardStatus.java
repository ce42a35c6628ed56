package com.cynovan.cnnmoney.utils;

import android.os.Parcelable;

/**
 * Process-wide holder for one Parcelable state. It lives as long as the class is loaded, and the
 * last setStatus wins.
 */
public class CNNMoneyStreamCardStatus {
    private static CNNMoneyStreamCardStatus singleton = new CNNMoneyStreamCardStatus();

    /* A private Constructor prevents any other
     * class from instantiating.
     */
    private CNNMoneyStreamCardStatus() { }

    /* Static 'instance' method */
    public static CNNMoneyStreamCardStatus getInstance() {
        return singleton;
    }

    /**
     * Null until setStatus is first called.
     */
    private Parcelable status;

    public Parcelable getStatus() {
        return status;
    }

    public void setStatus(Parcelable val) {
        this.status = val;
    }
}
