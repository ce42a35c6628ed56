package com.cynovan.cnnmoney.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.dfp.DFPHandler;
import com.cynovan.cnnmoney.ui.fragments.StockDetailFragment;

/**
 * Stock detail of one ticker: quote, key stats, the day, week, month and year charts, and an ad.
 */
public class StockDetailActivity extends BaseActivity {

    private static final String TAG = StockDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_content);
        // StockDetailFragment builds a DFPAdCard from the activity's handler
        setmDFPhandler(new DFPHandler(this));
        setToolbar((Toolbar) findViewById(R.id.toolbar), getIntent().getStringExtra("stream_name"));

        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, StockDetailFragment.newInstance(getIntent().getExtras()), TAG)
                    .commit();
        }
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.action_menu_done).setVisible(false);
        return true;
    }
}
