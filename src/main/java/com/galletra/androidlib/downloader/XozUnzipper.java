/*
 * Extracts a zip archive, read either from a file path or from a given stream, into a target
 * directory. Both constructors create the target directory at once. unzip then walks the entries
 * in order, creating folders and writing files, and rejects any entry whose canonical path falls
 * outside the target. On success a source given as a path is deleted; any exception is logged and
 * reported as false.
 */
package com.galletra.androidlib.downloader;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XozUnzipper {
    private String mZipFile;
    private String mLocation;
    private InputStream mInputStream;

    public XozUnzipper(String zipFile, String location) {
        mZipFile = zipFile;
        mInputStream = null;
        mLocation = location;

        _dirChecker("");
    }

    public XozUnzipper(InputStream inputStream, String location) {
        mZipFile = null;
        mInputStream = inputStream;
        mLocation = location;

        _dirChecker("");
    }

    public boolean unzip() {

        boolean lReturn = true;
        try {
            // A path wins over a stream: the stream field is replaced with one opened on the file.
            if (mZipFile != null)
                mInputStream = new FileInputStream(mZipFile);

            // This only logs; execution goes on to build the zip stream below.
            if (mInputStream == null) {
                Log.e("Decompress", "Stream is empty");
            }

            ZipInputStream zin = new ZipInputStream(mInputStream);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {

                if (ze.isDirectory()) {
                    _checkInsideLocation(new File(mLocation + "/" + ze.getName()));
                    _dirChecker(ze.getName());
                } else {
                    // create full path for this entry
                    final String lFullPath = ze.getName();
                    // Splits the entry name at its last slash. For "a/b/c.txt" the head is
                    // location + "/a/b/" and the name is "c.txt". For "c.txt", lastIndexOf gives
                    // -1, so the head is location + "/" and the name is the whole string.
                    final String lHeadPath = mLocation.concat("/" + lFullPath.substring(0, lFullPath.lastIndexOf('/') + 1));
                    File f = new File(lHeadPath, lFullPath.substring(lFullPath.lastIndexOf('/') + 1));
                    // Checked before anything is created for this entry, so an entry like "../x"
                    // throws and ends the extraction with false, leaving earlier entries on disk.
                    _checkInsideLocation(f);
                    // Archives may list a file without an entry for its folder.
                    _dirChecker(lFullPath.substring(0, lFullPath.lastIndexOf('/') + 1));

                    FileOutputStream fout = new FileOutputStream(f.getAbsolutePath());

                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, n);
                    }
                    zin.closeEntry();
                    fout.close();
                }
            }
            zin.close();

            // The archive file is deleted only after every entry was written; a stream source is
            // left alone.
            if (mZipFile != null) {
                File lZipFile = new File(mZipFile);
                lZipFile.delete();
            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            lReturn = false;
        }

        return lReturn;
    }

    private void _checkInsideLocation(File aFile) throws IOException {
        String lBase = new File(mLocation).getCanonicalPath();
        if (!lBase.endsWith(File.separator)) {
            lBase = lBase + File.separator;
        }
        final String lTarget = aFile.getCanonicalPath();
        // Both sides end in a separator, so the target directory itself passes. A sibling such as
        // "/data/out2/" does not start with the base "/data/out/".
        if (!(lTarget + File.separator).startsWith(lBase)) {
            throw new IOException("Zip entry outside of target directory: " + aFile.getPath());
        }
    }

    private void _dirChecker(String dir) {
        File f = new File(mLocation + "/" + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
