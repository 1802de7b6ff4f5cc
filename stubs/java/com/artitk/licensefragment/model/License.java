/*
 * Stand-in for LicenseFragment's License (com.artitk.licensefragment, not served): one library's
 * title and licence text, written from a LicenseType or read from a raw resource.
 */
package com.artitk.licensefragment.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class License {

    private final String title;
    private final String license;

    public License(Context context, String title, LicenseType type, String year, String owner) {
        this.title = title;
        this.license = type.text(year, owner);
    }

    public License(Context context, String title, int rawRes, String year, String owner) {
        this.title = title;
        this.license = readRaw(context, rawRes);
    }

    public String getTitle() {
        return title;
    }

    public String getLicense() {
        return license;
    }

    private static String readRaw(Context context, int rawRes) {
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            return "";
        }
    }
}
