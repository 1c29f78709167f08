/*
 * Log tag constants passed to android.util.Log calls, so output can be filtered per tag.
 */
package com.symevel.app.theberlinwall.shared;

public interface LoggingTags {
	public final static String TAG_GUI = "BerlinWall.gui";
	public final static String TAG_MODEL = "BerlinWall.model";
	public final static String TAG_SERVICES = "BerlinWall.services";
	public final static String TAG_TEMP = "BerlinWall.temp";
}
