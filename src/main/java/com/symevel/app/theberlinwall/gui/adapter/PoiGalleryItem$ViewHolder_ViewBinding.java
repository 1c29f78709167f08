/*
 * Binds the imageView field of PoiGalleryItem.ViewHolder to the view with the id
 * poi_gallery_imageview, and clears that field again on unbind.
 */
package com.symevel.app.theberlinwall.gui.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symevel.app.theberlinwall.R;

public class PoiGalleryItem$ViewHolder_ViewBinding implements Unbinder {
  private PoiGalleryItem.ViewHolder target;

  @UiThread
  public PoiGalleryItem$ViewHolder_ViewBinding(PoiGalleryItem.ViewHolder target, View source) {
    this.target = target;

    // This throws if the layout lacks the id or the view is not an AppCompatImageView; the quoted
    // text names the field in the error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.poi_gallery_imageview, "field 'imageView'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PoiGalleryItem.ViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
