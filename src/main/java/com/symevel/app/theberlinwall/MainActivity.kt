/*
 * Hosts the app's main screen, where a bottom navigation bar drives a navigation controller and
 * the status bar colour follows the screen being shown. Each tab first pops the back stack down to
 * the splash interaction destination and then navigates, while the video tab starts a separate
 * activity instead. onResume creates the shared preferences helper if it is missing and hands this
 * activity to the update listener, which onPause releases again. onCreateDialog relies on that
 * helper and shows a connection alert, a one-time location permission prompt or an update status
 * dialog.
 */
package com.symevel.app.theberlinwall

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import com.symevel.app.theberlinwall.gui.BerlinWallWebFragment
import com.symevel.app.theberlinwall.gui.VideoPlayerActivity
import com.symevel.app.theberlinwall.shared.CustomNavbarController
import com.symevel.app.theberlinwall.updater.BerlinWallUpdateChangedListener
import com.symevel.app.theberlinwall.updater.UpdateManager
import com.symevel.app.theberlinwall.updater.UpdateStatusDialogFactory
import com.symevel.app.theberlinwall.utils.StatusBar
import com.symevel.app.theberlinwall.utils.checkItem
import com.symevel.app.theberlinwall.utils.navController
import com.symevel.app.theberlinwall.utils.setStatusBarColor
import com.symevel.app.theberlinwall.utils.uncheckAllItems
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.robohorse.gpversionchecker.GPVersionChecker
import com.robohorse.gpversionchecker.base.CheckingStrategy
import com.galletra.androidlib.location.XUTMapDataManager
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper
import kotlinx.android.synthetic.main.activity_main.*

private const val LOCATION_PERMISSION_RESULT_CODE = 123
/**
 * Defaults to true when absent, so the location prompt runs until this flag is written as false.
 */
private const val KEY_IS_FIRST_LAUNCH_PREFERENCE = "key_is_first_launch_preference"

class MainActivity : AppCompatActivity() {

    /**
     * Item id of the selected tab, or -1 when no tab is selected, so any next selection navigates.
     */
    private var currentItem: Int = -1

    /**
     * Built once on first use; closing it by its button or otherwise triggers the permission
     * request, so the request always follows the rationale.
     */
    private val locationDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage(R.string.location_permission_rationale_message)
            .setNeutralButton(R.string.keyClose, null)
            .setOnDismissListener {
                ActivityCompat.requestPermissions(
                    this@MainActivity,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), LOCATION_PERMISSION_RESULT_CODE
                )
            }
            .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        bottom_navigation_bar?.setOnNavigationItemSelectedListener(navigationItemSelectedListener)

        setStatusBarColor(this, StatusBar.transparent, true)
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    /**
     * Reselecting the current tab returns false at once and does not navigate again.
     */
    val navigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        if (item.itemId == currentItem) return@OnNavigationItemSelectedListener false
        when (item.itemId) {
            R.id.menu_map -> {
                setStatusBarColor(this, StatusBar.white, true);
                // Keeps the splash destination (inclusive is false) and removes whatever tab was
                // open, so tabs never stack and back returns to the splash screen.
                navController.popBackStack(
                    R.id.splashInteractionFragment,
                    false
                )
                navController.navigate(R.id.berlinWallMapActivity)
            }
            R.id.menu_chronicle -> {
                setStatusBarColor(this, StatusBar.white, true);
                navController.popBackStack(
                    R.id.splashInteractionFragment,
                    false
                )
                navController.navigate(R.id.chronicleActivity)
            }
            R.id.menu_tours -> {
                setStatusBarColor(this, StatusBar.white, true)
                navController.popBackStack(
                    R.id.splashInteractionFragment,
                    false
                )
                navController.navigate(R.id.tourOverviewActivity)
            }
            R.id.menu_help -> {
                setStatusBarColor(this, StatusBar.white, true)
                navController.popBackStack(
                    R.id.splashInteractionFragment,
                    false
                )
                navController.navigate(
                    R.id.berlinWallWebActivity, bundleOf(
                        "title" to resources.getString(R.string.keySectionTitleHelp),
                        "type" to BerlinWallWebFragment.TYPE_LOCALWEB,
                        "resourceID" to R.raw.hilfe
                    )
                )
            }
            R.id.menu_more -> {
                setStatusBarColor(this, StatusBar.white, true)
                navController.popBackStack(
                    R.id.splashInteractionFragment,
                    false
                )
                navController.navigate(R.id.moreFragment)
            }
            // Opens a separate player activity rather than a destination, so the tab state must
            // not change.
            R.id.menu_video -> {
                val intent = Intent(this, VideoPlayerActivity::class.java)
                intent.putExtra(
                    "INTENT_STRING_STREAM_PATH",
                    "https://www.chronik-der-mauer.de/system/files/videos/converted/183184/183184_mp4_high.mp4"
                )
                intent.putExtra("INTENT_BOOLEAN_IS_VIDEO_EINGEMAUERT", true)
                startActivity(intent)

                // Restores the marking of the previously selected tab, and returning false keeps
                // the video item from showing as selected.
                checkItem(bottom_navigation_bar, currentItem);
                return@OnNavigationItemSelectedListener false
            }
        }
        // Only reached by navigating branches; an id matching no branch is also stored and
        // reported as selected.
        currentItem = item.itemId
        return@OnNavigationItemSelectedListener true
    }

    fun navigateToPage(itemId: Int) {
        // Setting the selected id makes BottomNavigationView invoke the listener above, so this
        // goes through the same navigation path as a tap.
        bottom_navigation_bar?.selectedItemId = itemId
    }

    fun navigateToMain() {
        // Clearing currentItem first means the tab that was open before can be chosen again and
        // will navigate.
        uncheckAll()
        navController.popBackStack(
            R.id.splashInteractionFragment,
            false
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after every back press, whatever screen remains, because tab screens set a white
        // status bar.
        setStatusBarColor(this, StatusBar.transparent, true)
    }

    fun uncheckAll() {
        currentItem = -1
        bottom_navigation_bar?.let { uncheckAllItems(it) }
    }

    override fun onResume() {
        super.onResume()

        // The helper must exist before onCreateDialog calls getInstanceIfExisting on it.
        if (XUTSharedPreferencesHelper.getInstanceIfExisting() == null)
            XUTSharedPreferencesHelper(javaClass.getPackage()!!.name)

        // Paired with resetCurrentContext in onPause, so update callbacks reach only a resumed
        // activity.
        BerlinWallUpdateChangedListener.getInstance().setCurrentContext(this)

        // Shows installation progress again when the activity comes back during an update install.
        if (UpdateManager.getInstance().mUpdateState == UpdateManager.UpdateState.UpdateStateInstallingUpdate)
            BerlinWallUpdateChangedListener.getInstance().onUpdateInstallationProgress(this)

        CustomNavbarController.updateProgressIndicatorFromSettings(this)

        //Current check and update functionality with app store checks
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
        GPVersionChecker.Builder(this)
            .setCheckingStrategy(CheckingStrategy.ALWAYS)
            .showDialog(true)
            .forceUpdate(false)
            .setVersionInfoListener { }
            .create()
    }

    override fun onPause() {
        BerlinWallUpdateChangedListener.getInstance().resetCurrentContext()
        super.onPause()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateDialog(id: Int): Dialog {
        XUTMapDataManager.getInstance().checkServices()
        if (!XUTMapDataManager.getInstance().isInternetConnectionAvailable) {
            return AlertDialog.Builder(this)
                .setMessage(R.string.keyAlertConnectionFailedMessage)
                .setPositiveButton(R.string.keyOK, null)
                .create()
        }

        // The flag is written with commit, which is synchronous, before the dialog is shown, so
        // the prompt appears once across launches; the isShowing check blocks a second show while
        // it is open.
        XUTSharedPreferencesHelper.getInstanceIfExisting().apply {
            if (getAppPreferences(this@MainActivity)
                    .getBoolean(KEY_IS_FIRST_LAUNCH_PREFERENCE, true) && !locationDialog.isShowing
            ) {
                getAppPreferencesEditor(this@MainActivity)
                    .putBoolean(KEY_IS_FIRST_LAUNCH_PREFERENCE, false)
                    .commit()

                locationDialog.show()
            }
        }

        //Dialog for the current update status, if the factory provides one for this id
        val dialogBuilder = UpdateStatusDialogFactory.createDialogBuilder(this, id)

        // Falls back to the Activity implementation when the factory has no builder for this id.
        return dialogBuilder?.create() ?: super.onCreateDialog(id)
    }

}
