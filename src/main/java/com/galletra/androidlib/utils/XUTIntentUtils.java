package com.galletra.androidlib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Class with utilities around Intents
 */
public class XUTIntentUtils {

	/**
	 * MIME types passed to isViewIntentAvailableForMimetype by the helpers below.
	 */
	public static final String MIME_TYPE_MP3 = "audio/mp3";
	public static final String MIME_TYPE_M3U8 = "audio/x-mpegurl";
	public static final String MIME_TYPE_M3U8_VID = "video/m3u8";
	public static final String MIME_TYPE_PDF = "application/pdf";
	
	/**
	 * Check if a mime-type is known to be available
	 * 
	 * @param appCtx 		Context
	 * @param mimeType 		String
	 * @return boolean
	 */
	public static boolean isViewIntentAvailableForMimetype(
										Context appCtx, 
										String mimeType) {
		PackageManager manager = appCtx.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType(mimeType);
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
		// ones startActivity can pick for an implicit intent. An empty list means false.
		List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check if mp3 handling application is installed.
	 * 
	 * @param appCtx 		Context
	 * @return boolean
	 */
	public static boolean isDisplayMp3Available(Context appCtx) {
		return isViewIntentAvailableForMimetype(appCtx, MIME_TYPE_MP3);
	}
	
	/**
	 * Check if M3U8 handling application is installed.
	 * @param appCtx 		Context
	 * @return boolean
	 */
	public static boolean isDisplayM3U8Available(Context appCtx) {
		return isViewIntentAvailableForMimetype(appCtx, MIME_TYPE_M3U8);
	}
	
	/**
	 * Check if PDF  handling application is installed.
	 * 
	 * @param appCtx 		Context
	 * @return boolean
	 */
	public static boolean isDisplayPdfAvailable(Context appCtx) {
		return isViewIntentAvailableForMimetype(appCtx, MIME_TYPE_PDF);
	}
	
	/**
	 * Check if a navigation client is installed
	 * 
	 * @param appCtx 		Context
	 * @return boolean
	 */
	public static boolean isDisplayNavigationAvailable(Context appCtx) {
		PackageManager manager = appCtx.getPackageManager();
        // Any activity that handles the google.navigation scheme makes this return true, whatever
        // the coordinates.
        Uri geoLocation = Uri.parse("google.navigation:q=0.0,0.0");
        Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
        List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
        	// yes, navigation client available 
        	return true;
        }
        return false;
	}
}
