package com.cynovan.cnnmoney.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.base.fragments.BaseDragableRecyclerFragment;
import com.cynovan.cnnmoney.ui.fragments.ManageStreamsFragment;

/**
 * Manage notifications: the followed streams, each with its push alert switch.
 */
public class ManageActivity extends BaseActivity {

    private static final String TAG = ManageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_content);
        setToolbar((Toolbar) findViewById(R.id.toolbar), "Manage notifications");

        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            Bundle b = new Bundle();
            b.putBoolean(ManageStreamsFragment.SIMPLE_VIEW, true);
            b.putBoolean(BaseDragableRecyclerFragment.IS_DRAGABLE, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, ManageStreamsFragment.newInstance(b), TAG)
                    .commit();
        }
    }
}
