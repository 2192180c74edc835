/*
 * Holds one SoundPool for the warning sounds. The constructor loads the default chime and, for the
 * active profile's warnings, each custom sound file that exists, keyed by warning id. play looks
 * up the custom sound by that id and falls back to the chime when there is none.
 */
package org.belriro.android.digihudpro.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.text.Html;

import org.belriro.android.digihudpro.R;
import org.belriro.android.digihudpro.SpeedWarningDatabase;
import org.belriro.android.digihudpro.constants.constantValues;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the speed warning sounds. The default chime and the custom sounds of the profile's active
 * warnings are loaded when the helper is made, so a warning can play at once.
 */
public class SoundHelper {

    private final Context mContext;
    private final SoundPool mSoundPool;
    private final int mDefaultSound;
    /**
     * Maps a warning id to a SoundPool sound id; warnings whose file is empty or missing have no
     * entry.
     */
    private final HashMap<Integer, Integer> mCustomSounds = new HashMap<>();

    public SoundHelper(Context context) {
        mContext = context;
        // With a single stream, a new warning replaces one that is still playing.
        mSoundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        mDefaultSound = mSoundPool.load(context, R.raw.airplane_chime, 1);

        final HashMap<Integer, String> customSounds = new SpeedWarningDatabase(context, Preferences.SpeedUnit).getAllActiveSpeedWarningCustomSounds(Preferences.ProfileId);
        for (Map.Entry<Integer, String> sound : customSounds.entrySet()) {
            // An empty path, or a path that is not a file, is skipped, so that warning plays the
            // chime instead.
            if (!sound.getValue().isEmpty() && new File(sound.getValue()).isFile()) {
                mCustomSounds.put(sound.getKey(), mSoundPool.load(sound.getValue(), 1));
            }
        }
    }

    /**
     * Plays the warning's custom sound, or the default chime when it has none.
     */
    public void play(int speedWarningId) {
        final Integer customSound = mCustomSounds.get(speedWarningId);
        final float volume = constantValues.SPEED_WARNING_VOLUME_PERCENT;
        // Both channels play at the same volume, with priority 1, no loop and normal rate.
        mSoundPool.play(customSound != null ? customSound : mDefaultSound, volume, volume, 1, 0, 1f);
    }

    /**
     * Tells once how warning sounds work; OK stores that it was shown.
     */
    public void showSoundPopupDialog() {
        // The dialog is not cancelable, so only OK closes it and the flag is always saved when it
        // goes away.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.speedWarningSoundPopup_Title)
                .setMessage(Html.fromHtml(mContext.getString(R.string.speedWarningSoundPopup_Text), Html.FROM_HTML_MODE_LEGACY))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Updates the in-memory flag as well as the stored key, so the two agree at
                    // once.
                    Preferences.ShownSoundWarningPopup = true;
                    Preferences.SaveBooleanPreference(mContext, "mShownSoundWarningPopup", true);
                    dialog.dismiss();
                })
                .show();
    }
}
