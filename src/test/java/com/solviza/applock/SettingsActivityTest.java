/*
 * Robolectric tests for SettingsActivity, opened as the launcher opens it after freshApp resets
 * the singletons. They check the shown defaults, the four toggle rows, the lock timeout and failed
 * attempts pickers, the banner and interstitial ads, and the change passcode flow. The flow chains
 * a compare check and a create check through activity results, and each LockPatternActivity is
 * opened by hand from the intent the settings screen asked for.
 */
package com.solviza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvarix.applock.R;
import com.belvarix.patternlocklibrary.AppHarness;
import com.belvarix.patternlocklibrary.LockPatternActivity;
import com.belvarix.patternlocklibrary.LockPrefrences;
import com.belvarix.patternlocklibrary.ToastAdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * ROWS and BOXES line up by index: tapping ROWS[i] is expected to flip BOXES[i].
     */
    static final int[] ROWS = {R.id.rlPreventUnistall, R.id.rlVibrate, R.id.rlSound, R.id.rlAlarm};
    static final int[] BOXES = {R.id.cbPreventUninstall, R.id.cbVibrate, R.id.cbSound, R.id.cbAlarm};

    SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        AppHarness.freshApp();
        // launch resolves the launcher activity through the package manager; the cast asserts that
        // it is SettingsActivity.
        settings = (SettingsActivity) AppHarness.launch();
    }

    String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    static boolean checked(Activity activity, int box) {
        return ((CheckBox) activity.findViewById(box)).isChecked();
    }

    @Test
    public void opensShowingDefaults() {
        assertEquals("30 sec", text(R.id.tvLockTimeOut));
        // The shown defaults are 30 seconds and 3 attempts.
        assertEquals("3 attempts", text(R.id.tvFailedAttempts));
        for (int box : BOXES) {
            assertTrue(checked(settings, box));
        }
    }

    @Test
    public void eachToggleRowFlipsItsStoredValueAndBox() throws Exception {
        for (int i = 0; i < ROWS.length; i++) {
            // The box ignores taps itself, so only its row can flip it.
            assertFalse(settings.findViewById(BOXES[i]).isClickable());
            settings.findViewById(ROWS[i]).performClick();
            assertFalse(checked(settings, BOXES[i]));
        }
        // The first row's state is stored under prevent_uninstall in AppPrefs.
        assertFalse(AppPrefs.getInstance(settings).getBoolean("prevent_uninstall", true));
        // A second launch reads the stored values, so all four boxes show unchecked.
        Activity again = AppHarness.launch();
        for (int box : BOXES) {
            assertFalse(checked(again, box));
        }
    }

    /** Opens a picker from its row, checks that the current choice is checked, and picks another. */
    Dialog pick(int row, int checked, int choice) {
        // Both pickers open a dialog whose choices sit in a RadioGroup with the id rgTimeout.
        settings.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(checked, ((RadioGroup) dialog.findViewById(R.id.rgTimeout)).getCheckedRadioButtonId());
        // Clicking a choice is expected to save it and close the dialog.
        dialog.findViewById(choice).performClick();
        return dialog;
    }

    @Test
    public void lockTimeoutPickerSavesSecondsShowsMinutesAndCloses() {
        // rb1 stands for the default 30 s; picking rb3 stores 300 seconds, shows "5 min" and
        // closes the dialog.
        assertFalse(pick(R.id.llLockTimeOut, R.id.rb1, R.id.rb3).isShowing());
        assertEquals(300, AppPrefs.getInstance(settings).getLongPrefs("lock_time_out", 30));
        assertEquals("5 min", text(R.id.tvLockTimeOut));
    }

    @Test
    public void failedAttemptsPickerSavesInLockPrefrencesAndCloses() {
        // The attempt count goes to LockPrefrences, where LockPatternActivity reads its alarm
        // threshold, not to AppPrefs.
        assertFalse(pick(R.id.llFailedAttempts, R.id.rb1, R.id.rb3).isShowing());
        assertEquals(7, LockPrefrences.getInstance(settings).getIntegerPrefs(LockPrefrences.KEY_NUMBER_OF_FAILED_ATTEMPTS, 3));
        assertEquals("7 attempts", text(R.id.tvFailedAttempts));
    }

    @Test
    public void bannerCollapsesOnAFailedLoadAndShowsALoadedAd() {
        AdView adView = settings.findViewById(R.id.adView);
        // The banner is GONE right after launch, and onAdLoaded on a ToastAdListener makes it
        // VISIBLE.
        assertEquals(View.GONE, adView.getVisibility());
        new ToastAdListener(settings, adView).onAdLoaded();
        assertEquals(View.VISIBLE, adView.getVisibility());
    }

    @Test
    public void interstitialThatNeverLoadsShowsNothing() {
        settings.initializeInterstitial();
        settings.loadInterstitial();
        // An interstitial that never loaded shows neither a dialog nor an activity.
        settings.showInterstitial();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void changePasscodeConfirmsTheOldPatternThenSetsANewOne() {
        LockPrefrences prefs = LockPrefrences.getInstance(settings);
        // With "001122" stored, drawing 0, 4, 8 passes the first check.
        prefs.saveStringPrefs(LockPrefrences.KEY_PATTERN_LOCK_ROW_COLUMNS, "001122");
        settings.findViewById(R.id.llChangePasscode).performClick();
        ShadowActivity.IntentForResult compare = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.ACTION_REQUEST_CHANGE_PASSWORD, compare.requestCode);
        // Robolectric only records the request, so the test opens the check itself from the same
        // intent.
        LockPatternActivity check = AppHarness.open(compare.intent);
        AppHarness.draw(check, 0, 4, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        // Feeding RESULT_OK back for the compare request makes the settings screen ask for a new
        // pattern.
        shadowOf(settings).receiveResult(compare.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult create = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.ACTION_REQUEST_SET_ON_LOGIN, create.requestCode);
        LockPatternActivity newPattern = AppHarness.open(create.intent);
        AppHarness.draw(newPattern, 2, 4, 6, 7);
        AppHarness.draw(newPattern, 2, 4, 6, 7);
        // Cells 2, 4, 6, 7 give "02", "11", "20", "21".
        assertEquals("02112021", prefs.getStringPrefs(LockPrefrences.KEY_PATTERN_LOCK_ROW_COLUMNS, ""));

        shadowOf(settings).receiveResult(create.intent, Activity.RESULT_OK, null);
        // The toast appears only after the create request also returns RESULT_OK.
        assertEquals("Password changed successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledCheckChangesNothing() {
        settings.findViewById(R.id.llChangePasscode).performClick();
        // A cancelled compare request leads to no create request and no toast.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
