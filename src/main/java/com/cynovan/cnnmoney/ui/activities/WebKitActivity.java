package com.cynovan.cnnmoney.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.SplashActivity;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.ui.fragments.WebKitFragment;

/**
 * Shows a web page (an article, the privacy policy or terms, or a push message's story) with
 * pull to refresh and a share action.
 */
public class WebKitActivity extends BaseActivity {

    private static final String TAG = WebKitActivity.class.getSimpleName();
    private boolean isNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_content);
        Intent intent = getIntent();
        setToolbar((Toolbar) findViewById(R.id.toolbar), intent.getStringExtra("title"));

        String url = intent.getStringExtra("url");
        isNotification = intent.getBooleanExtra("isNotification", false);
        if (isNotification && savedInstanceState == null) {
            SegmentManager.getInstance().eventPushNotificationOpen(intent.getStringExtra("uid"),
                    intent.getStringExtra("title_tag"), url);
        }

        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, WebKitFragment.newInstance(url == null ? "" : url), TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("title_tag"));
            share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("shareUrl"));
            startActivity(Intent.createChooser(share, getString(R.string.share)));
            SegmentManager.getInstance().eventContentShare(getIntent().getStringExtra("title_tag"),
                    getIntent().getStringExtra("shareUrl"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // a push opens this screen alone, with no config loaded: go through the splash
        if (isNotification && isTaskRoot()) {
            startActivity(new Intent(this, SplashActivity.class));
        }
        super.onBackPressed();
    }
}
