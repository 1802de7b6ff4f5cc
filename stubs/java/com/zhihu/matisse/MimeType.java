/*
 * Stand-in for Matisse's MimeType (com.zhihu.matisse, not served): the media types the picker
 * can be limited to, with the file extensions that tell them when the media store has no type.
 */
package com.zhihu.matisse;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum MimeType {

    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    /**
     * This stub has no THREEGPP2 or TS type, both of which Matisse's enum has.
     */
    AVI("video/avi", "avi");

    private final String mimeTypeName;
    private final String[] extensions;

    MimeType(String mimeTypeName, String... extensions) {
        this.mimeTypeName = mimeTypeName;
        this.extensions = extensions;
    }

    /** The type's MIME name, as the media store records it. */
    @Override
    public String toString() {
        return mimeTypeName;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, MKV, WEBM, AVI);
    }

    /** Whether the content at uri is of this type, by its resolved type or else its extension. */
    public boolean checkType(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return false;
        }
        String type = resolver.getType(uri);
        if (type != null) {
            return mimeTypeName.equalsIgnoreCase(type);
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (ext == null || ext.isEmpty()) {
            String path = uri.getPath();
            ext = path == null || path.lastIndexOf('.') < 0 ? "" : path.substring(path.lastIndexOf('.') + 1);
        }
        for (String e : extensions) {
            if (e.equals(ext.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
