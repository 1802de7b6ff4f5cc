/*
 * Plays one video in the preview pager, with a cover image, through a JZVideoPlayerStandard.
 * newInstance copies the bean's url, cover and title into the arguments. onViewCreated reads them
 * back and binds the player, and loadData then sets up the player and loads the cover into its
 * thumbnail. releaseVideo stops playback when the base fragment asks for it.
 */
package com.tormeren.main.ui.image_preview;

import android.os.Bundle;
import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;

import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.image.ImageLoader;
import com.tormeren.data.bean.PreviewBean;
import com.tormeren.main.R;
import com.google.common.base.Strings;

/**
 * 预览视频的fragment
 */
public class VideoFragment extends BaseFragment2 {

    private String videoUrl;
    private String coverUrl;
    private String videoTitle;
    private JZVideoPlayerStandard videoPlayer;

    public static VideoFragment newInstance(PreviewBean previewBean) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("video_url", previewBean.url);
        bundle.putString("video_cover", previewBean.videoCover);
        bundle.putString("video_title", previewBean.title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_video;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoUrl = bundle.getString("video_url");
            coverUrl = bundle.getString("video_cover");
            // A missing Bundle leaves all three fields null.
            videoTitle = bundle.getString("video_title");
        }
        videoPlayer = (JZVideoPlayerStandard) findView(R.id.jz_video_player_standard);
    }

    @Override
    protected void loadData() {
        // Strings.nullToEmpty turns a missing title into an empty string instead of passing null
        // to the player.
        videoPlayer.setUp(videoUrl, 0, Strings.nullToEmpty(videoTitle));
        // The cover goes into the player's own thumbImageView, so it shows before playback starts.
        ImageLoader.getInstance().load(activity, videoPlayer.thumbImageView, coverUrl);
    }

    @Override
    public void releaseVideo() {
        super.releaseVideo();
        // releaseAllVideos is static and stops every JZ player, not only this fragment's.
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onPause() {
        // onPause and onDestroy only delegate to the base class and add no video handling of their
        // own.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
