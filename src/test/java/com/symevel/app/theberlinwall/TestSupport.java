package com.symevel.app.theberlinwall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galletra.androidlib.downloader.XozDownloadManager;
import com.galletra.androidlib.location.XUTMapActivity;
import com.galletra.androidlib.location.XUTMapDataManager;
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper;
import com.symevel.app.theberlinwall.gui.SplashActivity;
import com.symevel.app.theberlinwall.updater.BerlinWallUpdateChangedListener;
import com.symevel.app.theberlinwall.updater.UpdateManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Lets background work and the main looper run, as time passes on a phone. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper, with background threads working between its steps, until done holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric keeps static fields from test to test but makes a new Application for each: this
     * clears the app's singletons and runs the Application's onCreate again, as a new process would.
     */
    public static void newProcess() {
        try {
            for (Class<?> c : new Class<?>[]{XUTMapDataManager.class, UpdateManager.class, BerlinWallUpdateChangedListener.class,
                    XozDownloadManager.class, XUTSharedPreferencesHelper.class, XUTMapActivity.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            Field count = XUTMapActivity.class.getDeclaredField("mNumOfInstances");
            count.setAccessible(true);
            count.setInt(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // a phone with 1 GiB free, inside and on the storage card
        for (java.io.File disk : new java.io.File[]{android.os.Environment.getDataDirectory(), android.os.Environment.getExternalStorageDirectory()}) {
            org.robolectric.shadows.ShadowStatFs.registerStats(disk, 262144, 262144, 262144);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** MainActivity's lifecycle, from the last startMain. */
    public static ActivityController<MainActivity> mainController;

    /** Starts the app at its launcher, as a user does, and returns MainActivity on its start page. */
    public static MainActivity startMain() throws InterruptedException {
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mainController.get();
    }

    /** Sends a GPS fix to the app, as the device's location service does. */
    public static void sendLocation(android.content.Context context, double latitude, double longitude) {
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(10f);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the More tab, which must be showing, as a user does. */
    public static void tapMoreRow(MainActivity main, int position) {
        androidx.recyclerview.widget.RecyclerView rows = currentPage(main).requireView().findViewById(R.id.more_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.more_item_layout).performClick();
    }

    /** The fragment that the navigation host shows now. */
    public static Fragment currentPage(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Starts the activity that the given one started last, as the system does. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        T started = Robolectric.buildActivity(expected, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }
}
