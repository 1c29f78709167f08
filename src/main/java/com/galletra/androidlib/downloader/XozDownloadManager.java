/*
 * Tracks downloadable content for an Android app: one shared instance holds per-run download state
 * and configuration, while a SharedPreferences file named after the package records the stored
 * file path, its content version, and either an MD5 hex string (plain files) or an unzip-done flag
 * (archives). onDownloadFinished writes that record and unzipCompleted marks an archive as
 * extracted. getDownloadedZip and isDownloaded check the record against the disk and a minimum
 * version, and onFileDeleted clears the record once the file is gone. The storage folder depends
 * on mIsSdUsed: external storage under Android/data/<package>/files/, or the context's internal
 * files directory, which needs setContext to have been called first. Helpers also report
 * connectivity and free space, and delete files in bulk.
 */
package com.galletra.androidlib.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class XozDownloadManager 
{
	public static final String TAG = "XozDownloadManager";

    /**
     * Appended straight to the package name to name the preferences file, with no separator, so
     * "com.example" gives "com.examplefiles".
     */
    private static final String POSTFIX_PREFERENCES_KEY = "files";
    private static final String PREFERENCE_STRING_FILENAME = "name";
    private static final String PREFERENCE_STRING_DLC_VERSION = "dlc_version";
    private static final String PREFERENCE_STRING_MD5_HASH = "md5_hash";
    /**
     * Written as false when an archive is recorded and set to true only by unzipCompleted;
     * getDownloadedZip accepts an archive only when it is true.
     */
    private static final String PREFERENCE_BOOL_UNZIP_DONE = "unzip_done";
    private static final String FOLDERNAME_FILES = "/files/";
    private static final String FOLDERNAME_DOWNLOAD = "/download/";

    /**
     * Created on the first getInstance call and then shared by every caller, so values stored
     * through the setters are visible to all code that uses the manager.
     */
    private static XozDownloadManager mInstance = null;
    
    /**
     * Defaults to external storage; when false, getAbsoluteFile reads mContext, so setContext must
     * be called before that path is used.
     */
    private boolean mIsSdUsed = true;
    private Context mContext;
    
    private boolean mWIFIOn;
    private boolean mMobileOn;
    private int mAppIcon = 0;
    /**
     * Decides which record onDownloadFinished writes: the unzip flag when true, or an MD5 hash of
     * the file when false.
     */
    private boolean mNeedsUnzipping;
    
    private XozNotificationHelper mNotificationHelper;
    private boolean mDownloadActive = false;
    private boolean mDownloadFailed = false;
    private boolean mDownloadSuccess = false;
    
    private String mPackageName;
    private String mUrlString;
    private String mSuccessClass;
    private String mAppTitle;
    private String mDlcUrl;
    private String mDistributionChannel;
    private long mDlcSize;
    private int mAppVersion;
    private int mCurrentDlcVersion;
    private int mDlcVersion;
    
    /**
     * Set together with mTempInternalPath by updateDownloadSuccessStatus and returned as-is by the
     * getters; both are null until that method is called.
     */
    private String mTempAbsolutePath = null;
    private String mTempInternalPath = null;

    private XozDownloadManager(){}

    public static XozDownloadManager getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new XozDownloadManager();
        }
        return mInstance;
    }
    
    /**
     * Both flags are reset first so a true value from an earlier call cannot survive. Only the
     * active network is inspected, so while Wi-Fi is active mMobileOn stays false even if mobile
     * data exists; any other network type leaves both flags false.
     */
    private void checkConnectionStatus(Context context)
    {    	
        mWIFIOn = false;
        mMobileOn = false;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();

        if(network != null)
        {
            if(network.getType() == ConnectivityManager.TYPE_WIFI)
            {
                if(network.isConnectedOrConnecting())
                {
                    mWIFIOn = true;
                }
            }
            else if(network.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                if(network.isConnectedOrConnecting())
                {
                    mMobileOn = true;
                }
            }
        }
        else
        {
            mWIFIOn = false;
            mMobileOn = false;
        }
    }

    /**
     * Rechecks the network on every call instead of returning a cached flag.
     */
    public boolean isConnectionWifiActive(Context context)
    {
        checkConnectionStatus(context);
        return mWIFIOn;
    }

    public boolean isConnectionMobileActive(Context context)
    {
        checkConnectionStatus(context);
        
        return mMobileOn;
    }
    

    /**
     * Missing folders are made with mkdirs, including parents, and get an empty .nomedia file so
     * media scanners skip them. Failures are only logged or printed, so the returned File may not
     * exist. A folder that already exists is returned without adding a .nomedia file.
     */
    private File getOrCreateFolderPath(String path) 
    {
        File absoluteFile = new File(path);

        if(absoluteFile.exists()) 
        {
            Log.i(TAG, "File exists at " + absoluteFile.getAbsolutePath());
        } 
        else 
        {
            Log.i(TAG, "Create '" + absoluteFile.getAbsolutePath() + "'");
            Log.i(TAG, "Created file success=" + absoluteFile.mkdirs() + " / Sd available=" + isSdAvailable());

            File nomediaFile = new File(absoluteFile, ".nomedia");
            try 
            {
                Log.i(TAG, "Start to create file '" + nomediaFile.getAbsolutePath() + "'");
                nomediaFile.createNewFile();
                Log.i(TAG, "Created file '" + nomediaFile.getAbsolutePath() + "'");
            }
            catch(IOException e) 
            {
                e.printStackTrace();
            }
        }

        return absoluteFile;
    }

    public File getExternalDownloadAbsoluteFile(String folderForPackage) 
    {
        // For package "com.example" this yields <external
        // root>/Android/data/com.example/download/.
        return getOrCreateFolderPath(Environment.getExternalStorageDirectory() + "/Android/data/" + folderForPackage + FOLDERNAME_DOWNLOAD);
    }
    
    public File getAbsoluteFile(String folderForPackage) 
    {
        if(mIsSdUsed) 
        {
            return getOrCreateFolderPath(Environment.getExternalStorageDirectory() + "/Android/data/" + folderForPackage + FOLDERNAME_FILES);
        }
        else 
        {
            // The internal branch ignores folderForPackage, so every package shares the same files
            // directory.
            return getOrCreateFolderPath(mContext.getFilesDir().toString());
        }
    }

    public boolean isSdAvailable() 
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    

    /**
     * Overwrites the record's path and version in both branches. The hash is computed here, at
     * record time, and any hashing error is only printed, which leaves hash null for
     * byteArrayToHexString.
     */
    public void onDownloadFinished(Context c, String packageName, String filename, int dlcVersion) 
    {  
        if (mNeedsUnzipping) 
        {
        	SharedPreferences preferences = c.getSharedPreferences(packageName + POSTFIX_PREFERENCES_KEY, Context.MODE_PRIVATE);
        	
        	Editor edit = preferences.edit();
	        edit.putString(PREFERENCE_STRING_FILENAME, filename);
	        edit.putInt(PREFERENCE_STRING_DLC_VERSION, dlcVersion);
	        edit.putBoolean(PREFERENCE_BOOL_UNZIP_DONE, false);
	        edit.commit();
        }
        else 
        {
	        byte[] hash = null;
	        try 
	        {
	            hash = calculateMD5FromFile(filename);
	        }
	        catch(Throwable e) 
	        {
	            e.printStackTrace();
	        }
	
	        SharedPreferences preference = c.getSharedPreferences(packageName + POSTFIX_PREFERENCES_KEY, Context.MODE_PRIVATE);
	
	        Editor edit = preference.edit();
	        edit.putString(PREFERENCE_STRING_FILENAME, filename);
	        edit.putInt(PREFERENCE_STRING_DLC_VERSION, dlcVersion);
	        edit.putString(PREFERENCE_STRING_MD5_HASH, byteArrayToHexString(hash));
	        edit.commit();
        }
    }
    
    /**
     * Flips the flag without checking that an archive record exists, so it must follow
     * onDownloadFinished to be meaningful.
     */
    public void unzipCompleted(Context context, String package_name) {
    	SharedPreferences preference = context.getSharedPreferences(package_name + POSTFIX_PREFERENCES_KEY, Context.MODE_PRIVATE);

        Editor edit = preference.edit();       
        edit.putBoolean(PREFERENCE_BOOL_UNZIP_DONE, true);
        edit.commit();
    }
    

    /**
     * Clears all four record keys and the in-memory success flag, so later lookups see nothing
     * downloaded until the next onDownloadFinished.
     */
    public void onFileDeleted(Context context, String packageName)
    {
        SharedPreferences preference = context.getSharedPreferences(packageName + POSTFIX_PREFERENCES_KEY, Context.MODE_PRIVATE);

        Editor edit = preference.edit();
        edit.remove(PREFERENCE_STRING_FILENAME);
        edit.remove(PREFERENCE_STRING_DLC_VERSION);
        edit.remove(PREFERENCE_STRING_MD5_HASH);
        edit.remove(PREFERENCE_BOOL_UNZIP_DONE);
        edit.commit();
        
        mDownloadSuccess = false;
    }
    

    /**
     * True when getDownloadedZip returns a file; that check can also clear the record as a side
     * effect when the recorded path has vanished.
     */
    public boolean isDownloaded(Context context, String packageName, int dlcVersion, boolean isZip)
    {
        File f = getDownloadedZip(context, packageName, dlcVersion, isZip);

        return f != null;
    }
    
    /**
     * Returns 0 when no version has been recorded.
     */
    public int getDlcVersion(Context context, String packageName) 
    {
    	SharedPreferences preference = context.getSharedPreferences(packageName + POSTFIX_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preference.getInt(PREFERENCE_STRING_DLC_VERSION, 0);
    }
    
    public String getFilename(Context context, String packageName) 
    {
    	SharedPreferences preference = context.getSharedPreferences(packageName + POSTFIX_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preference.getString(PREFERENCE_STRING_FILENAME, "");
    }

    /**
     * For archives, the recorded path must be an existing directory, unzip_done must be true, and
     * the stored version must be at least the minimum. For example, stored version 3 with minimum
     * 4 returns null but keeps the record. A path that is a regular file also returns null and
     * keeps it. A missing path, including the empty default, clears the record through
     * onFileDeleted.
     */
    public File getDownloadedZip(Context context, String packageName, int minimumDlcVersion, boolean isZip) 
    {
    	SharedPreferences preference = context.getSharedPreferences(packageName + POSTFIX_PREFERENCES_KEY, Context.MODE_PRIVATE);
    	
    	if (isZip) 
    	{
    		String filename = preference.getString(PREFERENCE_STRING_FILENAME, "");
            int dlcVersion = preference.getInt(PREFERENCE_STRING_DLC_VERSION, 0);
            
            File f = new File(filename);
            
            if (f.exists() && f.isDirectory()) 
            {
                if (preference.getBoolean(PREFERENCE_BOOL_UNZIP_DONE, false) && dlcVersion >= minimumDlcVersion) 
                {
            		Log.i(TAG, "Found file '" + f.getAbsolutePath() + "'");
	            	return f;
	            }
                else
                	return null;
            }
            else if (!f.exists()) 
            {
                onFileDeleted(context, packageName);
            }

            return null;
    	}
    	else
    	{    	
    		String filename = preference.getString(PREFERENCE_STRING_FILENAME, "");
            int dlcVersion = preference.getInt(PREFERENCE_STRING_DLC_VERSION, 0);
            // The default contains an "x", which the lowercase hex output never does, so an absent
            // stored hash can never match.
            String md5Hash = preference.getString(PREFERENCE_STRING_MD5_HASH, "0xFF");
    		
            // The file is hashed before its existence is checked; a missing file makes the hashing
            // throw, the error is printed, and hash stays null.
            byte[] hash = null;
            try 
            {
                hash = calculateMD5FromFile(filename);
            }
            catch(Throwable e) 
            {
                e.printStackTrace();
            }

            File f = new File(filename);
            if (f.exists() && f.isFile())
            {
                // A null hash converts to null and equals(null) is false, so the file counts as
                // found only when the file was readable, its current hash matches the stored one,
                // and the version is high enough.
                if(md5Hash.equals(byteArrayToHexString(hash)) && dlcVersion >= minimumDlcVersion) 
                {
            		Log.i(TAG, "Found file '" + f.getAbsolutePath() + "'");
                    return f;
                }
                else
                {
                    return null;
                }
            } 
            else if (!f.exists()) 
            {
                onFileDeleted(context, packageName);
            }

            return null;
    	}
    }
    
    /**
     * Streams the file through a DigestInputStream in 8192-byte reads, then takes the 16-byte
     * digest after the stream is closed. Errors opening or reading the file are thrown to the
     * caller.
     */
    public byte[] calculateMD5FromFile(String filename) throws Throwable 
    {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream fileInputStream = new FileInputStream(filename);
        InputStream digestInputStream;
        try {
            digestInputStream = new DigestInputStream(fileInputStream, digest);
        }
        catch(Throwable e) {
            // Closes the file stream if wrapping it fails, so the open file is not left behind
            // before the error is rethrown.
            fileInputStream.close();
            throw e;
        }

        // read the whole file so the digest is fed with its content
        try {
            byte[] buffer = new byte[8192];
            while (digestInputStream.read(buffer) != -1) {
            }
        }
        finally {
            digestInputStream.close();
        }

        return digest.digest();
    }
    

    /**
     * Emits two lowercase hex digits per byte: byte 10 becomes "0a" and byte -1 becomes "ff". Null
     * input returns null, which callers rely on to signal a failed hash.
     */
    public static String byteArrayToHexString(byte[] bytes)
    {
        if(bytes == null)
            return null;

        StringBuffer sb = new StringBuffer();
        for(byte b : bytes)
        {
            // Masking turns the signed byte into 0..255, for example -16 into 240, so toHexString
            // never produces a negative value's long form.
            int value = b & 0xFF;
            if(value < 16)
            {
                // Pads single-digit values so every byte takes exactly two characters, e.g. 5
                // gives "05".
                sb.append("0");
            }
            sb.append( Integer.toHexString(value & 0xFF));
        }

        return sb.toString();
    }
    
	public long getAvailableSdCardSpace() 
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		
		@SuppressWarnings("deprecation")
		long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
		
		return bytesAvailable;
	}
	
	public long getAvailableInternalSpace() 
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		
		@SuppressWarnings("deprecation")
		long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
		
		return bytesAvailable;
	}
	

    /**
     * Recurses into each subdirectory before deleting it, so the directory is empty by the time
     * its own delete runs. The path itself is never deleted. The keep check compares names only,
     * at every depth, so a same-named entry in any subfolder is also kept, and a folder that still
     * holds it cannot be removed.
     */
    public void deleteAllFilesInPath(String path, File filenameToKeep) 
    {
    	File dir = new File(path);
        File[] dirContent = dir.listFiles();
        
        for (File file : dirContent) 
        {
            if (file.isDirectory()) 
            {
            	deleteAllFilesInPath(file.getAbsolutePath(), filenameToKeep);
            }
            
            File delfileEntry = new File(file.getAbsolutePath());
            if (filenameToKeep != null && filenameToKeep.getName().equals(file.getName())) 
            {
                Log.i(TAG, "keep file " + filenameToKeep.getName());
            }
            else 
            {
            	delfileEntry.delete();
            	
                Log.i(TAG, "delete file " + delfileEntry.getName());
            }
            
        }
    }
	
	// notification helper method
	public void setNotificationHelper(XozNotificationHelper helper)
	{
		mNotificationHelper = helper;
	}
	
	public void cancelNotification()
	{
		// The helper comes from XozDownloadService: without a download in this run there is
		// nothing to cancel.
		if (mNotificationHelper != null)
			mNotificationHelper.cancelDownloadFinishNotification();
	}
    
	public boolean isDownloadActive()
	{
		return mDownloadActive;
	}
	
	/**
	 * Stores the flag only; nothing in this class starts or stops a download from it.
	 */
	public void shouldDownloadBeActive(boolean status)
	{
		mDownloadActive = status;
	}
	
	public boolean hasDownloadFailed()
	{
		return mDownloadFailed;
	}
	
	public void updateDownloadFailStatus(boolean failed)
	{
		mDownloadFailed = failed;
	}
	
	public boolean hasDownloadSucceded()
	{
		return mDownloadSuccess;
	}
	
	/**
	 * Sets the success flag and both temporary paths in one call; onFileDeleted later resets only
	 * the flag.
	 */
	public void updateDownloadSuccessStatus(boolean success, String absPath, String intPath)
	{
		mDownloadSuccess = success;
		mTempAbsolutePath = absPath;
		mTempInternalPath = intPath;
	}
	
	public String getAbsolutePath()
	{
		return mTempAbsolutePath;
	}
	
	public String getInternalPath()
	{
		return mTempInternalPath;
	}
	
	public void setPackageName(String name)
	{
		mPackageName = name;
	}
	
	public String getPackageName()
	{
		return mPackageName;
	}
	
	public void setUrlString(String urlString)
	{
		mUrlString = urlString;
	}
	
	public String getUrlString()
	{
		return mUrlString;
	}
	
	public void setSuccessClass(String className)
	{
		mSuccessClass = className;
	}
	
	public String getSuccessClass()
	{
		return mSuccessClass;
	}
	
	public void setDlcUrl(String urlString)
	{
		mDlcUrl = urlString;
	}
	
	public String getDlcUrl()
	{
		return mDlcUrl;
	}
	
	public void setDlcVersion(int versionNumber)
	{
		mDlcVersion = versionNumber;
	}
	
	public int getDlcVersion()
	{
		return mDlcVersion;
	}
	
	public void setDlcSize(long fileSize)
	{
		mDlcSize = fileSize;
	}
	
	public long getDlcSize()
	{
		return mDlcSize;
	}
	
	public void setAppVersion(int versionNumber)
	{
		mAppVersion = versionNumber;
	}
	
	public int getAppVersion()
	{
		return mAppVersion;
	}
	
	public void setCurrentDlcVersion(int versionNumber)
	{
		mCurrentDlcVersion = versionNumber;
	}
	
	public int getCurrentDlcVersion()
	{
		return mCurrentDlcVersion;
	}
	
	public void setDistributionChannel(String channelName)
	{
		mDistributionChannel = channelName;
	}
	
	public String getDistributionChannel()
	{
		return mDistributionChannel;
	}
	
	public void setAppIcon(int iconDrawable)
	{
		mAppIcon = iconDrawable;
	}
	
	public int getAppIcon()
	{
		return mAppIcon;
	}
	
	public void setAppTitle(String title)
	{
		mAppTitle = title;
	}
	
	public String getAppTitle()
	{
		return mAppTitle;
	}
	
	public void setIfSdUsed(boolean isSdUsed)
	{
		mIsSdUsed = isSdUsed;
	}
	
	public boolean isSdUsed()
	{
		return mIsSdUsed;
	}
	
	public void setUnzippingNeeded(boolean needsUnzipping)
	{
		mNeedsUnzipping = needsUnzipping;
	}
	
	public boolean isUnzippingNeeded()
	{
		return mNeedsUnzipping;
	}
	
	public void setContext(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Copies a raw resource into getAbsoluteFile(packageName)/filename in 1 KB chunks, then
	 * records it through onDownloadFinished, so mNeedsUnzipping decides whether a hash or an unzip
	 * flag is stored. A missing SD card is only logged and the copy still runs.
	 */
	public void downloadFromApkRaw(Context c, String packageName, String filename, int resourceId, int dlcVersion) throws IOException 
	{
        Log.i(TAG, "downloadFromApkRaw " + packageName + " > Filename=" + filename + " >> " + resourceId);
		
        if(!isSdAvailable()) 
        {
            Log.e(TAG, "Missing SD Card for additional asset files. downloadFromApkRaw failed for " + packageName  +" > " + filename + "!");
        }
        InputStream input = c.getResources().openRawResource(resourceId);
        File toFile = new File(getAbsoluteFile(packageName), filename);
        FileOutputStream output;
        try
        {
            output = new FileOutputStream(toFile);
        }
        catch(IOException e)
        {
            // The input resource is closed before rethrowing, so a failed output open does not
            // leave it open.
            input.close();
            throw e;
        }
        int length;
        byte[] buffer = new byte[1024];

        try
        {
            // Stops when read returns -1 at the end of the stream, or 0.
            while((length = input.read(buffer)) > 0)
            {
                output.write(buffer, 0, length);
            } 
        }
        catch(Throwable t)
        {
            Log.e(TAG, "Crash in downloadFromApkRaw " + t.getMessage());
            throw t;
        }
        finally
        {
            input.close();
            output.close();
        }

        // Reached only after a complete copy; any read or write error is rethrown earlier, so no
        // record is written for a partial file.
        onDownloadFinished(c, packageName, toFile.getAbsolutePath(),dlcVersion);
        Log.i(TAG, "Finish downloadFromApkRaw to " + toFile.getAbsolutePath());
	}
}
