/*
 * Feeds a two-group expandable list of tours. Group 0 holds the fixed tours from the predefined
 * tour DAO and group 1 the custom tours from the custom tour DAO, each headed by a title read from
 * string resources. Both lists are loaded in the constructor and loaded again whenever the adapter
 * is invalidated, through a data set observer the adapter registers on itself. Every load also
 * calls back into the owning activity so it can refresh its UI. Row and header views are recycled
 * through holders kept in each view's tag.
 */
package com.symevel.app.theberlinwall.gui.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.gui.TourOverviewActivity;
import com.symevel.app.theberlinwall.model.dao.TourDAO;
import com.symevel.app.theberlinwall.model.vo.Tour;
import com.symevel.app.theberlinwall.shared.LoggingTags;
import com.galletra.androidlib.utils.XUTVarLogger;

import java.util.ArrayList;
import java.util.List;

public class TourOverviewListAdapter extends BaseExpandableListAdapter {
   public static final int GROUP_INDEX_FIXED_TOURS = 0;
   public static final int GROUP_INDEX_CUSTOM_TOURS = 1;

   protected final LayoutInflater mInflater;
   protected TourOverviewActivity mContext;
   /**
    * Indexed by the GROUP_INDEX constants. The array length, always 2, is the group count, and
    * each slot is replaced as a whole on reload rather than edited.
    */
   private List<Tour>[] mLists;
   /**
    * Parallel to mLists, giving the header text for each group index.
    */
   private String[] mGroupTitles;

   public TourOverviewListAdapter(TourOverviewActivity context) {
      mContext = context;

      mInflater = LayoutInflater.from(context.requireContext());

      mLists = new ArrayList[2];
      mGroupTitles = new String[2];

      mGroupTitles[GROUP_INDEX_FIXED_TOURS] = mContext.getResources().getString(R.string.keyChooseATour);
      mGroupTitles[GROUP_INDEX_CUSTOM_TOURS] = mContext.getResources().getString(R.string.keyPersonalTours);

      // load data
      updateAdapterData();

      // Registered after the first load, so later calls to notifyDataSetInvalidated query both
      // DAOs again; notifyDataSetChanged goes to onChanged instead and does not reload.
      registerDataSetObserver(new DataSetObserver() {

         @Override
         public void onInvalidated() {
            updateAdapterData();
         }
      });
   }

   protected void updateAdapterData() {
      TourDAO dao = BerlinWall.getInstance().getDAOFactory().getPredefinedTourDAO();
      mLists[GROUP_INDEX_FIXED_TOURS] = dao.getAllFixedTours();
      TourDAO daoCustom = BerlinWall.getInstance().getDAOFactory().getCustomTourDAO();
      mLists[GROUP_INDEX_CUSTOM_TOURS] = daoCustom.getAllCustomTours();

      XUTVarLogger.dumpToLogCat(LoggingTags.TAG_TEMP, "@updateAdapterData " + mLists[GROUP_INDEX_FIXED_TOURS].size()
         + " and " + mLists[GROUP_INDEX_CUSTOM_TOURS].size());

      // Also runs while the constructor is still executing, before the observer exists, so the
      // activity has to cope with this callback before the adapter is fully built.
      mContext.updateUiOnInvalidate();

      System.gc();
   }

   /**
    * Gives null only when the group is null; the child position is passed straight to List.get.
    */
   public Object getChild(int groupPosition, int childPosition) {
      List group = (List) getGroup(groupPosition);
      if (group == null) {
         return null;
      }
      return group.get(childPosition);
   }

   /**
    * The tour's database id serves as the child id, which hasStableIds relies on; -1 stands for a
    * missing tour.
    */
   public long getChildId(int groupPosition, int childPosition) {
      Tour tour = (Tour) getChild(groupPosition, childPosition);
      if (tour == null) {
         // ListView.INVALID_POSITION... but that would introduce a dependency...
         return -1;
      }
      return tour.getTourId();
   }

   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                            ViewGroup parent) {
      TourOverviewEntryViewHolder holder;

      Tour tour = (Tour) getChild(groupPosition, childPosition);

      // With no tour, convertView is returned as it was passed in, without being filled.
      if (tour != null) {

         // Fresh rows get a holder stored in their tag and recycled rows reuse it, so the view
         // lookups by id happen once per row view.
         if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_include_row_shared, null);

            holder = new TourOverviewEntryViewHolder(convertView);
            convertView.setTag(holder);
         } else {
            holder = (TourOverviewEntryViewHolder) convertView.getTag();
         }

         String title = tour.getTitleForView();
         holder.mTextTitle.setText(title);

         // Visibility is set in both branches because a recycled row may still carry the state of
         // the tour it showed before.
         if (tour.getDescription() == null) {
            holder.mTextSub.setVisibility(View.GONE);
         } else {
            holder.mTextSub.setVisibility(View.VISIBLE);
            holder.mTextSub.setText(tour.getDescription());
         }
      }

      return convertView;
   }

   public int getChildrenCount(int groupPosition) {
      List group = (List) getGroup(groupPosition);
      if (group == null) {
         return 0;
      }
      return group.size();
   }

   public Object getGroup(int groupPosition) {
      if (mLists.length == 0) {
         return null;
      }
      return mLists[groupPosition];
   }

   public int getGroupCount() {
      return mLists.length;
   }

   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      GroupViewHolder holder;
      if (convertView == null) {
         convertView = mInflater.inflate(R.layout.layout_include_group_title, null);
         holder = new GroupViewHolder(convertView);
         convertView.setTag(holder);
      } else {
         holder = (GroupViewHolder) convertView.getTag();
      }
      // A null title hides the header text rather than showing an empty line.
      if (mGroupTitles[groupPosition] == null) {
         holder.mTitleTextView.setVisibility(View.GONE);
      } else {
         holder.mTitleTextView.setVisibility(View.VISIBLE);
         holder.mTitleTextView.setText(mGroupTitles[groupPosition]);
      }
      return convertView;
   }

   /**
    * Both groups always exist at fixed indices, so the position itself works as a stable id.
    */
   public long getGroupId(int groupPosition) {
      return groupPosition;
   }

   public boolean hasStableIds() {
      return true;
   }

   public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
   }

   private static class GroupViewHolder {
      public TextView mTitleTextView;

      public GroupViewHolder(View layout) {
         mTitleTextView = layout.findViewById(R.id.textListTitle);
      }
   }

   static class TourOverviewEntryViewHolder {
      TextView mTextTitle;
      TextView mTextSub;

      public TourOverviewEntryViewHolder(View row) {
         mTextTitle = row.findViewById(R.id.textSharedTitle);
         mTextSub = row.findViewById(R.id.textSharedSub);
      }
   }
}
