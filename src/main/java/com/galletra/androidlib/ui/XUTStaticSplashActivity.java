/*
 * Runs subclass work off the main thread, then holds the splash screen until at least
 * MIN_SPLASH_TIME has passed before either starting the subclass's following intent or calling
 * onLoadingFinished. onCreate calls customInit, creates the one background task and passes through
 * a permission gate: below TIRAMISU the WRITE_EXTERNAL_STORAGE permission must be granted before
 * prepareData executes the task, and a denial finishes the activity. The shared flag
 * mStillLaunchIntent lets a back press or a pause stop the delayed launch.
 */
package com.galletra.androidlib.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.symevel.app.theberlinwall.gui.base.BaseActivity;

public abstract class XUTStaticSplashActivity extends BaseActivity {

	/**
	 * Minimum splash duration in milliseconds; it is static, so every splash subclass shares it.
	 */
	public static long MIN_SPLASH_TIME = 3000;
	public static boolean DISABLE_SPLASH = false;
	
	/**
	 * Read by the delayed runnable; stopIntentLauch clears it, and so does a null following
	 * intent.
	 */
	protected boolean mStillLaunchIntent = true;

    // controll all background stuff here
	protected class DoInBackgroundTask extends AsyncTask<Context, Void, Long> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Long doInBackground(Context... params) {
            long start = System.currentTimeMillis();
            customDoInBackground();
            long end =System.currentTimeMillis();
            // Elapsed milliseconds of the subclass work, handed to onPostExecute as successTime.
            return (end-start);
		}
        
		protected void onPostExecute(final Long successTime) {
			// Work taking 1200 ms gives a 1800 ms wait; work taking 3500 ms gives -500, which is
			// clamped to 0.
			long time = MIN_SPLASH_TIME - successTime;
			if(time < 0 || DISABLE_SPLASH ) {
				time=0;
			}
			// onPostExecute runs on the main thread, so this Handler posts the launch there.
			mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// make sure that the splash workflow can be aborted at any time
					if (mStillLaunchIntent) {
						Intent intent = getFollowingIntent();
						if (intent == null) {
							// With no intent the splash stays open; because the flag is now false,
							// the next onPause finishes the activity.
							mStillLaunchIntent = false;
							onLoadingFinished();
						} else {
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							// Finishing the splash keeps it out of the back stack;
							// onBeforeFollowingIntent runs only after startActivity and finish.
							finish();
							onBeforeFollowingIntent();
						}
					}
				}
			}, time);
		}

	}

	protected Handler mHandler;
	private DoInBackgroundTask mBackgroundTask;
	
	public abstract void customDoInBackground();
	public abstract void customInit();
	public abstract Intent getFollowingIntent();
	
	public void onBeforeFollowingIntent() {
		// may be overridden by sub-classes 
	}
	
	public void onLoadingFinished() { 
		// may be overridden by sub-classes
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		customInit();
		// The task is created once; an AsyncTask can be executed only once.
		mBackgroundTask = new DoInBackgroundTask();
		startBackgroundTask();
	}

	private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE= 11;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// A cancelled request gives an empty grantResults, which is handled as a denial.
			case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					prepareData();

				} else {
					// Both branches end up in showDeniedForPermission, which finishes the
					// activity.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						showNeverAskForPermision();
					} else {
						showDeniedForPermission();
					}
				}
				return;
			}
		}
	}

	void startBackgroundTask(){

		// From TIRAMISU on, no permission check is made and the work starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
			prepareData();
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showRationaleForPermission();
			} else {
				requestPermission();
			}
		}
	}
	private void requestPermission(){
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
	}

	void showRationaleForPermission() {
/*
			here we can give some instructions to the user & call request permission again
 */
		Log.e("","");
		requestPermission();

	}

	void showDeniedForPermission(){
		this.finish();
	}

	void showNeverAskForPermision(){
		showDeniedForPermission();
	}

	void prepareData(){
		if (mBackgroundTask != null) {
			mBackgroundTask.execute(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// While the launch is still pending, a pause does not cancel it.
		if (!mStillLaunchIntent) {
			stopIntentLauch();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the flag makes any posted runnable do nothing; the task is cancelled with
		// interruption.
		stopIntentLauch();
	}
	
	private void stopIntentLauch() {
		mStillLaunchIntent = false;
		if (mBackgroundTask != null) {
			mBackgroundTask.cancel(true);
		}
		finish();
	}
}
