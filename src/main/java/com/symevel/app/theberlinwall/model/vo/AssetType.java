/*
 * Lists the asset kinds and maps them two ways: from loose type strings, and to drawable icon
 * resources. The string lookup ignores case and accepts several aliases per kind. The icon lookup
 * uses -1 to mean that the kind has no icon.
 */
package com.symevel.app.theberlinwall.model.vo;

import com.symevel.app.theberlinwall.R;

public enum AssetType {
    /**
     * No string maps to PoiTypeCount, and the icon switch sends it to the default branch.
     */
    eAssetTypeText, eAssetTypeImage, eAssetTypeAudio, eAssetTypeVideo, eAssetTypeDocument, eAssetTypeLink, eAssetTypeUBahn, eAssetTypeSBahn, eAssetTypeTram, eAssetTypeBus, eAssetTypeMixed, PoiTypeCount;
    /**
     * Aliases are checked in sequence, and anything unmatched falls back to eAssetTypeText, e.g.
     * "Foto" yields image but "jpeg" yields text. The argument must be non-null, because
     * equalsIgnoreCase is called on it.
     */
    public static AssetType getAssetTypeFromString(String type) {
        if (type.equalsIgnoreCase("image") || type.equalsIgnoreCase("photo") || type.equalsIgnoreCase("foto")) {
            return AssetType.eAssetTypeImage;
        } else if (type.equalsIgnoreCase("audio")) {
            return AssetType.eAssetTypeAudio;
        } else if (type.equalsIgnoreCase("video")) {
            return AssetType.eAssetTypeVideo;
        } else if (type.equalsIgnoreCase("ubahn")) {
            return AssetType.eAssetTypeUBahn;
        } else if (type.equalsIgnoreCase("sbahn")) {
            return AssetType.eAssetTypeSBahn;
        } else if (type.equalsIgnoreCase("tram")) {
            return AssetType.eAssetTypeTram;
        } else if (type.equalsIgnoreCase("bus")) {
            return AssetType.eAssetTypeBus;
        } else if (type.equalsIgnoreCase("mixed")) {
            return AssetType.eAssetTypeMixed;
        } else if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("txt")) {
            return AssetType.eAssetTypeText;
        } else if (type.equalsIgnoreCase("document") || type.equalsIgnoreCase("pdf") || type.equalsIgnoreCase("doc")) {
            return AssetType.eAssetTypeDocument;
        } else if (type.equalsIgnoreCase("url") || type.equalsIgnoreCase("link") || type.equalsIgnoreCase("www")) {
            return AssetType.eAssetTypeLink;
        } else {
            return AssetType.eAssetTypeText;
        }
    }

    /**
     * Images return -1, which callers must read as "no icon" rather than as a resource id. Any
     * kind without its own case, such as PoiTypeCount, gets the file icon. A null argument throws,
     * because a switch on an enum dereferences it.
     */
    public static int getIconResourceIdForAssetType(AssetType assetType) {
        switch (assetType) {
            case eAssetTypeImage:
                return -1; // no icon for images
            case eAssetTypeText:
                return R.drawable.icon_text;
            case eAssetTypeDocument:
                return R.drawable.icon_file;
            case eAssetTypeAudio:
                return R.drawable.icon_audio;
            case eAssetTypeVideo:
                return R.drawable.icon_video;
            case eAssetTypeLink:
                return R.drawable.icon_url;
            case eAssetTypeUBahn:
                return R.drawable.icon_ubahn;
            case eAssetTypeSBahn:
                return R.drawable.icon_sbahn;
            case eAssetTypeTram:
                return R.drawable.icon_tram;
            case eAssetTypeBus:
                return R.drawable.icon_bus;
            case eAssetTypeMixed:
                return R.drawable.icon_mixed;
            default:
                return R.drawable.icon_file;

        }
    }
}
