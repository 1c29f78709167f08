/*
 * Checks the tours tab: the built-in tours and their details, making, filling, saving and deleting
 * a personal tour, and discovery mode with its service, its ongoing notification and its
 * notification near a POI. The overview lists tours in an ExpandableListView, group 0 holding
 * built-in tours and group 1 personal ones. Rows are tapped by flat position, and context-menu
 * actions go straight to onContextItemSelected with a menu info built by hand. POIs are added by
 * building TourPickerActivity by hand and passing its result back to MainActivity, which is paused
 * and resumed around the picker as the system would do.
 */
package com.symevel.app.theberlinwall.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.MainActivity;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.TestSupport;
import com.symevel.app.theberlinwall.model.dao.TourDAO;
import com.symevel.app.theberlinwall.model.vo.Poi;
import com.symevel.app.theberlinwall.model.vo.Tour;
import com.symevel.app.theberlinwall.service.DiscoveryModeService;
import com.symevel.app.theberlinwall.shared.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToursTest {

    /**
     * Goes to the tours tab and returns its page; the cast fails if a different page is showing.
     */
    private static TourOverviewActivity openTours(MainActivity main) {
        main.navigateToPage(R.id.menu_tours);
        return (TourOverviewActivity) TestSupport.currentPage(main);
    }

    /**
     * Reads a group's tour titles through the adapter, not from laid-out rows, so rows off screen
     * are counted too.
     */
    private static List<String> titles(ExpandableListView list, int group) {
        List<String> titles = new ArrayList<>();
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
            titles.add(((Tour) list.getExpandableListAdapter().getChild(group, c)).getTitleForView());
        }
        return titles;
    }

    /**
     * Counts from 0 and drops only the footer rows, so it relies on the list having no header
     * rows.
     */
    private static List<Integer> poiIds(TourDetailsFragment page) {
        ListView list = page.requireView().findViewById(R.id.listEntries);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) ids.add(((Poi) list.getAdapter().getItem(i)).getPoiID());
        return ids;
    }

    /** Taps a tour row. */
    private static void tapTour(ExpandableListView list, int group, int child) {
        // Turns (group, child) into a packed position and then into the flat row index, which
        // needs the group to be expanded, and clicks with a freshly made row view.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getAdapter().getView(flat, null, list), flat, flat);
    }

    /** Taps the footer row of a list. */
    private static void tapFooter(ListView list) {
        // With footers present, the adapter's last view is the footer view itself, and that is
        // what gets clicked.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** The context menu's delete item for a list row, as a long press on it gives. */
    private static RoboMenuItem deleteRow(int position) {
        // Builds a menu item with id 1 whose menu info points at the given row with a null view,
        // which is what onContextItemSelected reads after a long press.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        return new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    @Test
    public void toursTabListsToursAndOpensTheirDetails() throws Exception {
        MainActivity main = TestSupport.startMain();
        TourOverviewActivity tours = openTours(main);
        ExpandableListView list = tours.requireView().findViewById(R.id.listExp);
        // Group 0 holds the two built-in tours, and group 1, for personal tours, starts empty.
        assertEquals(List.of("Along Bernauer Strasse", "In the city centre"), titles(list, 0));
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));

        tapTour(list, 0, 0);
        TourDetailsFragment details = (TourDetailsFragment) TestSupport.currentPage(main);
        assertEquals("Along Bernauer Strasse", ((TextView) details.requireView().findViewById(R.id.textTourTitle)).getText().toString());
        // The Bernauer Strasse tour holds POIs 7, 8, 3 and 4 in that order, and its map shows one
        // marker for each.
        assertEquals(List.of(7, 8, 3, 4), poiIds(details));
        GoogleMap map = details.getMap();
        assertEquals(4, map.getMarkers().size());
        // wall lines in Berlin
        assertEquals(52.53, map.getPolylines().get(0).getPoints().get(0).latitude, 0.05);
        assertEquals(13.39, map.getPolylines().get(0).getPoints().get(0).longitude, 0.05);
    }

    @Test
    public void customTourAddsAndRemovesPoisAndIsDeleted() throws Exception {
        MainActivity main = TestSupport.startMain();
        TourOverviewActivity tours = openTours(main);
        ListView rows = tours.requireView().findViewById(R.id.listExp);
        // the footer makes a new custom tour
        tapFooter(rows);
        TourDetailsFragment details = (TourDetailsFragment) TestSupport.currentPage(main);
        assertTrue(poiIds(details).isEmpty());

        // Two rounds of picking row 0: each time the picker must offer only POIs not yet in the
        // tour, so row 0 is a different POI each round and the tour ends up with two.
        for (int poiRow : new int[]{0, 0}) {
            ListView list = details.requireView().findViewById(R.id.listEntries);
            tapFooter(list);
            // The add footer starts the picker for a result; the picker is built from that intent
            // while MainActivity is paused, and its result code and intent are passed back through
            // receiveResult before MainActivity resumes.
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            TestSupport.mainController.pause();
            TourPickerActivity picker = Robolectric.buildActivity(TourPickerActivity.class, request.intent).setup().get();
            ListView choices = picker.findViewById(R.id.listEntries);
            List<Integer> offered = new ArrayList<>();
            for (int i = 0; i < choices.getAdapter().getCount(); i++) offered.add(((Poi) choices.getAdapter().getItem(i)).getPoiID());
            for (int id : poiIds(details)) assertFalse(offered.contains(id));
            choices.performItemClick(null, poiRow, choices.getAdapter().getItemId(poiRow));
            shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            TestSupport.mainController.resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Integer> added = poiIds(details);
        assertEquals(2, added.size());

        // Deleting row 0 through the context menu leaves only the second POI that was added.
        details.onContextItemSelected(deleteRow(0));
        assertEquals(List.of(added.get(1)), poiIds(details));

        // leaving saves the tour; it is listed and shows the same POI when opened again
        main.onBackPressed();
        tours = (TourOverviewActivity) TestSupport.currentPage(main);
        ExpandableListView list = tours.requireView().findViewById(R.id.listExp);
        assertEquals(List.of("My tour 1"), titles(list, 1));
        // A rename is checked through the custom tour DAO: saving the tour and reading it back
        // gives the new title.
        TourDAO custom = BerlinWall.getInstance().getDAOFactory().getCustomTourDAO();
        Tour saved = custom.getAllCustomTours().get(0);
        saved.setTitle("Wall walk");
        custom.saveTour(saved);
        assertEquals("Wall walk", custom.getAllCustomTours().get(0).getTitle());
        // Opening the saved tour again shows the one POI left after the delete.
        tapTour(list, 1, 0);
        details = (TourDetailsFragment) TestSupport.currentPage(main);
        assertEquals(List.of(added.get(1)), poiIds(details));

        main.onBackPressed();
        tours = (TourOverviewActivity) TestSupport.currentPage(main);
        list = tours.requireView().findViewById(R.id.listExp);
        // The context menu info for the personal tour row carries both its packed position and its
        // flat row.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        ExpandableListView.ExpandableListContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(
                null, ExpandableListView.getPackedPositionForChild(1, 0), row);
        tours.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // After the delete, group 1 is empty.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
        // the list is laid out again, on a screen tall enough for all its rows
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), 2000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i) instanceof TextView ? (TextView) list.getChildAt(i) : list.getChildAt(i).findViewById(R.id.textSharedTitle);
            if (title != null) shown.add(title.getText().toString());
        }
        // The heading, both built-in tours, the personal section heading and the new-tour footer
        // remain, with no personal tour row.
        assertEquals(List.of("Choose a tour", "Along Bernauer Strasse", "In the city centre", "Personal tours", "New personal tour"), shown);
    }

    @Test
    public void discoveryModeStartsOnceLocationIsAllowed() throws Exception {
        MainActivity main = TestSupport.startMain();
        // Location permissions are denied before the toggle so that the app has to request them.
        shadowOf(main.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        TourOverviewActivity tours = openTours(main);
        CheckBox toggle = tours.requireView().findViewById(R.id.checkBoxDiscovery);
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the system asks, and the user allows
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The grant is applied to the shadow application before onRequestPermissionsResult, with 0
        // (PERMISSION_GRANTED) for both, so the app's own permission check agrees with the result.
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        // Once permission is allowed, the toggle is checked and DiscoveryModeService is started.
        assertTrue(toggle.isChecked());
        assertEquals(DiscoveryModeService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void discoveryModeNotifiesNearAPoi() throws Exception {
        MainActivity main = TestSupport.startMain();
        TourOverviewActivity tours = openTours(main);
        CheckBox toggle = tours.requireView().findViewById(R.id.checkBoxDiscovery);
        toggle.performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toggle.isChecked());
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(DiscoveryModeService.class.getName(), start.getComponent().getClassName());

        // The service is built from the intent MainActivity started, then given one start command,
        // after which the ongoing discovery notification must be posted with FLAG_ONGOING_EVENT.
        ServiceController<DiscoveryModeService> service = Robolectric.buildService(DiscoveryModeService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = shadowOf(notifications).getNotification(IntentKeys.NOTIFICATION_DISCOVERY_ACTIVE_ID);
        assertNotNull(ongoing);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // A fix far from every POI adds no notification, so only the ongoing one is counted.
        TestSupport.sendLocation(main, 52.5100, 13.4200); // far from every place
        assertEquals(1, shadowOf(notifications).size());
        // A fix a few metres from Checkpoint Charlie posts a second notification that names it.
        TestSupport.sendLocation(main, 52.50752, 13.39045); // a few metres from Checkpoint Charlie
        Notification found = shadowOf(notifications).getNotification(9);
        assertNotNull(found);
        assertEquals("You are near: Checkpoint Charlie", shadowOf(found).getContentText().toString());

        // the system lists the running service; the toggle then stops it
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertEquals(DiscoveryModeService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        // Destroying the service removes the ongoing notification.
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(IntentKeys.NOTIFICATION_DISCOVERY_ACTIVE_ID));
    }
}
