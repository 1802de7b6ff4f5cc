package com.tormeren.main.ui.about;

import static com.tormeren.main.MainTestRig.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.data.bean.PreviewBean;
import com.tormeren.main.R;
import com.tormeren.main.ui.image_preview.ImagePreviewActivity;
import com.tormeren.main.ui.image_preview.VideoFragment;
import com.tormeren.main.ui.license.LicenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutAndPreviewTest {

    @Test
    public void aboutLeadsToTheLicences() {
        // setup() takes the activity through create, start and resume, so its views can be
        // clicked.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.ov_open_source_license).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());

        // The settle lets the fragments attach. The list is the view of the first child fragment
        // inside the first fragment.
        LicenseActivity licences = Robolectric.buildActivity(LicenseActivity.class, next).setup().get();
        settle();
        ListView list = (ListView) licences.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0).getView();
        // A lower bound, so adding licences later doesn't break the test.
        assertTrue(list.getAdapter().getCount() >= 13);
    }

    @Test
    public void previewPagesFromTheGivenPosition() {
        ArrayList<PreviewBean> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PreviewBean item = new PreviewBean();
            // The URLs point at the local host. Only the pager's structure is checked, not the
            // images.
            item.url = "http://127.0.0.1/none" + i + ".png";
            // Only index 2 is a video, so the page at the requested start position must be a
            // VideoFragment.
            item.video = i == 2;
            items.add(item);
        }
        // other parts open the preview by its route
        ARouter.getInstance().build("/main/image_preview")
                .withSerializable("main_image_urls", items)
                .withInt("main_image_current_position", 2)
                .navigation(RuntimeEnvironment.getApplication());
        // Navigating from the application context starts the activity there. The captured intent
        // is then used to build the activity under Robolectric.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup().get();
        ViewPager pager = preview.findViewById(R.id.vp_preview);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof VideoFragment);
    }
}
