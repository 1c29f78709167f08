/*
 * Drives the app from its launcher to the Chronicle, Help and More tabs, then checks what each
 * page shows and what a tap leads to: an activity, a dialog or an update state. Each test starts
 * with TestSupport.startMain, which clears the app's singletons and goes from the splash screen to
 * MainActivity, so the tests don't depend on one another. Pages are fetched with
 * TestSupport.currentPage after navigateToPage, and currentPage idles the main looper first so the
 * navigation has finished.
 */
package com.symevel.app.theberlinwall.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.symevel.app.theberlinwall.MainActivity;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.TestSupport;
import com.symevel.app.theberlinwall.model.vo.Poi;
import com.symevel.app.theberlinwall.updater.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChronicleAndPagesTest {

    /**
     * Reads the page's own toolbar title view, not the activity's action bar.
     */
    private static String title(androidx.fragment.app.Fragment page) {
        return ((TextView) page.requireView().findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL on the page's full-screen WebView, as
     * Robolectric's WebView shadow records it.
     */
    private static String shownPage(androidx.fragment.app.Fragment page) {
        WebView web = page.requireView().findViewById(R.id.webviewfullscreen);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void chronicleListsPoisWithoutLocationAndOpensWebsite() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.navigateToPage(R.id.menu_chronicle);
        ChronicleFragment page = (ChronicleFragment) TestSupport.currentPage(main);
        assertEquals("Chronicle", title(page));
        ListView list = page.requireView().findViewById(R.id.listEntries);
        // The adapter wraps one header and one footer, so the 5 from getCount are 3 POIs plus
        // those two rows, and POI items start at position 1.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("13 August 1961", ((Poi) list.getAdapter().getItem(1)).getTitle());
        assertEquals("9 November 1989", ((Poi) list.getAdapter().getItem(2)).getTitle());
        assertEquals("3 October 1990", ((Poi) list.getAdapter().getItem(3)).getTitle());
        // The empty view stays hidden because POIs are present.
        assertNotEquals(View.VISIBLE, page.requireView().findViewById(android.R.id.empty).getVisibility());

        // Position 2 is the second POI row because of the header, and the detail intent must carry
        // its POI id, 12.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PoiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(12, detail.getIntExtra("INTENT_INTEGER_POI_ID", -1));

        // The outro asks first in an AlertDialog, and only its positive button starts the VIEW
        // intent for the chronicle website; the looper is idled so any work posted by the click
        // runs before the started activity is read.
        page.requireView().findViewById(R.id.textChronicOutro).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://www.chronik-der-mauer.de", website.getDataString());

        // Tapping the no-POIs box puts the UpdateManager singleton in its check-for-updates state,
        // read straight from its mUpdateState field.
        page.requireView().findViewById(R.id.boxNoPois).performClick();
        assertEquals(UpdateManager.UpdateState.UpdateStateCheckforUpdates, UpdateManager.getInstance().mUpdateState);
    }

    @Test
    public void helpTabShowsTheHelpPage() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.navigateToPage(R.id.menu_help);
        BerlinWallWebFragment page = (BerlinWallWebFragment) TestSupport.currentPage(main);
        assertEquals("Help", title(page));
        // The Help content is checked by a heading inside the loaded HTML, not by the exact text.
        assertTrue(shownPage(page).contains("<h1>Help</h1>"));
    }

    @Test
    public void moreTabOpensImprintAndDataProtectionAndHomeReturnsToStart() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.navigateToPage(R.id.menu_more);
        MoreFragment more = (MoreFragment) TestSupport.currentPage(main);
        // The More list has three rows, and rows 1 and 2 open the imprint and data protection
        // pages; tapMoreRow lays the RecyclerView out at 480x800 so that view holders exist for
        // them.
        assertEquals(3, ((RecyclerView) more.requireView().findViewById(R.id.more_rv)).getAdapter().getItemCount());

        TestSupport.tapMoreRow(main, 1);
        BerlinWallWebFragment imprint = (BerlinWallWebFragment) TestSupport.currentPage(main);
        assertEquals("Imprint", title(imprint));
        assertTrue(shownPage(imprint).contains("<h1>Imprint</h1>"));
        // On a sub-page the toolbar's own home button is gone, and the action bar shows its up
        // arrow instead.
        assertEquals(View.GONE, imprint.requireView().findViewById(R.id.toolbar_home_btn).getVisibility());
        assertTrue((main.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Back returns to the More list so that its next row can be tapped.
        main.onBackPressed();
        TestSupport.tapMoreRow(main, 2);
        BerlinWallWebFragment protection = (BerlinWallWebFragment) TestSupport.currentPage(main);
        assertTrue(shownPage(protection).contains("<h1>Data protection</h1>"));

        main.onBackPressed();
        more = (MoreFragment) TestSupport.currentPage(main);
        // On the More list itself the home button leads to the start page,
        // SplashInteractionFragment.
        more.requireView().findViewById(R.id.toolbar_home_btn).performClick();
        assertTrue(TestSupport.currentPage(main) instanceof SplashInteractionFragment);
    }
}
