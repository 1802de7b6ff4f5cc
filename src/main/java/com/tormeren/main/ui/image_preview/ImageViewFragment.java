/*
 * Shows one image from a url in a zoomable subsampling view, with a progress bar until the image
 * is ready or fails. newInstance puts the url in the arguments, and onViewCreated reads it back
 * and binds both views, so loadData and the callbacks depend on onViewCreated having run first.
 * loadData preloads the url through Glide. Only on success does showImage fetch the downloaded
 * file on another thread and pass its file Uri to the view. A failure at either stage hides the
 * progress bar, and tapping the image finishes the host activity.
 */
package com.tormeren.main.ui.image_preview;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tormeren.base.ui.BaseFragment2;
import com.tormeren.base.util.RxUtils;
import com.tormeren.main.R;
import com.tormeren.net.SimpleObserver;

import io.reactivex.Observable;

import java.util.concurrent.ExecutionException;

/**
 * 显示预览的图片
 */
public class ImageViewFragment extends BaseFragment2 {

    private String url;
    private SubsamplingScaleImageView imageView;
    private ProgressBar progressBar;

    /**
     * The url travels through the arguments Bundle rather than a constructor, so a fragment the
     * system recreates still gets its url back.
     */
    public static ImageViewFragment newInstance(String url) {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_image_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the url stays null and is passed to Glide as null.
        if (getArguments() != null)
            url = getArguments().getString("url");
        imageView = (SubsamplingScaleImageView) findView(R.id.sub_sampling_scale_image_view);
        imageView.setOnClickListener(this::onImageClick);

        progressBar = (ProgressBar) findView(R.id.pb_loading);
    }

    private void onImageClick(View view) {
        activity.finish();
    }

    @Override
    protected void loadData() {
        // preload() only fetches into Glide's caches and displays nothing; the listener decides
        // the next step.
        Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        hideProgress();
                        // Returning false lets Glide go on with its own failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        showImage();
                        return false;
                    }
                })
                .preload();
    }

    private void showImage() {
        // The steps run under the schedulers that RxUtils.applyIo2MainSchedulers applies, and the
        // subscription is tied to the fragment through bindToLifecycle, so the view is only
        // touched from onNext and onError.
        Observable
                .create(this::cacheAndEmitUri)
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        showUri((Uri) o);
                    }

                    public void showUri(Uri uri) {
                        hideProgress();
                        // The image is set from a file Uri, not a Drawable, so the view can decode
                        // the full-size file in tiles.
                        imageView.setImage(ImageSource.uri(uri));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgress();
                    }
                });
    }

    // Fetches the image file at its original size and emits its uri
    private void cacheAndEmitUri(io.reactivex.ObservableEmitter<Object> emitter) throws InterruptedException, ExecutionException {
        emitter.onNext(
                Uri.fromFile(
                        Glide.with(getActivityContext())
                                .downloadOnly()
                                .load(url)
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get()
                )
        );
        emitter.onComplete();
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
}
