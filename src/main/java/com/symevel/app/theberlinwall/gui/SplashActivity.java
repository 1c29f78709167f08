/*
 * Splash screen that shows a list of texts while it prepares the app in the background, then opens
 * the main screen. The background step brings the database up to date, opens the DAO connections
 * on the resulting file and loads the map overlays.
 */
package com.symevel.app.theberlinwall.gui;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.MainActivity;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.gui.adapter.SplashListArrayAdapter;
import com.symevel.app.theberlinwall.updater.BerlinWallUpdateChangedListener;
import com.symevel.app.theberlinwall.updater.UpdateManager;
import com.galletra.androidlib.ui.XUTStaticSplashActivity;

public class SplashActivity extends XUTStaticSplashActivity {

    private Toolbar toolbar;

    @Override
    public void customInit() {
        // Sets the base class's minimum splash display time before the layout is built.
        MIN_SPLASH_TIME = 1000L;

        setContentView(R.layout.layout_splash);

        ListView listViewSplashTexts = findViewById(R.id.listViewSplashTexts);
        SplashListArrayAdapter splashListAdapter = new SplashListArrayAdapter(SplashActivity.this);
        listViewSplashTexts.setAdapter(splashListAdapter);

        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void customDoInBackground() {

        // The order matters: the database is updated first, then the DAO factory is opened with
        // the path and version from that update, then the overlays are read.
        UpdateManager lUpdateManager = UpdateManager.getInstance();

        lUpdateManager.setCurrentContext(this);
        // Only obtains the listener's shared instance here; its return value is unused.
        BerlinWallUpdateChangedListener.getInstance();

        lUpdateManager.updateDatabase();

        BerlinWall.getInstance().prepareDAOConnection(this, lUpdateManager.getSQLitePath(), lUpdateManager.getLastVersion());

        BerlinWall.getInstance().readKMLData();
    }

    @Override
    public Intent getFollowingIntent() {
        // The screen started once the splash finishes.
        return new Intent(this, MainActivity.class);
    }

    @Override
    public void onBeforeFollowingIntent() {
        // transition animation to the following activity
        overridePendingTransition(R.anim.animation_appear, R.anim.animation_disappear);
    }
}
