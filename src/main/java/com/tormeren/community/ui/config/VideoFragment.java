/*
 * Shows one video in a JiaoZi standard player. The factory stores the URL and cover in the
 * arguments bundle, and onViewCreated reads them back and finds the player view. loadData then
 * hands the URL to the player and loads the cover into its thumbnail, and releaseVideo stops
 * playback.
 */
package com.tormeren.community.ui.config;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;

import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.community.R;
import com.tormeren.image.ImageLoader;

public class VideoFragment extends BaseFragment2 {

    private String videoUrl;
    private String videoCover;
    private JZVideoPlayerStandard videoPlayer;

    public static VideoFragment newInstance(String videoUrl, String videoCover) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("video_url", videoUrl);
        bundle.putString("video_cover", videoCover);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_video;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            videoUrl = arguments.getString("video_url");
            videoCover = arguments.getString("video_cover");
        }
        // loadData uses this field and the two strings read above, so it depends on onViewCreated
        // having run first.
        videoPlayer = findView(R.id.jz_video_player_standard);
    }

    @Override
    protected void loadData() {
        // An empty string is passed as the player title.
        videoPlayer.setUp(videoUrl, 0, "");
        ImageLoader.getInstance().load(getActivityContext(), videoPlayer.thumbImageView, videoCover);
    }

    @Override
    public void releaseVideo() {
        super.releaseVideo();
        // releaseAllVideos is static, so it stops whichever JiaoZi player is currently active, not
        // only this fragment's.
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
