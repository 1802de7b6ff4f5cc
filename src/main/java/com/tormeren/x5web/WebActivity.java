/*
 * Opens at route "/web/main" and shows one web page in a WebFragment. ARouter fills url and title
 * from the intent, the window is set up for web rendering, and the fragment gets title and url as
 * its arguments.
 */
package com.tormeren.x5web;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;

@Route(path = "/web/main")
public class WebActivity extends BaseToolbarActivity {

    @Autowired(name="web_url")
    public String url;
    @Autowired(name="web_title")
    public String title;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before WebFragment.newInstance below, or title and url would still be null when
        // passed to the fragment.
        ARouter.getInstance().inject(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // A failure to set the hardware-acceleration flag is only printed, so the page still
        // opens.
        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag lookup keeps a restored fragment from being duplicated when the activity is
        // re-created.
        if(findFragment(WebFragment.class.getSimpleName())==null){
            WebFragment webFragment = WebFragment.newInstance(title,url);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(),webFragment,
                WebFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

}
