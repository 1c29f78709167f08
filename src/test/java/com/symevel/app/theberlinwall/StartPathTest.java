/*
 * Follows a first start from SplashActivity. After the splash has started the next screen, it
 * checks the database file, the photo assets, the loaded points of interest and map overlays and
 * the stored archive version. Then it opens MainActivity from the splash's own intent and counts
 * the rows of its button list.
 */
package com.symevel.app.theberlinwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.symevel.app.theberlinwall.gui.SplashActivity;
import com.symevel.app.theberlinwall.updater.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void splashPreparesDataAndStartsMainActivity() throws Exception {
        TestSupport.newProcess();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // idleUntil runs the looper until the splash has recorded an activity start, which marks
        // the end of its preparation.
        TestSupport.idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);

        assertTrue(new File(UpdateManager.getInstance().getSQLitePath()).isFile());
        assertTrue(new File(UpdateManager.getInstance().getAssetPath(), "photo_1.png").isFile());
        assertFalse(BerlinWall.getInstance().getDAOFactory().getPoiDAO().getAllPoisWithLocation().isEmpty());
        assertFalse(BerlinWall.mGeoOverlays.isEmpty());
        // the base archive's version is kept, so the next start does not unpack it again
        assertEquals(1, UpdateManager.getInstance().getLastVersion());

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the splash's intent, so it gets any extras that intent
        // carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = main.findViewById(R.id.listButtons);
        // The start page lists two button rows.
        assertEquals(2, rows.getAdapter().getCount());
    }
}
