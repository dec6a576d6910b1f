/*
 * Robolectric tests for AppGaurd, the database and the shared preference accessors. toFront adds
 * an ACTIVITY_RESUMED event with a rising timestamp and moves the main looper on by one second,
 * the guard's delay, so a check runs after each event. nextCheck takes the next activity started
 * from the application and asserts that any such activity is a compare check. Because every test
 * begins with freshApp, the database, AppPrefs and LockPrefrences start empty each time.
 */
package com.solviza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.belvarix.patternlocklibrary.AppHarness;
import com.belvarix.patternlocklibrary.LockPatternActivity;
import com.belvarix.patternlocklibrary.LockPrefrences;
import com.belvarix.patternlocklibrary.LockPrefrencesSingleton;
import com.solviza.database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppGaurdTest {

    Application app;
    DatabaseHandler db;
    /** Event times: from a few seconds ago, one later for each event. */
    long eventTime = System.currentTimeMillis() - 5000;

    @Before
    public void setUp() throws Exception {
        app = (Application) AppHarness.freshApp();
        // Fetched after freshApp, so it is a new instance for this application.
        db = DatabaseHandler.getInstance(app);
    }

    void addApp(String appPackage) {
        AppGetterSetters appData = new AppGetterSetters();
        appData.setPackageName(appPackage);
        db.addApp(appData);
    }

    /** Puts an activity in front, as UsageStatsManager reports it, and lets the guard's next check run. */
    void toFront(String appPackage, String appClass) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(appPackage).setClass(appClass).setTimeStamp(eventTime++)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        // Advancing one second lets the guard's reposted check run after the event has been added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The pattern check that the guard opened since the last call, or null. */
    Intent nextCheck() {
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            // Every check the guard opens must be in compare mode.
            assertEquals(LockPatternActivity.LPMode.ComparePattern, started.getSerializableExtra(LockPatternActivity._Mode));
        }
        return started;
    }

    @Test
    public void broadcastToTheReceiverStartsTheGuard() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppGaurd.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lockedAppAsksForThePatternUntilUnlockedWithinTheTimeout() {
        // The app is added before the service starts, so the first check already sees it.
        addApp("locked.app");
        Robolectric.setupService(AppGaurd.class);
        toFront("free.app", "free.app.Main");
        // An app that is not in the database opens nothing.
        assertNull(nextCheck());

        toFront("locked.app", "locked.app.Main");
        // The first arrival from another package is treated as past the timeout, so the check
        // opens.
        assertTrue(nextCheck() != null);
        // The check itself comes to the front and becomes the guard's previous front.
        toFront(app.getPackageName(), LockPatternActivity.class.getName());
        toFront("locked.app", "locked.app.Main");
        // Returning from the check stamps the time instead of asking again.
        assertNull(nextCheck());
        // The stamp lies within the last five seconds.
        assertTrue(db.getAppTime("locked.app") > System.currentTimeMillis() - 5000);

        toFront("free.app", "free.app.Main");
        toFront("locked.app", "locked.app.Main");
        // Leaving for another app and coming back within the timeout does not ask again.
        assertNull(nextCheck());

        // A stamp 31 s old is past the default 30 s timeout.
        db.updateTime("locked.app", System.currentTimeMillis() - 31000);
        // A different app must be in front first, because the guard asks only when a locked app
        // arrives from another package.
        toFront("free.app", "free.app.Main");
        toFront("locked.app", "locked.app.Main");
        assertTrue(nextCheck() != null);
    }

    @Test
    public void uninstallerAsksForThePatternOnlyWhilePreventUninstallIsOn() {
        IntentFilter delete = new IntentFilter(Intent.ACTION_DELETE);
        delete.addDataScheme("package");
        ComponentName uninstaller = new ComponentName("package.installer", "package.installer.Uninstall");
        // Registers an activity that handles delete requests for package URIs, so the guard's
        // uninstall request resolves to package.installer.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(uninstaller);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(uninstaller, delete);
        Robolectric.setupService(AppGaurd.class);

        toFront("package.installer", "package.installer.Uninstall");
        // package.installer is not in the database, but prevent_uninstall defaults to true, so it
        // is locked.
        assertTrue(nextCheck() != null);

        AppPrefs.getInstance(app).saveBoolean("prevent_uninstall", false);
        // Moving to another app first makes the uninstaller a new front again.
        toFront("free.app", "free.app.Main");
        toFront("package.installer", "package.installer.Uninstall");
        assertNull(nextCheck());
    }

    @Test
    public void storeListsFindsTimesAndDeletesApps() {
        addApp("one.app");
        addApp("two.app");
        // getAllApps returns the packages in the order they were added.
        assertEquals(Arrays.asList("one.app", "two.app"), db.getAllApps());
        assertTrue(db.isAppExist("two.app"));
        db.updateTime("one.app", 1234L);
        assertEquals(1234L, db.getAppTime("one.app"));
        assertEquals(1, db.deleteSelectedApp("one.app"));
        assertFalse(db.isAppExist("one.app"));
        // Deleting returns 1 for a stored app and 0 once it is gone.
        assertEquals(0, db.deleteSelectedApp("one.app"));
    }

    @Test
    public void lockPrefrencesAccessorsShareOneFile() {
        LockPrefrences.getInstance(app).saveLongPrefs("key", 7L);
        // A value written through one accessor is read back through the other.
        assertEquals(7L, LockPrefrencesSingleton.getInstance(app).getLongPrefs("key", 0L));
    }
}
