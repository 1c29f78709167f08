/*
 * Shows one point of interest, loaded by the id in the launching intent. The screen has a header
 * with title, description, a preview image and a horizontal thumbnail gallery, above an expandable
 * list of the point's assets whose groups are kept expanded. onResume rebuilds all of this from
 * the intent extras each time it runs. When the extras name a tour, it also finds the point's
 * position in that tour, sets the back and forward buttons, and steps through the tour by
 * launching this same activity again with the clear-top flag. Tapping an asset opens a text,
 * player or web screen; transit assets instead run a background task that turns the current
 * location into an address and builds a web URL from it.
 */
package com.symevel.app.theberlinwall.gui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.gui.adapter.PoiDetailListAdapter;
import com.symevel.app.theberlinwall.gui.adapter.PoiSmallGalleryItem;
import com.symevel.app.theberlinwall.gui.base.BaseActivity;
import com.symevel.app.theberlinwall.model.dao.AssetDAO;
import com.symevel.app.theberlinwall.model.dao.PoiDAO;
import com.symevel.app.theberlinwall.model.vo.Asset;
import com.symevel.app.theberlinwall.model.vo.Poi;
import com.symevel.app.theberlinwall.model.vo.Tour;
import com.symevel.app.theberlinwall.service.GPSTracker;
import com.symevel.app.theberlinwall.shared.CustomNavbarController;
import com.symevel.app.theberlinwall.shared.CustomNavbarListener;
import com.symevel.app.theberlinwall.shared.ECategories.ECategory;
import com.symevel.app.theberlinwall.shared.LoggingTags;
import com.symevel.app.theberlinwall.shared.ViewUtils;
import com.symevel.app.theberlinwall.updater.BerlinWallUpdateChangedListener;
import com.symevel.app.theberlinwall.updater.UpdateManager;
import com.symevel.app.theberlinwall.updater.UpdateStatusDialogFactory;
import com.symevel.app.theberlinwall.utils.StatusBar;
import com.symevel.app.theberlinwall.utils.Utils;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.galletra.androidlib.location.XUTGeocodingUtils;
import com.galletra.androidlib.location.XUTMapDataManager;
import com.galletra.androidlib.utils.XUTIntentUtils;
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives child clicks from its own asset list and the left, right and custom button callbacks
 * from the navigation bar, which onResume sets up only when a tour is active.
 */
public class PoiDetailActivity extends BaseActivity implements CustomNavbarListener, ExpandableListView.OnChildClickListener
{
    ExpandableListView listView;
    /**
     * Set to true in GeoCoderTask.onPreExecute and back to false when the task finishes or is
     * cancelled.
     */
    private boolean mIsGeoCoderRunning = false;

    /**
     * Copied from the poi only when it has a location; openExternRoute and openExternNavigation
     * format them as "latitude,longitude".
     */
    protected double mLatitude;
    protected double mLongitude;

    /**
     * Restored from the intent in onResume; while stepping through a tour, pois outside this
     * category are skipped.
     */
    private ECategory mCurrentCategory;
    private boolean mIsHiddenTour;
    private boolean mIsCustomTour;
    /**
     * Is -1 outside a tour; inside one, the position of this poi among the tour's entries, used
     * for the "n/total" title and as the starting point when searching for the next or previous
     * poi.
     */
    private int mIndexPoiInTour;
    /**
     * Stays null unless the intent names a tour or the hidden tour; null keeps the navbar in
     * title-only mode and makes the left and right callbacks do nothing.
     */
    private Tour mTour = null;
    private int mPoiId;
    /**
     * Decides in onCreateOptionsMenu whether the route and navigation options are inflated at all.
     */
    private boolean mPoiHasLocation;

    /**
     * Used by GeoCoderTask only when XUTMapDataManager reports no known location.
     */
    private GPSTracker gpsTracker;

    /**
     * Default for the tour id extra, meaning the screen was not opened from a tour list.
     */
    private final static int CONST_NO_TOUR = -1;
    /**
     * Item id of the single context menu entry, checked again in onContextItemSelected.
     */
    private static final int MENU_SHOW_AUTHOR = Menu.FIRST;
    /**
     * Keys in the app's temporary preferences for the long-pressed asset; prepareShowAuthorDialog
     * writes them, and onCreateDialog and onPrepareDialog read them back.
     */
    private static final String PREFERENCE_INT_GROUP_POSITION = "PREFERENCE_INT_GROUP_POSITION";
    private static final String PREFERENCE_INT_CHILD_POSITION = "PREFERENCE_INT_CHILD_POSITION";
    /**
     * Ids passed to showDialog and dispatched in onCreateDialog; any other id is offered to
     * UpdateStatusDialogFactory.
     */
    private static final int DIALOG_SHOW_AUTHOR = 2;
    private static final int DIALOG_NO_M3U8 = 5;
    private static final int DIALOG_NO_MP3 = 4;
    private static final int DIALOG_NO_POSITION = 3;

    private PoiDetailListAdapter mAdapter;
    private Toolbar toolbar;

    /**
     * Backs the thumbnail RecyclerView; onResume replaces its items with the current poi's photos
     * on every call.
     */
    private ItemAdapter itemAdapter = new ItemAdapter();
    private FastAdapter fastAdapter = FastAdapter.with(itemAdapter);
    private SnapHelper snapHelper = new LinearSnapHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created once per activity so GeoCoderTask can fall back to it for a location.
        gpsTracker = new GPSTracker(this);

        setContentView(R.layout.layout_expandable_list);

        Utils.setStatusBarColor(this, StatusBar.transparent, true);

        //Detail Listview
        listView = (ExpandableListView) findViewById(R.id.listExp);
        listView.setOnChildClickListener(this);

        // The header is inflated without a parent and added as a non-selectable header before
        // setAdapter, which older platform versions of ListView require.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_include_poidetail_header, null);
        listView.addHeaderView(header, null, false);

        // Makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);

        // The string matches the name of the public method prepareShowAuthorDialog below; keep the
        // two the same when renaming it.
        mAdapter = new PoiDetailListAdapter(this, "prepareShowAuthorDialog");
        listView.setAdapter(mAdapter);
        // Re-expands any group as soon as it collapses, so together with the expandGroup loop in
        // onResume every child row always stays visible.
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {
            @Override
            public void onGroupCollapse(int groupPosition)
            {
                listView.expandGroup(groupPosition);
            }
        });

        // initViews must run first, because setupToolbar and onResume both use the toolbar field
        // it sets.
        initViews();
        setupToolbar();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // load shared preference interface
        XUTSharedPreferencesHelper.getInstanceAndInitWhenNeeded(SplashActivity.class.getPackage().getName());

        // Both buttons start enabled; only the predefined or custom tour branch narrows them,
        // based on the tour's entries.
        boolean enableBack = true;
        boolean enableForward = true;

        String title = getResources().getString(R.string.keyPoiDetailsTitle);

        // Everything below is rebuilt from the intent on each resume, so a new intent delivered to
        // this activity changes what is shown.
        if(getIntent() != null)
        {
            // get POI id
            mPoiId = getIntent().getIntExtra("INTENT_INTEGER_POI_ID", -1);
            mCurrentCategory = ECategory.fromInteger(getIntent().getIntExtra("INTENT_INTEGER_SELECTED_CATEGORY", ECategory.getIntegerValue(ECategory.ECategoryAll)));

            // Get Poi from Database and fill UI
            PoiDAO poiDAO = BerlinWall.getInstance().getDAOFactory().getPoiDAO();
            AssetDAO assetDAO = BerlinWall.getInstance().getDAOFactory().getAssetDAO();

            final Poi dataPoi = poiDAO.getPoiWithId(mPoiId);
            // The adapter gets the poi before the null check, and every group is expanded right
            // after so its assets show at once.
            mAdapter.setPoi(dataPoi);

            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }

            // With no poi found, the header fields keep their layout defaults, but the tour and
            // navbar setup below still runs.
            if (dataPoi == null)
            {
                Log.e(LoggingTags.TAG_GUI, "Poi with id " + mPoiId + " not found....");
            }
            else
            {
                // put poi content in fields
                final TextView textDetailTitle = (TextView) findViewById(R.id.textDetailTitle);
                textDetailTitle.setText(dataPoi.getTitle());

                final TextView textDetailDescription = (TextView) findViewById(R.id.textDetailDescription);
                textDetailDescription.setText(dataPoi.getDescription());

                // location
                mPoiHasLocation = dataPoi.hasLocation();
                if (mPoiHasLocation)
                {
                    mLatitude = dataPoi.getLocation().getLatitude();
                    mLongitude = dataPoi.getLocation().getLongitude();
                }

                // collect photos, 3 pictures per row and phone size
                // to decide whether widget should be readonly or scrollable
                ImageView previewImage = (ImageView)findViewById(R.id.imageDetailPreview);
                final List<Asset> photoAssets = assetDAO.getPhotoAssetsForPoi(dataPoi);
                // Scrolling is enabled only for more than three photos: with 3 photos this is
                // false, with 4 it is true.
                final boolean isNOfPictures      = (photoAssets.size() > 3); // '> 3' means when NofPictures > 3, then enable scrolling
                // creating a horizontal gallery with preview images
                RecyclerView galleryView = (RecyclerView)findViewById(R.id.galleryDetailPreview);
                // With no photos the preview is hidden; with one photo the preview shows but the
                // gallery below stays hidden (size < 2); with two or more both show, and the
                // gallery repeats the first photo.
                if(photoAssets.size() == 0)
                {
                    previewImage.setVisibility(View.GONE);
                }
                else
                {
                    final int heightContentHeaderArea = ViewUtils.getHeightContentHeaderArea(this);
                    previewImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightContentHeaderArea));
                    // Tapping the preview opens the full-screen gallery at photo index 0.
                    previewImage.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            switchToFullScreenGallery(0, dataPoi.getPoiID());
                        }
                    });
                    // The image path below is this folder and the file name joined directly, with
                    // no separator added here.
                    String assetPath = UpdateManager.getInstance().getAssetPath();
                    Log.d(LoggingTags.TAG_GUI, "Asset folder: " + assetPath);
                    // load first image from Asset_fs
                    AssetDAO.setImageFromAssets(assetPath + photoAssets.get(0).getFilename(), previewImage);
                }

                // make small gallery
                if(photoAssets.size() < 2)
                {
                    galleryView.setVisibility(View.GONE);
                }
                else
                {
                    galleryView.setVisibility(View.VISIBLE);

                    // creating a horizontal gallery
                    galleryView.setHorizontalScrollBarEnabled(isNOfPictures);
                    galleryView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    galleryView.setAdapter(fastAdapter);

                    // filling adapter with button items
                    List<PoiSmallGalleryItem> items = new ArrayList<>();
                    // One item per photo in DAO order, so a clicked position equals the photo
                    // index passed to the full-screen gallery.
                    for(int i = 0; i < photoAssets.size(); ++i)
                    {
                        PoiSmallGalleryItem aItem = new PoiSmallGalleryItem().withAsset(photoAssets.get(i));
                        items.add(aItem);
                    }
                    itemAdapter.set(items);

                    // set click listener for item
                    fastAdapter.withOnClickListener(new com.mikepenz.fastadapter.listeners.OnClickListener<IItem>()
                    {
                        @Override
                        public boolean onClick(View view, IAdapter<IItem> adapter, IItem item, int position)
                        {
                            // switch to gallery image view
                            switchToFullScreenGallery(position, dataPoi.getPoiID());
                            return true;
                        }
                    });

                    // make the gallery snappable
                    // LinearSnapHelper snaps the view to its center, so when half of the view
                    // beside the left view is shown, then it snaps to the left
                    // and when half of the view beside the right view is shown, then it
                    // snaps (or jumps) to the next one
                    snapHelper.attachToRecyclerView(galleryView); //make SnapHelper take the RecycleView

                    // get screen size
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
                }
            }

            // Determine, whether we are in a tour and then set navigation bar
            mTour = null;
            int tourId = getIntent().getIntExtra("INTENT_INTEGER_TOUR_ID", CONST_NO_TOUR);
            mIsHiddenTour = getIntent().getBooleanExtra("INTENT_BOOLEAN_IS_HIDDEN_TOUR", false);
            mIsCustomTour = getIntent().getBooleanExtra("INTENT_BOOLEAN_IS_CUSTOM_TOUR", false);

            // Is a tour started from the direct "start tour" button
            mIndexPoiInTour = -1;
            // For the hidden tour, the index is found from the poi id, both buttons stay enabled
            // and the default title is kept.
            if (mIsHiddenTour)
            {
                // if this is the hidden tour, we can use it to directly get the tour object
                mTour = BerlinWall.getInstance().getDAOFactory().getPredefinedTourDAO().getHiddenTour();
                mIndexPoiInTour = mTour.getIndexOfPoiInTour(mPoiId);

                enableForward = true;
                enableBack = true;
            }
            // or a tour from a predefined/custom tour list
            else if (tourId != CONST_NO_TOUR)
            {
                if (mIsCustomTour)
                {
                    mTour = BerlinWall.getInstance().getDAOFactory().getCustomTourDAO().getTourAt(mIsCustomTour, tourId);
                }
                else
                {
                    mTour = BerlinWall.getInstance().getDAOFactory().getPredefinedTourDAO().getTourAt(mIsCustomTour, tourId);
                }

                // The index extra set by showNextPoi or showPreviousPoi takes precedence; the
                // lookup by poi id is its default, and Java evaluates that default argument even
                // when the extra is present.
                mIndexPoiInTour = getIntent().getIntExtra("INTENT_INTEGER_POI_INDEX_IN_TOUR", mTour.getIndexOfPoiInTour(mPoiId));

                // Lets the tour decide whether a real poi exists before or after this index.
                enableBack = mTour.hasRealPreviousPoiId(mIndexPoiInTour);
                enableForward = mTour.hasRealNextPoiId(mIndexPoiInTour);

                // Example: index 2 in a tour of 10 entries gives the tour title followed by "
                // 3/10".
                title = getResources().getString(R.string.keyTourPoiDetailsTitle) + " " + String.valueOf(mIndexPoiInTour + 1) + "/" + String.valueOf(mTour.getSizeTourEntries());
            }
        }
        else
        {
            Log.e(LoggingTags.TAG_TEMP, "No detail intent found");
        }

        // Without a tour the navbar shows only the title; with one it also wires the left and
        // right callbacks back into this activity.
        if(mTour == null)
        {
            CustomNavbarController.initWithTitle(this, title);
            toolbar.setTitle(title);
        }
        else
        {
            CustomNavbarController.initNavigable(this, title, this);
            // The boolean chooses the direction: false goes with enableBack and true with
            // enableForward.
            CustomNavbarController.activateNavigateToDirection(this, false, enableBack);
            CustomNavbarController.activateNavigateToDirection(this, true, enableForward);
            toolbar.setTitle(title);
        }

        // Register this as listener for TheBerlinWall update
        BerlinWallUpdateChangedListener.getInstance().setCurrentContext(this);
    }

    @Override
    protected void onPause()
    {
        BerlinWallUpdateChangedListener.getInstance().resetCurrentContext();
        super.onPause();
    }

    /**
     * Handle a click on a child view of ExpandableListView
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // extract the asset and it's type
        Asset asset = (Asset) mAdapter.getChild(groupPosition, childPosition);
        // The adapter's children are cast to Asset, so each child row must hold an Asset.
        Log.v(LoggingTags.TAG_GUI, " asset type is " + asset.getAssetType());

        switch (asset.getAssetType())
        {
            // Start a command on a text asset
            case eAssetTypeText:
                Intent intentText = new Intent(this, PoiTextActivity.class);
                intentText.putExtra("INTENT_INTEGER_ASSET_ID", asset.getAssetID());
                startActivity(intentText);
                break;
            // For other asset types start a url
            // Get route on map and U/S-bahn, or show documents in a WebView/App
            case eAssetTypeAudio:
                Intent intentAudio = new Intent(this, VideoPlayerActivity.class);
                intentAudio.putExtra("INTENT_BOOLEAN_PLAY_AUDIO", true);
                intentAudio.putExtra("INTENT_STRING_STREAM_PATH", asset.getUrl());
                startActivity(intentAudio);
                break;
            case eAssetTypeVideo:
                Intent intentVideo = new Intent(this, VideoPlayerActivity.class);
                intentVideo.putExtra("INTENT_STRING_STREAM_PATH", asset.getUrl());
                startActivity(intentVideo);
                break;
            case eAssetTypeDocument:
                // checkServices is called before each connectivity query in this file.
                XUTMapDataManager.getInstance().checkServices();
                if (!XUTMapDataManager.getInstance().isInternetConnectionAvailable()) {
                    showNoInternetPopup();
                } else {
                    Intent intentWebBrowser = new Intent(PoiDetailActivity.this, WebViewActivity.class);
                    intentWebBrowser.putExtra("INTENT_STRING_TITLE", " ");
                    intentWebBrowser.putExtra("INTENT_STRING_SOURCE", asset.getUrl());
                    // Documents and links open the same web screen; only this type value differs,
                    // PDF here and web page for links.
                    intentWebBrowser.putExtra("INTENT_INTEGER_TYPE", BerlinWallWebFragment.TYPE_NETWORK_PDF);
                    startActivity(intentWebBrowser);
                }
                break;
            case eAssetTypeLink:
                XUTMapDataManager.getInstance().checkServices();
                if (!XUTMapDataManager.getInstance().isInternetConnectionAvailable()) {
                    showNoInternetPopup();
                } else {
                    Intent intentWebBrowser = new Intent(PoiDetailActivity.this, WebViewActivity.class);
                    intentWebBrowser.putExtra("INTENT_STRING_TITLE", " ");
                    intentWebBrowser.putExtra("INTENT_STRING_SOURCE", asset.getUrl());
                    intentWebBrowser.putExtra("INTENT_INTEGER_TYPE", BerlinWallWebFragment.TYPE_NETWORKWEB);
                    startActivity(intentWebBrowser);
                }
                break;
            // All transit types share one path: the target URL depends on the user's current
            // address, which needs a background lookup.
            case eAssetTypeUBahn:
            case eAssetTypeSBahn:
            case eAssetTypeTram:
            case eAssetTypeBus:
            case eAssetTypeMixed:
                // we launch an async geocoder task here that queries the user position and then
                // opens the web view accordingly
                XUTMapDataManager.getInstance().checkServices();
                if (!XUTMapDataManager.getInstance().isInternetConnectionAvailable()) {
                    showNoInternetPopup();
                } else {
                    // A new task is made per click, and its public fields are set before execute
                    // because onPreExecute already uses mApplicationContext.
                    GeoCoderTask geoCoderTask = new GeoCoderTask();
                    geoCoderTask.mAssetTitle = asset.getTitle();
                    geoCoderTask.mApplicationContext = this;
                    geoCoderTask.execute();
                }
                break;
            default:
                break;
        }
        // Returns true for every asset type, unmatched ones included, so the click always counts
        // as handled.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Route and navigation options exist only when the poi has a location, so the external
        // intents always get real coordinates.
        if (mPoiHasLocation) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_poi, menu);
        }

        // The navigation entry is also dropped when XUTIntentUtils reports display navigation as
        // unavailable.
        if(!XUTIntentUtils.isDisplayNavigationAvailable(this)) {
            menu.removeItem(R.id.option_extern_navigation);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item still falls through to super, and its result is what gets returned.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.option_extern_route:
                openExternRoute();
                break;
            case R.id.option_extern_navigation:
                openExternNavigation();
                break;
            case R.id.option_buttonNavbarLeft:
                onNavbarNavigateToLeft();
                break;
            case R.id.option_buttonNavbarRight:
                onNavbarNavigateToRight();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo contextMenuInfo)
    {
        super.onCreateContextMenu(menu, view, contextMenuInfo);

        // Matches the exact class rather than using instanceof, so subclasses of the info type get
        // no menu entries.
        if(contextMenuInfo.getClass().equals(ExpandableListContextMenuInfo.class))
        {
            final ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) contextMenuInfo;
            final int type = ExpandableListView.getPackedPositionType(info.packedPosition);

            // show context menu only for childs
            if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
            {
                final int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                final int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

                // add context menu item
                // we must first check whether asset has author data.
                Asset asset = (Asset)mAdapter.getChild(groupPosition, childPosition);
                // The author entry is added only for child rows whose asset has an author; other
                // rows add nothing.
                if(asset.hasAuthor())
                {
                    menu.setHeaderTitle(getString(R.string.keyContextMenuAssetTitle));
                    menu.add(0, MENU_SHOW_AUTHOR, 0, getString(R.string.keyContextMenuAuthor));
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        super.onContextItemSelected(item);

        // Cast without a check; MENU_SHOW_AUTHOR is only ever added for ExpandableListView child
        // rows.
        final ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();

        final int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
        {
            // handle different types of context menu item
            if(item.getItemId() == MENU_SHOW_AUTHOR)
            {
                // show author for the selected item
                prepareShowAuthorDialog(ExpandableListView.getPackedPositionGroup(info.packedPosition), ExpandableListView.getPackedPositionChild(info.packedPosition));
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing outside a tour; inside one, it searches backwards from the current index.
     */
    @Override
    public void onNavbarNavigateToLeft()
    {
        if (mTour != null)
        {
            showPreviousPoi(mIndexPoiInTour);
        }
    }

    @Override
    public void onNavbarNavigateToRight()
    {
        if (mTour != null)
        {
            showNextPoi(mIndexPoiInTour);
        }
    }

    @Override
    public void onNavbarCustomButton()
    {
        // -- dummy function -- called when custom button in navigable navbar clicked
    }

    // initialize views
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
    }

    // set up toolbar
    private void setupToolbar() {
        // Runs after the status bar call in onCreate, so this white color is the last one set on
        // the window in this file.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));

        ImageView toolbarImgv = (ImageView)toolbar.findViewById(R.id.toolbarFavorite);
        // Hides the toolbar's favorite icon on this screen.
        toolbarImgv.setVisibility(View.GONE);
    }

    /**
     * Builds a maps URL from origin to destination; when no current location is known the origin
     * stays empty, for example "saddr=&daddr=52.5,13.4".
     */
    protected void openExternRoute() {
        String destinationString = String.valueOf(mLatitude) + "," + String.valueOf(mLongitude);
        
        // use the current location as origin if it is known
        Location lastLocation = XUTMapDataManager.getInstance().getLocation();
        String originString = "";
        if (lastLocation != null) {
        	originString = String.valueOf(lastLocation.getLatitude()) + "," + String.valueOf(lastLocation.getLongitude());
        }
        
        try
        {
        	Uri uri = Uri.parse("http://maps.google.com/maps?&saddr=" + originString + "&daddr=" + destinationString);
            Intent mapsIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(Intent.createChooser(mapsIntent, getResources().getString(R.string.keyPoiDetailsRouteExtern)));
        }
        catch (ActivityNotFoundException ex)
        {
            // If no activity can handle the intent, the managed no-position dialog is shown
            // instead.
            showDialog(DIALOG_NO_POSITION);
        }
    }
    
    /**
     * Passes only the destination as "google.navigation:q=latitude,longitude" and leaves the route
     * start to the handling app.
     */
    protected void openExternNavigation() {
        String destinationString = String.valueOf(mLatitude) + "," + String.valueOf(mLongitude);
        
        try
        {
        	Uri uri = Uri.parse("google.navigation:q=" + destinationString);
            Intent mapsIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(Intent.createChooser(mapsIntent, getResources().getString(R.string.keyPoiDetailsNavigationExtern)));
        }
        catch (ActivityNotFoundException ex)
        {
            showDialog(DIALOG_NO_POSITION);
        }
    }

    /**
     * Stores the indexes of the selected asset and then calls #showDialog(int) which in turn
     * initializes and shows the author dialog via #onCreateDialog(int) and #onPrepareDialog(int, Dialog)
     * @param groupPosition
     * @param childPosition
     */
    public void prepareShowAuthorDialog(int groupPosition, int childPosition)
    {
        // store current selected asset indexes in shared preferences
        final SharedPreferences.Editor editor = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppTempPreferencesEditor(this);
        editor.putInt(PREFERENCE_INT_GROUP_POSITION, groupPosition);
        editor.putInt(PREFERENCE_INT_CHILD_POSITION, childPosition);
        // commit writes synchronously, so the positions are stored before showDialog below reads
        // them.
        editor.commit();

        // initialize and show detail message dialog
        showDialog(DIALOG_SHOW_AUTHOR);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case DIALOG_SHOW_AUTHOR:
                // custom dialog
                SharedPreferences sharedPrefs = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppTempPreferences(this);
                // Reads 0,0 if nothing has been stored yet.
                int groupPosition = sharedPrefs.getInt(PREFERENCE_INT_GROUP_POSITION, 0);
                int childPosition = sharedPrefs.getInt(PREFERENCE_INT_CHILD_POSITION, 0);

                // get asset
                Asset asset = (Asset) mAdapter.getChild(groupPosition, childPosition);

                // create dialog
                final AlertDialog.Builder builder = new AlertDialog.Builder(PoiDetailActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(R.string.keyContextMenuAuthor);
                // Sets the message for the first showing; onPrepareDialog updates it for later
                // assets.
                builder.setMessage(asset.getAuthor());
                builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                return builder.create();
            case DIALOG_NO_POSITION:
                return new AlertDialog.Builder(PoiDetailActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.keyRoutingCouldntDetermineLocation).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        })

                        .create();
            case DIALOG_NO_MP3:
            case DIALOG_NO_M3U8:
                // The market search URL and the message resource are chosen from the two ids; both
                // ids share one builder.
                String url = null;
                int message2 = -1;
                if (id == DIALOG_NO_MP3)
                {
                    url = "market://search?q=music player";
                    message2 = R.string.keyAlertNoMusicMessage;
                }
                else if (id == DIALOG_NO_M3U8)
                {
                    url = "market://search?q=video player";
                    message2 = R.string.keyAlertNoVideoMessage;
                }

                return createMissingIntentDialog(url, message2);
            default:
                // try if one of the update dialogs has to be shown
                AlertDialog.Builder updateBuilder = UpdateStatusDialogFactory.createDialogBuilder(this, id);
                if (updateBuilder != null)
                {
                    return updateBuilder.create();
                }
        }

        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // The dialog object is reused across requests, so the author text is refreshed here from
        // the positions stored by prepareShowAuthorDialog.
        super.onPrepareDialog(id, dialog);

        // in case of show author dialog
        // show the author in the dialog
        if (id == DIALOG_SHOW_AUTHOR)
        {
            // for the show author dialog we only need to update the text
            // so we get the required information (indexes of the selected asset) from the shared preferences
            SharedPreferences sharedPrefs = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppTempPreferences(this);
            int groupPosition = sharedPrefs.getInt(PREFERENCE_INT_GROUP_POSITION, 0);
            int childPosition = sharedPrefs.getInt(PREFERENCE_INT_CHILD_POSITION, 0);

            // set the asset for the info box
            Asset asset = (Asset) mAdapter.getChild(groupPosition, childPosition);
            final AlertDialog alertDialog = (AlertDialog) dialog;
            alertDialog.setMessage(asset.getAuthor());
        }
    }

    /**
     * Builds an alert with an OK button that opens the given URL as a view intent.
     */
    public Dialog createMissingIntentDialog(final String url, final int messageId)
    {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // -1 is the value of DialogInterface.BUTTON_POSITIVE, so only the OK button,
                // registered as positive, opens the URL.
                if (which == -1)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        };

        return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(android.R.string.dialog_alert_title).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, onClickListener).create();
    }

    /**
     * Opens the full-screen gallery for the poi at the given photo index; both the preview and
     * thumbnail clicks use it.
     */
    public void switchToFullScreenGallery(int itemNumber, int poiID)
    {
        Intent intentStartGallery = new Intent(this, PoiGalleryActivity.class);
        intentStartGallery.putExtra("INTENT_INTEGER_POI_ID", poiID);
        intentStartGallery.putExtra("INTENT_INTEGER_PHOTO_INDEX", itemNumber);
        startActivity(intentStartGallery);
    }

    /**
     * Built and shown directly rather than through showDialog; the empty listener is enough
     * because an AlertDialog button dismisses the dialog by default.
     */
    public void showNoInternetPopup()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getText(R.string.keyAlertConnectionFailedMessage));
        builder.setNeutralButton(getResources().getText(R.string.keyOK), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.show();
    }

    /**
     * Shown by GeoCoderTask when it returns a null result; it follows the same direct-show pattern
     * as showNoInternetPopup.
     */
    public void showNoLocationPopup()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getText(R.string.keyRoutingCouldntDetermineLocation));
        builder.setNeutralButton(getResources().getText(R.string.keyOK), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.show();
    }

    /**
     * Asks the tour for the next index and looks up its poi; missing pois and pois outside
     * mCurrentCategory are skipped by recursing from that index. Example: from index 2, if index 3
     * has no poi and index 4 is in another category, index 5 gets launched.
     */
    private void showNextPoi(int currentIndexinTour)
    {
        final int nextIndex = mTour.getNextPoiIndex(currentIndexinTour);
        final int nextPoiId = mTour.getPoiIdAtIndex(nextIndex);
        final PoiDAO poiDAO = BerlinWall.getInstance().getDAOFactory().getPoiDAO();
        final Poi poi = poiDAO.getPoiWithId(nextPoiId);
        if (poi == null)
        {
            showNextPoi(nextIndex); // try next one
        }
        else if (poi.isInCategory(ECategory.getIntegerValue(mCurrentCategory)))
        {
            Intent detailIntent = new Intent(this, PoiDetailActivity.class);
            detailIntent.putExtra("INTENT_INTEGER_POI_ID", nextPoiId);
            detailIntent.putExtra("INTENT_INTEGER_TOUR_ID", mTour.getTourId());
            detailIntent.putExtra("INTENT_BOOLEAN_IS_HIDDEN_TOUR", mIsHiddenTour);
            detailIntent.putExtra("INTENT_BOOLEAN_IS_CUSTOM_TOUR", mIsCustomTour);
            // Passing the index makes onResume use it directly instead of searching for the poi id
            // in the tour.
            detailIntent.putExtra("INTENT_INTEGER_POI_INDEX_IN_TOUR", nextIndex);
            detailIntent.putExtra("INTENT_INTEGER_SELECTED_CATEGORY", ECategory.getIntegerValue(mCurrentCategory));
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Reuse this activity instead of stacking a new one on top

            startActivity(detailIntent);
            // The new screen slides in from the right for forward steps; showPreviousPoi uses the
            // opposite direction.
            overridePendingTransition(R.anim.animation_in_from_right, R.anim.animation_out_to_left);
        }
        else
        {
            showNextPoi(nextIndex); // try next one
        }
    }

    /**
     * Mirrors showNextPoi, searching backwards through the tour with the same rules for skipping
     * pois.
     */
    private void showPreviousPoi(int currentIndexinTour)
    {
        final int previousIndex = mTour.getPreviousPoiIndex(currentIndexinTour);
        final int nextPoiId = mTour.getPoiIdAtIndex(previousIndex);
        final PoiDAO poiDAO = BerlinWall.getInstance().getDAOFactory().getPoiDAO();
        final Poi poi = poiDAO.getPoiWithId(nextPoiId);
        if (poi == null)
        {
            showPreviousPoi(previousIndex); // try previous one
        }
        else if (poi.isInCategory(ECategory.getIntegerValue(mCurrentCategory)))
        {
            Intent detailIntent = new Intent(this, PoiDetailActivity.class);
            detailIntent.putExtra("INTENT_INTEGER_POI_ID", nextPoiId);
            detailIntent.putExtra("INTENT_INTEGER_TOUR_ID", mTour.getTourId());
            detailIntent.putExtra("INTENT_BOOLEAN_IS_HIDDEN_TOUR", mIsHiddenTour);
            detailIntent.putExtra("INTENT_BOOLEAN_IS_CUSTOM_TOUR", mIsCustomTour);
            detailIntent.putExtra("INTENT_INTEGER_POI_INDEX_IN_TOUR", previousIndex);
            detailIntent.putExtra("INTENT_INTEGER_SELECTED_CATEGORY", ECategory.getIntegerValue(mCurrentCategory));
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Reuse this activity instead of stacking a new one on top

            startActivity(detailIntent);
            overridePendingTransition(R.anim.animation_in_from_left, R.anim.animation_out_to_right);
        }
        else
        {
            showPreviousPoi(previousIndex); // try previous one
        }
    }

    /**
     * Asynctask that gets current location and opens url with it
     */
    public class GeoCoderTask extends AsyncTask<Object, Integer, String>
    {
        public String mAssetTitle;
        public Context mApplicationContext;
        /**
         * Inside the anonymous cancel listener below, this refers to the listener, so the task is
         * reached through this field.
         */
        private GeoCoderTask mInstance = this;
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // mark the geocoder as running
            mIsGeoCoderRunning = true;

            // An indeterminate progress dialog stays up until onPostExecute or onCancelled
            // dismisses it.
            mProgressDialog = ProgressDialog.show(mApplicationContext, "", mApplicationContext.getResources().getString(R.string.keyWebViewIsLoading), true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    // Cancel the thread
                    mInstance.cancel(true);
                }
            });
        }

        @Override
        protected void onCancelled()
        {
            // After cancellation AsyncTask calls this instead of onPostExecute, so the dialog and
            // the flag must also be cleaned up here.
            mProgressDialog.dismiss();

            mIsGeoCoderRunning = false;

            super.onCancelled();
        }

        @Override
        protected String doInBackground(Object... params)
        {
            String url = null;

            try
            {
                // we start the reverse geocoder to query the current address
            	String assetTitleEncoded = URLEncoder.encode(mAssetTitle, "UTF-8");
                String locationQuery = "";
                Location location = null;
                // Prefers the location from XUTMapDataManager and asks gpsTracker only when none
                // is known.
                if (XUTMapDataManager.getInstance().isLocationKnown())
                {
                    location = XUTMapDataManager.getInstance().getLocation();
                }
                else
                {
                	location = gpsTracker.getLocation();
                }

                // With no location, locationQuery stays empty and the URL is still built, just
                // without an address part.
                if (location != null)
                {
                    Log.i(LoggingTags.TAG_TEMP, "Location is known");
                    Address address = XUTGeocodingUtils.getBestMatchAddressForLocation(mApplicationContext, location);
                    if (address != null)
                    {
                        // Example: postal code 10117, sub-locality Mitte, street Unter den Linden,
                        // number 1 gives "10117 Mitte, Unter den Linden 1".
                        locationQuery = String.format("%s %s, %s %s", address.getPostalCode(), address.getSubLocality(), address.getThoroughfare(), address.getSubThoroughfare());
                        // The address is HTML-escaped first and URL-encoded after. For example,
                        // "&" becomes "&amp;" and then "%26amp%3B", so the two steps must stay in
                        // this order.
                        locationQuery = TextUtils.htmlEncode(locationQuery);
                    }
                    // Also runs when no address was found, in which case it encodes the empty
                    // string.
                    locationQuery = URLEncoder.encode(locationQuery, "UTF-8");
                }

                url = mApplicationContext.getResources().getString(R.string.keyBVGFormat, locationQuery, assetTitleEncoded);
            }
            catch (UnsupportedEncodingException e)
            {
                // If encoding fails, url is still null at this point.
                e.printStackTrace();
            }

            return String.valueOf(url);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the main thread, so it can dismiss the dialog and start the activity
            // directly.
            super.onPostExecute(result);

            // Dismiss the dialog
            mProgressDialog.dismiss();

            // mark the geocoder as stopped
            mIsGeoCoderRunning = false;

            if (result != null)
            {
                Intent intent = new Intent(mApplicationContext, WebViewActivity.class);
                intent.putExtra("INTENT_STRING_TITLE", " ");
                intent.putExtra("INTENT_STRING_SOURCE", result);
                intent.putExtra("INTENT_INTEGER_TYPE", BerlinWallWebFragment.TYPE_NETWORKWEB);
                // Uses the enclosing activity's startActivity; the web view type matches the
                // link case in onChildClick.
                startActivity(intent);
            }
            else
            {
                showNoLocationPopup();
            }
        }
    }

}
