/*
 * Starts MainActivity on the host and reports what a user would see. It builds a launcher intent,
 * or one from the start.* system properties, and runs the activity to resumed. It then pumps the
 * main looper for a while so posted work and background results land. Finally it prints the pager
 * page, every visible non-empty text, the latest toast, any showing dialog and the next activity
 * the app asked to start, and saves a drawn image of the window.
 */
package org.elvilio.oneclickvd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: launches MainActivity the way Android does, with the launcher
 * intent or with the one given by the system properties start.action, start.data, start.type,
 * start.text and start.stream; runs it to resumed, prints what the screen shows and writes
 * target/start-screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // With start.action unset or empty, the launcher intent stays. Any action replaces it
        // entirely, and the other properties are read only in that case.
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) {
            intent = new Intent(action);
            String data = System.getProperty("start.data", "");
            String type = System.getProperty("start.type", "");
            // Data and type are set together because setData alone clears the type and setType
            // clears the data. An empty property becomes null, so either can be given alone.
            intent.setDataAndType(data.isEmpty() ? null : Uri.parse(data), type.isEmpty() ? null : type);
            if (!System.getProperty("start.text", "").isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, System.getProperty("start.text"));
            }
            if (!System.getProperty("start.stream", "").isEmpty()) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(System.getProperty("start.stream")));
            }
        }
        // The explicit class name makes the intent reach MainActivity whatever its action or data.
        intent.setClassName("org.elvilio.oneclickvd", MainActivity.class.getName());
        System.out.println("START: " + intent);

        // setup drives the activity through create, start and resume before the loop runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 100 rounds of 20 ms give the main looper two seconds of fake time. The real 5 ms sleeps,
        // half a second in all, let background threads post their results into it.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }

        System.out.println("PAGE: " + activity.viewPager.getCurrentItem() + " of "
                + activity.viewPager.getAdapter().getCount());
        printTexts(activity.getWindow().getDecorView(), "");
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        // peek reads the next started intent without removing it from the shadow's queue.
        Intent started = shadowOf((Activity) activity).peekNextStartedActivity();
        if (started != null) {
            System.out.println("STARTED: " + started);
        }

        View root = activity.getWindow().getDecorView();
        // The decor view's size comes from the layout that setup ran. NATIVE graphics mode makes
        // draw fill the bitmap with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist,
        // as it does under Maven.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT: " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // A view that is hidden or has no part on screen is skipped together with all its
        // children, so only texts the screen shows are printed. Children are visited depth first
        // with the same indent.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "TEXT: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
