package com.pritalix.cloudmp3.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bridetor.djapp.VelnoFenActivity;
import com.bridetor.musicplayer.activities.MPMusicActivity;
import com.bridetor.musicplayer.fragments.MusicPlayerFragment;
import com.bridetor.musicplayer.models.MPTrack;
import com.pritalix.cloudmp3.R;
import com.pritalix.cloudmp3.activities.MainActivity;
import com.pritalix.cloudmp3.utilities.Constants;

import app.assets.SampleFiles;
import app.player.util.MediaStoreUris;

/**
 * The home page (nav_home): the music player with its library tabs; for the Equalizer and Volume
 * booster tabs it also opens the effects screen at that page, and for the DJ table tab the DJ pad,
 * after MainActivity has downloaded its samples.
 */
public class HomeFragment extends Fragment {

    private Constants.PLAYER_TAB_TYPE tab = Constants.PLAYER_TAB_TYPE.TRACKS;
    private ProgressBar progress;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        progress = view.findViewById(R.id.homeProgress);
        if (getArguments() != null && getArguments().getSerializable(Constants.PLAYER_TAB_TYPE_NAME) != null)
            tab = (Constants.PLAYER_TAB_TYPE) getArguments().getSerializable(Constants.PLAYER_TAB_TYPE_NAME);
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().replace(R.id.homeContainer, new MusicPlayerFragment()).commit();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null)
            return;
        if (tab == Constants.PLAYER_TAB_TYPE.EQUALIZER || tab == Constants.PLAYER_TAB_TYPE.VOLUME_BOOSTER) {
            MediaStoreUris.MusicTab page = tab == Constants.PLAYER_TAB_TYPE.EQUALIZER
                    ? MediaStoreUris.MusicTab.EQUALIZER : MediaStoreUris.MusicTab.VOLUME;
            startActivity(new Intent(requireContext(), MPMusicActivity.class).putExtra("music_tabs", page));
            // Opened from the drawer the service is already bound, so the step waits for nothing.
            if (((MainActivity) requireActivity()).musicPlayerService != null)
                refreshHomeFragmentForService();
        } else if (tab == Constants.PLAYER_TAB_TYPE.DJ_TABLE) {
            if (SampleFiles.checkInstalled(requireContext())) {
                openDjPad();
            } else {
                progress.setVisibility(View.VISIBLE);
                ((MainActivity) requireActivity()).startDownloadFileService();
            }
        }
    }

    private void openDjPad() {
        startActivity(new Intent(requireContext(), VelnoFenActivity.class));
    }

    /**
     * The DJ samples' download progress: 0 to 99, 100 when done, -1 when it failed.
     */
    public void setProgress(int value) {
        if (progress == null || tab != Constants.PLAYER_TAB_TYPE.DJ_TABLE)
            return;
        progress.setProgress(Math.max(value, 0));
        if (value == 100) {
            progress.setVisibility(View.GONE);
            openDjPad();
        } else if (value < 0) {
            progress.setVisibility(View.GONE);
            Toast.makeText(requireContext(), com.bridetor.djapp.R.string.adm_velnofen_error_occurred_downloading, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The effects pages show the player's level, so the visualizer is set up once the service is
     * bound.
     */
    public void refreshHomeFragmentForService() {
        if (tab == Constants.PLAYER_TAB_TYPE.EQUALIZER || tab == Constants.PLAYER_TAB_TYPE.VOLUME_BOOSTER)
            ((MainActivity) requireActivity()).adjustVisualizer();
    }

    // The player page listens to the service itself, so the player events MainActivity forwards
    // need nothing more here.

    public void onStart(MPTrack track) {
    }

    public void onPause(MPTrack track) {
    }

    public void onCompletion() {
    }

    public void onAmplifyVolume(int level) {
    }
}
