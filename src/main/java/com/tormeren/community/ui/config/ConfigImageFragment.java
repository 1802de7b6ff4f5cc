/*
 * Shows one image from the URL passed in the arguments. Glide loads it in the base class's
 * loadData hook, and taps are forwarded to an optional listener, which ConfigPagerAdapter uses to
 * open the preview.
 */
package com.tormeren.community.ui.config;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.community.R;

public class ConfigImageFragment extends BaseFragment2 {

    /**
     * Set by ConfigPagerAdapter right after creation; it lives only on this instance, not in the
     * arguments.
     */
    private ConfigImageFragment.OnImageClickListener listener;

    private ImageView imageView;

    private String imageUrl;

    public static ConfigImageFragment newInstance(String imgUrl) {
        ConfigImageFragment fragment = new ConfigImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("img_url", imgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_img;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            imageUrl = bundle.getString("img_url");
        }
        imageView = findView(R.id.iv_img);
        imageView.setOnClickListener(this::onImageClick);
    }

    /**
     * Taps do nothing while no listener is set.
     */
    private void onImageClick(View x) {
        if (listener != null) {
            listener.onImgClick();
        }
    }

    @Override
    protected void loadData() {
        Glide.with(this).load(imageUrl).into(imageView);
    }

    public void setOnImgClickListener(ConfigImageFragment.OnImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageClickListener {
        void onImgClick();
    }
}
