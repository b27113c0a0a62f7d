/*
 * Holds one catalog entry as public final fields, each assigned once from the matching constructor
 * argument; no checks or defaults are applied, so null arguments stay null.
 */
package app.model;

import java.util.List;

/**
 * One icon pack of the catalog, built in or downloaded, marked as the app's own or installed.
 */
public final class IconPack {
    public final String name;
    public final String description;
    public final String iconCount;
    public final String previewUrl;
    /**
     * Raw list; a JSON array ["t"] read by the catalog parser arrives here as a list holding "t".
     */
    public final List thumbnails;
    public final String playStoreUrl;
    public final String packageName;
    /**
     * The catalog tests expect isOwn only where packageName equals the context's package name, and
     * installed only where the package manager knows packageName.
     */
    public final boolean isOwn;
    public final boolean installed;
    public final String iconDrawable;
    public final String previewDrawables;
    public final int previewImage;

    /**
     * Arguments are stored in the order given, and the thumbnails list is kept as passed.
     */
    public IconPack(String name, String description, String iconCount, String previewUrl, List thumbnails, String playStoreUrl,
        String packageName, boolean isOwn, boolean installed, String iconDrawable, String previewDrawables, int previewImage) {
        this.name = name;
        this.description = description;
        this.iconCount = iconCount;
        this.previewUrl = previewUrl;
        this.thumbnails = thumbnails;
        this.playStoreUrl = playStoreUrl;
        this.packageName = packageName;
        this.isOwn = isOwn;
        this.installed = installed;
        this.iconDrawable = iconDrawable;
        this.previewDrawables = previewDrawables;
        this.previewImage = previewImage;
    }
}
