/*
 * Hosts the player screen: it puts MusicPlayerFragment in its frame, takes the data URI of a view
 * intent as the media to open, binds the player service and asks the service to save playback
 * state when the activity pauses or is destroyed. It closes at once when no player config has been
 * set.
 */
package com.bridetor.musicplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.FragmentTransaction;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.fragments.MusicPlayerFragment;
import com.bridetor.musicplayer.services.MusicPlayerService;

import app.modules.shared.VelnoFenLayoutLoader;
import app.common.PermissionUtils;
import app.player.PlayerConfig;
import app.player.listener.ServiceListener;

public class MusicPlayerActivity extends MPBaseMusicActivity
        implements ServiceListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mp_activity_music_player);

        PlayerConfig playerConfig = PlayerConfig.getInstance();
        if (playerConfig == null) {
            Log.e("ADM", "init Music Player module in Application class");
            finish();
            return;
        }

        // Banners load only when a loader is configured.
        if (playerConfig.bannerLoader!=null){
            VelnoFenLayoutLoader velnoFenLayoutLoader = playerConfig.bannerLoader;
            velnoFenLayoutLoader.loadTop(this, findViewById(R.id.top_banner));
            velnoFenLayoutLoader.loadBottom(this, findViewById(R.id.bottom_banner));
        }

        // The fragment is added only while isActivityInvalid reports the activity usable.
        if (!PermissionUtils.isActivityInvalid(this)) {
            MusicPlayerFragment musicPlayerFragment = new MusicPlayerFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.musicPlayerFrame, musicPlayerFragment);
            // The transaction is kept on the back stack, so a back press first reverses it before
            // the activity is left.
            transaction.addToBackStack(null);
            transaction.commit();
        }

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Only view intents supply a URI; other launches leave mediaUri unchanged.
                if (action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
                    mediaUri = intent.getData();
                }
            }
        }
        // The bound service plays mediaUri and keeps the state saved below.
        doBindService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mp_music_player_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving is skipped while no service is held.
        if (musicPlayerService != null) {
            musicPlayerService.savePlaybackState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause runs before onDestroy, so a normal close saves the state twice.
        if (musicPlayerService != null) {
            musicPlayerService.savePlaybackState();
        }
    }

    /**
     * Nothing extra is done here when the service connects.
     */
    @Override
    public void onServiceConnected(MusicPlayerService musicPlayerService) {

    }

}
