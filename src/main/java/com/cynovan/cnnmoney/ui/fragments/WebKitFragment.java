/*
 * Hosts a WebView inside a pull-to-refresh layout with a progress bar, loading the URL given to
 * newInstance. createWebView attaches a page client and a chrome client that hold the fragment
 * weakly. Page start resets and shows the bar, progress callbacks move it forward and reveal the
 * page from 80 percent, and page finish or 100 percent hides the bar and ends the refresh
 * indicator. A scroll listener allows the pull-to-refresh gesture only while the page is at its
 * top. The host activity must implement OnFragmentCardInteractionListener, or attaching throws.
 */
package com.cynovan.cnnmoney.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;

import java.lang.ref.WeakReference;

public class WebKitFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ViewTreeObserver.OnScrollChangedListener {
    private static final String TAG = WebKitFragment.class.getSimpleName();

    private static final int PROGRESS_SUFFICIENT = 80;
    private static final int PROGRESS_COMPLETE = 100;

    private static final String ARG_URL = "url";

    private String mUrl;
    private OnFragmentCardInteractionListener mListener;
    /**
     * Set between onPageStarted and onPageFinished; onProgressChanged changes visibility only
     * while it is true.
     */
    private boolean mPageLoading = false;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mySwipeRefreshLayout;

    public WebKitFragment() {
    }

    public static WebKitFragment newInstance(String url) {
        WebKitFragment fragment = new WebKitFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webkit, container, false);

        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.webview_swipe_refresh);
        mWebView = (WebView) view.findViewById(R.id.webview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        mySwipeRefreshLayout.setOnRefreshListener(this);
        createWebView(mWebView);

        // An empty URL skips the first load until loadUrl is called; the instrumentation callback
        // is attached before every load.
        if (!mUrl.equalsIgnoreCase("")) {
            Log.e("WebURL: ", mUrl);
            InstrumentationCallbacks.setupJSCallback(mWebView);
            mWebView.loadUrl(mUrl);
        }

        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureListener());

        // The detector's result is returned; when it is false, the WebView still handles the touch
        // itself.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Removed again in onDestroyView, so each created view registers it once.
        mWebView.getViewTreeObserver().addOnScrollChangedListener(this);

        return view;
    }

    /**
     * Returns the same WebView it configures. The clients get WeakReferences, so the WebView
     * holding them does not keep the fragment reachable.
     */
    public WebView createWebView(WebView webView) {
        webView.setWebViewClient(new CNNMoneyWebViewClient(new WeakReference<>(this)));
        webView.setWebChromeClient(new CNNMoneyWebChromeClient(new WeakReference<>(this)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // enable hardware acceleration
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        }

        // update webview settings
        WebSettings webSettings = webView.getSettings();
        // Pages get JavaScript, DOM and database storage, plus file and content URL access.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        return webView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is cleared again in onDetach.
        if (context instanceof OnFragmentCardInteractionListener) {
            mListener = (OnFragmentCardInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentCardInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // pauseTimers and resumeTimers act on every WebView in the process, not only this one.
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        // Pauses before super.onPause, mirroring onResume, which resumes after super.onResume.
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            ViewTreeObserver observer = mWebView.getViewTreeObserver();
            // An observer that is no longer alive throws when used, so removal happens only while
            // it is alive.
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(this);
            }
        }
        super.onDestroyView();
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Does nothing before onCreateView has created the WebView, and mUrl is then not updated
     * either.
     */
    public void loadUrl(String url) {
        if (mWebView != null) {
            mUrl = url;
            InstrumentationCallbacks.setupJSCallback(mWebView);
            mWebView.loadUrl(url);
        }
    }

    public void showWebView(boolean show) {
        showWebView(mWebView, show);
    }

    /**
     * Changes visibility only when isShown differs from the request. Hiding uses INVISIBLE, so the
     * layout keeps its space. isShown also needs every ancestor visible, so a hidden parent makes
     * the show branch run again.
     */
    public static void showWebView(WebView webView, boolean show) {
        if (show && !webView.isShown()) {
            Log.d(TAG, "showWebView - show");
            webView.setVisibility(View.VISIBLE);
        } else if (!show && webView.isShown()) {
            Log.d(TAG, "showWebView - hide");
            webView.setVisibility(View.INVISIBLE);
        }
    }

    public void showProgressBar(boolean show) {
        if (show && !mProgressBar.isShown()) {
            Log.d(TAG, "showProgressBar - show");
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (!show && mProgressBar.isShown()) {
            Log.d(TAG, "showProgressBar - hide");
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called on page start; the reset to 0 lets setProgress, which only moves forward, climb again
     * for the new page.
     */
    public void startLoading() {
        mProgressBar.setProgress(0);
        showProgressBar(true);
    }

    public void stopLoading() {
        // Show web view and hide progress bar
        showWebView(true);
        showProgressBar(false);

        // Stop the implicit swipe to refresh
        mySwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Progress only increases: with the bar at 60, a callback of 40 leaves 60. The secondary
     * progress is pinned at 100.
     */
    public void setProgress(int newProgress) {
        if (mProgressBar != null) {
            if (newProgress > mProgressBar.getProgress()) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setSecondaryProgress(PROGRESS_COMPLETE);
            }
        }
    }

    public boolean isPageLoading() {
        return mPageLoading;
    }

    public void setPageLoading(boolean isPageLoading) {
        mPageLoading = isPageLoading;
    }

    @Override
    public void onRefresh() {
        // The indicator from this pull is cleared by stopLoading at 100 percent or when the page
        // finishes.
        mWebView.reload();
    }

    @Override
    public void onScrollChanged() {
        // At any offset above 0, dragging down scrolls the page instead of reloading.
        if (mWebView.getScrollY() == 0) {
            mySwipeRefreshLayout.setEnabled(true);
        } else {
            mySwipeRefreshLayout.setEnabled(false);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Positive distanceY (finger moving up) nudges the page down one pixel; anything else,
            // including 0, nudges it up one. Returning false leaves the gesture unconsumed.
            if (distanceY > 0) {
                mWebView.scrollBy(0, 1);
            } else {
                mWebView.scrollBy(0, -1);
            }

            return false;
        }
    }

    private static class CNNMoneyWebViewClient extends WebViewClient {
        private WeakReference<WebKitFragment> mFragment;

        CNNMoneyWebViewClient(WeakReference<WebKitFragment> fragment) {
            mFragment = fragment;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // False keeps every link loading inside this WebView.
            return false;
        }

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // The request-based overload reuses the string version, so both paths behave alike.
            return shouldOverrideUrlLoading(webView, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted " + url);

            // The fragment may already be collected, in which case the callback changes nothing.
            WebKitFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.setPageLoading(true);
                fragment.startLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished " + url);

            WebKitFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.setPageLoading(false);
                fragment.stopLoading();
            }
        }
    }

    private static class CNNMoneyWebChromeClient extends WebChromeClient {
        private WeakReference<WebKitFragment> mFragment;
        /**
         * Created by the first chrome client and shared by later ones.
         */
        private static Bitmap mDefaultPlaceholder = null;

        CNNMoneyWebChromeClient(WeakReference<WebKitFragment> fragment) {
            mFragment = fragment;

            if (mDefaultPlaceholder == null) {
                mDefaultPlaceholder = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.d(TAG, "onProgressChanged - " + newProgress);

            // Progress is always forwarded, but visibility changes only while a load is flagged:
            // 85 shows the page with the bar still up, and 100 also calls stopLoading, hiding the
            // bar before onPageFinished arrives.
            WebKitFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.setProgress(newProgress);

                if (fragment.isPageLoading()) {
                    if (newProgress == PROGRESS_COMPLETE) {
                        Log.d(TAG, "onProgressChanged - hide progress bar");
                        // hide the progress bar
                        fragment.stopLoading();
                    }

                    if (newProgress >= PROGRESS_SUFFICIENT) {
                        Log.d(TAG, "onProgressChanged - show webview");
                        // implicitly show the web view
                        fragment.showWebView(true);
                    }
                }
            }
        }

        // empty bitmap used as the default video poster so that no null reference is returned
        @Override
        public Bitmap getDefaultVideoPoster() {
            return mDefaultPlaceholder;
        }
    }
}
