/*
 * Robolectric tests that call the shared library classes as app code does and check what can be
 * seen from outside: the order events are delivered in, stored values, files written, database
 * rows and the results of shell commands. The tests build their objects against the Robolectric
 * application.
 */
package com.galletra.androidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.galletra.androidlib.db.XUTDBAdapter;
import com.galletra.androidlib.db.XUTDBLocalOpenHelper;
import com.galletra.androidlib.db.XUTDBOpenHelper;
import com.galletra.androidlib.db.XUTDBUtils;
import com.galletra.androidlib.downloader.XozUnzipper;
import com.galletra.androidlib.events.Event;
import com.galletra.androidlib.events.EventDispatcher;
import com.galletra.androidlib.events.IEventListener;
import com.galletra.androidlib.location.XUTLocationActivity;
import com.galletra.androidlib.location.XUTMapDataManager;
import com.galletra.androidlib.ui.XUTLinearLayoutWithSoftKeyboardCallback;
import com.galletra.androidlib.utils.XUTIntentUtils;
import com.galletra.androidlib.utils.XUTPropertyList;
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper;
import com.galletra.androidlib.utils.XUTVarLogger;
import com.symevel.android.core.ui.nullobjects.SimpleTextWatcherKt;
import com.symevel.android.core.uid.PrimaryKeyGenerator;
import com.symevel.android.core.utils.ShellExtensionsKt;
import com.symevel.app.theberlinwall.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * Builds a listener that records "id:type" into the given list, so one list shows both who
     * heard an event and which type it was.
     */
    private static IEventListener listener(String id, List<String> seen) {
        return new IEventListener() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public void handleEvent(Event event) {
                seen.add(id + ":" + event.getType());
            }
        };
    }

    @Test
    public void eventsReachOnlyTheListenersOfTheirType() {
        EventDispatcher dispatcher = new EventDispatcher();
        List<String> seen = new ArrayList<>();
        IEventListener a = listener("a", seen);
        IEventListener b = listener("b", seen);
        dispatcher.addEventListener(1, a);
        // The same listener is added twice for type 1, yet the expected list holds a single "a:1".
        dispatcher.addEventListener(1, a);
        dispatcher.addEventListenerOnce(2, b);
        // A new object is passed here, so the single "b:2" below shows that registration goes by
        // getId, not by object identity.
        dispatcher.addEventListenerOnce(2, listener("b", seen)); // same id: not added again
        dispatcher.dispatchEvent(new Event(1));
        dispatcher.dispatchEvent(new Event(2));
        // Type 3 has no listeners: the dispatch must add nothing and throw nothing.
        dispatcher.dispatchEvent(new Event(3));
        // The exact order shows that each event is handled inside its dispatchEvent call.
        assertEquals(List.of("a:1", "b:2"), seen);

        dispatcher.removeEventListener(1, a);
        dispatcher.dispatchEvent(new Event(1));
        // hasEventListener(2, b) stays true after b heard its event, so "once" limits how often b
        // is registered, not how often it is called.
        assertFalse(dispatcher.hasEventListener(1, a));
        assertTrue(dispatcher.hasEventListener(2, b));
        // Still two entries: the type-1 dispatch after the removal reached nobody.
        assertEquals(2, seen.size());
        // A null listener is refused at registration.
        assertThrows(IllegalArgumentException.class, () -> dispatcher.addEventListener(1, null));

        // a listener that leaves while it handles the event: the next one still hears it
        List<String> heard = new ArrayList<>();
        dispatcher.addEventListener(4, new IEventListener() {
            @Override
            public String getId() {
                return "once";
            }

            @Override
            public void handleEvent(Event event) {
                dispatcher.removeEventListener(4, this);
                heard.add("once");
            }
        });
        dispatcher.addEventListener(4, listener("c", heard));
        dispatcher.dispatchEvent(new Event(4));
        // The self-removing listener was added first, so it runs before "c"; if its removal
        // shifted the list during delivery, "c" would be skipped and this list would hold only
        // "once".
        assertEquals(List.of("once", "c:4"), heard);
    }

    @Test
    public void propertyListCopiesAndRemovesEntries() {
        XUTPropertyList list = new XUTPropertyList();
        list.addProperty("title", "Wall");
        list.addProperty("count", 3);
        XUTPropertyList other = new XUTPropertyList();
        other.addProperty("title", "old");
        other.addProperty("kept", true);
        // copyAllTo overwrites keys present in both lists ("title" becomes "Wall") and leaves keys
        // found only in the target ("kept") as they were.
        list.copyAllTo(other);
        assertEquals("Wall", other.getProperty("title"));
        assertEquals(3, other.getProperty("count"));
        assertEquals(true, other.getProperty("kept"));
        list.removeProperty("title");
        // A removed key reads back as null.
        assertNull(list.getProperty("title"));
    }

    @Test
    public void softKeyboardCallbackComparesTheOfferedHeightWithTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XUTLinearLayoutWithSoftKeyboardCallback layout = new XUTLinearLayoutWithSoftKeyboardCallback(activity, null);
        List<Boolean> shown = new ArrayList<>();
        // Each report is appended, so the list keeps every report in order.
        layout.setListener(shown::add);
        // Heights are taken from the display, so the test works with any Robolectric screen size.
        int screen = activity.getWindowManager().getDefaultDisplay().getHeight();
        // A layout 300 px shorter than the screen must be reported as keyboard shown (true), and
        // the next one, only 20 px short, as hidden (false).
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen - 300, View.MeasureSpec.EXACTLY));
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen - 20, View.MeasureSpec.EXACTLY));
        assertEquals(List.of(true, false), shown);
    }

    /** An app screen built on the library's location activity. */
    public static class PlacesActivity extends XUTLocationActivity {
        /**
         * Collects every location handed to this screen so the test can count them.
         */
        final List<Location> locations = new ArrayList<>();

        @Override
        public void onXUTLocationChanged(Location aLocation) {
            locations.add(aLocation);
        }
    }

    @Test
    public void locationActivityReceivesTheManagersLocations() throws Exception {
        TestSupport.newProcess();
        // The fine-location permission is granted before the activity is built, so it is already
        // in place during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        PlacesActivity activity = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        XUTMapDataManager.getInstance().updateLocation();
        TestSupport.sendLocation(activity, 52.5, 13.4);
        // Exactly one location must arrive, with the sent latitude 52.5 kept within 1e-9.
        assertEquals(1, activity.locations.size());
        assertEquals(52.5, activity.locations.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void varLoggerDumpsCollectionsAndArrays() {
        // The expected strings fix the format: a "List: " or "Map: " prefix, ", " between items
        // and "=>" between key and value.
        assertEquals("List: a, b", XUTVarLogger.dumpToString(List.of("a", "b")));
        assertEquals("Map: k=>v", XUTVarLogger.dumpToString(Map.of("k", "v")));
        // Arrays get no prefix, primitive arrays included, and a null element prints as NULL.
        assertEquals("x, NULL", XUTVarLogger.dumpToString(new String[]{"x", null}));
        assertEquals("1, 2", XUTVarLogger.dumpToString(new int[]{1, 2}));
        // A null argument gives a message string instead of an exception.
        assertEquals("NULL object for dumpToLogCat", XUTVarLogger.dumpToString(null));
        assertTrue(XUTVarLogger.stackTraceToString(new IllegalStateException("boom")).contains("boom"));
    }

    @Test
    public void intentUtilsFindViewersOnlyWhenInstalled() {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh Robolectric package manager has no PDF viewer, so the check starts out false.
        assertFalse(XUTIntentUtils.isDisplayPdfAvailable(app));
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // The filter gets the default category as well as ACTION_VIEW, since activity filters need
        // it to match implicit intents.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType(XUTIntentUtils.MIME_TYPE_PDF);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws a checked exception for a malformed type; it is rethrown as a
            // test failure.
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        assertTrue(XUTIntentUtils.isDisplayPdfAvailable(app));
        // The PDF viewer must not count as an MP3 player, so the checks go by MIME type.
        assertFalse(XUTIntentUtils.isDisplayMp3Available(app));
    }

    @Test
    public void dbUtilsAndAdapterWritesWithParameters() {
        assertEquals(1, XUTDBUtils.convertBooleanToInteger(true));
        // 2 reads back as false, so not every non-zero value counts as true.
        assertFalse(XUTDBUtils.convertIntegerToBoolean(2));
        XUTDBAdapter db = new XUTDBAdapter(new XUTDBOpenHelper(RuntimeEnvironment.getApplication(), "notes.db",
                new String[]{"CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, text VARCHAR )"}, null, null, 1));
        // Bind arguments can be passed as an array or as varargs; the apostrophe in the value
        // would break the SQL if it were pasted in rather than bound.
        int first = db.insertSQLAsTransaction("INSERT INTO notes (text) VALUES (?)", new String[]{"it's a wall"});
        long second = db.insertSQLAsTransaction("INSERT INTO notes (text) VALUES (?)", "gate");
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("text", "bridge");
        // The insert results are used as row ids: the second row is updated to "bridge" and the
        // first is deleted, and each call reports one row changed.
        assertEquals(1, db.updateSQLAsTransaction("notes", values, "_id=?", second));
        assertEquals(1, db.deleteSQLAsTransaction("notes", "_id=?", first));
        Cursor rows = db.getCursorForRawQuery("SELECT text FROM notes");
        // One row remains, and its text is the updated one.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("bridge", rows.getString(0));
        rows.close();
    }

    @Test
    public void openHelperUpgradeCreatesTablesAndViewsAgain() {
        String[] tables = {"CREATE TABLE IF NOT EXISTS walls (_id INTEGER PRIMARY KEY, name VARCHAR )"};
        String[] views = {"CREATE VIEW named AS SELECT name FROM walls"};
        XUTDBAdapter first = new XUTDBAdapter(new XUTDBOpenHelper(RuntimeEnvironment.getApplication(), "walls.db", tables, views, null, 1));
        // Version 1 creates the table and the view and stores one row.
        first.insertSQLAsTransaction("INSERT INTO walls (name) VALUES (?)", "old");
        first.close();
        // The same file opened with version 2 goes through the upgrade.
        XUTDBAdapter upgraded = new XUTDBAdapter(new XUTDBOpenHelper(RuntimeEnvironment.getApplication(), "walls.db", tables, views, null, 2));
        Cursor rows = upgraded.getCursorForRawQuery("SELECT name FROM named");
        // No rows come back through the view: after the upgrade the table is empty, so "old" did
        // not survive, and the view exists again over the new table.
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void localOpenHelperCopiesTheGivenFileUntilACopySucceeds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        XUTSharedPreferencesHelper.getInstanceAndInitWhenNeeded(app.getPackageName());
        File source = new File(app.getCacheDir(), "source.sqlite");
        // a folder in the file's place: the copy fails
        assertTrue(source.mkdirs());
        // A directory cannot be copied as a file, so opening the database must fail, and the test
        // expects an Error rather than an Exception.
        assertThrows(Error.class, () -> new XUTDBLocalOpenHelper(app, "local.db", source.getPath(), 3, null, 0).getReadableDatabase());
        // Removing the folder frees the path for a real database file.
        assertTrue(source.delete());
        XUTDBAdapter data = new XUTDBAdapter(new XUTDBOpenHelper(app, "source.db",
                new String[]{"CREATE TABLE walls (_id INTEGER PRIMARY KEY, name VARCHAR )"}, null, null, 1));
        data.insertSQLAsTransaction("INSERT INTO walls (name) VALUES (?)", "gate");
        data.close();
        // A real SQLite file holding one row is built with the normal helper and copied to the
        // source path.
        Files.copy(app.getDatabasePath("source.db").toPath(), source.toPath());
        // the next start, opened for writing first
        XUTDBAdapter local = new XUTDBAdapter(new XUTDBLocalOpenHelper(app, "local.db", source.getPath(), 3, null, 0));
        // The writable open alone has to bring in the file; the query below then reads the copied
        // table.
        local.getWritableDatabase();
        Cursor rows = local.getCursorForRawQuery("SELECT name FROM walls");
        // The one row written to the source database is there.
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void unzipperWritesFilesOfFoldersTheArchiveDoesNotList() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Only the file entry is written, with no entries for assets/ or assets/photos/, so
            // the unzipper has to create the parent folders itself.
            zip.putNextEntry(new ZipEntry("assets/photos/gate.txt"));
            zip.write("gate".getBytes());
        }
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzipped");
        assertTrue(new XozUnzipper(new ByteArrayInputStream(bytes.toByteArray()), target.getPath()).unzip());
        assertEquals("gate", new String(Files.readAllBytes(new File(target, "assets/photos/gate.txt").toPath())));
    }

    @Test
    public void textWatchersPassNonEmptyTextOnly() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        List<String> after = new ArrayList<>();
        List<String> changed = new ArrayList<>();
        List<String> before = new ArrayList<>();
        // The Kotlin extension functions are called as static methods of SimpleTextWatcherKt, and
        // each lambda returns Unit.INSTANCE because Kotlin function types need a result.
        SimpleTextWatcherKt.afterTextChanged(field, s -> { after.add(s.toString()); return Unit.INSTANCE; });
        SimpleTextWatcherKt.onTextChanged(field, (s, start, b, count) -> { changed.add(s.toString()); return Unit.INSTANCE; });
        SimpleTextWatcherKt.beforeTextChanged(field, (s, start, count, a) -> { before.add(s.toString()); return Unit.INSTANCE; });
        field.setText("Wall");
        // beforeTextChanged is passed the old text, so its "Wall" comes from this second setText,
        // while the other two callbacks get it from the first; the empty text is filtered out in
        // all three.
        field.setText("");
        assertEquals(List.of("Wall"), after);
        assertEquals(List.of("Wall"), changed);
        assertEquals(List.of("Wall"), before);
    }

    @Test
    public void primaryKeysCountUpFromOne() {
        PrimaryKeyGenerator generator = new PrimaryKeyGenerator();
        // A new generator starts at 1 and adds one per call; UIDGenerator is a single shared
        // generator of this kind.
        assertEquals(1, generator.newUID());
        assertEquals(2, generator.newUID());
    }

    @Test
    public void shellCommandFailsWhenItWritesToStderr() throws Exception {
        assertTrue(ShellExtensionsKt.executeShellCommand("echo wall"));
        assertFalse(ShellExtensionsKt.executeShellCommand("ls /no-such-folder"));
        // A successful command gives true; a command that reports a missing folder, or that cannot
        // be found, gives false.
        assertFalse(ShellExtensionsKt.executeShellCommand("no-such-command-here"));
        // more output than a pipe holds
        java.util.concurrent.FutureTask<Boolean> big = new java.util.concurrent.FutureTask<>(() -> ShellExtensionsKt.executeShellCommand("head -c 1000000 /dev/zero"));
        // Running on its own thread lets get give up after 30 seconds, so a hang ends as a test
        // failure.
        new Thread(big).start();
        assertTrue(big.get(30, java.util.concurrent.TimeUnit.SECONDS));
    }
}
