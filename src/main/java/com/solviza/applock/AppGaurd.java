/*
 * A Runnable on the main looper runs a check, then posts itself again after 1000 ms. onCreate
 * starts this loop and onDestroy ends it. Each check asks UsageStatsManager for the last ten
 * seconds of events, takes the last ACTIVITY_RESUMED as the front activity, and compares it with
 * the front it recorded the time before. isLocked treats as locked any package in the database,
 * and also, while prevent_uninstall is on (the default), the package that handles uninstalling
 * this app. A locked app reached from another package after the timeout gets LockPatternActivity
 * in compare mode, and coming back from that check stamps the app's unlock time.
 */
package com.solviza.applock;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belvarix.patternlocklibrary.LockPatternActivity;
import com.solviza.database.DatabaseHandler;

/**
 * Checks every second which app is in front, and puts the pattern check in front of a locked app
 * that was not unlocked within the lock timeout.
 */
public class AppGaurd extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkFrontApp();
            // The next run is posted after this check finishes, so the delay is counted from its
            // end.
            handler.postDelayed(this, 1000);
        }
    };

    /** The activity in front at the last check. */
    private String frontPackage, frontClass;

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(check);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    void checkFrontApp() {
        long now = System.currentTimeMillis();
        // If no activity resumed in the last ten seconds, appPackage stays null and the recorded
        // front is kept unchanged.
        UsageEvents events = ((UsageStatsManager) getSystemService(USAGE_STATS_SERVICE)).queryEvents(now - 10000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String appPackage = null, appClass = null;
        while (events.getNextEvent(event)) {
            // When several resume events come back, the last one read decides the front activity.
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                appPackage = event.getPackageName();
                appClass = event.getClassName();
            }
        }
        // An unchanged front returns early, so a locked app that stays in front is checked only
        // once.
        if (appPackage == null || (appPackage.equals(frontPackage) && appClass.equals(frontClass))) {
            return;
        }
        // Both flags are computed from the previous front, so they must come before the fields are
        // overwritten.
        boolean fromCheck = LockPatternActivity.class.getName().equals(frontClass);
        boolean fromOtherApp = !appPackage.equals(frontPackage);
        frontPackage = appPackage;
        frontClass = appClass;
        // The fields are updated before this return, so an unlocked app still counts as the
        // previous front at the next check.
        if (!isLocked(appPackage)) {
            return;
        }
        DatabaseHandler db = DatabaseHandler.getInstance(this);
        AppPrefs appPrefs = AppPrefs.getInstance(this);
        if (fromCheck) {
            // Back on the check goes home, so coming from it means the right pattern was drawn.
            db.updateTime(appPackage, now);
        } else if (fromOtherApp && now - db.getAppTime(appPackage) > appPrefs.getLongPrefs("lock_time_out", 30) * 1000) {
            // With lock_time_out at 30, an app last stamped 31000 ms ago gives 31000 > 30000 and
            // opens the check. fromOtherApp means moving between activities of the same app never
            // asks again.
            Intent intent = new Intent(this, LockPatternActivity.class);
            intent.putExtra(LockPatternActivity._Mode, LockPatternActivity.LPMode.ComparePattern);
            // A Service is not an activity context, so it needs NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private boolean isLocked(String appPackage) {
        if (DatabaseHandler.getInstance(this).isAppExist(appPackage)) {
            return true;
        }
        if (!AppPrefs.getInstance(this).getBoolean("prevent_uninstall", true)) {
            return false;
        }
        // The uninstall request targets this app's own package. Whichever package would handle it
        // is treated as locked.
        Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName()));
        ResolveInfo uninstaller = getPackageManager().resolveActivity(uninstall, 0);
        // resolveActivity gives null when nothing handles the request, and then nothing is locked.
        return uninstaller != null && uninstaller.activityInfo.packageName.equals(appPackage);
    }
}
