/*
 * Robolectric tests of the download screen against a local UpdateServer that serves a test
 * archive. One test goes through the version check, the download service, the finish notification,
 * unzipping and the start of the success class; the other finds the data current and ends in
 * success without starting the service. Before each test a fresh process state, a connected Wi-Fi
 * network and a new server are set up, and the server is stopped afterwards.
 */
package com.galletra.androidlib.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import com.symevel.app.theberlinwall.MainActivity;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Paths;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {

    private static String status(DownloaderActivity screen) {
        // Reads the screen's status text, which the tests use to follow each step.
        return ((TextView) screen.findViewById(R.id.textStatusMessage)).getText().toString();
    }

    private UpdateServer server;

    @Before
    public void startServer() throws Exception {
        TestSupport.newProcess();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is faked so the screen finds a network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The archive comes from the test resources; its data version is 2, the one open(2) below
        // treats as current.
        server = new UpdateServer(Paths.get(getClass().getResource("/update-2.zip").toURI()), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The download screen as a caller with the given data version starts it, past the storage question. */
    private DownloaderActivity open(int dlcVersion) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloaderActivity.class)
                .putExtra("INTENT_STRING_PACKAGE_NAME", app.getPackageName())
                .putExtra("INTENT_STRING_URL", server.statusUrl())
                .putExtra("INTENT_STRING_SUCCESS_CLASS", MainActivity.class.getName())
                .putExtra("INTENT_STRING_APP_VERSION", 1)
                .putExtra("INTENT_STRING_DLC_VERSION", dlcVersion)
                .putExtra("INTENT_STRING_DISTRIBUTION_CHANNEL", "googleplay")
                .putExtra("INTENT_STRING_NEEDS_UNZIPPING", true)
                .putExtra("INTENT_STRING_TITLE", "Berlin Wall")
                .putExtra("INTENT_INT_ICON_RES", R.drawable.icon_map);
        // setup runs the activity through create, start and resume.
        DownloaderActivity screen = Robolectric.buildActivity(DownloaderActivity.class, intent).setup().get();
        // the phone has no storage card: the user agrees to keep the data inside
        assertEquals("No storage card found.", status(screen));
        ((Button) screen.findViewById(R.id.button1)).performClick();
        return screen;
    }

    @Test
    public void checksDownloadsUnzipsAndStartsTheSuccessClass() throws Exception {
        DownloaderActivity screen = open(1);
        TestSupport.idleUntil(() -> status(screen).startsWith("Download the data"));
        // The status is passed as the message, so a timeout shows which text was reached instead.
        assertTrue(status(screen), status(screen).startsWith("Download the data"));

        ((Button) screen.findViewById(R.id.button1)).performClick();
        Intent download = shadowOf(screen).getNextStartedService();
        // The button must start XozDownloadService; the download is not done in the activity.
        assertEquals(XozDownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built and its start command
        // is called by hand with start id 1.
        XozDownloadService service = Robolectric.buildService(XozDownloadService.class, download).create().startCommand(0, 1).get();
        // the finish notification opens the screen with the result; the screen hides it once it has the result itself
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 500 times at 20 ms, about 10 seconds, for notification id 2 to appear.
        for (int wait = 0; wait < 500 && shadowOf(notifications).getNotification(2) == null; wait++) {
            Thread.sleep(20);
        }
        Notification finished = shadowOf(notifications).getNotification(2);
        // The title is the INTENT_STRING_TITLE extra followed by the finish string.
        assertEquals("Berlin Wall " + screen.getString(R.string.keyDownloadNotificationTitleFinish), finished.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(finished.contentIntent).getSavedIntent().hasExtra("DOWNLOAD_SUCCESS_ABSOLUTE_PATH"));

        TestSupport.idleUntil(() -> status(screen).equals("Download successful."));
        assertEquals("Download successful.", status(screen));
        // No storage card was found, so the data lands under the internal path.
        assertTrue(new File(XozDownloadManager.getInstance().getInternalPath(), "assets/photo_1.png").isFile());

        ((Button) screen.findViewById(R.id.button1)).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The OK button opens the class named in INTENT_STRING_SUCCESS_CLASS.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void currentDataEndsInSuccessWithoutDownload() throws Exception {
        // Success comes without a download: the screen shows OK and no service is started.
        DownloaderActivity screen = open(2); // the server's version
        TestSupport.idleUntil(() -> status(screen).equals("Download successful."));
        assertEquals("Download successful.", status(screen));
        Button ok = screen.findViewById(R.id.button1);
        assertTrue(ok.isShown());
        assertEquals("OK", ok.getText().toString());
        assertEquals(null, shadowOf(screen).getNextStartedService());
    }
}
