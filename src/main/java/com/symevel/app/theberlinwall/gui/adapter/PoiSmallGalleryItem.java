/*
 * Represents one image in a FastAdapter gallery that uses the small gallery layout. withAsset
 * attaches the Asset, and getViewHolder, getLayoutRes and getType tell the adapter how to build
 * and classify the row. The nested ViewHolder loads the asset's full-size file into its image view
 * on bind and clears the image on unbind, with ButterKnife filling imageView through the generated
 * binding class.
 */
package com.symevel.app.theberlinwall.gui.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.model.dao.AssetDAO;
import com.symevel.app.theberlinwall.model.vo.Asset;
import com.symevel.app.theberlinwall.updater.UpdateManager;
import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

public class PoiSmallGalleryItem extends com.mikepenz.fastadapter.items.AbstractItem<com.symevel.app.theberlinwall.gui.adapter.PoiSmallGalleryItem, com.symevel.app.theberlinwall.gui.adapter.PoiSmallGalleryItem.ViewHolder> {

    private Asset imageAsset = null;

    /**
     * Returns this so creation and setup can be chained; it must be called before binding, because
     * bindView dereferences imageAsset.
     */
    public com.symevel.app.theberlinwall.gui.adapter.PoiSmallGalleryItem withAsset(Asset image) {
        this.imageAsset = image;
        return this;
    }

    @Override
    public com.symevel.app.theberlinwall.gui.adapter.PoiSmallGalleryItem.ViewHolder getViewHolder(View v) {
        return new com.symevel.app.theberlinwall.gui.adapter.PoiSmallGalleryItem.ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_include_gallery_small;
    }

    @Override
    public int getType() {
        // This is the view type key, which is the same resource id as the bound image view; it
        // must differ from the keys of other item types in the same adapter.
        return R.id.imageGallery;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<PoiSmallGalleryItem> {

        @BindView(R.id.imageGallery)
        /* package */ AppCompatImageView imageView;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(@NonNull PoiSmallGalleryItem item, @NonNull List<Object> payloads) {
            AssetDAO.setImageFromAssets(UpdateManager.getInstance().getAssetPath() + item.imageAsset.getFilename(), imageView);
        }

        @Override
        public void unbindView(@NonNull PoiSmallGalleryItem item) {
            // Clearing the drawable means a recycled holder no longer holds the previous image.
            imageView.setImageDrawable(null);
        }
    }

}
