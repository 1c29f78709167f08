/*
 * Describes one text or media item attached to a point of interest, with no setters, and is
 * serializable. The constructor applies the init defaults and then overwrites every field from its
 * arguments. The remaining methods derive a thumbnail filename and a gallery caption from the
 * stored fields.
 */
package com.symevel.app.theberlinwall.model.vo;

import java.io.Serializable;

public class Asset implements Serializable {

    private static final long serialVersionUID = 5307994091460463417L;

    private static final String THUMB = ".thumb.png";

    // Member fields
    private int mAssetID;
    private int mPoiID;
    private AssetType mAssetType;
    private String mTitle;
    private String mDescription;
    private String mAuthor;
    private String mFilename;
    private String mUrl;
    private int mSortingIndex;
    private String mLanguage;

    /**
     * The constructor replaces every value set here with its own arguments.
     */
    private void init() {
        mAssetID = -1;
        mPoiID = -1;
        mSortingIndex = 0;
        mAssetType = AssetType.eAssetTypeText;
        mLanguage = "de";
    }

    // c'tor
    public Asset(int assetID, int poiID, AssetType assetType, String title, String description, String author,
                 String filename, String url, int sortingIndex, String language) {
        init();

        mAssetID = assetID;
        mPoiID = poiID;
        mAssetType = assetType;
        mTitle = title;
        mDescription = description;
        mAuthor = author;
        mFilename = filename;
        mUrl = url;
        mSortingIndex = sortingIndex;
        mLanguage = language;
    }

    // getter / setters

    public int getAssetID() {
        return mAssetID;
    }

    public int getPoiID() {
        return mPoiID;
    }

    public AssetType getAssetType() {
        return mAssetType;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean hasTitle() {
        return mTitle != null && mTitle.length() > 0;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public boolean hasAuthor() {
        return mAuthor != null && mAuthor.length() > 0;
    }

    public String getFilename() {
        return mFilename;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getSortingIndex() {
        return mSortingIndex;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Extensions are tried in the order .jpg, .jpeg, .png, and the first one found has all its
     * occurrences replaced, e.g. "wall.jpg" gives "wall.thumb.png". Matching is case-sensitive, so
     * "WALL.JPG" and names with other extensions come back unchanged.
     */
    public String getThumbnailFilename() {
        if (mFilename == null) {
            return null;
        }
        if (mFilename.contains(".jpg")) {
            return mFilename.replace(".jpg", THUMB);
        } else if (mFilename.contains(".jpeg")) {
            return mFilename.replace(".jpeg", THUMB);
        } else if (mFilename.contains(".png")) {
            return mFilename.replace(".png", THUMB);
        }
        return mFilename;
    }

    /**
     * Falls back to whichever of title and author is non-empty. When both are present, title
     * "Gate" and author "Smith" give "Gate, Smith". When neither is present, the title is returned
     * as stored, which may be null or empty.
     */
    public String getGallerySubTitle(){
        if (!hasAuthor()){
            return getTitle();
        } else if (!hasTitle()){
            return getAuthor();
        } else {
            return String.format("%s, %s", getTitle(), getAuthor());
        }
    }
}
