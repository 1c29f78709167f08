/*
 * Shows the title and description text of one asset chosen by the id in the launching intent,
 * loaded through the application's DAO factory. The up arrow goes back. While the screen is in the
 * foreground it registers itself with the update listener so update dialogs can appear here.
 */
package com.symevel.app.theberlinwall.gui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.gui.base.BaseActivity;
import com.symevel.app.theberlinwall.model.vo.Asset;
import com.symevel.app.theberlinwall.shared.CustomNavbarController;
import com.symevel.app.theberlinwall.updater.BerlinWallUpdateChangedListener;
import com.symevel.app.theberlinwall.updater.UpdateStatusDialogFactory;
import com.symevel.app.theberlinwall.utils.StatusBar;
import com.symevel.app.theberlinwall.utils.Utils;

public class PoiTextActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_poitext);
        Utils.setStatusBarColor(this, StatusBar.transparent, true);

        initViews();
        setupToolbar();

        if (this.getIntent() != null) {

            // Uses -1 when the intent carries no asset id.
            int _assetId = this.getIntent().getIntExtra("INTENT_INTEGER_ASSET_ID", -1);
            Asset asset = BerlinWall.getInstance().getDAOFactory().getAssetDAO().getAssetWithId(_assetId);

            // Called before setTitle so the custom navbar shows the same asset title.
            CustomNavbarController.initWithTitle(this, asset.getTitle());

            // setup texts
            setTitle(asset.getTitle());
            ((TextView) findViewById(R.id.textPoiDetailText)).setText(asset.getDescription());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Paired with resetCurrentContext in onPause, so the update listener only points at this
        // screen while it is in front.
        BerlinWallUpdateChangedListener.getInstance().setCurrentContext(this);
    }

    @Override
    protected void onPause() {
        BerlinWallUpdateChangedListener.getInstance().resetCurrentContext();

        super.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Update status ids get the factory's dialog; any other id falls back to the default
        // handling.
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

    private void setupToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
