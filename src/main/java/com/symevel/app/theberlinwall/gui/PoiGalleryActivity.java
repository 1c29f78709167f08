/*
 * Shows a point of interest's photo assets as a horizontal, one-page-at-a-time swipe gallery with
 * a position title and subtitle. onResume reads the poi id and starting index from the intent,
 * loads the photos through the application's DAO factory, builds the list and applies the starting
 * page. A snap helper tracks which page is centred. Scroll idle events, navbar arrows and the
 * toolbar options all feed that position into updateOnCurrentActivePhotoChanged, which refreshes
 * the title, subtitle and arrow enablement. A tap anywhere toggles the toolbar and subtitle.
 */
package com.symevel.app.theberlinwall.gui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.gui.adapter.PoiGalleryItem;
import com.symevel.app.theberlinwall.gui.base.BaseActivity;
import com.symevel.app.theberlinwall.model.dao.PoiDAO;
import com.symevel.app.theberlinwall.model.vo.Asset;
import com.symevel.app.theberlinwall.shared.CustomNavbarController;
import com.symevel.app.theberlinwall.shared.CustomNavbarListener;
import com.symevel.app.theberlinwall.updater.BerlinWallUpdateChangedListener;
import com.symevel.app.theberlinwall.updater.UpdateStatusDialogFactory;
import com.symevel.app.theberlinwall.utils.StatusBar;
import com.symevel.app.theberlinwall.utils.Utils;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class PoiGalleryActivity extends BaseActivity implements CustomNavbarListener {

    private TextView mTextGallerySubTitle;

    /**
     * True while the toolbar and subtitle are shown; flipped by toggleVisibilityUiControls and
     * reset to true on each resume.
     */
    private boolean mAreUiControlsVisible = true;

    /**
     * Filled in onResume. Every position passed to updateOnCurrentActivePhotoChanged indexes into
     * it.
     */
    private List<Asset> mPhotoAssets;

    private ItemAdapter itemAdapter = new ItemAdapter();
    private FastAdapter fastAdapter = FastAdapter.with(itemAdapter);

    private RecyclerView mRecyclerView;
    /**
     * Makes the horizontal list settle on one photo; findSnapView on it is how the current page is
     * found.
     */
    private PagerSnapHelper snapHelper = new PagerSnapHelper();

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_poigallery);
        Utils.setStatusBarColor(this, StatusBar.transparent, true);
        initViews();
        setupToolbar();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent() != null) {
            CustomNavbarController.initNavigable(this, this);

            // Defaults to -1 when the intent has no poi id.
            int _poiId = getIntent().getIntExtra("INTENT_INTEGER_POI_ID", -1);
            PoiDAO poiDAO = BerlinWall.getInstance().getDAOFactory().getPoiDAO();

            // Reloaded on every resume, so the gallery reflects the database each time the screen
            // returns.
            mPhotoAssets = BerlinWall.getInstance().getDAOFactory().getAssetDAO().getPhotoAssetsForPoi(poiDAO.getPoiWithId(_poiId));
            setupRecyclerView(mPhotoAssets);

            mAreUiControlsVisible = true;

            // Must be looked up before updateOnCurrentActivePhotoChanged, which writes to it.
            mTextGallerySubTitle = findViewById(R.id.textGallerySubTitle);

            // The index, defaulting to 0, must lie within mPhotoAssets, since the update reads the
            // asset at that position.
            int startingPagerIndex = getIntent().getIntExtra("INTENT_INTEGER_PHOTO_INDEX", 0);
            mRecyclerView.scrollToPosition(startingPagerIndex);
            updateOnCurrentActivePhotoChanged(startingPagerIndex);
        }

        BerlinWallUpdateChangedListener.getInstance().setCurrentContext(this);
    }

    @Override
    protected void onPause() {
        BerlinWallUpdateChangedListener.getInstance().resetCurrentContext();

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_poi_detail, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like back.
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.option_buttonNavbarLeft:
                onNavbarNavigateToLeft();
                break;
            case R.id.option_buttonNavbarRight:
                onNavbarNavigateToRight();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The update status factory returns null for ids it does not handle; those fall back to
        // the default.
        AlertDialog.Builder builder = UpdateStatusDialogFactory.createDialogBuilder(this, id);
        if (builder != null) {
            return builder.create();
        } else {
            return super.onCreateDialog(id);
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView overflow_icon = toolbar.findViewById(R.id.overflow);
        // The toolbar layout's overflow icon is hidden on this screen.
        overflow_icon.setVisibility(View.GONE);
    }

    private void setupRecyclerView(List<Asset> assets) {
        mRecyclerView = findViewById(R.id.galleryBig);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(fastAdapter);

        List<PoiGalleryItem> items = new ArrayList<>();
        // One gallery item per asset, in the order the DAO returned them.
        for (int i = 0; i < assets.size(); i++) {
            items.add(new PoiGalleryItem().withAsset(mPhotoAssets.get(i)));
        }

        itemAdapter.set(items);

        // Returning true marks the click as handled after toggling the controls.
        fastAdapter.withOnClickListener((v, adapter, item, position) -> {
            onCompleteScreenClick(v);
            return true;
        });

        snapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only once scrolling stops is the centred page read, so the title changes once
                // per swipe rather than during the drag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(mRecyclerView.getLayoutManager());
                    int pos = mRecyclerView.getLayoutManager().getPosition(centerView);

                    updateOnCurrentActivePhotoChanged(pos);
                }
            }
        });
    }

    /**
     * Builds the title as one-based position, localized "of" text and total. For example, position
     * 2 of 5 photos gives "3 <of> 5". The left arrow is enabled only when pPosition > 0 and the
     * right only when pPosition < size - 1.
     */
    public void updateOnCurrentActivePhotoChanged(int pPosition) {

        // apply title and nav arrows
        String galleryTitle = (pPosition + 1) + " " +
                getResources().getString(R.string.keyGalleryCountOf) + " " +
                mPhotoAssets.size();

        CustomNavbarController.updateTitleText(this, galleryTitle);
        mTextGallerySubTitle.setText(mPhotoAssets.get(pPosition).getGallerySubTitle());

        CustomNavbarController.activateNavigateToDirection(this, false, pPosition > 0);
        CustomNavbarController.activateNavigateToDirection(this, true, pPosition < mPhotoAssets.size() - 1);

        toolbar.setTitle(galleryTitle);

        // Posted so the menu items exist before they are looked up, since the options menu may not
        // be inflated yet.
        toolbar.post(() -> {
            MenuItem leftItem = toolbar.getMenu().findItem(R.id.option_buttonNavbarLeft);
            // If the left item is missing the method returns before touching the right item.
            if(leftItem == null) return;
            leftItem.setEnabled(pPosition > 0);

            MenuItem rightItem = toolbar.getMenu().findItem(R.id.option_buttonNavbarRight);
            if(rightItem == null) return;
            rightItem.setEnabled(pPosition < mPhotoAssets.size() -1 );
        });
    }

    public void toggleVisibilityUiControls() {
        mAreUiControlsVisible = !mAreUiControlsVisible;
        // GONE rather than INVISIBLE, so the hidden views take up no layout space.
        int visibility = mAreUiControlsVisible ? View.VISIBLE : View.GONE;

        toolbar.setVisibility(visibility);
        mTextGallerySubTitle.setVisibility(visibility);
    }

    /**
     * Shows or hides UI elements on touch.
     *
     * @param pView the clicked view
     */
    public void onCompleteScreenClick(View pView) {
        toggleVisibilityUiControls();
    }

    @Override
    public void onNavbarNavigateToLeft() {
        // Starts from the page the snap helper considers centred, steps one back and scrolls
        // there. The arrow states set in updateOnCurrentActivePhotoChanged keep this to existing
        // pages.
        View centerView = snapHelper.findSnapView(mRecyclerView.getLayoutManager());
        int pos = mRecyclerView.getLayoutManager().getPosition(centerView);
        pos--;

        mRecyclerView.scrollToPosition(pos);
        updateOnCurrentActivePhotoChanged(pos);
    }

    @Override
    public void onNavbarNavigateToRight() {
        // Same as the left step but one page forward.
        View centerView = snapHelper.findSnapView(mRecyclerView.getLayoutManager());
        int pos = mRecyclerView.getLayoutManager().getPosition(centerView);
        pos++;

        mRecyclerView.scrollToPosition(pos);
        updateOnCurrentActivePhotoChanged(pos);
    }

    @Override
    public void onNavbarCustomButton() {
    }
}
