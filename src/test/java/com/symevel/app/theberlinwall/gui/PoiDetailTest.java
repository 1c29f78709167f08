/*
 * Opens PoiDetailActivity for given POIs and checks its bar title, texts, photo strip and asset
 * list. It then follows each kind of asset to the activity it starts: text, audio, video, web
 * page, document, and a transport route built from a geocoded address. Each test first runs
 * TestSupport.startMain, then builds the detail from an intent carrying INTENT_INTEGER_POI_ID and,
 * for tours, INTENT_INTEGER_TOUR_ID. Started activities are read from Robolectric's activity
 * shadow and, where their content matters, built with TestSupport.follow. A Geocoder shadow
 * answers address lookups in the route test.
 */
package com.symevel.app.theberlinwall.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.symevel.app.theberlinwall.MainActivity;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.TestSupport;
import com.symevel.app.theberlinwall.model.vo.Asset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PoiDetailTest {

    /** Opens a POI's detail as the lists and the map do. */
    private static PoiDetailActivity openDetail(Intent extras) throws Exception {
        // startMain clears the app's singletons and runs its start-up; its MainActivity is also
        // the context of the detail's intent.
        MainActivity main = TestSupport.startMain();
        Intent intent = new Intent(main, PoiDetailActivity.class).putExtras(extras);
        PoiDetailActivity detail = Robolectric.buildActivity(PoiDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private static Intent poi(int id) {
        return new Intent().putExtra("INTENT_INTEGER_POI_ID", id);
    }

    /** The title in the screen's bar, shown whole. */
    private static void assertBarTitle(android.app.Activity screen, String title) {
        // Looks for a toolbar child TextView holding exactly this text, then requires it to be
        // shown, laid out with a width, and not ellipsized on its first line, so a cut-off title
        // fails.
        androidx.appcompat.widget.Toolbar bar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && title.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                TextView shown = (TextView) bar.getChildAt(i);
                assertTrue(title, shown.isShown() && shown.getWidth() > 0 && shown.getLayout().getEllipsisCount(0) == 0);
                return;
            }
        }
        // Reached only when no child TextView holds the title; the message reports bar.getTitle
        // instead.
        throw new AssertionError("bar title is " + bar.getTitle() + ", not " + title);
    }

    /** Taps an item of the detail's menu in its bar. */
    private static Intent tapMenu(PoiDetailActivity detail, int item) {
        androidx.appcompat.widget.Toolbar bar = detail.findViewById(R.id.toolbar);
        // The item must be in the toolbar's menu before it is performed; the returned intent is
        // the next activity the detail started.
        assertNotNull(bar.getMenu().findItem(item));
        bar.getMenu().performIdentifierAction(item, 0);
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Taps the asset row with the given title. */
    private static void tapAsset(PoiDetailActivity detail, String title) {
        // Walks every group and child of the asset list and calls the activity's onChildClick
        // directly with the asset's id, as a tap on that row would.
        ExpandableListView list = detail.findViewById(R.id.listExp);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                Asset asset = (Asset) list.getExpandableListAdapter().getChild(g, c);
                if (title.equals(asset.getTitle())) {
                    detail.onChildClick(list, null, g, c, asset.getAssetID());
                    return;
                }
            }
        }
        // Fails when no asset has this title, so a renamed asset shows up here.
        throw new AssertionError("no asset " + title);
    }

    @Test
    public void detailShowsPoiAndOpensItsAssets() throws Exception {
        PoiDetailActivity detail = openDetail(poi(1));
        assertBarTitle(detail, "Place");
        assertEquals("Brandenburg Gate", ((TextView) detail.findViewById(R.id.textDetailTitle)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.textDetailDescription)).getText().toString().startsWith("The gate stood"));
        RecyclerView strip = detail.findViewById(R.id.galleryDetailPreview);
        // There are three photos in the preview strip and two asset groups.
        assertEquals(3, strip.getAdapter().getItemCount());
        ExpandableListView list = detail.findViewById(R.id.listExp);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount()); // media and transport

        tapAsset(detail, "History of the gate");
        // A text asset opens PoiTextActivity, which shows the text, uses the asset title as its
        // bar title and has no toolbar home button.
        PoiTextActivity text = TestSupport.follow(detail, PoiTextActivity.class);
        assertTrue(((TextView) text.findViewById(R.id.textPoiDetailText)).getText().toString().startsWith("Built in 1791"));
        assertBarTitle(text, "History of the gate");
        assertNull(text.findViewById(R.id.toolbar_home_btn));

        tapAsset(detail, "Eyewitness report");
        // An audio asset starts VideoPlayerActivity with INTENT_BOOLEAN_PLAY_AUDIO set and the
        // stream path in INTENT_STRING_STREAM_PATH; this intent is only checked, not started.
        Intent audio = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), audio.getComponent().getClassName());
        assertTrue(audio.getBooleanExtra("INTENT_BOOLEAN_PLAY_AUDIO", false));
        assertEquals("https://www.chronik-der-mauer.de/system/files/audio/gate.mp3", audio.getStringExtra("INTENT_STRING_STREAM_PATH"));

        tapAsset(detail, "Film of the opening");
        // A video asset is started for real, and the whole URI the player sets on its VideoView is
        // checked.
        VideoPlayerActivity player = TestSupport.follow(detail, VideoPlayerActivity.class);
        VideoView video = player.findViewById(R.id.videoContent);
        assertEquals("http://streams.example/assets/streams/final_android/gate/medium/medium.mp4",
                shadowOf(video).getVideoURIString());

        tapAsset(detail, "The gate in the encyclopedia");
        WebViewActivity web = TestSupport.follow(detail, WebViewActivity.class);
        WebView page = web.findViewById(R.id.web_content);
        assertEquals(2131362384, page.getId());
        assertEquals("https://en.wikipedia.org/wiki/Brandenburg_Gate", shadowOf(page).getLastLoadedUrl());

        tapAsset(detail, "Plan of the border strip");
        // A document asset loads a document viewer, with the file's address URL-encoded in its url
        // parameter, so the WebView's last URL is the viewer's address.
        WebView document = TestSupport.follow(detail, WebViewActivity.class).findViewById(R.id.web_content);
        assertEquals("http://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fwww.chronik-der-mauer.de%2Fplan.pdf",
                shadowOf(document).getLastLoadedUrl());

        // prepareShowAuthorDialog is called directly with 0, 0, and the message view of the
        // resulting dialog holds the author text.
        detail.prepareShowAuthorDialog(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView author = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Chronicle editors", author.getText().toString());
    }

    /** The device's geocoding service: answers every location with one address. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself; the test sets it before
         * the lookup.
         */
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            // Reports that a geocoder is present, as on a device with a geocoding service.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and the maximum and returns the one address; List.of throws
            // on null, so address must be set before the lookup runs.
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void routeNavigationAndAddressLookup() throws Exception {
        PoiDetailActivity detail = openDetail(poi(1));
        // Route and navigation each start a chooser; the real intent is inside it as EXTRA_INTENT,
        // with the POI's coordinates as the destination.
        shadowOf(detail).clickMenuItem(R.id.option_extern_route);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent route = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(route.getDataString().endsWith("daddr=52.516275,13.377704"));
        shadowOf(detail).clickMenuItem(R.id.option_extern_navigation);
        Intent navigation = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("google.navigation:q=52.516275,13.377704", navigation.getDataString());

        // A fix near Checkpoint Charlie is the starting point that the geocoder shadow turns into
        // the address below.
        TestSupport.sendLocation(detail, 52.5075, 13.3904);
        Address address = new Address(Locale.GERMANY);
        address.setPostalCode("10117");
        address.setSubLocality("Mitte");
        address.setThoroughfare("Pariser Platz");
        address.setSubThoroughfare("1");
        DeviceGeocoder.address = address;
        // The lookup may finish off the main thread, so idleUntil polls until an activity has been
        // started; it gives up after 500 rounds, each of a 10 ms sleep and 100 ms of looper time.
        tapAsset(detail, "Brandenburger Tor");
        TestSupport.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent transport = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), transport.getComponent().getClassName());
        // The source URL carries the address, form-encoded with spaces as plus and the comma as
        // %2C, as its from part, and the asset title as its to part.
        assertTrue(transport.getStringExtra("INTENT_STRING_SOURCE"), transport.getStringExtra("INTENT_STRING_SOURCE")
                .contains("from=10117+Mitte%2C+Pariser+Platz+1&to=Brandenburger+Tor"));
    }

    @Test
    public void nextAndPreviousStepThroughTheTour() throws Exception {
        // tour 1 holds POIs 7, 8, 3, 4
        PoiDetailActivity detail = openDetail(poi(8).putExtra("INTENT_INTEGER_TOUR_ID", 1));
        // POI 8 is second of four in tour 1, so the bar shows 2/4; the right item steps to POI 3
        // and the left item to POI 7.
        assertBarTitle(detail, "Tour place 2/4");
        assertEquals(3, tapMenu(detail, R.id.option_buttonNavbarRight).getIntExtra("INTENT_INTEGER_POI_ID", -1));
        assertEquals(7, tapMenu(detail, R.id.option_buttonNavbarLeft).getIntExtra("INTENT_INTEGER_POI_ID", -1));

        // the tour wraps around at its ends
        PoiDetailActivity last = Robolectric.buildActivity(PoiDetailActivity.class,
                new Intent(detail, PoiDetailActivity.class).putExtras(poi(4).putExtra("INTENT_INTEGER_TOUR_ID", 1))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // POI 4 is last, shown as 4/4, and the right item wraps to the first POI, 7, at index 0 in
        // the tour.
        assertBarTitle(last, "Tour place 4/4");
        Intent next = tapMenu(last, R.id.option_buttonNavbarRight);
        assertEquals(7, next.getIntExtra("INTENT_INTEGER_POI_ID", -1));
        assertEquals(0, next.getIntExtra("INTENT_INTEGER_POI_INDEX_IN_TOUR", -1));
    }

    @Test
    public void photoOpensGalleryOnThatPhoto() throws Exception {
        PoiDetailActivity detail = openDetail(poi(1));
        // Called directly with 1, 1; the gallery opens on the second of the three photos, and its
        // pager holds all three.
        detail.switchToFullScreenGallery(1, 1);
        PoiGalleryActivity gallery = TestSupport.follow(detail, PoiGalleryActivity.class);
        assertBarTitle(gallery, "2 of 3");
        assertNull(gallery.findViewById(R.id.toolbar_home_btn));
        RecyclerView pages = gallery.findViewById(R.id.galleryBig);
        assertEquals(3, pages.getAdapter().getItemCount());
    }

    @Test
    public void unknownPoiShowsAnEmptyDetail() throws Exception {
        // An id with no POI leaves the detail empty instead of failing: no asset groups and an
        // empty title.
        PoiDetailActivity detail = openDetail(poi(999));
        ExpandableListView list = detail.findViewById(R.id.listExp);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals("", ((TextView) detail.findViewById(R.id.textDetailTitle)).getText().toString());
    }

    @Test
    @Config(qualifiers = "de")
    public void videoTabPlaysTheStreamAndAnErrorClosesThePlayer() throws Exception {
        // Under the de qualifier the video tab starts VideoPlayerActivity straight from
        // MainActivity, and its VideoView gets an mp4 stream.
        MainActivity main = TestSupport.startMain();
        main.navigateToPage(R.id.menu_video);
        VideoPlayerActivity player = TestSupport.follow(main, VideoPlayerActivity.class);
        VideoView video = player.findViewById(R.id.videoContent);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("183184_mp4_high.mp4"));

        // An error is raised through the listener the player set on its VideoView, and the popup's
        // neutral button then finishes the activity.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        popup.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
