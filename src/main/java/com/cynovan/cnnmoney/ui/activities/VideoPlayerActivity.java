package com.cynovan.cnnmoney.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.ui.fragments.FullScreenVideoPlayerFragment;
import com.cynovan.cnnmoney.ui.fragments.VideoPlayerFragment;

/**
 * Full-screen video player. Started by CNNMoneyBaseVideoActivity.startVideoPlayerActivity with the
 * video card's extras; hosts a FullScreenVideoPlayerFragment built from them.
 */
public class VideoPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // on re-creation the fragment manager restores the player fragment itself
        if (savedInstanceState == null) {
            showVideo(getIntent().getExtras());
        } else if (getSupportFragmentManager().findFragmentByTag("video_player") instanceof VideoPlayerFragment) {
            ((VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("video_player")).setTestPlaybackListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // started SINGLE_TOP: another video replaces the one playing
        setIntent(intent);
        showVideo(intent.getExtras());
    }

    private void showVideo(Bundle extras) {
        ViewGroup container = findViewById(R.id.video_player_container);
        FullScreenVideoPlayerFragment fragment = FullScreenVideoPlayerFragment.newInstance(container, extras, true);
        fragment.setTestPlaybackListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.video_player_container, fragment, "video_player").commitNow();
    }

    /**
     * The player closes (back button) by reporting an error with no code.
     */
    @Override
    public void onError(String contentId, String userInfo, String errorCode, String message) {
        super.onError(contentId, userInfo, errorCode, message);
        if (errorCode == null) {
            finish();
        }
    }
}
