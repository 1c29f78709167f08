/*
 * Feeds a list view with POI rows and offers helpers that work over the same list. The list comes
 * either from the caller or, by category, from the POI DAO, and POI ids stored through
 * setFilterPoiList can be removed from it. setSorting then sorts that list in place, either by
 * distance or by title. getView shows each POI's title, short description and, when known, its
 * formatted distance, while calculatePoiBounds and containsOuterPoi scan the current list.
 */
package com.symevel.app.theberlinwall.gui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.model.maps.DoubleRect;
import com.symevel.app.theberlinwall.model.vo.Poi;
import com.symevel.app.theberlinwall.shared.ECategories;
import com.symevel.app.theberlinwall.shared.LoggingTags;
import com.galletra.androidlib.utils.XUTVarLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * ListView adapter providing a list of Pois.
 *
 */
public class PoiListArrayAdapter extends BaseAdapter {

    /**
     * Holder class to enable faster access to the texts of a ListView Row.
     */
    static class PoiEntryViewHolder {

        TextView mTextTitle;
        TextView mTextSub;
        TextView mTextDistance;
        ImageView mImageMoreAlone;
        View mBoxRightSideWithDistance;

        public PoiEntryViewHolder(final View view) {
            mTextTitle = (TextView)view.findViewById(R.id.textSharedTitle);
            mTextSub = (TextView)view.findViewById(R.id.textSharedSub);
            mTextDistance = (TextView)view.findViewById(R.id.textDistance);
            mImageMoreAlone =(ImageView) view.findViewById(R.id.imageMoreAlone);
            mBoxRightSideWithDistance = view.findViewById(R.id.boxRightSideWithDistance);
        }
    }

    /**
     * Represents the different sorting orders for the PoiListArrayAdapter.
     *
     */
    public static enum eListSorting {
        eSortByDistance,
        eSortAlphabetical,
        eSortByOriginalOrder
    }

    /**
     * Implements a comparator for sorting by distance to the user.
     */
    protected class PoiDistanceComparator implements Comparator<Poi> {

        @Override
        public int compare(Poi poi1, Poi poi2) {
            // Sorts in ascending order of distance; equal distances return 0, so Collections.sort,
            // which is stable, keeps those POIs in their relative order.
            if (poi1.getDistanceToUserInMeters() < poi2.getDistanceToUserInMeters()) {
                return -1;
            } else if (poi1.getDistanceToUserInMeters() > poi2.getDistanceToUserInMeters()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Implements a comparator for sorting alphabetically.
     */
    protected class PoiAlphabeticalComparator implements Comparator<Poi> {

        @Override
        public int compare(Poi poi1, Poi poi2) {
            // String.compareTo compares character codes, so the order is case-sensitive; for
            // example, "Zoo" sorts before "apple".
            return poi1.getTitle().compareTo(poi2.getTitle());
        }
    }

    private List<Poi> mPoiList;
    /**
     * Holds the current eListSorting value; toggleSorting reads it through isSortedByDistance.
     */
    private eListSorting mSortedByDistance;
    private LayoutInflater mInflater;
    /**
     * The ids that filterPoiList removes; this stays null until setFilterPoiList receives a
     * non-empty list.
     */
    private Set<Integer> poiIdListToFilter;

    /**
     * Initiates the adapter with the provided list of POIs.
     */
    public PoiListArrayAdapter(final Context context, final List<Poi> poiList, final eListSorting sort) {
        // The caller's list is kept, not copied, so the sort in setSorting reorders it for the
        // caller as well.
        mPoiList = poiList;
        setSorting(sort);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Initiates the adapter with all the POIs of the requested category.
     */
    public PoiListArrayAdapter(final Context context, final ECategories.ECategory category, final eListSorting sort) {
        // No filter ids are set yet at this point, so the category list is loaded unfiltered.
        setActiveCategory(category);
        setSorting(sort);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Updates the POI list.
     */
    public void updatePoiList(final List<Poi> poiList) {
        // Only the reference is replaced: the new list is not sorted, not filtered and not
        // announced with notifyDataSetChanged.
        mPoiList = poiList;
    }

    /**
     * Sets the new sorting method and applies it.
     */
    public void setSorting(final eListSorting sort) {
        // eSortByOriginalOrder selects no comparator, so the list keeps its current order and no
        // change is announced; after an earlier sort, that current order is the sorted one.
        mSortedByDistance = sort;
        Comparator<Poi> comparator = null;

        if (mSortedByDistance == eListSorting.eSortByDistance) {
            comparator = new PoiDistanceComparator();
        } else if (mSortedByDistance == eListSorting.eSortAlphabetical) {
            comparator = new PoiAlphabeticalComparator();
        }

        if (comparator != null) {
            Collections.sort(mPoiList, comparator);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the currently active category for the list adapter. This method replaces all old entries.
     */
    public void setActiveCategory(final ECategories.ECategory category) {
        // The DAO result is copied into a new ArrayList, so the in-place sort and the iterator
        // removal act on a list this adapter holds.
        mPoiList = new ArrayList<>(BerlinWall.getInstance().getDAOFactory().getPoiDAO().getAllPoisWithLocationInCategory(category));

        filterPoiList(poiIdListToFilter);

        Log.i(LoggingTags.TAG_GUI, "setActiveCategory to " + category + XUTVarLogger.dumpToString(mPoiList));

        notifyDataSetChanged();
    }

    /**
     * Sets the ids of pois to be left out of this list.
     */
    public void setFilterPoiList(List<Integer> poiIdList) {
        // A null or empty list leaves any earlier filter in place, and a stored set only takes
        // effect on the next setActiveCategory call.
        if (poiIdList != null && !poiIdList.isEmpty()) {

            poiIdListToFilter = new HashSet<>(poiIdList);
        }
    }

    private void filterPoiList(Set<Integer> poiIdList) {
        if (poiIdList == null || poiIdList.isEmpty()) {
            return;
        }

        // Removing through the iterator avoids the ConcurrentModificationException that calling
        // list.remove inside a for-each loop would raise.
        Iterator<Poi> iterator = mPoiList.iterator();

        while (iterator.hasNext()) {
            Poi poi = iterator.next();
            if (poiIdList.contains(poi.getPoiID())) {
                iterator.remove();
            }
        }
    }

    /**
     * Toggles the current sorting order.
     */
    public void toggleSorting() {
        // Both alphabetical and original order switch to distance; only distance switches to
        // alphabetical.
        if (isSortedByDistance()) {
            setSorting(eListSorting.eSortAlphabetical);
        } else {
            setSorting(eListSorting.eSortByDistance);
        }
    }

    public boolean isSortedByDistance() {
        return mSortedByDistance == eListSorting.eSortByDistance;
    }

    @Override
    public int getCount() {
        return mPoiList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mPoiList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The POI id is used, so an item's id stays with its POI when sorting moves it.
        Poi poi = (Poi)getItem(position);
        return poi.getPoiID();
    }

    /**
     * Returns all items in the Adapter.
     *
     * @return the complete list of POIs in the Adapter.
     */
    public List<Poi> getItems() {
        return mPoiList;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        PoiEntryViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_include_row_shared, null);
            holder = new PoiEntryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PoiEntryViewHolder) convertView.getTag();
        }

        // Setting the texts.
        Poi poi = (Poi)getItem(position);

        holder.mTextTitle.setText(poi.getTitle());
        holder.mTextSub.setText(poi.getShortDescription());

        // Both visibilities are set in each branch because rows are recycled: with a distance, the
        // distance box replaces mImageMoreAlone, and without one it is the other way round.
        if (poi.isDistanceToUserAvailable()) {
            holder.mImageMoreAlone.setVisibility(View.GONE);
            holder.mBoxRightSideWithDistance.setVisibility(View.VISIBLE);
            holder.mTextDistance.setText(poi.getFormattedDistanceToUser());

        } else {
            holder.mImageMoreAlone.setVisibility(View.VISIBLE);
            holder.mBoxRightSideWithDistance.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Calculate the bounding box of all POIs.
     */
    public DoubleRect calculatePoiBounds() {
        // For an empty list this returns null rather than the unchanged start values.
        if(mPoiList.size() == 0) {
            return null;
        }

        // The loop keeps the smallest longitude in left, the largest in right, the largest
        // latitude in top and the smallest in bottom. For POIs at (lat 52.50, lon 13.30) and
        // (52.55, 13.45), the result is left 13.30, right 13.45, bottom 52.50 and top 52.55.
        DoubleRect bounds = new DoubleRect(Double.MAX_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, Double.MAX_VALUE);

        for(Poi poi: mPoiList) {
            double lat = poi.getLocation().getLatitude();
            double lon = poi.getLocation().getLongitude();
            if(lon < bounds.left) {
                bounds.left = lon;
            }
            if(lon > bounds.right) {
                bounds.right = lon;
            }
            if(lat > bounds.top) {
                bounds.top = lat;
            }
            if(lat < bounds.bottom) {
                bounds.bottom = lat;
            }
        }
        return bounds;
    }

    /**
     * Returns true if this list contains at least one POI that is localized at an outer section.
     */
    public boolean containsOuterPoi() {
        boolean flag = false;

        for (Poi poi : mPoiList) {
            // Ids from 43 to 499 and from 1043 to 1499 count as outer; for example, 42 does not
            // match but 43 and 1499 do. The loop keeps going after a match, so the whole list is
            // always read.
            if (poi.getPoiID() >= 43 && poi.getPoiID() < 500 || poi.getPoiID() >= 1043 && poi.getPoiID() < 1500) {
                flag = true;
            }
        }
        return flag;
    }
}
