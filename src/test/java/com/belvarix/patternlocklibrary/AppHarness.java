package com.belvarix.patternlocklibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.solviza.applock.AppPrefs;
import com.solviza.database.DatabaseHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the app's screens as the system would, and draws on the pattern view. */
public final class AppHarness {

    /** The app's singletons outlive a test's application: each test starts without them. */
    public static Context freshApp() throws Exception {
        LockPrefrences.mPrefs = null;
        LockPrefrencesSingleton.appPrefs = null;
        AppPrefs.mPrefs = null;
        java.lang.reflect.Field db = DatabaseHandler.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        return RuntimeEnvironment.getApplication();
    }

    /** The activity that the launcher starts, found through the package manager. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    public static LockPatternActivity open(Intent intent) {
        return open(LockPatternActivity.class, intent);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags a finger across the cells (row * 3 + column) and lifts it. */
    public static void draw(LockPatternActivity activity, int... cells) {
        LockPatternView view = activity.patternView;
        int action = MotionEvent.ACTION_DOWN;
        for (int cell : cells) {
            float x = (cell % 3 + 0.5f) * view.getWidth() / 3, y = (cell / 3 + 0.5f) * view.getHeight() / 3;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
