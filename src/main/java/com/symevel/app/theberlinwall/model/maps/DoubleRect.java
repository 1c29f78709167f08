package com.symevel.app.theberlinwall.model.maps;

/**
 * A rectangle in double precision: left and right hold longitudes, top and bottom latitudes.
 */
public class DoubleRect {

	public double left;
	public double top;
	public double right;
	public double bottom;

	public DoubleRect(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
