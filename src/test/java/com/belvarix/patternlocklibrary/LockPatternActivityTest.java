/*
 * Robolectric tests that drive LockPatternActivity through AppHarness, drawing by cell index. Each
 * test starts with fresh singletons and a stored pattern. An alarm sound is registered with the
 * media shadow and the alarm volume is raised, so the alarm can actually play. The tests cover
 * confirming a new pattern, counting failures and raising the alarm in compare mode, and what back
 * does depending on whether an activity is waiting for a result.
 */
package com.belvarix.patternlocklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LockPatternActivityTest {

    Context context;
    LockPrefrences prefs;

    @Before
    public void setUp() throws Exception {
        context = AppHarness.freshApp();
        prefs = LockPrefrences.getInstance(context);
        // "001122" is cells 0, 4, 8, so drawing 0, 4, 8 is the right pattern.
        prefs.saveStringPrefs(LockPrefrences.KEY_PATTERN_LOCK_ROW_COLUMNS, "001122");
        // The device has an alarm sound, and its alarm volume is up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
    }

    LockPatternActivity open(LockPatternActivity.LPMode mode) {
        return AppHarness.open(new Intent(context, LockPatternActivity.class).putExtra(LockPatternActivity._Mode, mode));
    }

    @Test
    public void createRefusesASecondDrawingThatDiffers() {
        LockPatternActivity activity = open(LockPatternActivity.LPMode.CreatePattern);
        // The two drawings differ only in the last cell, 5 against 4.
        AppHarness.draw(activity, 0, 1, 2, 5);
        AppHarness.draw(activity, 0, 1, 2, 4);
        // A differing pair neither finishes the activity nor replaces the stored pattern.
        assertFalse(activity.isFinishing());
        assertEquals("001122", prefs.getStringPrefs(LockPrefrences.KEY_PATTERN_LOCK_ROW_COLUMNS, ""));
        // The refused pair is forgotten: the next two drawings start over.
        AppHarness.draw(activity, 0, 1, 2, 4);
        AppHarness.draw(activity, 0, 1, 2, 4);
        // Cells 0, 1, 2, 4 give "00", "01", "02", "11".
        assertEquals("00010211", prefs.getStringPrefs(LockPrefrences.KEY_PATTERN_LOCK_ROW_COLUMNS, ""));
    }

    @Test
    public void compareCountsFailuresVibratesAlarmsAtTheChosenCountAndResetsOnTheRightPattern() {
        // Sets the alarm threshold to two failures.
        prefs.saveIntegerPrefs(LockPrefrences.KEY_NUMBER_OF_FAILED_ATTEMPTS, 2);
        LockPatternActivity activity = open(LockPatternActivity.LPMode.ComparePattern);
        // 0, 4 is the start of the right pattern but not all of it, so it counts as wrong.
        AppHarness.draw(activity, 0, 4);
        assertEquals(1, prefs.getIntegerPrefs(LockPrefrences.KEY_NUMBER_OF_CURRENT_FAILED_ATTEMPTS, 0));
        assertTrue(((ShadowVibrator) shadowOf(context.getSystemService(Vibrator.class))).isVibrating());
        // One failure is below the threshold, so no alarm has been created yet.
        assertNull(activity.alarm);
        AppHarness.draw(activity, 0, 4);
        // The second failure reaches the threshold of 2.
        assertTrue(activity.alarm.isPlaying());

        AppHarness.draw(activity, 0, 4, 8);
        // The right pattern resets the count even while the alarm is playing.
        assertEquals(0, prefs.getIntegerPrefs(LockPrefrences.KEY_NUMBER_OF_CURRENT_FAILED_ATTEMPTS, -1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // onDestroy is called directly; the alarm field stays set, so the test can check that the
        // ringtone stopped.
        activity.onDestroy();
        assertFalse(activity.alarm.isPlaying());
    }

    @Test
    public void backGoesHomeOnlyWhenTheGuardOpenedTheCheck() {
        // Opened with no calling activity, as the guard opens it.
        LockPatternActivity guarded = open(LockPatternActivity.LPMode.ComparePattern);
        guarded.onBackPressed();
        assertTrue(shadowOf(guarded).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(guarded).getResultCode());

        LockPatternActivity forResult = open(LockPatternActivity.LPMode.ComparePattern);
        // The caller is set before back is pressed, because onBackPressed reads it only at that
        // moment.
        shadowOf(forResult).setCallingActivity(new ComponentName(context, "Caller"));
        forResult.onBackPressed();
        // With a caller present, back only cancels and does not open the home screen.
        assertNull(shadowOf(forResult).getNextStartedActivity());
        assertTrue(forResult.isFinishing());
    }
}
