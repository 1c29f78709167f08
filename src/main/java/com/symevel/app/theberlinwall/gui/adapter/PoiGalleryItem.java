/*
 * Represents one image in a FastAdapter POI gallery. withAsset attaches the Asset, and
 * getViewHolder, getLayoutRes and getType tell the adapter how to build and classify the row. The
 * nested ViewHolder loads the asset's full-size file into its image view on bind and clears the
 * image on unbind, with ButterKnife filling imageView through the generated binding class.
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

public class PoiGalleryItem extends com.mikepenz.fastadapter.items.AbstractItem<com.symevel.app.theberlinwall.gui.adapter.PoiGalleryItem, com.symevel.app.theberlinwall.gui.adapter.PoiGalleryItem.ViewHolder> {

    private Asset imageAsset = null;

    /**
     * Returns this so creation and setup can be chained; it must be called before the item is
     * bound, because bindView dereferences imageAsset.
     */
    public com.symevel.app.theberlinwall.gui.adapter.PoiGalleryItem withAsset(Asset image) {
        this.imageAsset = image;
        return this;
    }

    @Override
    public com.symevel.app.theberlinwall.gui.adapter.PoiGalleryItem.ViewHolder getViewHolder(View v) {
        return new com.symevel.app.theberlinwall.gui.adapter.PoiGalleryItem.ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_poi_gallery;
    }

    @Override
    public int getType() {
        // This is used as the item's view type key, so it must differ from the keys of other item
        // types in the same adapter.
        return R.id.item_poi_gallery;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<PoiGalleryItem> {

        @BindView(R.id.poi_gallery_imageview)
        /* package */ AppCompatImageView imageView;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(@NonNull PoiGalleryItem item, @NonNull List<Object> payloads) {
            AssetDAO.setImageFromAssets(UpdateManager.getInstance().getAssetPath() + item.imageAsset.getFilename(), imageView);
        }

        @Override
        public void unbindView(@NonNull PoiGalleryItem item) {
            // Dropping the drawable means a recycled holder no longer holds the previous image.
            imageView.setImageDrawable(null);
        }
    }

}
