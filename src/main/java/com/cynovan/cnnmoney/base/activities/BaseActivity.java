package com.cynovan.cnnmoney.base.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.ui.interfaces.OnFragmentCardInteractionListener;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

/**
 * Base of the stream app's screens: the toolbar with its back arrow and Done action, and the card
 * listener that the fragments call. Subclasses override onFragmentCardInteraction to route taps.
 */
public abstract class BaseActivity extends CNNMoneyBaseVideoActivity implements OnFragmentCardInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // cards and fragments use the helper without a null check; its map is static, so this is cheap
        if (getmMyStreamsHelper() == null) {
            setmMyStreamsHelper(new MyStreamsHelper(this));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * By default every tap is ignored. Subclasses that show cards override this.
     */
    @Override
    public void onFragmentCardInteraction(BaseCard card) {
    }

    public void setToolbar(Toolbar toolbar, String title) {
        // The action bar is null-checked below because getSupportActionBar may still return null.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The up arrow behaves like the back key, while Done finishes the activity outright.
     */
    protected void toolBarBackPressed() {
        onBackPressed();
    }

    protected void toolBarDonePressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every subclass gets the Done action unless it overrides this, as the main screen does.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            toolBarBackPressed();
            return true;
        } else if (id == R.id.action_menu_done) {
            toolBarDonePressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
