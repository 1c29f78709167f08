package com.symevel.app.theberlinwall.shared;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.symevel.app.theberlinwall.MainActivity;
import com.symevel.app.theberlinwall.R;
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper;

/**
 * Helper class to update navigation bar elements in order to avoid redundant
 * java code. The navigation bar itself is part of the actual layout.
 * 
 */
public class CustomNavbarController {
	
	/**
	 * Passed to init, which currently uses none of it; the variation, title, image id and listener
	 * have no effect.
	 */
	public enum CustomNavbarVariation {
		eNavbarSimple,
		eNavbarNavigation,
		eNavbarButton
	};
	
	public static void initWithActivityTitle(Activity activity) {
		// The cast assumes the title is a plain String. A styled CharSequence throws
		// ClassCastException, and the same holds for the other overloads that cast getTitle().
		initWithTitle(activity, (String)activity.getTitle());
	}
	
	public static void initWithResourceIdTitle(Activity activity, int resourceId) {
		initWithTitle(activity, activity.getResources().getString(resourceId));
	}
	
	public static void initWithTitle(Activity activity, String title) {
		// The simple variant has no button image (-1) and no listener (null).
		init(activity, CustomNavbarVariation.eNavbarSimple, title, -1, null);
	}
	
	public static void initNavigable(Activity activity, CustomNavbarListener listener) {
		init(activity, CustomNavbarVariation.eNavbarNavigation, (String)activity.getTitle(), -1, listener);
	}
	
	public static void initNavigable(Activity activity, String title, CustomNavbarListener listener) {
		init(activity, CustomNavbarVariation.eNavbarNavigation, title, -1, listener);
	}
	
	public static void initCustomButton(Activity activity, int imageResourceId, CustomNavbarListener listener) {
		initCustomButton(activity, (String)activity.getTitle(), imageResourceId, listener);
	}
	
	public static void initCustomButton(Activity activity, String title, int imageResourceId, CustomNavbarListener listener) {
		init(activity, CustomNavbarVariation.eNavbarButton, title, imageResourceId, listener);
	}
	
	/**
	 * Every init overload ends here. Its only effect is syncing the progress indicator with the
	 * stored setting.
	 */
	public static void init(Activity activity, CustomNavbarVariation variation, String title, int resourceId, CustomNavbarListener listener) {
		// Always check if progress indicator should be shown
		updateProgressIndicatorFromSettings(activity);
	}
	
	public static void updateTitleText(Activity activity) {
		updateTitleText(activity, (String)activity.getTitle());
	}
	
	public static void updateTitleText(Activity activity, int resourceId) {
		updateTitleText(activity, activity.getResources().getString(resourceId));
	}
	
	/*
	 * Currently does nothing.
	 */
	public static void updateTitleText(Activity activity, String title) {
	}

	/* 
	 * Update visibility of progress indicator from the stored setting.
	 */
	public static void updateProgressIndicatorFromSettings(Activity activity) {
		// Expects the shared preferences helper to exist already; the discovery listener creates
		// it with getInstanceAndInitWhenNeeded.
		SharedPreferences sp = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppTempPreferences(activity);
		// A missing key counts as hidden.
		boolean showProgress = sp.getBoolean(IntentKeys.PREFERENCE_BOOLEAN_PROGRESS_VISIBLE, false);
		
		View progressIndicator = activity.findViewById(R.id.progress_wheel_container);
		// Layouts without the progress container are left untouched.
		if (progressIndicator != null) {
			// GONE instead of INVISIBLE, so a hidden indicator takes no space in the bar.
			progressIndicator.setVisibility( (showProgress) ? View.VISIBLE : View.GONE );
			// The bar inside the container is shown and hidden with it.
			updateProgressIndicatorFromSettings(activity, progressIndicator.findViewById(R.id.toolbar_progress_bar));
		}
	}
	
	/* 
	 * Update visibility of the given progress indicator from the stored setting.
	 */
	public static void updateProgressIndicatorFromSettings(Activity activity, View progressIndicatorInNavBar) {
		SharedPreferences sp = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppTempPreferences(activity);
		boolean showProgress = sp.getBoolean(IntentKeys.PREFERENCE_BOOLEAN_PROGRESS_VISIBLE, false);
		
		if (progressIndicatorInNavBar != null) {
			progressIndicatorInNavBar.setVisibility( (showProgress) ? View.VISIBLE : View.GONE );
		}
	}
	
	/*
	 * Put progress state into persistent storage and update navbar progress indicator right now
	 * which is currently visible as user might have the app in foreground.
	 */
	public static void setProgressIndicatorVisible(Activity activity, boolean showProgress) {
		SharedPreferences.Editor sp = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppTempPreferencesEditor(activity);
		sp.putBoolean(IntentKeys.PREFERENCE_BOOLEAN_PROGRESS_VISIBLE, showProgress);
		// commit writes synchronously, so the value is stored before the refresh below reads it
		// back.
		sp.commit();
		// Only the given activity is refreshed. Other activities pick up the stored value when
		// they call init.
		updateProgressIndicatorFromSettings(activity);
	}

	/*
	 * Currently does nothing.
	 */
	public static void activateNavigateToDirection( Activity activity, boolean navLeftIsActive, boolean navRightIsActive ){
	}
	
	/*
	 * Currently does nothing.
	 */
	public static void setCustomButtonVisibility(Activity activity, boolean isVisible) {
	}
	
	private static class HomeButtonOnClickListener implements View.OnClickListener {
		
		private Activity mContextActivity;
		
		public HomeButtonOnClickListener(Activity contextActivity) {
			mContextActivity = contextActivity;
		}

		@Override
		public void onClick(View v) {
			Log.i(LoggingTags.TAG_GUI,"HomeButtonOnClickListener.onClick()");
			
			Intent hubIntent = new Intent(mContextActivity, MainActivity.class);
			// The current activity is finished right after this, so it is treated as already gone
			// when the target is resolved.
			hubIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			// If MainActivity is already in the back stack, everything above it is closed and it
			// is reused instead of a second copy being created.
			hubIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContextActivity.startActivity(hubIntent);
			// overridePendingTransition has to follow startActivity or finish directly to apply to
			// this transition.
			mContextActivity.finish();
			
			// Super-simple animation for transition
			mContextActivity.overridePendingTransition(R.anim.animation_appear, R.anim.animation_disappear);
		}
		
	};
	
	private static class CustomButtonOnClickListener implements View.OnClickListener {
		
		private CustomNavbarListener mListener;
		
		public CustomButtonOnClickListener(CustomNavbarListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			Log.i(LoggingTags.TAG_GUI,"CustomButtonOnClickListener.onClick()");
			// Throws if built with a null listener, which the simple init variants pass.
			mListener.onNavbarCustomButton();
		}
		
	};
	
	/**
	 * Listener called by navigation bar button when tapped.
	 * Can be used to click through items inside an activity.
	 * 
	 *
	 */
	private static class NavigationButtonOnClickListener implements View.OnClickListener {
		
		// Variable to distinguish this listener (and the listener's callback method) from next one
		private boolean mNavigateToRight;
		
		// Link back to the element which initiated this navigation plugin.
		private CustomNavbarListener mListener;
		
		public NavigationButtonOnClickListener(CustomNavbarListener listener, boolean navigateToRight) {
			mListener = listener;
			mNavigateToRight = navigateToRight;
		}
		
		@Override
		public void onClick(View v) {
			Log.i(LoggingTags.TAG_GUI,"NavigationButtonOnClickListener.onClick() to " +(  mNavigateToRight ? " right" : " left") );
			// One listener instance per arrow; the flag chosen at construction decides which
			// callback fires.
			if (mNavigateToRight)
				mListener.onNavbarNavigateToRight();
			else
				mListener.onNavbarNavigateToLeft();
		}
		
	};
	
}
