/*
 * Test helpers shared by the browser tests. Call resetStatics before each launch. launch builds
 * MainActivity through its whole start lifecycle and then idles. idle, settleDrawer and waitUntil
 * pump the main looper in real time, so background threads can post their results. The lookup
 * helpers then find fragments, pages and started intents inside the running activity.
 */
package org.elvilio.oneclickvd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as Android does and lets the main looper and the app's background work run.
 * The app keeps state in static fields, which live on between tests in one class loader, so each
 * test starts from their first-launch values.
 */
class AppTestSupport {

    /**
     * Call this before launch, so the new activity is built on these values rather than on those
     * the previous test left behind.
     */
    static void resetStatics() throws Exception {
        // The user has granted storage access, as the app asks at its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The private singleton is set to null through reflection, so the next use does not get
        // the instance a previous test created.
        Field instance = AppPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps each authority's roots, and every test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MainActivity.sharedUrl = "";
        MainActivity.adBlockerEnabled = false;
        MainActivity.cacheEnabled = true;
        MainActivity.accelerationEnabled = true;
        Fragment3_Player.playerError = false;
        VideoListAdapter2.selectedPosition = 0;
        Fragment2_Download.fetch = null;
    }

    static ActivityController<MainActivity> launch(Intent intent) {
        intent.setClassName("org.elvilio.oneclickvd", MainActivity.class.getName());
        // setup() runs the full launch lifecycle, so the activity is resumed when it is returned.
        // The idle afterwards gives posted work 300 ms to settle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(300);
        return controller;
    }

    static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    static void idle(long millis) {
        // Runs on the wall clock, not on looper time. Each pass advances the main looper by 10 ms,
        // then sleeps 5 ms so other threads can post. Because of the do-while, idle(0) still runs
        // one pass.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The drawer slides as frames are drawn, which the test host does not do by itself.
     */
    static void settleDrawer() {
        for (int i = 0; i < 50; i++) {
            MainActivity.drawerLayout.computeScroll();
            idle(20);
        }
    }

    /**
     * Idles until the condition holds, for at most ten seconds.
     */
    static boolean waitUntil(BooleanSupplier condition) {
        // The condition is checked only after an idle of at least 20 ms. A false result means it
        // never held before the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle(20);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next activity the app started with this action, passing over others (such as the user
     * guide of a first launch).
     */
    static Intent nextStarted(Activity activity, String action) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Skipped intents are taken off the shadow's queue, so a later call will not see them
        // again.
        while (!action.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        // Only the activity's top-level fragments are searched. Nested ones, such as the browser's
        // pages, are not.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Fragment1_WebView page(MainActivity activity, int viewPagerNumber) {
        // Pages are child fragments of the browser tab. They are matched by viewPagerNumber rather
        // than by their order in that list.
        for (Fragment fragment : fragment(activity, Fragment1_BrowserTab.class).getChildFragmentManager().getFragments()) {
            if (fragment instanceof Fragment1_WebView && ((Fragment1_WebView) fragment).viewPagerNumber == viewPagerNumber) {
                return (Fragment1_WebView) fragment;
            }
        }
        throw new AssertionError("no page " + viewPagerNumber);
    }
}
