/*
 * Hosts a volume page and an equalizer page, switched by showPage. The service's effects are
 * driven once onServiceConnected fires. It shows the current volume, sizes one slider per
 * equalizer band up to five, builds the preset list and applies the stored bass boost. User input
 * passes through onChange, which drops moves while updating is set or the service is absent, and
 * then reaches the service and AppSettings. Preset edits rewrite the stored list and rebuild the
 * spinner through loadPresets, which also refreshes the band sliders from the equalizer's live
 * levels.
 */
package com.bridetor.musicplayer.activities;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPPreset;
import com.bridetor.musicplayer.services.MusicPlayerService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.player.PlayerConfig;
import app.player.listener.ServiceListener;
import app.player.util.AppSettings;
import app.player.util.MediaStoreUris;

/**
 * The effects screen: the volume booster (100 % to 200 %) and the equalizer with its presets, the
 * user's own presets and bass boost. Everything acts on the bound service's effects and is stored
 * in AppSettings, from where MusicPlayerFragment applies it again on every connection.
 */
public class MPMusicActivity extends MPBaseMusicActivity implements ServiceListener {

    /**
     * Mapped by position to 120, 140, 160, 180 and 200 %.
     */
    private static final int[] LEVEL_BUTTONS = {R.id.maVolume120Button, R.id.maVolume140Button,
            R.id.maVolume160Button, R.id.maVolume180Button, R.id.maVolumeMaxButton};
    /**
     * Only as many bars as the equalizer has bands, at most five, are shown and wired.
     */
    private static final int[] BAND_BARS = {R.id.efSeekbar_1, R.id.efSeekbar_2, R.id.efSeekbar_3,
            R.id.efSeekbar_4, R.id.efSeekbar_5};
    private static final int[] BAND_TITLES = {R.id.efSeekbar_1_Title, R.id.efSeekbar_2_Title,
            R.id.efSeekbar_3_Title, R.id.efSeekbar_4_Title, R.id.efSeekbar_5_Title};

    private TextView boostText;
    private SeekBar volumeSeekbar;
    private Spinner presetSpinner;
    private ImageView bassBoostImage;
    private SeekBar bassBoostView;
    /**
     * Holds only the bars actually wired, so its size is the number of bands this screen controls.
     */
    private final List<SeekBar> bandBars = new ArrayList<>();
    private final List<String> presetNames = new ArrayList<>();
    /**
     * Holds the user's presets only. The spinner lists the equalizer's built-in presets first, so
     * spinner position p maps to index p minus the built-in count.
     */
    private ArrayList<MPPreset> presets = new ArrayList<>();
    /**
     * Lowest band level in millibels. Sliders start at 0, so progress is always the level minus
     * minLevel.
     */
    private short minLevel;
    /**
     * True while the screen itself moves a slider, so that only the user's moves are applied.
     */
    private boolean updating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_music);
        // Without PlayerConfig the screen closes before touching any view or binding.
        if (PlayerConfig.getInstance() == null) {
            Log.e("ADM", "init Music Player module in Application class");
            finish();
            return;
        }
        boostText = findViewById(R.id.maBoostText);
        volumeSeekbar = findViewById(R.id.volumeSeekbar);
        presetSpinner = findViewById(R.id.efPresetSpinner);
        bassBoostImage = findViewById(R.id.maBassBoostOnOffImage);
        bassBoostView = findViewById(R.id.maBassBoostView);
        for (int i = 0; i < LEVEL_BUTTONS.length; i++) {
            // i from 0 to 4 gives 120, 140, 160, 180 and 200. level is a fresh local each pass, so
            // every lambda keeps its own value.
            int level = 120 + 20 * i;
            findViewById(LEVEL_BUTTONS[i]).setOnClickListener(v -> setVolume(level));
        }
        // The slider's progress is the boost percent itself; setVolume clamps it into 100..200.
        volumeSeekbar.setOnSeekBarChangeListener(onChange(this::setVolume));
        // The strength is stored first, because applyBassBoost reads it back from AppSettings.
        bassBoostView.setOnSeekBarChangeListener(onChange(strength -> {
            AppSettings.setBassBoostStrength(this, strength);
            applyBassBoost();
        }));
        bassBoostImage.setOnClickListener(v -> {
            // Flips the stored flag. When the flag is off, applyBassBoost sends strength 0.
            AppSettings.setBassBoostEnabled(this, !AppSettings.isBassBoostEnabled(this));
            applyBassBoost();
        });
        findViewById(R.id.maVolumeOpen).setOnClickListener(v -> showPage(MediaStoreUris.MusicTab.VOLUME));
        findViewById(R.id.maEqualizerOpen).setOnClickListener(v -> showPage(MediaStoreUris.MusicTab.EQUALIZER));
        findViewById(R.id.maCreatePresetLayout).setOnClickListener(v -> askPresetName(R.string.mp_create_preset, this::savePreset));
        // Renaming is offered only when the chosen preset is one of the user's, since
        // selectedPreset gives null for built-in ones.
        findViewById(R.id.maEditPresetLayout).setOnClickListener(v -> {
            if (selectedPreset() != null)
                askPresetName(R.string.mp_rename_preset, this::renamePreset);
        });
        findViewById(R.id.maDeletePresetLayout).setOnClickListener(v -> deletePreset());
        // Set by openPlayerPage; without it the volume page is shown.
        MediaStoreUris.MusicTab tab = (MediaStoreUris.MusicTab) getIntent().getSerializableExtra("music_tabs");
        showPage(tab == null ? MediaStoreUris.MusicTab.VOLUME : tab);
        // Binding comes after all listeners and views are set, so the connection callback finds
        // them ready.
        doBindService();
    }

    private SeekBar.OnSeekBarChangeListener onChange(Consumer<Integer> action) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Calls to setProgress from code also arrive here; the updating flag keeps those
                // from being applied as user moves.
                if (!updating && musicPlayerService != null)
                    action.accept(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    private void showPage(MediaStoreUris.MusicTab tab) {
        findViewById(R.id.maVolumeFrame).setVisibility(tab == MediaStoreUris.MusicTab.VOLUME ? View.VISIBLE : View.GONE);
        findViewById(R.id.maEqualizerFrame).setVisibility(tab == MediaStoreUris.MusicTab.EQUALIZER ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onServiceConnected(MusicPlayerService service) {
        showVolume(service.getVolume());
        Equalizer equalizer = service.equalizer;
        if (equalizer != null) {
            minLevel = equalizer.getBandLevelRange()[0];
            // The index is a short because the Equalizer band methods take short. The loop stops
            // at five bars even when the device has more bands.
            for (short band = 0; band < Math.min(BAND_BARS.length, equalizer.getNumberOfBands()); band++) {
                SeekBar bar = findViewById(BAND_BARS[band]);
                // For example, levels from -1500 to 1500 mB give max 3000. Progress 1500 then maps
                // back to level 0.
                bar.setMax(equalizer.getBandLevelRange()[1] - minLevel);
                bar.setVisibility(View.VISIBLE);
                ((TextView) findViewById(BAND_TITLES[band])).setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
                // The loop index changes each pass, and Java lambdas need an effectively final
                // value, so it is copied.
                short number = band;
                bar.setOnSeekBarChangeListener(onChange(progress -> moveBand(number, progress)));
                bandBars.add(bar);
            }
            // Presets load only with an equalizer, since their names and the band levels come from
            // it.
            loadPresets();
        }
        // Bass boost is applied even without an equalizer, from the stored flag and strength.
        applyBassBoost();
    }

    /**
     * Sets the boost, from 100 % (none) to 200 %.
     */
    private void setVolume(int level) {
        // For example, 250 becomes 200 and 90 becomes 100 before the service or the slider sees
        // it.
        level = Math.max(100, Math.min(200, level));
        if (musicPlayerService != null)
            musicPlayerService.setVolumeLevel(level);
        showVolume(level);
    }

    private void showVolume(int level) {
        // Guarding setProgress keeps onChange from calling setVolume again.
        updating = true;
        volumeSeekbar.setProgress(level);
        updating = false;
        // The text never shows less than 100 %, even if a lower level is passed in.
        boostText.setText(getString(R.string.mp_boost_percent, Math.max(100, level)));
    }

    /**
     * The service reports volume changes here, so the slider and text follow changes made
     * elsewhere.
     */
    @Override
    public void onAmplifyVolume(int level) {
        showVolume(level);
    }

    /**
     * A band moved by hand is kept in the preset named "Custom", which becomes the chosen one.
     */
    private void moveBand(short band, int progress) {
        // Progress is shifted back by minLevel. For example, progress 1800 with minLevel -1500
        // sets 300 mB.
        musicPlayerService.setEqualizerBandLevel(band, (short) (progress + minLevel));
        String custom = getString(R.string.mp_custom);
        // The Custom name comes from a string resource and is matched ignoring case.
        MPPreset preset = findPreset(custom);
        if (preset == null) {
            preset = new MPPreset();
            preset.setPresetName(custom);
            presets.add(preset);
        }
        // Stores every band's live level, not just the one moved.
        preset.setBandLevels(currentLevels());
        AppSettings.savePresets(this, presets);
        // The spinner is reloaded, which is how Custom appears in the list and becomes selected
        // the first time it is created.
        choosePreset(custom);
    }

    private List<Short> currentLevels() {
        List<Short> levels = new ArrayList<>();
        // Levels are read from the equalizer rather than from the sliders.
        for (short band = 0; band < bandBars.size(); band++)
            levels.add(musicPlayerService.equalizer.getBandLevel(band));
        return levels;
    }

    /**
     * Lists the equalizer's own presets, then the user's, and selects the stored choice.
     */
    private void loadPresets() {
        Equalizer equalizer = musicPlayerService.equalizer;
        // Rereads the user presets from storage, replacing the copy in memory.
        presets = AppSettings.getPresets(this);
        presetNames.clear();
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++)
            presetNames.add(equalizer.getPresetName(i));
        for (MPPreset preset : presets)
            presetNames.add(preset.getPresetName());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, presetNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // On reloads the previous selection listener is still attached. setAdapter and
        // setSelection may fire it, so the flag keeps loading from applying a preset again.
        updating = true;
        presetSpinner.setAdapter(adapter);
        // A stored name not in the list gives -1, so the first entry is shown instead.
        int selected = presetNames.indexOf(AppSettings.getPresetName(this));
        presetSpinner.setSelection(Math.max(selected, 0), false);
        updating = false;
        // The sliders show the equalizer's live levels, not the levels of the preset now selected.
        showBands();
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!updating)
                    usePreset(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void usePreset(int position) {
        Equalizer equalizer = musicPlayerService.equalizer;
        short builtIn = equalizer.getNumberOfPresets();
        // For example, with 10 built-in presets, position 12 is presets.get(2).
        if (position < builtIn) {
            equalizer.usePreset((short) position);
            // For a built-in preset, both its name and its position are stored.
            AppSettings.setPreset(this, presetNames.get(position), position);
        } else {
            MPPreset preset = presets.get(position - builtIn);
            for (short band = 0; band < preset.getBandLevels().size(); band++)
                musicPlayerService.setEqualizerBandLevel(band, preset.getBandLevels().get(band));
            // For a user preset the stored preset number is kept as it was; only the name changes.
            AppSettings.setPreset(this, preset.getPresetName(), AppSettings.getPresetNumber(this));
        }
        // Choosing any preset turns the stored equalizer setting on.
        AppSettings.setEqualizerEnabled(this, true);
        showBands();
    }

    private void choosePreset(String name) {
        // Only the stored choice changes; the equalizer keeps its current band levels, which
        // loadPresets then shows.
        AppSettings.setPreset(this, name, AppSettings.getPresetNumber(this));
        AppSettings.setEqualizerEnabled(this, true);
        loadPresets();
    }

    private void showBands() {
        updating = true;
        for (short band = 0; band < bandBars.size(); band++)
            bandBars.get(band).setProgress(musicPlayerService.equalizer.getBandLevel(band) - minLevel);
        updating = false;
    }

    private MPPreset findPreset(String name) {
        // Returns the first match, ignoring case. Only user presets are searched, so built-in
        // names give null.
        for (MPPreset preset : presets)
            if (preset.getPresetName().equalsIgnoreCase(name))
                return preset;
        return null;
    }

    /**
     * The chosen preset when it is one of the user's, else null.
     */
    private MPPreset selectedPreset() {
        return findPreset(AppSettings.getPresetName(this));
    }

    private void askPresetName(int title, Consumer<String> action) {
        // An equalizer is required because saving reads the live band levels.
        if (musicPlayerService == null || musicPlayerService.equalizer == null)
            return;
        EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.mp_ok, (dialog, which) -> {
                    String name = String.valueOf(editText.getText()).trim();
                    if (!name.isEmpty())
                        action.accept(name);
                })
                .setNegativeButton(R.string.mp_cancel, null)
                .show();
    }

    /**
     * Saves the current bands under the name; a preset of the same name, ignoring case, is
     * replaced.
     */
    private void savePreset(String name) {
        // Reusing a match that differs only in case keeps names unique in the list, while the new
        // spelling is stored.
        MPPreset preset = findPreset(name);
        if (preset == null) {
            preset = new MPPreset();
            presets.add(preset);
        }
        preset.setPresetName(name);
        preset.setBandLevels(currentLevels());
        AppSettings.savePresets(this, presets);
        choosePreset(name);
    }

    private void renamePreset(String name) {
        MPPreset preset = selectedPreset();
        // A name already used by any user preset, including the same one in another case, cancels
        // the rename.
        if (findPreset(name) != null)
            return;
        preset.setPresetName(name);
        AppSettings.savePresets(this, presets);
        choosePreset(name);
    }

    private void deletePreset() {
        MPPreset preset = selectedPreset();
        if (preset == null || musicPlayerService == null)
            return;
        presets.remove(preset);
        AppSettings.savePresets(this, presets);
        // After deletion, the first built-in preset is applied and stored as the choice, and the
        // spinner is then rebuilt.
        usePreset(0);
        loadPresets();
    }

    private void applyBassBoost() {
        boolean enabled = AppSettings.isBassBoostEnabled(this);
        int strength = AppSettings.getBassBoostStrength(this);
        bassBoostImage.setImageResource(enabled ? R.drawable.mp_bass_boost_on : R.drawable.mp_bass_boost_off);
        // Guarded so moving the bar from code does not store or apply the strength again.
        updating = true;
        bassBoostView.setProgress(strength);
        updating = false;
        // The service gets ten times the slider value, so 50 becomes 500 on the BassBoost scale of
        // 0 to 1000, or 0 when boost is off.
        if (musicPlayerService != null)
            musicPlayerService.setBassBoostStrength((short) (enabled ? strength * 10 : 0));
    }
}
