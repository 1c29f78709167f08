/*
 * Checks the map tab and the list reached from it: markers, wall polylines, the legend, the
 * category filter, the camera reset, sorting by distance or by name, and the warning shown when
 * location providers are off. Map state is read from the GoogleMap that BerlinWallMapFragment
 * returns from getMap, and dialogs are driven through ShadowDialog.getLatestDialog. A GPS fix sent
 * with TestSupport.sendLocation before switching to the list sets the distance order the list
 * starts in.
 */
package com.symevel.app.theberlinwall.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.symevel.app.theberlinwall.MainActivity;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.TestSupport;
import com.symevel.app.theberlinwall.model.vo.Poi;
import com.symevel.app.theberlinwall.updater.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapAndListTest {

    /**
     * Searches the map's markers by title, one by one, and fails the test instead of returning
     * null, so the error names the missing marker.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        throw new AssertionError("no marker " + title);
    }

    /**
     * Clicks a row of the latest dialog's list, passing the position as both position and id, then
     * idles the main looper so the choice is applied before the caller reads the map or the list.
     */
    private static void pickInDialog(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapTabShowsMarkersWallLinesAndLegend() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.navigateToPage(R.id.menu_map);
        BerlinWallMapFragment page = (BerlinWallMapFragment) TestSupport.currentPage(main);
        GoogleMap map = page.getMap();

        // Ten markers means every POI shows when no filter is set, and the legend lists the same
        // ten rows.
        assertEquals(10, map.getMarkers().size());
        Marker gate = marker(map, "Brandenburg Gate");
        // Marker icons are compared by drawable resource id, so this checks which icon each
        // category maps to.
        assertEquals(R.drawable.poi_historical_place, gate.getIcon().resourceId);
        assertEquals("Symbol of the divided city", gate.getSnippet());
        assertEquals(R.drawable.poi_border_crossing, marker(map, "Checkpoint Charlie").getIcon().resourceId);
        // wall lines from parsed_kml_data, in Berlin
        assertEquals(4, map.getPolylines().size());
        assertEquals(52.53, map.getPolylines().get(0).getPoints().get(0).latitude, 0.05);
        assertEquals(13.39, map.getPolylines().get(0).getPoints().get(0).longitude, 0.05);
        RecyclerView legend = page.requireView().findViewById(R.id.legend_list);
        assertEquals(10, legend.getAdapter().getItemCount());

        // info window of a marker opens that POI's detail
        map.performInfoWindowClick(gate);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PoiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("INTENT_INTEGER_POI_ID", -1));
    }

    @Test
    public void mapFilterLeavesOneCategoryAndResetCentresOnThePois() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.navigateToPage(R.id.menu_map);
        BerlinWallMapFragment page = (BerlinWallMapFragment) TestSupport.currentPage(main);
        GoogleMap map = page.getMap();

        // Filter row 1 leaves only the escape category; the titles are sorted so that the
        // assertion doesn't depend on marker order.
        shadowOf(main).clickMenuItem(R.id.option_filter);
        pickInDialog(1); // escapes
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        titles.sort(null);
        assertEquals(List.of("Conrad Schumann's jump", "Tunnel 57"), titles);

        // The reset centres the camera on the midpoint of the POI bounds: latitude (52.505 +
        // 52.5548) / 2 = 52.5299 and longitude (13.376187 + 13.4397) / 2 = 13.4079435, each
        // checked to within 1e-6.
        shadowOf(main).clickMenuItem(R.id.option_resetMap);
        // the centre of the POIs' bounding box, Bornholmer Strasse to the East Side Gallery
        assertEquals((52.505 + 52.5548) / 2, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals((13.376187 + 13.4397) / 2, map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void listSortsFiltersAndOpensDetails() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.navigateToPage(R.id.menu_map);
        // currentPage is called here for its looper idle, so the map page is set up before the
        // location arrives.
        TestSupport.currentPage(main);
        // A fix at Checkpoint Charlie makes it the nearest POI, so it heads the list, which is
        // sorted by distance.
        TestSupport.sendLocation(main, 52.5075, 13.3904); // Checkpoint Charlie
        shadowOf(main).clickMenuItem(R.id.option_switchFromMapToList);
        // The list page is fetched through currentPage, like the other pages.
        BerlinWallListActivity page = (BerlinWallListActivity) TestSupport.currentPage(main);
        ListView list = page.requireView().findViewById(R.id.listEntries);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Checkpoint Charlie", ((Poi) list.getAdapter().getItem(0)).getTitle());

        // the sort item names the order it switches to
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) page.requireView().findViewById(R.id.toolbar)).getMenu();
        // Before the tap the sort item offers name order; after the tap it offers distance, the
        // order it would switch back to.
        assertEquals("Sort by name", menu.findItem(R.id.option_sort).getTitle().toString());
        menu.performIdentifierAction(R.id.option_sort, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Berlin Wall Memorial", ((Poi) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Sort by distance", menu.findItem(R.id.option_sort).getTitle().toString());

        page.requireView().findViewById(R.id.box_filter).performClick();
        // Filter row 3, exhibitions and memorials, leaves three POIs, and the filter result label
        // names that category.
        pickInDialog(3); // exhibitions and memorials
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Exhibitions and memorials", ((TextView) page.requireView().findViewById(R.id.textFilterResult)).getText().toString());

        // After the name sort and the filter, the first remaining row opens POI 7.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PoiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("INTENT_INTEGER_POI_ID", -1));

        // The no-POIs box here behaves as on the Chronicle page: it puts UpdateManager in its
        // check-for-updates state.
        page.requireView().findViewById(R.id.boxNoPois).performClick();
        assertEquals(UpdateManager.UpdateState.UpdateStateCheckforUpdates, UpdateManager.getInstance().mUpdateState);
    }

    @Test
    public void mapWarnsOnEachReturnWhileLocatingIsOff() throws Exception {
        MainActivity main = TestSupport.startMain();
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off, opening the map shows a warning dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.navigateToPage(R.id.menu_map);
        TestSupport.currentPage(main);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Dismissing the warning with its negative button must not stop it from coming back.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Going to the tours tab and back opens the map page again, and a new warning dialog, not
        // the first one, must be showing.
        main.navigateToPage(R.id.menu_tours);
        TestSupport.currentPage(main);
        main.navigateToPage(R.id.menu_map);
        TestSupport.currentPage(main);
        assertTrue(ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());
    }
}
