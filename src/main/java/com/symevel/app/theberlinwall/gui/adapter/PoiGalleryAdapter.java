/*
 * Supplies gallery image views for a list of assets passed in by the caller, loading each image
 * from the update manager's asset path through AssetDAO. A constructor flag chooses between
 * thumbnail and full-size filenames, and the given layout must contain an ImageView with the id
 * imageGallery.
 */
package com.symevel.app.theberlinwall.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.model.dao.AssetDAO;
import com.symevel.app.theberlinwall.model.vo.Asset;
import com.symevel.app.theberlinwall.updater.UpdateManager;

import java.util.List;

/**
 * Adapter for the POI gallery.
 */
public class PoiGalleryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * When true, getThumbnailFilename is loaded; when false, getFilename is loaded.
     */
    private boolean mUseThumbs;
    private int mImageLayoutResource;
    private List<Asset> mPhotoAssets;
    private Context mContext;

    public PoiGalleryAdapter(final Context context, final List<Asset> assets, final boolean useThumbs, final int imageLayoutResource) {
        super();
        mInflater = LayoutInflater.from(context);
        mPhotoAssets = assets;
        mUseThumbs = useThumbs;
        mContext = context;
        mImageLayoutResource = imageLayoutResource;
    }

    @Override
    public int getCount() {
        return mPhotoAssets.size();
    }

    @Override
    public Object getItem(final int position) {
        return mPhotoAssets.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Item ids are positions, not asset ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        GalleryViewHolder holder;

        if(convertView == null) {
            // Inflating against the parent with attachToRoot set to false applies the parent's
            // layout params without adding the view; the adapter view adds the view itself.
            convertView = mInflater.inflate(mImageLayoutResource, parent, false);
            holder = new GalleryViewHolder();
            holder.mGalleryImage = (ImageView)convertView.findViewById(R.id.imageGallery);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        final Asset asset = (Asset)getItem(position);

        if (mUseThumbs) {
            // The image path is the asset directory and the filename joined by plain string
            // concatenation, with nothing inserted between them.
            AssetDAO.setImageFromAssets(UpdateManager.getInstance().getAssetPath() + asset.getThumbnailFilename(), holder.mGalleryImage);
        } else {
            AssetDAO.setImageFromAssets(UpdateManager.getInstance().getAssetPath() + asset.getFilename(), holder.mGalleryImage);
        }

        return convertView;
    }

    /**
     * Holder to enable faster access to the image of a gallery item.
     */
    static class GalleryViewHolder {
        ImageView mGalleryImage;
    }
}
