/*
 * Refreshes the home stream of cards and sends a home tracking event when the stream becomes
 * visible. On each refresh, if the app is online and the refresh factory reports that an update is
 * due, the address is read from default shared preferences under "home_stream". It is then
 * expanded by CNNMoneyStreamConfiguration.getParameters and stored in url before the immediate
 * service fetches it.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynovan.cnnmoney.CNNMoneyStream;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.utils.CNNMoneyRefreshFactory;

public class HomeStreamFragment  extends StreamCardsFragment
{
    private static final String TAG = HomeStreamFragment.class.getSimpleName();
    public static HomeStreamFragment newInstance(Bundle b)
    {
        HomeStreamFragment fragment = new HomeStreamFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void refreshContent()
    {
        if (((CNNMoneyStreamApplication)getActivity().getApplication()).areWeOnline())
        {
            boolean shouldReloadStream = CNNMoneyRefreshFactory.doesHomeStreamRequireUpdate(getContext());

            if (shouldReloadStream)
            {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The empty default makes a missing key behave like an empty address, which the
                // next check skips.
                String _url = sharedPref.getString("home_stream", "");
                if (!_url.equalsIgnoreCase(""))
                {
                    // url is overwritten only when a fetch is about to start, so a skipped refresh
                    // keeps the previous address.
                    url = CNNMoneyStreamConfiguration.getParameters(_url);
                    Log.d(TAG , " refreshing HOME stream: " + url);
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
    public void isVisibleToUser(){
        ((CNNMoneyStream)getActivity()).handleHomeStreamTrackingEvent();
        super.isVisibleToUser();
    }
}
