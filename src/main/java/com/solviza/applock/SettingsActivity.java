/*
 * Runs the lock settings screen. A click on a row either flips a stored boolean or opens a
 * radio-button dialog. Every setter saves its value to AppPrefs or LockPrefrences and then updates
 * the matching checkbox or label, so the screen always shows what was just stored. onCreate reads
 * each stored value and passes it through the same setters to fill the views. A passcode change is
 * a two-step chain run through onActivityResult: a compare-pattern screen first, then, on success,
 * a create-pattern screen.
 */
package com.solviza.applock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belvarix.applock.R;
import com.belvarix.patternlocklibrary.LockPatternActivity;
import com.belvarix.patternlocklibrary.LockPrefrences;
import com.belvarix.patternlocklibrary.ToastAdListener;

public class SettingsActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which step of the passcode change has returned. The two
     * codes must stay different from each other.
     */
    public static final int ACTION_REQUEST_CHANGE_PASSWORD = 3;
    public static final int ACTION_REQUEST_SET_ON_LOGIN = 4;
    /**
     * Lock timeout and prevent-uninstall are kept in appPrefs. Failed attempts, vibrate, sound and
     * alarm are kept in lockPrefs. Each getter must read from the same store and key that its
     * setter writes.
     */
    AppPrefs appPrefs;
    LockPrefrences lockPrefs;

    TextView tvLockTimeOut, tvFailedAttempts;

    CheckBox cbPreventUninstall, cbVibrate, cbSound, cbAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Both stores must be fetched before the setter calls below, because those setters write
        // through them.
        appPrefs = AppPrefs.getInstance(this);
        lockPrefs = LockPrefrences.getInstance(this);
        tvLockTimeOut = findViewById(R.id.tvLockTimeOut);
        cbPreventUninstall = findViewById(R.id.cbPreventUninstall);
        cbVibrate = findViewById(R.id.cbVibrate);
        cbSound = findViewById(R.id.cbSound);
        cbAlarm = findViewById(R.id.cbAlarm);
        tvFailedAttempts = findViewById(R.id.tvFailedAttempts);
        // The listener goes on the whole row, not on the checkbox; onClick toggles the stored
        // value and the setter then redraws the checkbox.
        findViewById(R.id.llChangePasscode).setOnClickListener(this);
        findViewById(R.id.llLockTimeOut).setOnClickListener(this);

        findViewById(R.id.rlPreventUnistall)
                .setOnClickListener(this);
        findViewById(R.id.rlVibrate).setOnClickListener(this);
        findViewById(R.id.rlSound).setOnClickListener(this);
        findViewById(R.id.rlAlarm).setOnClickListener(this);
        findViewById(R.id.llFailedAttempts).setOnClickListener(this);

        // Each value that is read is written straight back through its setter, which also fills
        // the matching view. This brings the screen in line with storage at start.
        setPreventUninstall(getPreventUninstall());
        setVibrate(getVibrate());
        setSound(getSound());
        setAlarm(getAlarm());
        setFailedAttempts(getFailedAttempts());
        setLockTimeOut(getLockTimeOut());

        loadAd();

    }


    public void showLockAttemptsDialog() {

        // Allowed counts. Index i matches radio button i in the dialog layout, both for
        // preselection and in the switch below.
        final int lockAttempts[] = {1, 3, 5, 7};

        int failedAttempt=  getFailedAttempts();
        // A position of -1 means the stored count is not in the list. For example, a stored 4
        // matches nothing and leaves every button unchecked.
        int position = -1;
        for( int i = 0 ; i < lockAttempts.length ; i ++){
            if( lockAttempts[i]  == failedAttempt ){
                position = i;
                break;
            }

        }

        // A full-screen, no-title theme with a transparent window background means only the
        // inflated layout is visible.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_failed_attempts_to_alarm);

        RadioGroup rgTimeout = dialog.findViewById(R.id.rgTimeout );

        // The button is checked before the listener is attached. Otherwise this preselection would
        // save a value and dismiss the dialog at once.
        if( position != -1) {
            RadioButton rb = (RadioButton) rgTimeout.getChildAt(position);
            rb.setChecked(true);
        }
        rgTimeout.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // An id that matches no case saves nothing, but the dialog is still
                        // dismissed.
                        switch (checkedId) {
                            case R.id.rb0:
                                setFailedAttempts(lockAttempts[0]);
                                break;
                            case R.id.rb1:
                                setFailedAttempts(lockAttempts[1]);
                                break;
                            case R.id.rb2:
                                setFailedAttempts(lockAttempts[2]);
                                break;
                            case R.id.rb3:
                                setFailedAttempts(lockAttempts[3]);
                                break;

                        }
                        dialog.dismiss();
                    }
                }

        );


        dialog.show();

    }

    public void showLockTimeoutDialog() {

        // Choices in seconds: 0, 30, then 1, 5, 10, 15, 30 and 60 minutes. They map by index to
        // buttons rb0 through rb7.
        final long timeoutSeconds[] = {0, 30, 60, 60 * 5 , 60*10 , 60*15 ,60*30 ,60*60};


        long timeOut = getLockTimeOut();
        // The stored value must equal an entry exactly to be preselected. The fallback of 30
        // matches index 1, so rb1 is checked.
        int position = -1;
        for( int i = 0 ; i < timeoutSeconds.length ; i ++){
            if( timeoutSeconds[i]  == timeOut ){
                position = i;
                break;
            }
        }

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_lock_timeout);
        RadioGroup rgTimeout = dialog.findViewById(R.id.rgTimeout );
        // As in the attempts dialog, preselection happens before the listener exists, so it
        // doesn't save or dismiss.
        if( position != -1) {
            RadioButton rb = (RadioButton) rgTimeout.getChildAt(position);
            rb.setChecked(true);
        }
        rgTimeout.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        switch (checkedId) {
                            case R.id.rb0:
                                setLockTimeOut(timeoutSeconds[0]);
                                break;
                            case R.id.rb1:
                                setLockTimeOut(timeoutSeconds[1]);
                                break;
                            case R.id.rb2:
                                setLockTimeOut(timeoutSeconds[2]);
                                break;
                            case R.id.rb3:
                                setLockTimeOut(timeoutSeconds[3]);
                                break;
                            case R.id.rb4:
                                setLockTimeOut(timeoutSeconds[4]);
                                break;
                            case R.id.rb5:
                                setLockTimeOut(timeoutSeconds[5]);
                                break;
                            case R.id.rb6:
                                setLockTimeOut(timeoutSeconds[6]);
                                break;
                            case R.id.rb7:
                                setLockTimeOut(timeoutSeconds[7]);
                                break;
                        }
                        dialog.dismiss();

                    }
                }

        );
        dialog.show();
    }


    private long getLockTimeOut() {
        // The value is in seconds, and 30 is passed as the fallback.
        return appPrefs.getLongPrefs("lock_time_out" , 30);
    }

    private void setLockTimeOut(long lockTimeOut) {
        appPrefs.saveLongPrefs("lock_time_out", lockTimeOut);
        // Integer division picks the unit. For example, 300 / 60 = 5 shows "5 min", while 30 / 60
        // = 0 falls through to "30 sec", and 0 shows "0 sec".
        if (lockTimeOut / 60 > 0) {
            tvLockTimeOut.setText(String.valueOf(lockTimeOut / 60) + " min");
        } else {
            tvLockTimeOut.setText(String.valueOf(lockTimeOut) + " sec");
        }
    }


    private int getFailedAttempts() {
        // The library's default count is passed as the fallback. If that default is not 1, 3, 5 or
        // 7, the attempts dialog preselects nothing.
        return lockPrefs. getIntegerPrefs("failed_password_attempts" , LockPrefrences.Defaults.DEFAULT_NUMBER_OF_FAILED_ATTEMPTS);
    }

    private void setFailedAttempts(int failedAttempts) {
        lockPrefs. saveIntegerPrefs("failed_password_attempts", failedAttempts );
        tvFailedAttempts.setText(String.valueOf(failedAttempts) + " attempts");
    }

    /**
     * The fallback is true, so the checkbox starts checked until the user clears it.
     */
    private boolean getPreventUninstall() {
        return appPrefs. getBoolean("prevent_uninstall" ,true);
    }

    /**
     * Saves first, then mirrors the value on the checkbox. The vibrate, sound and alarm setters
     * follow the same save-then-show pattern.
     */
    public void setPreventUninstall(boolean preventUninstall) {
        appPrefs. saveBoolean("prevent_uninstall",  preventUninstall );
        cbPreventUninstall.setChecked(preventUninstall);
    }

    /**
     * Vibrate, sound and alarm all fall back to true and are all kept in lockPrefs.
     */
    private boolean getVibrate() {
        return lockPrefs. getBoolean("vibrate" , true);
    }

    public void setVibrate(boolean vibrate) {
        lockPrefs. saveBoolean("vibrate" , vibrate );
        cbVibrate.setChecked(vibrate);
    }

    private boolean getSound() {
        return lockPrefs. getBoolean("sound" , true);
    }

    public void setSound(boolean sound) {
        lockPrefs. saveBoolean("sound" , sound );
        cbSound.setChecked(sound);
    }

    private boolean getAlarm() {
        return lockPrefs. getBoolean("alarm" , true);
    }

    public void setAlarm(boolean alarm) {
        lockPrefs. saveBoolean("alarm" , alarm );
        cbAlarm.setChecked(alarm);
    }

    /**
     * First step of a passcode change: ComparePattern mode with the "change" extra. Its result
     * comes back under ACTION_REQUEST_CHANGE_PASSWORD.
     */
    private Intent getChangePasswordIntent() {
        Intent intent = new Intent(this, LockPatternActivity.class);
        intent.putExtra("change", true);
        intent.putExtra(LockPatternActivity._Mode, LockPatternActivity.LPMode.ComparePattern);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled screen, ends the chain with no
        // message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The create-pattern screen opens only after the compare step succeeds. It reports
                // under the second request code.
                case ACTION_REQUEST_CHANGE_PASSWORD:
                    Intent intent = new Intent(this, LockPatternActivity.class);
                    intent.putExtra(LockPatternActivity._Mode, LockPatternActivity.LPMode.CreatePattern);
                    startActivityForResult(intent, ACTION_REQUEST_SET_ON_LOGIN);
                    break;
                // The second step succeeded, which completes the change.
                case ACTION_REQUEST_SET_ON_LOGIN:
                    Toast.makeText(this, "Password changed successfully!", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llChangePasscode:
                startActivityForResult(getChangePasswordIntent(), ACTION_REQUEST_CHANGE_PASSWORD);
                break;
            case R.id.llLockTimeOut:
                showLockTimeoutDialog();
                break;
            case R.id.rlPreventUnistall:
                // Each toggle negates the stored value, not the checkbox state, so the view and
                // storage cannot drift apart.
                setPreventUninstall(!getPreventUninstall());
                break;
            case R.id.rlVibrate:
                setVibrate(!getVibrate());
                break;
            case R.id.rlSound:
                setSound(!getSound());
                break;
            case R.id.rlAlarm:
                setAlarm(!getAlarm());
                break;
            case R.id.llFailedAttempts:
                showLockAttemptsDialog();
                break;
        }
    }


    /**
     * Set only by initializeInterstitial, which must run before loadInterstitial or showInterstitial.
     */
    private InterstitialAd mInterstitial;

    public void loadAd() {

        // The banner request registers the device id from resources as a test device, and
        // ToastAdListener gets this activity and the view.
        AdView adView = findViewById(R.id.adView);
        adView.setAdListener(new ToastAdListener(this , adView));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build();
        adView.loadAd(adRequest);
    }

    /**
     * Creates the interstitial with the unit id from resources. The listener overrides only call
     * through to AdListener.
     */
    public void initializeInterstitial() {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.intertial_ad_unit_id));
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }


    /**
     * Loading is asynchronous. showInterstitial shows the ad only once isLoaded is true, so
     * calling it too early does nothing.
     */
    public void loadInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device_id))
                .build();
        mInterstitial.loadAd(adRequest);
    }

    public void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }
}
