/*
 * Builds the grouped asset list for one POI's detail screen. setPoi asks the asset DAO for the
 * POI's media assets and its public transport assets, and turns each non-empty result into one
 * group, with media first. The expandable list reads groups and children through getGroup and
 * getChild, and the other accessors route through these two. getGroupView and getChildView fill
 * recycled rows through view holders. Rows for assets with an author get a click handler, found by
 * reflection on the Context's class, that receives the group and child position.
 */
package com.symevel.app.theberlinwall.gui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.model.dao.AssetDAO;
import com.symevel.app.theberlinwall.model.vo.Asset;
import com.symevel.app.theberlinwall.model.vo.AssetType;
import com.symevel.app.theberlinwall.model.vo.Poi;
import com.symevel.app.theberlinwall.shared.LoggingTags;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PoiDetailListAdapter extends BaseExpandableListAdapter {

    protected final LayoutInflater mInflater;
    /**
     * Header text for each group index; a null entry hides the header's text view.
     */
    private String[] mGroupTitles;
    /**
     * One asset list per visible group, parallel to mGroupTitles; a zero-length array means there
     * is no POI or no assets.
     */
    private List<Asset>[] mLists;
    private Poi mPoi;
    /**
     * Name of a public method on mContext's class that takes (int, int) and receives the clicked
     * row's group and child position.
     */
    protected String mInfoClickMethodName;
    protected final Context mContext;

    /**
     * Starts with no POI and zero groups, so the list shows nothing until setPoi is called.
     */
    public PoiDetailListAdapter(final Context context, final String infoClickMethodName) {
        super();
        mContext = context;
        mInfoClickMethodName = infoClickMethodName;
        mInflater = LayoutInflater.from(context);
        mPoi = null;
        mLists = new ArrayList[0];
    }

    /**
     * Rebuilds both arrays in two passes: it first counts the non-empty lists, then fills arrays
     * of exactly that size in a fixed order. For example, three media assets and no transport
     * assets give one untitled media group, and neither gives zero groups.
     */
    public void setPoi(Poi poi) {
        mPoi = poi;
        if (poi == null) {
            mLists = new ArrayList[0];
            return;
        }

        // Recalculate the number of sections:
        int count = 0;
        AssetDAO assetDAO = BerlinWall.getInstance().getDAOFactory().getAssetDAO();

        List<Asset> mediaAssets = assetDAO.getAssetsForPoi(mPoi);
        if (mediaAssets.size() != 0) {
            ++count;
        } else {
            mediaAssets = null;
        }

        List<Asset> navigationAssets = assetDAO.getPublicTransportAssetsForPoi(mPoi);
        if (navigationAssets.size() != 0) {
            ++count;
        } else {
            navigationAssets = null;
        }

        mLists = new ArrayList[count];
        mGroupTitles = new String[count];

        // count is reused as the write index, so the navigation group lands at index 0 when there
        // is no media group.
        count = 0;
        if (mediaAssets != null) {
            mLists[count] = mediaAssets;
            mGroupTitles[count] = null;
            ++count;
        }
        if (navigationAssets != null) {
            mLists[count] = navigationAssets;
            mGroupTitles[count] = mContext.getResources().getString(R.string.keyPoiDetailsNavigationSectionTitle);
            ++count;
        }
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // This is null only when there are no groups; childPosition is not range-checked and must
        // lie within the group's list.
        List<Asset> parentList = (List<Asset>)getGroup(groupPosition);
        if (parentList == null) {
            return null;
        }
        return parentList.get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // The child id is the asset's own id, or -1 when there is no group to look in.
        Asset item = (Asset)getChild(groupPosition, childPosition);
        if (item == null) {
            return -1;
        }
        return item.getAssetID();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        PoiAssetViewHolder holder;
        Asset item = (Asset) getChild(groupPosition, childPosition);

        if (item != null) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_include_row_asset, null);
                holder = new PoiAssetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PoiAssetViewHolder) convertView.getTag();
            }

            holder.mImageTypeIcon.setImageResource(AssetType.getIconResourceIdForAssetType(item.getAssetType()));
            holder.mTextTitle.setText(item.getTitle());

            // The visibility is set on every bind because rows are recycled, so an authorless
            // asset must not keep an icon left over from an earlier row.
            holder.mImageInfoIcon.setVisibility(item.hasAuthor() ? View.VISIBLE : View.GONE);
            if(item.hasAuthor()) {
                // The listener captures this row's positions and looks up the handler only on its
                // first click, then caches it for later clicks.
                View.OnClickListener listener = new View.OnClickListener() {
                    private Method mHandler = null;

                    @Override
                    public void onClick(final View view) {

                        // If the lookup fails, mHandler stays null, the invoke below throws and is
                        // logged, and the next click repeats the lookup.
                        if ( mHandler == null ) {
                            try {
                                mHandler = mContext.getClass().getMethod(mInfoClickMethodName, int.class, int.class);
                            } catch (Throwable throwable) {
                                Log.e(LoggingTags.TAG_MODEL, "Could not find the method " + mInfoClickMethodName);
                            }
                        }

                        try {
                            // mContext is the receiver, so getMethod must have found a public
                            // instance method on the Context's class or a superclass.
                            mHandler.invoke(mContext, groupPosition, childPosition);
                        } catch (Throwable throwable) {
                            Log.e(LoggingTags.TAG_MODEL, "Could not invoke the method " + mInfoClickMethodName);
                        }
                    }
                };
                holder.mAuthorBox.setOnClickListener(listener);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        List<Asset> parentList = (List<Asset>)getGroup(groupPosition);
        if (parentList == null) {
            return 0;
        }
        return parentList.size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        // An empty array yields null rather than an index error, and the callers above treat null
        // as no children.
        if(mLists.length == 0) {
            return null;
        }
        else {
            return mLists[groupPosition];
        }
    }

    @Override
    public int getGroupCount() {
        return mLists.length;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Group ids are plain positions, which can point to a different group after setPoi;
        // hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        GroupViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_include_group_title, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The media group's null title hides the text view; any other title makes it visible
        // again, in case this recycled row had it hidden.
        if(mGroupTitles[groupPosition] == null) {
            holder.mTitleTextView.setVisibility(View.GONE);
        } else {
            holder.mTitleTextView.setVisibility(View.VISIBLE);
            holder.mTitleTextView.setText(mGroupTitles[groupPosition]);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    /**
     * Holder to enable faster access to the texts of a GroupView
     */
    private static class GroupViewHolder {
        public TextView mTitleTextView;

        public GroupViewHolder(final View view) {
            mTitleTextView = (TextView) view.findViewById(R.id.textListTitle);
        }
    }

    /**
     * A view holder enabling a faster access to the asset model data.
     */
    static class PoiAssetViewHolder {
        ImageView mImageTypeIcon;
        TextView mTextTitle;
        View mAuthorBox;
        ImageView mImageInfoIcon;

        /**
         * Looks up the row's four views once per inflated row; mAuthorBox is the click target and
         * mImageInfoIcon shows whether the asset has an author.
         */
        public PoiAssetViewHolder(final View view) {
            mImageTypeIcon = (ImageView) view.findViewById(R.id.imageTypeIcon);
            mTextTitle = (TextView) view.findViewById(R.id.textAssetTitle);
            mImageInfoIcon = (ImageView) view.findViewById(R.id.imageInfoIcon);
            mAuthorBox = view.findViewById(R.id.boxRightSideForAuthor);
        }
    }
}
