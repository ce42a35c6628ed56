package com.cynovan.cnnmoney.base.fragments;

import android.support.v4.app.Fragment;

import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseVideoActivity;

/**
 * Fragment base that turns ViewPager visibility hints into one isVisibleToUser callback, delivered
 * only while the fragment is both visible and resumed.
 */
public class ViewPagerAwareFragment extends Fragment {

    private static final String TAG = ViewPagerAwareFragment.class.getSimpleName();
    private boolean mLoadOnFirstResumeIfVisible;
    private boolean mUserVisibleHint;

    public ViewPagerAwareFragment() {
        mLoadOnFirstResumeIfVisible = false;
        mUserVisibleHint = false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The pending flag is cleared on the first resume, but mUserVisibleHint stays set, so
        // later resumes after rotation or pause still fire the callback.
        if (mLoadOnFirstResumeIfVisible) {
            mLoadOnFirstResumeIfVisible = false;
            isVisibleToUser();
        } else if (mUserVisibleHint) {
            isVisibleToUser();
        }
    }


    /**
     * Because the ViewPager is somewhat "dumb" and doesn't have life cycle awareness sometimes the
     * setUserVisibleHint call will happen for views that aren't yet created or that may have yet to
     * be.  In the case where we get called with "true", we have an intermediate state where we can
     * resume and set ourselves as visible.  But the issue is that the call of this will happen earlier
     * than the call of onResume.  If we utilize a special flag, we can perform the load action in
     * the onResume call if it is called.  However, we should maintain that state and perform the
     * action in subsequent calls to onResume so the state isn't blown out in the case of a device
     * rotation, application pause, or other method where the logic of onCreateView doesn't reoccur.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Store the current state.
        mUserVisibleHint = isVisibleToUser;

        // Remember a pending "visible" state so the next onResume can act on it.
        mLoadOnFirstResumeIfVisible = isVisibleToUser;

        // Make sure we cover the scenario where the user visible hint gets set true when it is already
        // in a resumed state.  We'll catch the scenario later in onResume if we don't cover this.
        if (isVisibleToUser && isResumed()) {
            // Already resumed, so onResume will not run again to deliver it; the callback is
            // delivered here instead.
            isVisibleToUser();
        } else
            // The fragment is hidden or not yet resumed, so disable any video card on the activity.
            if (getActivity() instanceof CNNMoneyBaseVideoActivity) {

                CNNMoneyBaseVideoActivity activity = (CNNMoneyBaseVideoActivity) getActivity();

                activity.disableVideoCard();
            }
    }


    /**
     * Hook for subclasses; it can run on each resume while visible, so overrides should tolerate
     * repeated calls.
     */
    public void isVisibleToUser() {
        ;
    }


}
