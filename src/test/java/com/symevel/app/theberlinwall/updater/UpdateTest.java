/*
 * Drives the app's update flow under Robolectric against a local UpdateServer that serves the
 * update-2.zip test package, and each test puts that server's status URL in the
 * berlinwall.update.url property. Tests tap the More page's update row, wait for dialogs by the
 * start of their message and press their buttons. Downloads run by building XozDownloadService
 * from the intent the activity started, and an install shows as Glienicke Bridge appearing among
 * the POI titles.
 */
package com.symevel.app.theberlinwall.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galletra.androidlib.downloader.XozDownloadService;
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper;
import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.MainActivity;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.TestSupport;
import com.symevel.app.theberlinwall.gui.MoreFragment;
import com.symevel.app.theberlinwall.model.vo.Poi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * anArchiveThatDoesNotUnzipIsNotInstalled replaces it, so stopServer stops whichever server is
     * current.
     */
    private UpdateServer server;
    /**
     * Saved before startServer overwrites the property, so stopServer can put it back.
     */
    private String configuredUrl;

    static Path updatePackage() throws URISyntaxException {
        return Paths.get(UpdateTest.class.getResource("/update-2.zip").toURI());
    }

    @Before
    public void startServer() throws Exception {
        configuredUrl = System.getProperty("berlinwall.update.url");
        server = new UpdateServer(updatePackage(), 0);
        server.start();
        System.setProperty("berlinwall.update.url", server.statusUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty("berlinwall.update.url", configuredUrl);
    }

    /** More tab, "update" row, as a user taps it. */
    private static void checkForUpdate(MainActivity main) {
        // Navigates only when the More page isn't showing, so a second check in one test just taps
        // row 0 again.
        if (!(TestSupport.currentPage(main) instanceof MoreFragment)) main.navigateToPage(R.id.menu_more);
        TestSupport.tapMoreRow(main, 0);
    }

    /** Waits for the dialog whose message starts as given. */
    private static AlertDialog dialog(String messageStart) throws InterruptedException {
        // message yields an empty string for a missing or hidden dialog, so the wait keeps idling
        // rather than throwing.
        TestSupport.idleUntil(() -> message(ShadowDialog.getLatestDialog()).startsWith(messageStart));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Math.min keeps substring within a shorter message: expecting No update available (19
        // characters) against a 9-character text compares 9 characters.
        assertEquals(messageStart, message(latest).substring(0, Math.min(messageStart.length(), message(latest).length())));
        return (AlertDialog) latest;
    }

    private static String message(Dialog dialog) {
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main thread, such as the next dialog, before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> poiTitles() {
        List<String> titles = new ArrayList<>();
        for (Poi poi : BerlinWall.getInstance().getDAOFactory().getPoiDAO().getAllPoisWithLocation()) titles.add(poi.getTitle());
        return titles;
    }

    @Test
    public void updateIsDownloadedAndInstalled() throws Exception {
        MainActivity main = TestSupport.startMain();
        // The bundled data must lack this POI, so finding it later proves the install.
        assertFalse(poiTitles().contains("Glienicke Bridge"));
        checkForUpdate(main);
        AlertDialog available = dialog("An update is available");
        assertTrue(message(available), message(available).contains(" kB)"));

        press(available, DialogInterface.BUTTON_POSITIVE);
        dialog("The update is downloading");
        android.widget.ProgressBar spinner = main.findViewById(R.id.toolbar_progress_bar);
        assertTrue(spinner.isShown() && spinner.isIndeterminate());
        // Robolectric only records started services, so the test runs the download itself: create,
        // then startCommand with flags 0 and start id 1.
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(XozDownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(XozDownloadService.class, download).create().startCommand(0, 1);

        AlertDialog downloaded = dialog("The update was downloaded");
        // The progress container is hidden again once the download finishes.
        assertEquals(View.GONE, main.findViewById(R.id.progress_wheel_container).getVisibility());
        press(downloaded, DialogInterface.BUTTON_POSITIVE);
        dialog("The update was installed");
        assertTrue(poiTitles().contains("Glienicke Bridge"));

        // the installed package is now the newest the server has
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        checkForUpdate(main);
        dialog("No update available");
    }

    @Test
    public void anArchiveThatDoesNotUnzipIsNotInstalled() throws Exception {
        // A copy under the same name in a new temporary directory, with the 64 bytes at offsets
        // 200 to 263 zeroed.
        Path broken = Files.createTempDirectory("update").resolve("update-2.zip");
        byte[] bytes = Files.readAllBytes(updatePackage());
        for (int i = 200; i < 264; i++) bytes[i] = 0; // inside the database entry
        Files.write(broken, bytes);
        // Swapped before the app starts; the property is set again since the new server's URL can
        // differ.
        server.stop();
        server = new UpdateServer(broken, 0);
        server.start();
        System.setProperty("berlinwall.update.url", server.statusUrl());

        MainActivity main = TestSupport.startMain();
        checkForUpdate(main);
        press(dialog("An update is available"), DialogInterface.BUTTON_POSITIVE);
        Robolectric.buildService(XozDownloadService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        press(dialog("The update was downloaded"), DialogInterface.BUTTON_POSITIVE);
        dialog("The update could not be installed");
        // A failed install keeps the last installed version at 1.
        assertEquals(1, UpdateManager.getInstance().getLastVersion());
        assertFalse(poiTitles().contains("Glienicke Bridge"));
    }

    @Test
    public void aDownloadLeftUnfinishedMakesWayForTheNewOne() throws Exception {
        MainActivity main = TestSupport.startMain();
        // an earlier run began to download version 1 and stopped before it kept a file
        XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferences(main).edit()
                .putInt("PREFERENCE_INT_TEMP_DOWNLOAD_VERSION", 1).commit();
        // A leftover version 1 under the temporary download key must not stop the new download.
        checkForUpdate(main);
        press(dialog("An update is available"), DialogInterface.BUTTON_POSITIVE);
        dialog("The update is downloading");
    }

    @Test
    public void laterKeepsTheInstalledData() throws Exception {
        MainActivity main = TestSupport.startMain();
        checkForUpdate(main);
        press(dialog("An update is available"), DialogInterface.BUTTON_NEGATIVE);
        dialog("You can download the update later");
        assertTrue(shadowOf(main).getNextStartedService() == null);
        assertFalse(poiTitles().contains("Glienicke Bridge"));
        // Readable directly because the test shares the updater package.
        assertEquals(UpdateManager.UpdateState.UpdateStateIdle, UpdateManager.getInstance().mUpdateState);
    }

    @Test
    public void serverDownAndNoConnectionShowTheirDialogs() throws Exception {
        // Stopped before the app starts, so the first check gets the server error dialog.
        server.stop();
        MainActivity main = TestSupport.startMain();
        checkForUpdate(main);
        press(dialog("The update server reported an error"), DialogInterface.BUTTON_NEGATIVE);

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server still down, the expected dialog shows the
        // connection check comes first.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        checkForUpdate(main);
        dialog("No internet connection");
    }
}
