/*
 * Minimal fragment base that inflates the scroll-view layout, tags its root view, and logs the
 * container layout it finds at warning level.
 */
package com.cynovan.cnnmoney.base.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.R;

public abstract class BaseScrollFragment extends Fragment {

    private final static String TAG = BaseScrollFragment.class.getSimpleName();

    protected LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cnnmoney_stream_base_scrollview, container, false);
        rootView.setTag(TAG);

        // The found layout is logged and not stored; a missing container view would throw on
        // toString.
        LinearLayout containerLayout = (LinearLayout) rootView.findViewById(R.id.container);
        Log.w(TAG, containerLayout.toString());

        return rootView;
    }
}
