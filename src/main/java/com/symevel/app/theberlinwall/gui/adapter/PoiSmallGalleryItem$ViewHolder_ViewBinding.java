/*
 * Binds the imageView field of PoiSmallGalleryItem.ViewHolder to the view with the id
 * imageGallery, and clears that field again on unbind.
 */
package com.symevel.app.theberlinwall.gui.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symevel.app.theberlinwall.R;

public class PoiSmallGalleryItem$ViewHolder_ViewBinding implements Unbinder {
  private PoiSmallGalleryItem.ViewHolder target;

  @UiThread
  public PoiSmallGalleryItem$ViewHolder_ViewBinding(PoiSmallGalleryItem.ViewHolder target, View source) {
    this.target = target;

    // This throws if the layout lacks imageGallery or that view is not an AppCompatImageView; the
    // quoted text names the field in the error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageGallery, "field 'imageView'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PoiSmallGalleryItem.ViewHolder target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
