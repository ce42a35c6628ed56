/*
 * Refreshes an extra stream of cards and sends a wallet tracking event when the stream becomes
 * visible. refreshContent asks the immediate service to fetch the stream only when three
 * conditions hold: the application reports it is online, the refresh factory says an update is
 * due, and url is non-empty.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.os.Bundle;
import android.util.Log;

import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

public class ExtraStreamFragment extends StreamCardsFragment
{
    private static final String TAG = ExtraStreamFragment.class.getSimpleName();

    public static ExtraStreamFragment newInstance(Bundle b)
    {
        ExtraStreamFragment fragment = new ExtraStreamFragment();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void refreshContent()
    {
        if (((CNNMoneyStreamApplication)getActivity().getApplication()).areWeOnline())
        {
            boolean shouldReloadStream = CNNMoneyRefreshFactory.doesExtraStreamRequireUpdate(getContext());

            if (shouldReloadStream)
            {
                // url is not set in this class; an empty value means no address is known, so no
                // fetch is requested.
                if (!url.equalsIgnoreCase(""))
                {
                    Log.d(TAG , " refreshing Extra stream: " + url);

                    CNNMoneyStreamImmediateService.fetchStreamAndCards(getContext(), url);
                }

            }
        }
    }

    /**
     * The host activity is cast to CNNMoneyStream, so any other host throws a ClassCastException
     * here.
     */
    @Override
    public void isVisibleToUser()
    {
        // track the wallet view
        ((CNNMoneyStream)getActivity()).handleWalletTrackingEvent();

        super.isVisibleToUser();
    }
}
