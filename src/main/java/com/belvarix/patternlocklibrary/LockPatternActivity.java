/*
 * Shows a message above a LockPatternView, turns each finished drawing into a string of row and
 * column digits, and then either keeps it until a matching second drawing or compares it with the
 * stored string. onCreate must read the mode and the stored pattern first, because onPatternDrawn
 * relies on both and on tvMessage. A wrong comparison goes through onWrongPattern, which raises a
 * failure count kept in LockPrefrences and may vibrate, beep or start a looping alarm. The alarm
 * is held in a field so that onDestroy can stop it. Back always cancels, and it also opens the
 * home screen when no activity is waiting for a result.
 */
package com.belvarix.patternlocklibrary;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Creates a pattern (drawn twice) or checks the saved one, as the intent's _Mode says. The pattern
 * is kept in LockPrefrences as each cell's row and column digit, in the order drawn.
 */
public class LockPatternActivity extends Activity implements LockPatternView.OnPatternListener {

    /**
     * Intent extra key, read back in onCreate with a cast to LPMode, so its value must be an
     * LPMode.
     */
    public static final String _Mode = "mode";

    public enum LPMode {
        CreatePattern, ComparePattern
    }

    LockPrefrences lockPrefs;
    LPMode mode;
    /**
     * Read once in onCreate, so this instance does not see a pattern saved after it opened.
     */
    String savedPattern;
    /** The first drawing of a new pattern, until it is drawn again. */
    String firstPattern;
    TextView tvMessage;
    LockPatternView patternView;
    /**
     * Stays null until the failure threshold is reached. Once it is set, no second ringtone is
     * started, and onDestroy stops this one.
     */
    Ringtone alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockPrefs = LockPrefrencesSingleton.getInstance(this);
        mode = (LPMode) getIntent().getSerializableExtra(_Mode);
        // The default string means no pattern has been set, which the test below relies on.
        savedPattern = lockPrefs.getStringPrefs(LockPrefrences.KEY_PATTERN_LOCK_ROW_COLUMNS,
                LockPrefrences.Defaults.DEFAULT_PATTERN_LOCK_ROW_COLUMNS);
        if (mode == LPMode.ComparePattern && savedPattern.equals(LockPrefrences.Defaults.DEFAULT_PATTERN_LOCK_ROW_COLUMNS)) {
            // No pattern yet, so there is nothing to confirm.
            setResult(RESULT_OK);
            finish();
            return;
        }
        tvMessage = new TextView(this);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(0, 48, 0, 48);
        tvMessage.setText(mode == LPMode.CreatePattern ? "Draw a new pattern" : "Draw your pattern");
        patternView = new LockPatternView(this);
        patternView.setOnPatternListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(tvMessage);
        // A height of 0 with weight 1 gives the pattern view all the height left below the
        // message.
        layout.addView(patternView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    @Override
    public void onPatternDrawn(List<Integer> cells) {
        StringBuilder rowColumns = new StringBuilder();
        for (int cell : cells) {
            // Cell 5 gives row 1 and column 2, so it appends "12". Cells 0, 4, 8 give "001122".
            rowColumns.append(cell / 3).append(cell % 3);
        }
        String pattern = rowColumns.toString();
        if (mode == LPMode.CreatePattern) {
            // The first drawing is only held; nothing is saved until the same cells are drawn
            // again in the same order.
            if (firstPattern == null) {
                firstPattern = pattern;
                tvMessage.setText("Draw the pattern again to confirm");
            } else if (firstPattern.equals(pattern)) {
                lockPrefs.saveStringPrefs(LockPrefrences.KEY_PATTERN_LOCK_ROW_COLUMNS, pattern);
                setResult(RESULT_OK);
                finish();
            } else {
                // Dropping the first drawing means the next drawing starts a new pair, not a retry
                // of the second one.
                firstPattern = null;
                tvMessage.setText("The patterns differ. Draw a new pattern");
            }
        } else if (pattern.equals(savedPattern)) {
            // The right pattern clears the failure count, so the next wrong drawing counts from 1
            // again.
            lockPrefs.saveIntegerPrefs(LockPrefrences.KEY_NUMBER_OF_CURRENT_FAILED_ATTEMPTS, 0);
            setResult(RESULT_OK);
            finish();
        } else {
            onWrongPattern();
        }
    }

    private void onWrongPattern() {
        // The count lives in prefs rather than in a field, so failures add up across separate
        // openings of the check.
        int failed = lockPrefs.getIntegerPrefs(LockPrefrences.KEY_NUMBER_OF_CURRENT_FAILED_ATTEMPTS, 0) + 1;
        lockPrefs.saveIntegerPrefs(LockPrefrences.KEY_NUMBER_OF_CURRENT_FAILED_ATTEMPTS, failed);
        tvMessage.setText("Wrong pattern. Try again");
        if (lockPrefs.getBoolean(LockPrefrences.KEY_VIBRATE, LockPrefrences.Defaults.DEFAULT_VIBRATE)) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
        }
        if (lockPrefs.getBoolean(LockPrefrences.KEY_SOUND, LockPrefrences.Defaults.DEFAULT_SOUND)) {
            // A new ToneGenerator is built for each wrong drawing.
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
                    .startTone(ToneGenerator.TONE_PROP_NACK, 300);
        }
        // With a threshold of 2, the first failure makes the count 1 and nothing happens. The
        // second makes it 2 and starts the alarm, which loops until onDestroy.
        if (alarm == null && lockPrefs.getBoolean(LockPrefrences.KEY_ALARM, LockPrefrences.Defaults.DEFAULT_ALARM)
                && failed >= lockPrefs.getIntegerPrefs(LockPrefrences.KEY_NUMBER_OF_FAILED_ATTEMPTS,
                LockPrefrences.Defaults.DEFAULT_NUMBER_OF_FAILED_ATTEMPTS)) {
            alarm = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            alarm.setStreamType(AudioManager.STREAM_ALARM);
            alarm.setLooping(true);
            alarm.play();
        }
    }

    @Override
    public void onBackPressed() {
        // getCallingActivity is null when the activity was started with startActivity rather than
        // for a result.
        if (getCallingActivity() == null) {
            // Opened by the guard in front of a locked app: leave for the home screen, not for it.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The caller gets RESULT_CANCELED in both cases, so leaving with back never counts as a
        // pass.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The ringtone was set to loop, and this is the only place it is stopped.
        if (alarm != null) {
            alarm.stop();
        }
        super.onDestroy();
    }
}
