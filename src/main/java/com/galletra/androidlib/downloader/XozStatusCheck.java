/*
 * Background task that asks a server whether downloadable content is needed and maps the answer to
 * an EDownloadState. onPreExecute records the build details; doInBackground reads display and
 * configuration data from the first params object. It then appends all of it as URL-encoded GET
 * parameters to the request, fetches JSON through JsonHelper and fills the returned
 * XozStatusCheckReturn. Status "update" yields hintNeededData with the dlc URL, size and version;
 * any other status yields startGame, and missing JSON or any thrown error yields statusCheckError.
 * onPostExecute does nothing here.
 */
package com.galletra.androidlib.downloader;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.galletra.androidlib.downloader.XozDownloadState.EDownloadState;

public class XozStatusCheck extends AsyncTask <XozStatusCheckParams, String, XozStatusCheckReturn> 
{
	private static final String JSON_PARSE_TAG_STATUS = "status";
	private static final String JSON_PARSE_TAG_DLC_URL = "dlc_url";
	private static final String JSON_PARSE_TAG_DLC_SIZE = "dlc_size";
	private static final String JSON_PARSE_TAG_DLC_VERSION = "dlc_version";
	
	/**
	 * Only this exact status string leads to a download; every other value starts the game.
	 */
	private static final String STATUS_UPDATE = "update";
	
	private int mDeviceDpi;
	private int mDeviceWidth;
	private int mDeviceHeight;
	private int mDeviceSize;
	private String mDeviceManufacturer;
	private String mDeviceModel;
	private String mDeviceOsVersion;
	
	JsonHelper mJsonHelper;
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();

		mDeviceManufacturer = Build.MANUFACTURER;
		mDeviceModel = Build.MODEL;
		mDeviceOsVersion = android.os.Build.VERSION.RELEASE;
		
		mJsonHelper = new JsonHelper();
		
		 
    	Log.d("XozDownloadManager", "onPreExecute");
    }
	
	/**
	 * Prefixes "&" because the base already holds "?app_version=…", e.g. model "Pixel 3" becomes
	 * "&device_model=Pixel+3". A null value makes URLEncoder throw, which the caller's catch turns
	 * into statusCheckError.
	 */
	private void addGetParam(StringBuilder queryBuilder, String key, String value)
	{
		try 
		{
			value = URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e) { }
		queryBuilder.append("&"+key+"="+value);
	}

	@Override
	protected XozStatusCheckReturn doInBackground(XozStatusCheckParams... params) 
	{
	
		//Get display Config params:
		Display display = params[0].getDisplay();
		// Without a display, width and height are sent as -1 and density as 1.
		if(display != null)
		{
			mDeviceWidth = params[0].getDisplay().getWidth();
	    	mDeviceHeight = params[0].getDisplay().getHeight();
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	params[0].getDisplay().getMetrics(metrics);
	    	mDeviceDpi = metrics.densityDpi;
		}
		else
		{
			mDeviceWidth = -1;
	    	mDeviceHeight = -1;
	    	mDeviceDpi = 1;
		}

		// Default 1 is used when there is no configuration or the reflective read fails; masked,
		// it still gives size 1.
		int iLayoutSize = 1;
		if(params[0].getConfiguration() != null)
		{			
			try
	    	{
				Field field = params[0].getConfiguration().getClass().getDeclaredField("screenLayout");
	    		iLayoutSize = field.getInt(params[0].getConfiguration());
	    	}
	    	catch(Exception e) { }
		}
    	
		// screenLayout is now stored in iLayoutSize. Lets see whats in it.
		mDeviceSize = iLayoutSize & Configuration.SCREENLAYOUT_SIZE_MASK;
		
        XozStatusCheckReturn result = new XozStatusCheckReturn();
        try
        {
        	Log.d("XozDownloadManager", "doInBackground");
        	//build the get requests []
        	StringBuilder queryBuilder = new StringBuilder(params[0].getUrlString() + "?app_version=" + params[0].getAppVersion());
        	
			 // Get params:
        	addGetParam(queryBuilder, "device_manufacturer", mDeviceManufacturer);
        	addGetParam(queryBuilder, "device_model", mDeviceModel);

		 	addGetParam(queryBuilder, "device_screen_density", String.valueOf(mDeviceDpi));
		 	addGetParam(queryBuilder, "device_screen_size", String.valueOf(mDeviceSize));
		 	addGetParam(queryBuilder, "device_screen_width", String.valueOf(mDeviceWidth));
		 	addGetParam(queryBuilder, "device_screen_height", String.valueOf(mDeviceHeight));

        	addGetParam(queryBuilder, "device_os_version", mDeviceOsVersion);
        	addGetParam(queryBuilder, "distribution_channel", params[0].getDistributionChannel());
        	
        	// Skipped when null, because addGetParam would throw on a null value and turn the
        	// whole check into an error.
        	if(params[0].getRequestedAssets() != null)
        		addGetParam(queryBuilder, "requested_assets", params[0].getRequestedAssets());

        	addGetParam(queryBuilder, "dlc_version_current", String.valueOf(params[0].getCurrentDlcVersion()));
			
			 // Fetching the Jsonobject containting the rest of the data:
			 JSONObject json = mJsonHelper.getJSONFromUrl(queryBuilder.toString());
			 
			 // A null result from JsonHelper is reported as statusCheckError.
			 if(json != null)
			 {
				 try 
				 {
					 // A missing "status" key throws JSONException, which the inner catch maps to
					 // statusCheckError.
					 if(json.getString(JSON_PARSE_TAG_STATUS).equals(STATUS_UPDATE))
					 {
						//download needed and procceed
						result.setDlcUrl(json.getString(JSON_PARSE_TAG_DLC_URL));
						// A non-numeric size throws NumberFormatException; the outer Throwable
						// catch handles it and the result is still statusCheckError.
						result.setDlcSize(Long.parseLong(json.getString(JSON_PARSE_TAG_DLC_SIZE)));
						// The version is optional and defaults to 0 when the key is absent.
						if(json.has(JSON_PARSE_TAG_DLC_VERSION))
							result.setDlcVersion(Integer.parseInt(json.getString(JSON_PARSE_TAG_DLC_VERSION)));
						else
							result.setDlcVersion(0);
						
						result.setDownloadState(EDownloadState.hintNeededData);
					 }
					 else
					 {
						 result.setDownloadState( EDownloadState.startGame);
					 }
					
				 } catch (JSONException e) { result.setDownloadState( EDownloadState.statusCheckError); }
			 }
			 else
			 {
				result.setDownloadState( EDownloadState.statusCheckError);					 
			 } 
			

        }
        catch(Throwable t)
        {
        	// Any failure while building the query or fetching ends here; the DLC fields stay
        	// unset.
        	result.setDownloadState( EDownloadState.statusCheckError);
        }
        
        return result;	 
	}
	
    @Override
    protected void onProgressUpdate(String... progress) { }
	
	/**
	 * Left empty, so the result is not handed on anywhere in this class.
	 */
	@Override
	protected void onPostExecute(XozStatusCheckReturn result) 
	{
	}
	
	@Override
    protected void onCancelled() { }
}
