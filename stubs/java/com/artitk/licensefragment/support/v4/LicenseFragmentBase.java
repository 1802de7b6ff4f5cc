/*
 * Stand-in for LicenseFragment's LicenseFragmentBase (com.artitk.licensefragment, not served): a
 * support Fragment that gathers the licences to show, the library's own ones by id and the
 * caller's custom ones, and hands them to the sub-class that lays them out.
 */
package com.artitk.licensefragment.support.v4;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.artitk.licensefragment.model.License;
import com.artitk.licensefragment.model.LicenseType;

import java.util.ArrayList;

public abstract class LicenseFragmentBase extends Fragment {

    private static final String TAG = "LicenseFragment";

    private boolean log;
    private boolean licenseChain = true;
    private final ArrayList<Integer> licenseIds = new ArrayList<>();
    private final ArrayList<License> customLicenses = new ArrayList<>();

    public LicenseFragmentBase setLog(boolean enableLog) {
        log = enableLog;
        return this;
    }

    /** With the chain on, a library brings the licence of the library it is built on. */
    public LicenseFragmentBase withLicenseChain(boolean enableLicenseChain) {
        licenseChain = enableLicenseChain;
        return this;
    }

    /** The library's built-in licences, by id. */
    public LicenseFragmentBase addLicense(ArrayList<Integer> ids) {
        licenseIds.addAll(ids);
        return this;
    }

    public LicenseFragmentBase addCustomLicense(ArrayList<License> licenses) {
        customLicenses.addAll(licenses);
        return this;
    }

    /** The built-in licences by id, then the custom ones. */
    protected ArrayList<License> getLicenses(Context context) {
        ArrayList<Integer> ids = new ArrayList<>(licenseIds);
        if (licenseChain && ids.contains(0x40000) && !ids.contains(0x20000)) {
            ids.add(0x20000);
        }
        ArrayList<License> licenses = new ArrayList<>();
        for (int id : ids) {
            License license = builtIn(context, id);
            if (license != null) {
                licenses.add(license);
            } else if (log) {
                Log.w(TAG, "no built-in licence " + id);
            }
        }
        licenses.addAll(customLicenses);
        if (log) {
            Log.i(TAG, licenses.size() + " licences");
        }
        return licenses;
    }

    private static License builtIn(Context context, int id) {
        switch (id) {
            case 0:
                return new License(context, "License Fragment", LicenseType.APACHE_LICENSE_20, "", "");
            case 0x100:
                return new License(context, "Gson", LicenseType.APACHE_LICENSE_20, "", "Google Inc.");
            case 0x20000:
                return new License(context, "OkHttp", LicenseType.APACHE_LICENSE_20, "", "Square, Inc.");
            case 0x40000:
                return new License(context, "Retrofit", LicenseType.APACHE_LICENSE_20, "", "Square, Inc.");
            default:
                return null;
        }
    }
}
