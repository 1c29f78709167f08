package com.galletra.androidlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class XUTWebUtils {

    
    /**
     * Init and shows a view with the webview layout and a set of html files, javascript files and 
     * picture files
     * 
     * @param activity 			Activity
     * @param webViewContainerViewID	int
     * @param javascriptEnabled			boolean
     * @param webViewEncoding	e.g. UTF-8
     * @param rawFileIdForWebContent 	int
     * @param webViewBaseUrl	e.g. file://
     * 
     */
	public static void initAndShowWebviewWithLocalRessource(final Activity activity, 
			final int webViewContainerViewID, 
			final boolean javascriptEnabled,
			final String webViewEncoding,
			final int rawFileIdForWebContent,
			final String webViewBaseUrl) {
		// The id must belong to a WebView; any other view type makes the cast throw.
		WebView webView = (WebView)activity.findViewById(webViewContainerViewID);
		webView.getSettings().setJavaScriptEnabled(javascriptEnabled);
		initWebViewWithLocalRessource(activity, webView, webViewEncoding, rawFileIdForWebContent, webViewBaseUrl);
		webView.bringToFront();
    }
	
	/**
	 * 
	 * Init and shows a view with a webview and to a web page
	 * 
	 * @param activity 			Activity
	 * @param webViewContainerViewID	int
	 * @param javascriptEnabled			boolean
	 * @param buildInZoomControlsEnabled 	boolean
	 * @param encoding 						String
	 * @param urlToShow 						int
	 */
	public static void initAndShowWebviewWithNetworkLink(final Activity activity, 
			final int webViewContainerViewID, 
			final boolean javascriptEnabled, 
			final boolean buildInZoomControlsEnabled, 
			final String encoding,
			final int urlToShow ) {
		WebView webView = (WebView)activity.findViewById(webViewContainerViewID);
		// urlToShow is a string resource id that is resolved to the URL here.
		final String url = activity.getString(urlToShow);
		webView.loadUrl(url);
		initWebviewSettings(webView, javascriptEnabled, buildInZoomControlsEnabled);
		webView.bringToFront();
	}
	
	/**
	 * 
	 * Init and shows a view with a webview and to a web page
	 * 
	 * @param activity 			Activity
	 * @param webViewContainerViewID	int
	 * @param javascriptEnabled			boolean
	 * @param buildInZoomControlsEnabled 	boolean
	 * @param encoding 						String
	 * @param urlToShow 						String
	 */
	public static void initAndShowWebviewWithNetworkLink(final Activity activity, 
			final int webViewContainerViewID, 
			final boolean javascriptEnabled, 
			final boolean buildInZoomControlsEnabled, 
			final String encoding,
			final String urlToShow ) {
		initAndShowWebviewWithNetworkLink(activity, webViewContainerViewID, javascriptEnabled, buildInZoomControlsEnabled, encoding, urlToShow, false);
	}
	
	public static void initAndShowWebviewWithNetworkLink(final Activity activity, 
			final int webViewContainerViewID, 
			final boolean javascriptEnabled, 
			final boolean buildInZoomControlsEnabled, 
			final String encoding,
			final String urlToShow,
			final boolean scaleToFitToScreen) {
		WebView webView = (WebView)activity.findViewById(webViewContainerViewID);
		final String url = urlToShow;
		webView.loadUrl(url);
		initWebviewSettings(webView, javascriptEnabled, buildInZoomControlsEnabled);
		
		if (scaleToFitToScreen) {
			// Together these lay the page out at its viewport width and zoom out so it fits the
			// view's width.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		}
		webView.bringToFront();
	}
	
	private static void initWebviewSettings(WebView view, 
			final boolean javascriptEnabled, 
			final boolean buildInZoomControlsEnabled) {
		view.getSettings().setJavaScriptEnabled(javascriptEnabled);
		view.getSettings().setBuiltInZoomControls(buildInZoomControlsEnabled);
		view.getSettings().setSupportZoom(buildInZoomControlsEnabled);
		// Every followed link is loaded again in this same WebView instead of being passed to
		// another app.
		view.setWebViewClient(new WebViewClient(){
	          @Override
	          public boolean shouldOverrideUrlLoading(WebView view, String url){
	              view.loadUrl(url);
	              return false; // lets the WebView handle the URL as well
	         }
		});
	}
    
    /**
     * Inits a webView to show w HTML/Javascript content from the res/raw folder instead of pulling it from an online content.
     * 
     * @param context
     *            {@link Context}
     */
    public static void initWebViewWithLocalRessource(Context context, final WebView webView, final String webViewEncoding, final int rawFileIdForWebContent, final String filePath) {
        final Resources resources = context.getResources();
        // The whole raw resource is read into one buffer sized by available(). The bytes are
        // decoded with the platform default charset, and webViewEncoding is only passed on to the
        // WebView. An empty resource or an IOException leaves the WebView unchanged.
        final InputStream inputStream = resources.openRawResource(rawFileIdForWebContent);
        if (inputStream != null) {
            try {
                if (inputStream.available() > 0) {
                    final byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    webView.loadDataWithBaseURL(filePath, new String(buffer), "text/html", webViewEncoding , null);
                }
            } catch (IOException e) {
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }
    
    public static boolean loadImageFromUrlToImageView(ImageView image, String urlToImage) {
    	// A null ImageView returns false without any network access.
    	if (image != null)
		{
			try {
				// Download and decoding run on the calling thread. Any Throwable, such as a
				// malformed URL or a network failure, is printed and turned into false.
				image.setImageBitmap(BitmapFactory.decodeStream((InputStream)new URL(urlToImage).getContent()));
				return true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
    	return false;
    }
}
