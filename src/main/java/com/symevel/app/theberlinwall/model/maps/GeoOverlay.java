/*
 * Holds a list of locations to be drawn as a line or a polygon in a given ARGB colour, plus an
 * integer bounding rectangle computed from those points. mBounds is set only by updateBounds, so
 * it stays stale after mPoints changes until that method runs again.
 */
package com.symevel.app.theberlinwall.model.maps;

import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;

import java.util.ArrayList;

public class GeoOverlay {

	public enum Type {
		Poly,
		Line
	}

	// Member fields
	public ArrayList<Location> mPoints = new ArrayList<Location>();
	public int mColor = Color.argb(255, 0, 255, 0);
	public Type mType = Type.Line;
	public Rect mBounds;
	
	// c'tor
	public GeoOverlay() {
		// Nothing to do
	}
	
	public GeoOverlay(Type type, int color) {
		mType = type;
		mColor = color;
	}
	
	public void updateBounds() {
		// The rectangle starts inverted so that the first point sets every edge. With no points it
		// stays inverted, with left greater than right. Longitude maps to x and latitude to y, and
		// each cast truncates toward zero, e.g. 13.4 becomes 13.
		mBounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		for (Location loc : mPoints) {
			if (loc.getLongitude() < mBounds.left) {
				mBounds.left = (int) loc.getLongitude();
			}
			if (loc.getLongitude() > mBounds.right) {
				mBounds.right = (int) loc.getLongitude();
			}
			if (loc.getLatitude() < mBounds.top) {
				mBounds.top = (int) loc.getLatitude();
			}
			if (loc.getLatitude() > mBounds.bottom) {
				mBounds.bottom = (int) loc.getLatitude();
			}
		}
	}
}
