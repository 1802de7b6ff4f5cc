/*
 * Demo screen that opens Boxing's picker in video mode and shows the chosen item in an image view.
 * Before any picking, it installs a Boxing media loader that draws thumbnails and full images with
 * Glide from file paths. The button starts BoxingActivity with request code 1024, and
 * onActivityResult loads the first returned item's path into the preview.
 */
package com.tormeren.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.community.R;

import java.util.ArrayList;

/**
 * Demo activity
 */
@Route(path = "/community/home")
public class CommunityHomeActivity extends BaseToolbarActivity {

    private ImageView previewImage;

    @Override
    protected int getLayoutResId() {
        return R.layout.community_layout_demo;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbar();
        titleView.setText("视频选择");

        // Installed on the shared BoxingMediaLoader instance before the picker can be opened from
        // the button below.
        BoxingMediaLoader.getInstance().init(new IBoxingMediaLoader() {
            @Override
            public void displayThumbnail(ImageView imageView, String absPath, int width, int height) {
                String uri = "file://" + absPath;
                // Thumbnails are center-cropped to the requested size with a default placeholder;
                // any IllegalArgumentException while starting the load is swallowed and the view
                // is left as it was.
                try {
                    RequestOptions option = new RequestOptions().centerCrop().override(width, height).placeholder(R.drawable.community_boxing_default_image);
                    Glide.with(imageView.getContext()).applyDefaultRequestOptions(option).load(uri).into(imageView);
                } catch (IllegalArgumentException exception) {
                }
            }

            @Override
            public void displayRaw(final ImageView imageView, String absPath, int width, int height, final IBoxingCallback callback) {
                String uri = "file://" + absPath;
                RequestOptions option = new RequestOptions();
                // Size is only forced when both dimensions are positive; otherwise Glide's default
                // sizing applies.
                if (width > 0 && height > 0) {
                    option.override(width, height);
                }
                // submit() loads without a target view, so the image is shown only when the
                // listener below sets it as the view's background.
                Glide.with(imageView.getContext()).applyDefaultRequestOptions(option).load(uri).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // With a callback, the failure is reported and true marks it handled;
                        // without one, false leaves it to Glide.
                        if (callback != null) {
                            callback.onFail(exception);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // A loaded image is shown and reported only when there is both a resource
                        // and a callback; otherwise false leaves it to Glide.
                        if (resource != null && callback != null) {
                            imageView.setBackground(resource);
                            callback.onSuccess();
                            return true;
                        }
                        return false;
                    }
                }).submit();
            }
        });
        new BoxingConfig(BoxingConfig.Mode.VIDEO)
                .needCamera(R.drawable.community_boxing_broken_image).needGif().withMaxCount(9)
                .withMediaPlaceHolderRes(R.drawable.community_boxing_default_image)
                .withAlbumPlaceHolderRes(R.drawable.community_boxing_broken_image)
                .withVideoDurationRes(R.drawable.community_boxing_broken_image);
        previewImage = (ImageView) findViewById(R.id.iv_image);

        findViewById(R.id.video_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boxing.of(new BoxingConfig(BoxingConfig.Mode.VIDEO)).withIntent(CommunityHomeActivity.this, BoxingActivity.class).start(CommunityHomeActivity.this, 1024);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes back, and every item, including other ones, is reported as
        // handled by returning true.
        if(item.getItemId() == android.R.id.home) {
            onBackPressedSafely();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks return before the result is read.
        if (resultCode != Activity.RESULT_OK) return;
        ArrayList<BaseMedia> medias = Boxing.getResult(data);
        if (requestCode == 1024) {
            // Only the first selected item is shown.
            BaseMedia media = medias.get(0);
            VideoMedia imgMedia = (VideoMedia) media;
            String path;
            // Image items use their thumbnail path, and anything else uses its full path.
            if (media instanceof ImageMedia) {
                path = ((ImageMedia) media).getThumbnailPath();
            } else {
                path = media.getPath();

            }
            imgMedia.getDuration();
            imgMedia.getTitle();
            imgMedia.getPath();
            // Loads the chosen path into the preview, center-cropped, with a placeholder while it
            // loads.
            RequestOptions option = new RequestOptions().centerCrop().placeholder(R.drawable.ic_place_holder);
            Glide.with(this).applyDefaultRequestOptions(option).load(path).into(previewImage);

        }
    }
}
