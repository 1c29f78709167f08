package com.galletra.androidlib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Simple class to help detecting a opened software keyboard in an activity
 * 
 * The actual coordination is done on the 'onSoftKeyboardShown' callback
 * which can be used from within an activity by the need to listen to soft keyboard shown or not
 */
public class XUTLinearLayoutWithSoftKeyboardCallback extends LinearLayout {
	
	private final static int sSoftKeyboardHeightThreshold = 128;
	private Listener listener;
	
	public XUTLinearLayoutWithSoftKeyboardCallback(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setListener(final Listener listener) {
		this.listener = listener;
	}
	
	public interface Listener {
		/**
		 * will be called on every measure pass
		 * @param shown true if the soft keyboard is considered shown
		 */
		public void onSoftKeyboardShown(final boolean shown);
	}
	
	/**
	 * Measures layout size to determine if soft keyboard was shown or hidden.
	 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       // The context must be an Activity; any other context makes this cast throw a
       // ClassCastException.
       final Activity activity = (Activity)getContext();
       Rect rect = new Rect();
       activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
       int usedMeasurementHeight = View.MeasureSpec.getSize(heightMeasureSpec);
       int statusbarHeight = rect.top;
       int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
       
       // This is the gap between the display height and the height offered to this layout. With
       // screenHeight 1920, statusbarHeight 60 and 1640 offered, diffHeight is 220, which is above
       // 128, so the keyboard counts as shown.
       int diffHeight = (screenHeight - statusbarHeight) - usedMeasurementHeight;

       if (listener != null) {
           // The listener is called before super.onMeasure and on every pass, so it can get the
           // same value many times in a row.
           listener.onSoftKeyboardShown(diffHeight > sSoftKeyboardHeightThreshold);
       }
       
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
