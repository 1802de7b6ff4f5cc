package com.tormeren.main.ui.license;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.artitk.licensefragment.model.LicenseType;
import com.artitk.licensefragment.model.b;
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
        initToolbar(view);
        titleView.setText(R.string.open_source_license);

        container = findView(R.id.fl_container);
        initLicenses();
    }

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
        ArrayList<Integer> openWebType = new ArrayList<>();
        openWebType.add(0);
        openWebType.add(262144);
        openWebType.add(131072);
        openWebType.add(256);

        ArrayList<b> licenseList = new ArrayList<>();
        licenseList.add(new b(getContext(),
                "RxJava",
                LicenseType.APACHE_LICENSE_20,
                "2016-present",
                "RxJava Contributors"));

        licenseList.add(new b(getContext(),
                "RxAndroid",
                LicenseType.APACHE_LICENSE_20,
                "2015",
                "The RxAndroid authors"));

        licenseList.add(new b(getContext(),
                "RxLifeCycle",
                LicenseType.APACHE_LICENSE_20,
                "2016",
                "Trello"));

        licenseList.add(new b(getContext(),
                "Glide",
                R.raw.glide_license,
                "2014",
                "Google, Inc."));

        licenseList.add(new b(getContext(),
                "Guava",
                LicenseType.APACHE_LICENSE_20,
                "2004",
                "Google, Inc."));


        licenseList.add(new b(getContext(),
                "EventBus",
                LicenseType.APACHE_LICENSE_20,
                "2012-2017",
                "Tom Example, greenrobot"));

        licenseList.add(new b(getContext(),
                "ARouter",
                LicenseType.APACHE_LICENSE_20,
                "1999-2018",
                "Alibaba Group Holding Ltd."));

        licenseList.add(new b(getContext(),
                "Subsampling-scale-image-view",
                LicenseType.APACHE_LICENSE_20,
                "2018",
                "Sam Example"));

        licenseList.add(new b(getContext(),
                "CircleImageView",
                LicenseType.APACHE_LICENSE_20,
                "2014 - 2018",
                "Lee Example"));

        licenseList.add(new b(getContext(),
                "AgentWeb",
                LicenseType.APACHE_LICENSE_20,
                "Unknown",
                "DemoDev"));

        licenseList.add(new b(getContext(),
                "BRVAH",
                LicenseType.APACHE_LICENSE_20,
                "2016",
                "李四"));

        licenseList.add(new b(getContext(),
                "EasySnackBar",
                LicenseType.APACHE_LICENSE_20,
                "2018",
                "SampleUser"));


        licenseList.add(new b(getContext(),
                "Android Open Source Project",
                LicenseType.APACHE_LICENSE_20,
                "2009-2012",
                ""));

        com.artitk.licensefragment.a.a.a licenseFragment =
                com.artitk.licensefragment.a.a.b
                        .b()
                        .a(true)
                        .b(false)
                        .b(openWebType)
                        .c(licenseList);


        ActivityFragmentUtils.addFragment(getChildFragmentManager(),
                licenseFragment,
                com.artitk.licensefragment.a.a.a.class.getSimpleName(),
                R.id.fl_container);
    }
}
