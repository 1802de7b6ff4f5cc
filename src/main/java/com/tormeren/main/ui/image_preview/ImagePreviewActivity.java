package com.tormeren.main.ui.image_preview;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.data.bean.PreviewBean;
import com.tormeren.main.R;

import java.util.ArrayList;

/**
 * Pages through the given images and videos, starting at the given position.
 */
@Route(path = "/main/image_preview")
public class ImagePreviewActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.main_layout_activity_image_preview;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked, so the sender must put an ArrayList of PreviewBean under this
        // key.
        ArrayList<PreviewBean> items = (ArrayList<PreviewBean>) getIntent().getSerializableExtra("main_image_urls");
        ViewPager viewPager = findViewById(R.id.vp_preview);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A missing extra gives an empty pager rather than a null list.
        adapter.setItems(items != null ? items : new ArrayList<>());
        // Set after the items so there are pages to move to. false skips the scroll animation, and
        // position 0 is the default.
        viewPager.setCurrentItem(getIntent().getIntExtra("main_image_current_position", 0), false);
    }
}
