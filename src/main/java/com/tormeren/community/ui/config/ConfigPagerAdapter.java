/*
 * Supplies the detail screen's pager with one fragment per content item: a video page for video
 * items and an image page for the rest. Tapping an image page opens the full preview at that
 * item's position.
 */
package com.tormeren.community.ui.config;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tormeren.data.bean.ContentAddBean;
import com.tormeren.data.bean.PreviewBean;

import java.util.ArrayList;
import java.util.List;

public class ConfigPagerAdapter extends FragmentStatePagerAdapter {

    private List<ContentAddBean> contentList = new ArrayList<>();

    public ConfigPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Holds the given list itself rather than a copy, then refreshes the pages; getCount follows
     * that list's size.
     */
    public void setContents(List<ContentAddBean> data) {
        contentList = data;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        ContentAddBean contentAddBean = contentList.get(position);
        if (contentAddBean.video) {
            return VideoFragment.newInstance(contentAddBean.url, contentAddBean.videoCover);
        } else {
            ConfigImageFragment fragment = ConfigImageFragment.newInstance(contentAddBean.url);
            fragment.setOnImgClickListener(() -> openImagePreview(position));
            return fragment;
        }
    }

    /**
     * Builds a preview entry for every item, videos included, so preview indices match pager
     * positions. With a video first, tapping the third page opens the preview at index 2, on that
     * same image.
     */
    private void openImagePreview(int position) {

        ArrayList<PreviewBean> list = new ArrayList<>();
        for (ContentAddBean content : contentList) {
            PreviewBean data = new PreviewBean();
            if (content.video) {
                data.video = true;
                data.videoCover = content.videoCover;
            }
            data.url = content.url;
            list.add(data);
        }

        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/main/image_preview")
                .withSerializable("main_image_urls", list)
                .withInt("main_image_current_position", position)
                .navigation();
    }

    @Override
    public int getCount() {
        return contentList.size();
    }
}
