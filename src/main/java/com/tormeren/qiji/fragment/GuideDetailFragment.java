/*
 * Shows one page of the first-run guide as a bundled drawable. On the last page only, a tap
 * finishes the guide and opens the main screen. The drawable id and the last flag come from the
 * arguments set by newInstance.
 */
package com.tormeren.qiji.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.image.ImageLoader;
import com.tormeren.qiji.R;

public class GuideDetailFragment extends BaseToolbarFragment {
    private ImageView imageView;
    private boolean isLast;

    public static GuideDetailFragment newInstance(int resId, boolean last) {
        GuideDetailFragment fragment = new GuideDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("res_id", resId);
        arguments.putBoolean("last", last);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_layout_fragment_guide_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) findView(R.id.iv_detail);

        Bundle arguments = getArguments();
        // Stays 0 when there are no arguments, and that 0 is still passed to loadResource.
        int resId = 0;
        if (arguments != null) {
            resId = arguments.getInt("res_id");
            isLast = arguments.getBoolean("last");
        }

        ImageLoader.getInstance().loadResource(getFragment(), imageView, resId);

        // 只有最后一页可以点击进入
        if (isLast) {
            imageView.setOnClickListener(v -> onEnterClick(v));
        }
    }

    /**
     * Stores guide_show as true in the "sp_app" preferences before opening "/main/main" and
     * finishing the hosting activity.
     */
    private void onEnterClick(View view) {
        SPUtils.getInstance("sp_app").put("guide_show", true);
        ARouter.getInstance().build("/main/main").navigation();
        activity.finish();
    }
}
