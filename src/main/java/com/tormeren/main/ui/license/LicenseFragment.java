/*
 * Builds the open-source license page as a toolbar fragment that hosts a library-provided list of
 * licenses as a child fragment. Once the view exists, onViewCreated sets up the toolbar title and
 * then calls initLicenses. That method collects built-in license entries and custom entries into
 * two lists. It hands both lists to the list-style license fragment and adds that fragment into
 * this fragment's own container. The toolbar's home button routes back through the activity's back
 * handling.
 */
package com.tormeren.main.ui.license;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.artitk.licensefragment.model.LicenseType;
import com.artitk.licensefragment.model.License;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.main.R;

import java.util.ArrayList;

/**
 * 开源声明页面
 */
public class LicenseFragment extends BaseToolbarFragment {

    private FrameLayout container;

    public static LicenseFragment newInstance() {
        LicenseFragment fragment = new LicenseFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_license;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initToolbar must run before titleView is used on the next line, because that field is
        // set up by the base class's toolbar setup.
        initToolbar(view);
        titleView.setText(R.string.open_source_license);

        container = findView(R.id.fl_container);
        initLicenses();
    }

    /**
     * Every menu item is reported as handled by returning true, so no item selection reaches the
     * host activity. Only the home (up) arrow triggers a back navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    /**
     * 初始化开源声明
     */
    private void initLicenses() {
        // These integers are passed unchanged to the license fragment's addLicense, in the order
        // they are added here. They form the built-in part of the list, and the License objects
        // below are appended through addCustomLicense.
        ArrayList<Integer> openWebType = new ArrayList<>();
        openWebType.add(0);
        openWebType.add(262144);
        openWebType.add(131072);
        openWebType.add(256);

        ArrayList<License> licenseList = new ArrayList<>();
        licenseList.add(new License(getContext(),
                "RxJava",
                LicenseType.APACHE_LICENSE_20,
                "2016-present",
                "RxJava Contributors"));

        licenseList.add(new License(getContext(),
                "RxAndroid",
                LicenseType.APACHE_LICENSE_20,
                "2015",
                "The RxAndroid authors"));

        licenseList.add(new License(getContext(),
                "RxLifeCycle",
                LicenseType.APACHE_LICENSE_20,
                "2016",
                "Trello"));

        // This entry passes a raw text resource in place of a LicenseType constant, so its license
        // text is read from the app's own resources instead of the library's bundled texts.
        licenseList.add(new License(getContext(),
                "Glide",
                R.raw.glide_license,
                "2014",
                "Google, Inc."));

        licenseList.add(new License(getContext(),
                "Guava",
                LicenseType.APACHE_LICENSE_20,
                "2004",
                "Google, Inc."));


        licenseList.add(new License(getContext(),
                "EventBus",
                LicenseType.APACHE_LICENSE_20,
                "2012-2017",
                "Tom Example, greenrobot"));

        licenseList.add(new License(getContext(),
                "ARouter",
                LicenseType.APACHE_LICENSE_20,
                "1999-2018",
                "Alibaba Group Holding Ltd."));

        licenseList.add(new License(getContext(),
                "Subsampling-scale-image-view",
                LicenseType.APACHE_LICENSE_20,
                "2018",
                "Sam Example"));

        licenseList.add(new License(getContext(),
                "CircleImageView",
                LicenseType.APACHE_LICENSE_20,
                "2014 - 2018",
                "Lee Example"));

        licenseList.add(new License(getContext(),
                "AgentWeb",
                LicenseType.APACHE_LICENSE_20,
                "Unknown",
                "DemoDev"));

        licenseList.add(new License(getContext(),
                "BRVAH",
                LicenseType.APACHE_LICENSE_20,
                "2016",
                "李四"));

        licenseList.add(new License(getContext(),
                "EasySnackBar",
                LicenseType.APACHE_LICENSE_20,
                "2018",
                "SampleUser"));


        licenseList.add(new License(getContext(),
                "Android Open Source Project",
                LicenseType.APACHE_LICENSE_20,
                "2009-2012",
                ""));

        // The support.v4 variant is used so the result is a support fragment and can be added
        // through getChildFragmentManager below. The builder calls return the fragment itself, so
        // one chained expression configures it fully.
        com.artitk.licensefragment.support.v4.LicenseFragmentBase licenseFragment =
                com.artitk.licensefragment.support.v4.ListViewLicenseFragment
                        .newInstance()
                        .setLog(true)
                        .withLicenseChain(false)
                        .addLicense(openWebType)
                        .addCustomLicense(licenseList);


        // The child fragment manager ties the license list to this fragment's lifecycle. It is
        // placed into fl_container from this fragment's own layout and is tagged with the base
        // class's simple name.
        ActivityFragmentUtils.addFragment(getChildFragmentManager(),
                licenseFragment,
                com.artitk.licensefragment.support.v4.LicenseFragmentBase.class.getSimpleName(),
                R.id.fl_container);
    }
}
