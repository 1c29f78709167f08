/*
 * Runs the start path rather than checking it: the launcher activity is found by asking the
 * package manager, not named in code. Exactly one hand-off is followed, from that activity to the
 * one it starts, and that second activity is built with the started intent. The visible texts are
 * printed and the window is rendered to a bitmap; nothing is asserted, so only an exception makes
 * it fail.
 */
package com.symevel.app.theberlinwall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (mvn -B test -Pstart, see README): starts the app in Robolectric as a phone's
 * launcher does, lets it run until MainActivity shows its start page, prints the texts on screen and
 * writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is taken; with no launcher activity, get(0) throws.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        System.out.println("Launching " + launcher.getComponent().getClassName());

        // asSubclass turns the resolved class name into an activity class and throws
        // ClassCastException when it is not one.
        Activity current = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // A final copy is needed because the lambda below cannot capture current, which is
        // assigned again later.
        final Activity splash = current;
        TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started " + next.getComponent().getClassName());
        current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Lets posted work on the main looper, such as layout, run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = current.getWindow().getDecorView();
        System.out.println("Texts on screen:");
        printTexts(root);

        // The bitmap takes the decor view's size after layout; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children, so only what a
        // user could see is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views with empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
