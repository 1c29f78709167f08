/*
 * Lays out a list without scrolling or recycling. On a measure pass with no children it asks the
 * adapter for every row, adds them all and reports a height equal to the sum of their measured
 * heights, so a parent can show the whole list. setAdapter clears the rows and requests layout, so
 * the next measure builds them again. The width and height found on the building pass are kept in
 * fields and reused on later measures.
 */
package com.symevel.app.theberlinwall.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.symevel.app.theberlinwall.shared.LoggingTags;

/**
 * List view that adds all adapter views at once and measures itself to their full height.
 */
public class DynamicAdapterListView extends ListView {
   protected static final String TAG = LoggingTags.TAG_GUI;

   Context mContext;
   Adapter mAdapter;

   private int mListHeight;
   private int mListWidth;

   public DynamicAdapterListView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      mContext = context;
   }

   public DynamicAdapterListView(Context context, AttributeSet attrs) {
      super(context, attrs);
      mContext = context;
   }

   public DynamicAdapterListView(Context context) {
      super(context);
      mContext = context;
   }

   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      Log.v(TAG, "onMeasure()");
      // A height spec of size 0 in mode 0, which is MeasureSpec.UNSPECIFIED, lets the superclass
      // measure freely; only its measured width is kept below.
      super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, 0));

      if (getChildCount() == 0) {
         mListWidth = getMeasuredWidth();
         mListHeight = 0;

         for (int i = 0; i < mAdapter.getCount(); i++) {
            View view = mAdapter.getView(i, null, this);
            // With true as the last argument, the row is attached without requesting another
            // layout from inside onMeasure; index -1 appends it.
            addViewInLayout(view, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
               ViewGroup.LayoutParams.FILL_PARENT), true);
            // The list's own width spec combined with an unspecified height lets each row take its
            // natural height, which is added to the total.
            view.measure(widthMeasureSpec, 0);
            Log.v(TAG, "child height and measured height " + view.getHeight() + " " + view.getMeasuredHeight());
            mListHeight += view.getMeasuredHeight();
         }

         positionItems();
      }

      Log.v(TAG, " wight and height: " + getWidth() + " " + getHeight());
      Log.v(TAG, " measure wight and height: " + getMeasuredWidth() + " " + getMeasuredHeight());

      Log.v(TAG, " fullHeight: " + mListHeight);

      // Replaces what the superclass measured; while children exist, the values from the pass that
      // built them are reported again.
      setMeasuredDimension(mListWidth, mListHeight);
   }

   public void setAdapter(ListAdapter adapter) {
      mAdapter = adapter;
      removeAllViewsInLayout();
      requestLayout();
   }

   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
      Log.v(TAG, "onLayout() changed: " + changed + " left: " + l + " top: " + t + " right: " + r + " bottom: " + b);
   }

   /**
    * Stacks the rows top to bottom at their measured sizes. For example, heights 40 and 60 give
    * tops 0 and 40 and a final bottom of 100.
    */
   private void positionItems() {
      int top = 0;
      for (int i = 0; i < getChildCount(); i++) {
         View view = getChildAt(i);
         int left = 0;
         int right = view.getMeasuredWidth();
         int bottom = top + view.getMeasuredHeight();
         Log.v(TAG, "positionItems()  left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom);
         view.layout(left, top, right, bottom);
         top = bottom;
      }
   }

   public int getCount() {
      return mAdapter.getCount();
   }
}
