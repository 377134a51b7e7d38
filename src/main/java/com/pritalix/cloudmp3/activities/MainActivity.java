/*
 * Runs the app's main screen: a navigation drawer over a nav host, plus a mini player bar that
 * drives a bound MusicPlayerService. onCreate builds the ad loaders (only on a fresh start), keeps
 * any ACTION_VIEW uri, wires the controls, starts the service and binds to it. Once connected, the
 * activity registers as the service's PlayerListener; the service callbacks redraw the bar and are
 * passed on to the nav host's first child when it is a HomeFragment. Shuffle and replay state live
 * in PlaybackSettings and are read back to draw the icons. Drawer items and buttons log Firebase
 * events and trigger ad loaders or the rate dialog, and a receiver active between onResume and
 * onPause relays download progress to the home fragment.
 */
package com.pritalix.cloudmp3.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.bridetor.after_battery.activity.BatteryOptimizeActivity;
import com.bridetor.musicplayer.models.MPTrack;
import com.bridetor.musicplayer.services.MusicPlayerService;
import com.bridetor.radio.activity.RadioActivity;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pritalix.cloudmp3.R;
import com.pritalix.cloudmp3.fragments.home.HomeFragment;
import com.pritalix.cloudmp3.glidelib.GlideApp;
import com.bridetor.djapp.services.VelnoFenDownloadFilesService;
import com.pritalix.cloudmp3.utilities.AppUtils;
import com.pritalix.cloudmp3.utilities.Constants;
import com.pritalix.cloudmp3.utilities.RcUtils;
import com.pritalix.cloudmp3.utilities.SharedPrefUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.adjust.AdjustTracker;
import app.lib.ads.AdConfig;
import app.lib.ads.AdScheduler;
import app.lib.ads.BottomNativeAd;
import lib.core.enjoy.AdHost;
import lib.core.enjoy.AdHost.AdFactory;
import app.core.permissions.PermissionRequester;
import app.player.listener.PlayerListener;
import app.media.store.MediaLibrary;
import lib.base.player.prefs.PlaybackSettings;
import app.core.djpad.audio.util.TimeFormatter;
import lib.base.player.prefs.types.ReplayMode;
import app.lib.popup.FirebasePopupConfig;
import app.lib.popup.dialog.FirebasePopupBuilder;
import app.rating.callback.RateCompletedListener;
import app.lib.rating.dialog.RateDialog;
import lib.core.settings.AdSettings;
import app.lib.unity.UnityAdConfig;
import lib.core.ads.AdLoader;
import lib.core.ads.AdLoaderBuilder;
import app.common.PermissionUtils;
import app.lib.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the drawer item listener, the rate dialog's completion target and the service's player
 * listener, so one instance handles all three kinds of callbacks.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        RateCompletedListener, PlayerListener {

    /**
     * Lists nav_home and nav_settings as top-level destinations, so onSupportNavigateUp opens the
     * drawer on those screens instead of going back.
     */
    private AppBarConfiguration mAppBarConfiguration;

    private DrawerLayout drawer;
    private NavController navController;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Mini player views. They are all found in onCreate before doBindService runs, so service
     * callbacks that touch them arrive only after they are set.
     */
    private ImageView maPlayImage;
    private ImageView maReplayImage;
    private ImageView maShuffleImage;
    private ImageView maTrackImage;
    private TextView maTitle;
    private TextView maArtist;
    private SeekBar maSeekBar;
    private TextView maCurrentMsec;
    private TextView maTotalMsec;

    /**
     * Holds the uri of an ACTION_VIEW launch until the service connects; controlMusicLauncher
     * plays it once and then clears it.
     */
    public Uri actionUri;
    /**
     * Is true only while a rate dialog opened by rateControl is pending; onRateCompleted reads it
     * to decide whether the menu interstitial follows.
     */
    private boolean showMenuInters;

    /**
     * These three loaders stay null when the activity is recreated from saved state, because they
     * are built only when savedInstanceState is null; every use checks for null first.
     */
    private AdLoader adManagerGift;
    private AdLoader adManagerMenu;
    private AdLoader unityOnResume;

    /**
     * Is created in onResume and cleared in onPause, so a non-null value means it is currently
     * registered.
     */
    private DownloadFilesReceiver downloadFilesReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initTopBanner();
        initCustomBanner();
        initBottomBanner();

        // A recreation, such as after a configuration change, skips building the ads, so the
        // null-checked shows in showMenuAd, showIntersForGift and onResume become no-ops.
        if (savedInstanceState == null) {
            initMenuAds();
            initGiftAd();
            initMainSecAds();
            initUnityAd();
        }

        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Only an ACTION_VIEW intent (compared ignoring case) sets actionUri; any other action, or
        // no intent, leaves it null and nothing is auto-played.
        Intent intent = getIntent();

        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
                    actionUri = intent.getData();
                }
            }
        }

        findViewById(R.id.giftButtonLayout).setOnClickListener(this::onGiftClick);
        findViewById(R.id.radioButtonLayout).setOnClickListener(this::onRadioClick);

        maPlayImage = findViewById(R.id.playImage);
        maReplayImage = findViewById(R.id.replayImage);
        maShuffleImage = findViewById(R.id.shuffleImage);

        maTrackImage = findViewById(R.id.maTrackImage);
        maTitle = findViewById(R.id.maTitle);
        maArtist = findViewById(R.id.maArtist);

        // Draws the replay and shuffle icons from the stored settings, so they are correct before
        // any service exists.
        setReplayImage();
        setShuffleImage();

        findViewById(R.id.playLayout).setOnClickListener(this::onPlayClick);
        findViewById(R.id.backwardLayout).setOnClickListener(this::onPreviousClick);
        findViewById(R.id.forwardLayout).setOnClickListener(this::onNextClick);
        findViewById(R.id.replayLayout).setOnClickListener(this::onReplayClick);
        findViewById(R.id.shuffleLayout).setOnClickListener(this::onShuffleClick);

        // The max of 100 makes progress a percentage; progressChanged feeds values on that scale
        // and onSeekBarTouch converts them back to milliseconds.
        maSeekBar = findViewById(R.id.maSeekBar);
        maSeekBar.setProgress(0);
        maSeekBar.setMax(100);
        maSeekBar.setOnTouchListener(this::onSeekBarTouch);

        maCurrentMsec = findViewById(R.id.maCurrentMsec);
        maTotalMsec = findViewById(R.id.maTotalMsec);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);

        setTitle(getResources().getString(R.string.app_name));

        drawer = findViewById(R.id.drawer_layout);
        final NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list lets the drawer icons keep their own colors.
        navigationView.setItemIconTintList(null);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_settings)
                .setDrawerLayout(drawer)
                .build();
        // setupWithNavController installs its own item listener; setting this activity as the
        // listener afterwards replaces it, which is why onNavigationItemSelected calls
        // onNavDestinationSelected itself.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        navigationView.setNavigationItemSelectedListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Swaps the up arrow for the menu icon, so on top-level screens the home button reads
            // as a drawer toggle.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        // The service is started with its start-foreground action before binding. From Android O a
        // background start must go through startForegroundService, while older versions use
        // startService.
        final Intent service = new Intent(this, MusicPlayerService.class);
        service.setAction(MusicPlayerService.getStartForegroundAction(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }

        // Binding happens last. onServiceConnected then adds this activity as a listener and plays
        // any pending actionUri.
        doBindService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds only if bindService reported success, then detaches the listener so the service
        // holds no reference to a destroyed activity.
        doUnbindService();
        if (musicPlayerService != null) {
            musicPlayerService.removeListener(this);
            musicPlayerService = null;
        }
    }

    /**
     * Each branch navigates or opens a screen, then shows either the menu interstitial or the rate
     * flow and logs a Firebase event. The four player tabs all go to nav_home and differ only in
     * the tab argument.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_tracks) {
            gotoPlayerFragment(Constants.PLAYER_TAB_TYPE.TRACKS);
            showMenuAd();
            firebaseEvent("tracks_click");
        } else if (id == R.id.nav_tab_equalizer) {
            gotoPlayerFragment(Constants.PLAYER_TAB_TYPE.EQUALIZER);
            rateControl();
            firebaseEvent("equalizer_click");
        } else if (id == R.id.nav_tab_volume_booster) {
            gotoPlayerFragment(Constants.PLAYER_TAB_TYPE.VOLUME_BOOSTER);
            rateControl();
            firebaseEvent("volume_booster_click");
        } else if (id == R.id.nav_tab_dj_table) {
            gotoPlayerFragment(Constants.PLAYER_TAB_TYPE.DJ_TABLE);
            rateControl();
            firebaseEvent("velnofen_click");
        } else if (id == R.id.nav_radio) {
            RadioActivity.start(this);
            showMenuAd();
            firebaseEvent("radio_click");
        } else if (id == R.id.nav_battery_optimizer) {
            BatteryOptimizeActivity.start(this);
            showMenuAd();
            firebaseEvent("battery_optimizer_click");
        } else if (id == R.id.nav_settings) {
            showMenuAd();
            firebaseEvent("settings_click");
        } else if (id == R.id.nav_share) {
            ShareUtils.share(this, getString(R.string.share_with));
            AdjustTracker.trackEvent(this, R.string.adjust_event_share);
            firebaseEvent("share_click");
        } else if (id == R.id.nav_rate) {
            // Clearing the flag means that finishing this user-requested rating shows no menu
            // interstitial in onRateCompleted.
            showMenuInters = false;
            new RateDialog(this, this).show(true);
            AdjustTracker.trackEvent(this, R.string.adjust_event_rate);
            firebaseEvent("rate_click");
        }

        // Every item, handled or not, is also handed to NavigationUI, so an item whose id matches
        // a graph destination (such as nav_settings) is navigated to; the drawer is then closed,
        // and returning true marks the item selected.
        NavigationUI.onNavDestinationSelected(item, navController);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // navigateUp uses the top-level set, so on nav_home or nav_settings it opens the drawer;
        // only when it returns false does the default up handling run.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is registered on each resume and unregistered in onPause, so download
        // progress reaches the UI only while the activity is in the foreground.
        downloadFilesReceiver = new DownloadFilesReceiver();
        registerReceiver(downloadFilesReceiver, new IntentFilter(Constants.ACTION_DOWNLOAD_FILE));

        // Is null after a recreation, so the resume ad then never shows.
        if (unityOnResume != null) {
            unityOnResume.show();
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause and nulls the field so a later onResume registers a
        // fresh receiver.
        if (downloadFilesReceiver != null) {
            unregisterReceiver(downloadFilesReceiver);
            downloadFilesReceiver = null;
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        showAlertExit();
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it show the app's exit
     * dialog, so back never finishes the activity directly.
     */
    public void showAlertExit() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AppUtils.showAlertExit(this);
        }
    }

    /**
     * Hands RcUtils.INTERS_FREQUENCY_MENU_CLICK to the loader, which decides from that trigger
     * whether to actually show.
     */
    public void showMenuAd() {
        if (adManagerMenu != null) {
            adManagerMenu.showWithTrigger(RcUtils.INTERS_FREQUENCY_MENU_CLICK);
        }
    }

    private void onShuffleClick(View view) {

        changeShuffle();
    }

    /**
     * Seeks to the bar's current progress on every touch event that reaches it. The method returns
     * false, so the SeekBar still handles the touch and moves its thumb.
     */
    private boolean onSeekBarTouch(View view, MotionEvent event) {

        if (view.getId() == R.id.maSeekBar) {
            if (musicPlayerService != null) {
                final SeekBar seekBar = (SeekBar) view;
                final MPTrack track = musicPlayerService.getCurrentTrack();

                if (track != null) {
                    // The duration is split into 100 steps with integer division. For example,
                    // 245,000 ms gives 2,450 ms per step, and progress 40 seeks to 98,000 ms; any
                    // remainder under 100 ms is dropped.
                    final int seekTo = (int) (track.getDuration() / 100L) * seekBar.getProgress();
                    musicPlayerService.seekTo(seekTo);
                }
            }
        }

        return false;
    }

    private void onPlayClick(View view) {

        playOrPause();
    }

    private void onPreviousClick(View view) {

        playPrevious();
    }

    private void onNextClick(View view) {

        playNext();
    }

    private void onReplayClick(View view) {

        changeReplay();
    }

    /**
     * Does nothing without a service. Turning shuffle on saves the service's playback state before
     * shuffling, while turning it off only calls shufflePlaylist(false). The setting is written
     * before the service call, and the icon is redrawn last.
     */
    private void changeShuffle() {
        if (musicPlayerService == null) {
            return;
        }

        final boolean shuffle = PlaybackSettings.isShuffle(this);

        if (shuffle) {
            PlaybackSettings.setShuffle(this, false);
            musicPlayerService.shufflePlaylist(false);
        } else {
            PlaybackSettings.setShuffle(this, true);
            musicPlayerService.savePlaybackState();
            musicPlayerService.shufflePlaylist(true);
        }

        setShuffleImage();
    }

    /**
     * Cycles NO_REPLAY to REPLAY_ALL to REPLAY_ONE and back to NO_REPLAY. The new mode is only
     * stored here and is not pushed to the service.
     */
    private void changeReplay() {

        ReplayMode replayMode = PlaybackSettings.getReplayMode(this);

        if (replayMode == ReplayMode.NO_REPLAY) {
            replayMode = ReplayMode.REPLAY_ALL;
        } else if (replayMode == ReplayMode.REPLAY_ALL) {
            replayMode = ReplayMode.REPLAY_ONE;
        } else if (replayMode == ReplayMode.REPLAY_ONE) {
            replayMode = ReplayMode.NO_REPLAY;
        }

        PlaybackSettings.setReplayMode(this, replayMode);
        setReplayImage();
    }

    /**
     * Both permission toasts are shown only to users for whom PermissionUtils.isPremium is false.
     */
    private void showRecordAudioDeniedMessage() {
        if (!PermissionUtils.isPremium(this)) {
            Toast.makeText(this,
                    getResources().getString(R.string.visualizer_permission_not_granted),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showRecordAudioGrantedMessage() {

        if (!PermissionUtils.isPremium(this)) {
            Toast.makeText(this,
                    getResources().getString(R.string.visualizer_permission_granted),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects only the permissions not yet granted, which can only be RECORD_AUDIO. An empty list
     * goes straight to initVisualizer() on the service; otherwise it runs only after the request
     * is granted.
     */
    public void adjustVisualizer() {

        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }

        if (permissions.size() == 0) {
            adjustVisualizerYes();
        } else {
            // PermissionRequester takes an array, so the collected list is copied element by
            // element.
            String[] permissionArray = new String[permissions.size()];

            for (int i = 0; i < permissions.size(); i++) {
                permissionArray[i] = permissions.get(i);
            }

            // A denial only shows the toast; the visualizer stays off until adjustVisualizer is
            // called again.
            PermissionRequester.request(this, permissionArray, new PermissionRequester.Callback() {

                @Override
                public void onPermissionGranted() {
                    showRecordAudioGrantedMessage();
                    adjustVisualizerYes();
                }

                @Override
                public void onPermissionDenied(List<String> list) {
                    showRecordAudioDeniedMessage();
                }
            });
        }
    }

    /**
     * Is silently skipped if the service is not bound yet, even after the permission is granted.
     */
    private void adjustVisualizerYes() {
        if (musicPlayerService != null) {
            musicPlayerService.initVisualizer();
        }
    }

    /**
     * Syncs the mini player with the service. The stop icon shows while isPlaying() is true. A
     * null track from getCurrentTrack() leaves the previous title, artist and artwork on screen.
     */
    public void controlTrack() {

        if (musicPlayerService == null) {
            return;
        }

        if (musicPlayerService.isPlaying()) {
            maPlayImage.setImageResource(R.drawable.ic_sp_stop);
        } else {
            maPlayImage.setImageResource(R.drawable.ic_sp_play);
        }

        final MPTrack track = musicPlayerService.getCurrentTrack();

        if (track != null) {
            setTrackInformation(track);
        }
    }

    /**
     * Like the other forwarders, this reaches the nav host's primary fragment and checks only its
     * first child; when that child is not a HomeFragment the event is dropped.
     */
    private void controlPlayerOnStart(MPTrack track) {
        Fragment host = getSupportFragmentManager().getPrimaryNavigationFragment();

        if (host != null) {
            List<Fragment> fragments = host.getChildFragmentManager().getFragments();
            Fragment fragment = fragments.get(0);

            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;

                homeFragment.onStart(track);
            }
        }
    }

    private void controlPlayerOnPause(MPTrack track) {
        Fragment host = getSupportFragmentManager().getPrimaryNavigationFragment();

        if (host != null) {
            List<Fragment> fragments = host.getChildFragmentManager().getFragments();
            Fragment fragment = fragments.get(0);

            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;

                homeFragment.onPause(track);
            }
        }
    }

    private void controlPlayerOnCompletion() {
        Fragment host = getSupportFragmentManager().getPrimaryNavigationFragment();

        if (host != null) {
            List<Fragment> fragments = host.getChildFragmentManager().getFragments();
            Fragment fragment = fragments.get(0);

            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;

                homeFragment.onCompletion();
            }
        }
    }

    /**
     * Is called from onServiceConnected, so the launch uri is played only once the service can
     * accept it; clearing it afterwards keeps a reconnection from playing it again.
     */
    private void controlMusicLauncher() {
        if (actionUri != null) {
            playTrack(MediaLibrary.getTrackFromUri(this, actionUri));
            actionUri = null;
        }
    }

    /**
     * A null track blanks the labels and shows the default icon. Otherwise the labels and duration
     * are filled, and artwork is loaded with Glide only when an album art uri exists and
     * PermissionUtils.isPremium is false; all other cases get ic_music.
     */
    private void setTrackInformation(MPTrack track) {

        if (track == null) {
            maTitle.setText("");
            maArtist.setText("");
            maTotalMsec.setText("");

            maTrackImage.setImageResource(R.drawable.ic_music);
        } else {
            maTitle.setText(track.getTitle());
            maArtist.setText(track.getArtist());

            maTotalMsec.setText(TimeFormatter.formatTime(track.getDuration()));

            final Uri artworkUri = MediaLibrary.getAlbumArtUri(this, track.getAlbumId());

            if (artworkUri != null && !PermissionUtils.isPremium(this)) {
                // Caches both the source and the transformed image on disk, center-crops, rounds
                // the corners by 10 pixels and skips the fade so the thumbnail swaps in at once.
                RequestOptions glideOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .transform(new RoundedCorners(10))
                        .dontAnimate();

                GlideApp.with(this)
                        .load(artworkUri)
                        .apply(glideOptions)
                        .error(R.drawable.ic_music)
                        .into(maTrackImage);
            } else {
                maTrackImage.setImageResource(R.drawable.ic_music);
            }
        }
    }

    /**
     * Each of the three replay modes maps to its own icon. A mode outside these three leaves the
     * icon unchanged.
     */
    private void setReplayImage() {
        final ReplayMode replayMode = PlaybackSettings.getReplayMode(this);

        if (replayMode == ReplayMode.NO_REPLAY) {
            maReplayImage.setImageResource(R.drawable.ic_sp_replay_passive);
        } else if (replayMode == ReplayMode.REPLAY_ALL) {
            maReplayImage.setImageResource(R.drawable.ic_sp_replay_active);
        } else if (replayMode == ReplayMode.REPLAY_ONE) {
            maReplayImage.setImageResource(R.drawable.ic_sp_replay_plus_active);
        }
    }

    private void setShuffleImage() {
        final boolean shuffle = PlaybackSettings.isShuffle(this);

        if (shuffle) {
            maShuffleImage.setImageResource(R.drawable.ic_sp_shuffle_active);
        } else {
            maShuffleImage.setImageResource(R.drawable.ic_sp_shuffle_passive);
        }
    }

    /**
     * Every player tab opens nav_home; the tab is passed as a Serializable under
     * PLAYER_TAB_TYPE_NAME for the home screen to read.
     */
    public void gotoPlayerFragment(Constants.PLAYER_TAB_TYPE tabType) {

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        final Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.PLAYER_TAB_TYPE_NAME, tabType);

        navController.navigate(R.id.nav_home, bundle);
    }

    /**
     * Logs with no parameters. mFirebaseAnalytics is set in onCreate before any listener that
     * calls this is attached.
     */
    public void firebaseEvent(String name) {

        mFirebaseAnalytics.logEvent(name, null);
    }

    /**
     * Does nothing when PermissionUtils.isPremium is true. Otherwise the stored gift flag picks
     * the layout and is then flipped, so the two layouts alternate: if the flag is false the music
     * layout shows now and the radio layout next time.
     */
    private void showGiftPopup() {

        if (!PermissionUtils.isPremium(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            int layoutId;

            if (SharedPrefUtils.getGiftChange(this)) {
                layoutId = R.layout.gift_popup_radio_layout;
            } else {
                layoutId = R.layout.gift_popup_music_layout;
            }

            SharedPrefUtils.setGiftChange(this, !SharedPrefUtils.getGiftChange(this));

            View dialogLayout = inflater.inflate(layoutId, null);
            builder.setView(dialogLayout);

            AlertDialog alertDialog = builder.create();

            // to show a shape of alert box
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // The buttons are looked up on the inflated layout and wired after show(); both
            // dismiss the dialog and then show the gift interstitial.
            alertDialog.show();

            TextView giftOkText = dialogLayout.findViewById(R.id.giftOkText);
            giftOkText.setOnClickListener((View view) -> onGiftOkClick(alertDialog, view));

            ImageView closeImageView = dialogLayout.findViewById(R.id.closeImageView);
            closeImageView.setOnClickListener((View view) -> onGiftCloseClick(alertDialog, view));
        }
    }

    private void onGiftOkClick(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
        showIntersForGift();

        firebaseEvent("gift_ok_click");
    }

    private void onGiftCloseClick(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
        showIntersForGift();

        firebaseEvent("gift_close_click");
    }

    private void onGiftClick(View view) {

        showGiftPopup();

        firebaseEvent("gift_click");
    }

    private void onRadioClick(View view) {
        RadioActivity.start(this);
        showMenuAd();

        firebaseEvent("radio_click");
    }

    /**
     * Tracks the popup event only when the user clicked; a dismissal records nothing.
     */
    private void onFirebasePopupResult(boolean clicked) {
        if (clicked) {
            AdjustTracker.trackEvent(this, R.string.adjust_event_popup);
        }
    }

    /**
     * Both outcome flags are ignored: the Firebase popup follows whenever the ad host finishes.
     */
    private void onRateAdResult(boolean canceled, boolean rated) {
        showFirebasePopup();
    }

    /**
     * Enabled state, texts, button labels and target url all come from RcUtils; the builder's
     * result goes to onFirebasePopupResult.
     */
    private void showFirebasePopup() {

        FirebasePopupConfig config = new FirebasePopupConfig();
        config.setEnabled(RcUtils.USERAD_ENABLE);
        config.setTitle(RcUtils.USERAD_TITLE);
        config.setMessage(RcUtils.USERAD_MESAGE);
        config.setYesUrl(RcUtils.USERAD_URL);
        config.setYesButton(RcUtils.USERAD_YES_BTN);
        config.setNoButton(RcUtils.USERAD_NO_BTN);
        config.setLogoUrl("userad_logo_url");
        config.setVideoUrl("userad_video_url");
        config.setImageUrl("userad_image_url");

        FirebasePopupBuilder builder = new FirebasePopupBuilder(this);
        builder.setConfig(config);
        builder.setResultListener(this::onFirebasePopupResult);
        builder.build().show();
    }

    /**
     * The loader is built here but shown only from the gift dialog buttons through
     * showIntersForGift.
     */
    private void initGiftAd() {
        final AdConfig config = new AdConfig(RcUtils.INTERS_GIFT_ENABLE);
        config.setKey(RcUtils.INTERS_GIFT_ID);

        AdLoaderBuilder builder = new AdLoaderBuilder(this);
        builder.addAd(config);
        builder.setAdListener(this::onGiftAdEvent);

        adManagerGift = builder.build();
    }

    /**
     * Every event type from this loader is tracked the same way; type, adType and message are not
     * read.
     */
    private void onGiftAdEvent(int type, Class adType, String message) {
        AdjustTracker.trackEvent(this, R.string.adjust_event_inters);
    }

    private void showIntersForGift() {
        if (adManagerGift != null) {
            adManagerGift.show();
        }
    }

    /**
     * The loader is built once on a fresh start; showMenuAd calls it with the menu-click frequency
     * trigger.
     */
    private void initMenuAds() {
        final AdConfig config = new AdConfig(RcUtils.ADMOB_MENU_CLICK_ENABLE);
        config.setKey(RcUtils.ADMOB_MENU_CLICK_ID);

        AdLoaderBuilder builder = new AdLoaderBuilder(this);
        builder.addAd(config);
        builder.setAdListener(this::onMenuAdEvent);

        adManagerMenu = builder.build();
    }

    private void onMenuAdEvent(int type, Class adType, String message) {
        AdjustTracker.trackEvent(this, R.string.adjust_event_inters);
    }

    /**
     * Passes AdScheduler the value 3000L, the ADMOB_3SEC enable flag and id, showSecondaryAds as
     * the success path and onSecondaryAdFallback as the other path.
     */
    private void initMainSecAds() {
        AdScheduler.schedule(3000L, this,
                RcUtils.ADMOB_3SEC_ENABLE, RcUtils.ADMOB_3SEC_ID,
                this::showSecondaryAds, this::onSecondaryAdFallback);
    }

    private void onSecondaryAdFallback() {
        AdjustTracker.trackEvent(this, R.string.adjust_event_inters);
    }

    /**
     * The factory supplies an interstitial builder and a bottom native ad to AdHost.
     * Every ad event is tracked in Adjust. When the host finishes, onRateAdResult shows the popup.
     * The isAdProvider argument is not read.
     */
    private void showSecondaryAds(boolean isAdProvider) {

        AdFactory factory = new AdFactory() {
            // Each call builds a fresh loader for the given activity, using the ADMOB_ENJOY_INTER
            // flag and id.
            @Override
            public AdLoaderBuilder createAdManagerBuilder(Activity activity) {
                AdLoaderBuilder builder = new AdLoaderBuilder(activity);

                AdConfig config = new AdConfig(RcUtils.ADMOB_ENJOY_INTER_ENABLE);
                config.setKey(RcUtils.ADMOB_ENJOY_INTER_ID);

                builder.addAd(config);
                builder.setAdListener(((type, adType, message)
                        -> onInterstitialEvent(type, adType, message)));

                return builder;
            }

            private void onInterstitialEvent(int type, Class adType, String message) {
                AdjustTracker.trackEvent(MainActivity.this, R.string.adjust_event_inters);
            }

            @Override
            public void loadBottom(Activity activity, LinearLayout container) {
                BottomNativeAd nativeAd = new BottomNativeAd(activity, container,
                        RcUtils.ADMOB_ENJOY_NATIVE_ENABLE);
                nativeAd.setListener(type -> onNativeEvent(type));
                nativeAd.load(RcUtils.ADMOB_ENJOY_NATIVE_ID);
            }

            private void onNativeEvent(String type) {
                AdjustTracker.trackEvent(MainActivity.this, R.string.adjust_event_native);
            }
        };

        AdHost controller = new AdHost(this, factory);
        controller.setCallback(this::onRateAdResult);

        controller.build().show();
    }

    /**
     * Registers the UnityAdConfig under the "onresume" placement with the id read from AdSettings;
     * onResume shows it each time the activity comes back.
     */
    private void initUnityAd() {
        AdLoaderBuilder builder = new AdLoaderBuilder(this);

        final UnityAdConfig config = new UnityAdConfig(RcUtils.UNITY_ENABLE);
        config.setConfig(AdSettings.getInstance().getString(RcUtils.UNITY_ID), "onresume");

        builder.addAd(config);
        // The refresh interval is one minute, given in milliseconds: 60,000.
        builder.setRefreshInterval((int) TimeUnit.MINUTES.toMillis(1));

        unityOnResume = builder.build();
    }

    /**
     * Sets showMenuInters before asking RateDialog, so if the dialog completes, onRateCompleted
     * shows the menu interstitial.
     */
    public void rateControl() {
        showMenuInters = true;
        new RateDialog(this, this).showIfNeeded("menu_click", 3, 5);
    }

    /**
     * The bar is updated from onStart instead, so preparation needs no handling here.
     */
    @Override
    public void onPrepared() {

    }

    /**
     * Returns false for every error and does no handling of its own.
     */
    @Override
    public boolean onError(int what, int extra) {
        return false;
    }

    /**
     * Resets the bar to the stopped state (play icon, progress 0, time zero) but keeps the
     * finished track's title, then notifies the home fragment.
     */
    @Override
    public void onCompletion() {
        maPlayImage.setImageResource(R.drawable.ic_sp_play);

        maSeekBar.setProgress(0);
        maCurrentMsec.setText(TimeFormatter.formatTime(0L));

        controlPlayerOnCompletion();
    }

    /**
     * Fills the bar from the track that started, shows the stop icon and passes the track on to
     * the home fragment.
     */
    @Override
    public void onStart(MPTrack track) {
        setTrackInformation(track);
        maPlayImage.setImageResource(R.drawable.ic_sp_stop);

        controlPlayerOnStart(track);
    }

    @Override
    public void onPause(MPTrack track) {
        maPlayImage.setImageResource(R.drawable.ic_sp_play);

        controlPlayerOnPause(track);
    }

    /**
     * The buffered percentage fits the bar's 0 to 100 range directly.
     */
    @Override
    public void onBufferingUpdate(int percent) {

        maSeekBar.setSecondaryProgress(percent);
    }

    /**
     * Progress is on the same 0 to 100 scale as the bar; the total argument is not used, since the
     * duration label is set from the track.
     */
    @Override
    public void progressChanged(int progress, long current, long total) {

        maSeekBar.setProgress(progress);

        maCurrentMsec.setText(TimeFormatter.formatTime(current));
    }

    /**
     * Left empty; the shuffle icon is redrawn only from changeShuffle.
     */
    @Override
    public void shuffleChanged(boolean shuffle) {

    }

    /**
     * Forwards the volume boost percent to the home fragment using the same first-child lookup as
     * the other forwarders.
     */
    @Override
    public void onAmplifyVolume(int percent) {

        Fragment host = getSupportFragmentManager().getPrimaryNavigationFragment();

        if (host != null) {
            List<Fragment> fragments = host.getChildFragmentManager().getFragments();
            Fragment fragment = fragments.get(0);

            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;

                homeFragment.onAmplifyVolume(percent);
            }
        }
    }

    /**
     * Runs when the service's list is emptied; passing null to setTrackInformation clears the
     * labels and artwork.
     */
    @Override
    public void removedAll() {
        maPlayImage.setImageResource(R.drawable.ic_sp_play);

        setTrackInformation(null);
    }

    /**
     * Shows the menu ad only for a dialog started by rateControl, then always resets the flag so a
     * later dialog does not inherit it.
     */
    @Override
    public void onRateCompleted(boolean rated, boolean cancelled, int rate) {
        if (showMenuInters) {
            showMenuAd();
        }

        showMenuInters = false;
    }

    /**
     * Pauses when playing. Otherwise it starts playback only if the service has a current track,
     * so with an empty queue the tap does nothing.
     */
    public void playOrPause() {

        if (musicPlayerService == null) {
            return;
        }

        if (musicPlayerService.isPlaying()) {
            musicPlayerService.pause();
            maPlayImage.setImageResource(R.drawable.ic_sp_play);
        } else if (musicPlayerService.getCurrentTrack() != null) {
            musicPlayerService.startPlayback();
            maPlayImage.setImageResource(R.drawable.ic_sp_stop);
        }
    }

    /**
     * Re-reads the service state right after the skip so the icon and track info match whatever
     * the service now holds.
     */
    public void playPrevious() {
        if (musicPlayerService == null) {
            return;
        }

        musicPlayerService.playPrevious();
        controlTrack();
    }

    public void playNext() {
        if (musicPlayerService == null) {
            return;
        }

        musicPlayerService.playNext();
        controlTrack();
    }

    /**
     * Ignores a null track, which covers a uri that MediaLibrary could not resolve. The bar is
     * updated locally without waiting for the onStart callback.
     */
    public void playTrack(MPTrack track) {

        if (musicPlayerService == null || track == null) {
            return;
        }

        musicPlayerService.playTrack(track);

        maPlayImage.setImageResource(R.drawable.ic_sp_stop);
        setTrackInformation(track);
    }

    /**
     * Only the play icon is set here; the title and artwork change when the service reports
     * onStart.
     */
    public void playTrack(int position) {

        if (musicPlayerService == null) {
            return;
        }

        musicPlayerService.playAt(position);

        maPlayImage.setImageResource(R.drawable.ic_sp_stop);
    }

    //Service related methods are here

    public MusicPlayerService musicPlayerService;
    /**
     * Is true only after bindService succeeded, so doUnbindService never unbinds a connection that
     * was never made.
     */
    private boolean mShouldUnbind;

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast assumes the binder is the service's in-process LocalBinder.
            musicPlayerService = ((MusicPlayerService.LocalBinder) service).getService();

            musicPlayerService.addListener(MainActivity.this);

            // The home fragment is refreshed before the pending launch uri is played, so it
            // already sees the connected service when playback starts.
            refreshHomeFragmentForService();
            controlMusicLauncher();
        }

        // Is called only if the service process is lost; clearing the reference makes every
        // control method return early until a reconnection.
        @Override
        public void onServiceDisconnected(ComponentName className) {

            musicPlayerService = null;
        }
    };

    /**
     * Lets the home fragment pick up the newly connected service, using the same first-child
     * lookup as the event forwarders.
     */
    private void refreshHomeFragmentForService() {
        Fragment host = getSupportFragmentManager().getPrimaryNavigationFragment();

        if (host != null) {
            List<Fragment> fragments = host.getChildFragmentManager().getFragments();
            Fragment fragment = fragments.get(0);

            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;

                homeFragment.refreshHomeFragmentForService();
            }
        }
    }

    private void doBindService() {

        // BIND_AUTO_CREATE creates the service if it is not running; a false return leaves
        // mShouldUnbind false.
        if (bindService(new Intent(this, MusicPlayerService.class), mConnection, Context.BIND_AUTO_CREATE)) {
            mShouldUnbind = true;
        }
    }

    private void doUnbindService() {

        if (mShouldUnbind) {
            unbindService(mConnection);
            mShouldUnbind = false;
        }
    }

    /**
     * From Android O the download service has to be started with startForegroundService; older
     * versions use startService.
     */
    public void startDownloadFileService() {

        final Intent service = new Intent(this, VelnoFenDownloadFilesService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    /**
     * An inner class so it can reach the activity's fragment manager; it exists only while
     * registered between onResume and onPause.
     */
    public class DownloadFilesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter already matches it, so intents
            // without an action are ignored.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(Constants.ACTION_DOWNLOAD_FILE)) {

                // A broadcast without the progress extra is read as 0.
                int progress = intent.getIntExtra(Constants.PROGRESS_NAME, 0);

                Fragment host = getSupportFragmentManager().getPrimaryNavigationFragment();

                if (host != null) {
                    List<Fragment> fragments = host.getChildFragmentManager().getFragments();
                    Fragment fragment = fragments.get(0);

                    if (fragment instanceof HomeFragment) {
                        HomeFragment homeFragment = (HomeFragment) fragment;

                        homeFragment.setProgress(progress);
                    }
                }
            }
        }
    }
}
