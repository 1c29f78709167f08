package com.symevel.app.theberlinwall.shared;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * Helper methods for styling and updating views in Android 
 * 
 */
public abstract class ViewUtils {

	/**
	 * Programmatically shifts the gallery to the left by adjusting its left margin.
	 */
	public static void alignGalleryToLeft(Context context, View containerView, Gallery gallery, int itemHeight, int itemMargin, int viewHeight, boolean setDimensionFlexible) {
		containerView.getWidth();
		// itemHeight and itemMargin are dimension resource ids, not pixels. itemHeight is read
		// here as the item width.
		int galleryItemWidth = context.getResources().getDimensionPixelSize(itemHeight);
		int itemMarginPixels = context.getResources().getDimensionPixelSize(itemMargin);
		int finalOffset = 0;
		// viewHeight is compared with a pixel width. Example: item 200, margin 10. viewHeight 100
		// gives 50 - 100 - 10 = -60, and viewHeight 480 gives 480 - 200 - 20 = 260.
		if (viewHeight <= galleryItemWidth) {
			// It hangs in the middle with single margin
			finalOffset = viewHeight/2 - galleryItemWidth/2 - itemMarginPixels;
		} else {
			// It hangs to the right with double margin
			finalOffset = viewHeight - galleryItemWidth - (itemMarginPixels*2);		
		}
		
	 	// Get old dimensions
	 	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
	 	// The cast above needs the gallery's parent to use MarginLayoutParams. The shift applies
	 	// only while the left margin is non-negative, so once a positive offset pushes it below
	 	// zero, later calls leave it alone.
	 	if (mlp.leftMargin >= 0)  {
	 		Log.d(LoggingTags.TAG_TEMP, "Change Gallery to " + mlp.leftMargin + " - " + finalOffset);
		 	mlp.setMargins( mlp.leftMargin-finalOffset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
		 	gallery.requestLayout();
	 	}
	}
	
	/**
	 * @return height of header image
	 */
	public static int getHeightContentHeaderArea(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		// Multiplying first means integer division rounds only once. Example: 1920 px gives 600,
		// and 1000 px gives 312.
		int headerHeight = ((5*height)/16);
		Log.i(LoggingTags.TAG_GUI, "Calculate header height to " + headerHeight +" window="+height);
		return headerHeight;
	}
}
