/*
 * Form for sharing a controller config as a community article: the user enters a title, a
 * sharpPoint and an intro, and picks up to six images or one video shown in a three-column grid.
 * Submitting runs a fixed chain: validateAndSubmit checks the fields, compressImages shrinks still
 * images off the main thread, uploadNext sends each file in turn to the UpYun storage service, and
 * publishArticle posts the text plus the uploaded URLs. The contents list and uploadIndex are
 * shared across these steps. The grid ends with an add tile while fewer than six items are picked.
 */
package com.tormeren.community.ui.send;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.AndroidFileUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.community.ui.config.ConfigViewActivity;
import com.tormeren.main.view.GlideImageEngine;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.ArticleList;
import com.tormeren.data.bean.BaseAddBean;
import com.tormeren.data.bean.ContentAddBean;
import com.tormeren.data.bean.SimpleAddBean;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.tormeren.net.SimpleObserver;
import com.google.common.base.Strings;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

public class SendConfigFragment extends BaseToolbarFragment {

    /**
     * Captured from the edit boxes during validation and read later by publishArticle, after the
     * uploads finish.
     */
    private String title;
    private String sharpPoint;
    private String intro;

    /**
     * Copied from the fragment arguments and passed unchanged to the publish request; gamePadType
     * also selects the device icon.
     */
    private String configId;
    private int strategyId;
    private int gamePadType;
    private String gameName;
    private String configName;

    private RxPermissions rxPermissions;



    private EditText titleEdit;
    private EditText sharpPointEdit;
    private EditText introEdit;
    private RecyclerView imageList;
    private Button shareButton;


    private ImageView gameIcon;
    private TextView configNameView;
    private TextView downloadStatusView;
    private TextView infoView;

    /**
     * Snapshot of the picked items taken at submit time; compressEach rewrites their paths and
     * sizes, and onUploadResult fills their url fields.
     */
    private ArrayList<ContentAddBean> contents;
    /**
     * Index into contents of the file uploadNext sends next; it advances only after a successful
     * upload.
     */
    private int uploadIndex;

    private AddImgVideoAdapter imageAdapter;

    /**
     * Argument keys match those used by SendConfigActivity and are read back in onViewCreated.
     */
    public static SendConfigFragment newInstance(String configId,
                                          int strategyId,
                                          int gamePadType, String gameName, String configName) {
        SendConfigFragment fragment = new SendConfigFragment();
        Bundle args = new Bundle();
        args.putString("community_send_config_id", configId);
        args.putInt("community_send_strategy_id", strategyId);
        args.putInt("community_send_game_pad_type", gamePadType);
        args.putString("community_send_game_name", gameName);
        args.putString("community_send_config_name", configName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_send_config;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rxPermissions = new RxPermissions(this);

        initToolbar(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            configId = bundle.getString("community_send_config_id");
            strategyId = bundle.getInt("community_send_strategy_id");
            gamePadType = bundle.getInt("community_send_game_pad_type");
            gameName = bundle.getString("community_send_game_name");
            configName = bundle.getString("community_send_config_name");
        }




        titleView.setText(R.string.share_your_config);

        titleEdit = (EditText) findView(R.id.et_title);
        sharpPointEdit = (EditText) findView(R.id.et_sharp_point);
        introEdit = (EditText) findView(R.id.et_intro);
        imageList = (RecyclerView) findView(R.id.rv_img_video);

        gameIcon = (ImageView) findView(R.id.iv_game_icon);
        configNameView = (TextView) findView(R.id.tv_config_name);
        downloadStatusView = (TextView) findView(R.id.tv_download_status);
        infoView = (TextView) findView(R.id.tv_info);
        View operate = findView(R.id.tv_config_operate);
        operate.setVisibility(View.GONE);


        configNameView.setText(configName);

        infoView.setText(String.format("%s", Build.BRAND));

        downloadStatusView.setText(getText(R.string.no_download_current));
        // The server's pad type code is mapped to the local type before the device icon is looked
        // up.
        final int type = ArticleList.ArticleBean.CfgInfoBean.convertNetDeviceTypeToLocal(gamePadType);
        gameIcon.setImageResource(ArticleList.ArticleBean.CfgInfoBean.getConfigDeviceMark(type));


        shareButton = (Button) findView(R.id.btn_share);

        // Starts with no data; the add tile added below becomes the only item.
        imageAdapter = new AddImgVideoAdapter(null);


        imageList.setLayoutManager(new GridLayoutManager(getActivityContext(), 3));
        imageList.setHasFixedSize(true);
        imageList.setAdapter(imageAdapter);
        // This add tile is the item onAddImageClick reacts to, and it must stay last because
        // onActivityResult removes the final entry before appending picks.
        imageAdapter.addData(new SimpleAddBean());

        imageAdapter.setOnItemClickListener((adapter, view1, position) -> onAddImageClick(adapter, view1, position));
        // Child clicks come from the remove button registered by ImageAddProvider.
        imageAdapter.setOnItemChildClickListener((adapter, view12, position) -> onRemoveImageClick(adapter, view12, position));
        shareButton.setOnClickListener(v -> onShareClick(v));
    }

    private void onAddImageClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the add tile opens the picker; taps on picked items are ignored.
        if (adapter.getData().get(position) instanceof SimpleAddBean) {
            rxPermissions.request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .compose(bindToLifecycle())
                    .subscribe(new SimpleObserver() {
                        @Override
                        public void onNext(Object value) {
                            // RxPermissions emits one Boolean for a multi-permission request, true
                            // only when every permission is granted.
                            final boolean b= (boolean) value;
                            handlePermissionResult(b);
                        }

                        public void handlePermissionResult(Boolean granted) {
                            if (granted) {
                                openAlbum();
                            } else {
                                ToastUtils.show(getString(R.string.permission_denied_cannot_open_album));
                            }
                        }
                    });
        }
    }

    private void onRemoveImageClick(BaseQuickAdapter adapter, View view, int position) {
        final int id = view.getId();
        if (id == R.id.iv_remove) {
            // Checked before removal: with six items there is no add tile, so after one is removed
            // a new tile is appended. For example, six images become five images plus the tile.
            final boolean needAddSimple = !(imageAdapter.getData().get(imageAdapter.getData().size() - 1) instanceof SimpleAddBean);
            imageAdapter.remove(position);
            if (needAddSimple) {
                imageAdapter.addData(new SimpleAddBean());
                imageAdapter.notifyDataSetChanged();
            }
            // Posted so the grid re-measures after the adapter has applied the change.
            imageList.post(() -> relayoutAfterRemove());
        }
    }

    private void relayoutAfterRemove() {
        imageList.requestLayout();
    }

    private void onShareClick(View view) {
        validateAndSubmit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the forResult(1) call in openAlbum.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            // This is the adapter's own data list, edited in place and then handed back through
            // setNewData. The picker is opened only from the add tile, so the last entry removed
            // below is that tile.
            List<BaseAddBean> list = imageAdapter.getData();
            // drop the trailing add placeholder
            list.remove(list.size() - 1);

            // uris and paths are parallel lists, so index i pairs each Uri with its file path.
            final List<String> paths = Matisse.obtainPathResult(data);
            for (int i = 0; i < uris.size(); i++) {
                final Uri uri = uris.get(i);
                ContentAddBean addBean = new ContentAddBean();
                addBean.path = paths.get(i);
                boolean isVideo = false;
                // Each Uri is tested against every video MIME type through the content resolver,
                // and the first match marks the bean as a video.
                for (MimeType mimeType : MimeType.ofVideo()) {
                    if (getContext() != null && mimeType.checkType(getContext().getContentResolver(), uri)) {
                        LogHelper.logWithoutTag("Video!!!!!!!!!!!!!!");
                        // A video among several picks stops the whole loop below before that bean
                        // is added: earlier picks are kept, and the video and everything after it
                        // are dropped. A video picked alone is added.
                        if (uris.size() > 1) {
                            ToastUtils.show(getString(R.string.almost_one_video));
                            isVideo = true;
                        }
                        addBean.video = true;
                        break;
                    }
                }
                if (isVideo) {
                    break;
                }
                list.add(list.size(), addBean);
            }
            // Re-append the add tile while there is room; for example, three existing items plus
            // three picks fill all six slots and leave no tile.
            if (list.size() < 6) {
                list.add(new SimpleAddBean());
            }
            imageAdapter.setNewData(list);
        }
    }

    /**
     * Both the toolbar back action and the system back press consume the event and show the exit
     * dialog instead of leaving.
     */
    @Override
    public boolean activityBackPressed() {
        confirmExit();
        return true;
    }

    @Override
    public boolean onBackPressedIntercept() {
        confirmExit();
        return true;
    }

    private void openAlbum() {
        // Six slots in total. For example, two picked items plus the tile give size 3, so
        // selectSpan becomes 6 - 3 + 1 = 4.
        int selectSpan = 6;
        final int size = imageAdapter.getData().size();
        // size includes the add placeholder, which does not take a slot
        selectSpan = selectSpan - size + 1;
        boolean hasVideo = false;
        // Scans only when something besides the tile is present.
        if (size - 1 > 0) {
            for (BaseAddBean data : imageAdapter.getData()) {
                if (data instanceof ContentAddBean && ((ContentAddBean) data).video) {
                    hasVideo = true;
                    break;
                }
            }
        }
        Set<MimeType> mimeTypes;
        // Once a video is in the grid, later picks offer images only.
        if (hasVideo) {
            mimeTypes = MimeType.ofImage();
        } else {
            mimeTypes = MimeType.ofAll();
        }
        // Results return through onActivityResult with request code 1.
        Matisse.from(getFragment())
                .choose(mimeTypes)
                .countable(true)
                .maxSelectable(selectSpan)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .addFilter(new com.zhihu.matisse.filter.Filter() {
                    @Override
                    public com.zhihu.matisse.internal.entity.IncapableCause filter(Context context, Item item) {
                        // Picker items with a duration over 60000 ms are shown as unselectable,
                        // with the length notice.
                        if (item.duration > 60000L) {
                            return new com.zhihu.matisse.internal.entity.IncapableCause(getString(R.string.max_video_lenght_notice));
                        }
                        return null;
                    }
                })
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideImageEngine())
                .forResult(1);

        // Posted to relayout the grid on a later pass of the UI thread.
        imageList.post(() -> relayoutAfterPick());
    }

    private void relayoutAfterPick() {
        imageList.requestLayout();
    }


    /**
     * Fields are checked in the order title, sharpPoint, intro; the first empty one shows its
     * toast and stops, so later fields are not read.
     */
    private void validateAndSubmit() {
        title = titleEdit.getText().toString();
        if (Strings.isNullOrEmpty(title)) {
            ToastUtils.show(getString(R.string.please_input_title));
            return;
        }
        sharpPoint = sharpPointEdit.getText().toString();
        if (Strings.isNullOrEmpty(sharpPoint)) {
            ToastUtils.show(getString(R.string.please_input_sharp_point));
            return;
        }
        intro = introEdit.getText().toString();
        if (Strings.isNullOrEmpty(intro)) {
            ToastUtils.show(getString(R.string.please_input_intro));
            return;
        }
        // Only ContentAddBean entries count, so the add tile is left out.
        contents = new ArrayList<>();
        for (BaseAddBean data : imageAdapter.getData()) {
            if (data instanceof ContentAddBean) {
                contents.add((ContentAddBean) data);
            }
        }
        if (contents.size() == 0) {
            ToastUtils.show(getString(R.string.add_at_least_one_pic));
            return;
        }


        // The loading dialog stays up, with its text updated, through compression and every
        // upload; showUploadFailed and the publish observer dismiss it.
        showLoading(getString(R.string.compressing_content), false);
        compressImages(contents);
    }

    private void compressImages(ArrayList<ContentAddBean> contents) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap; the same options object is reused for every file.
        options.inJustDecodeBounds = true;

        // Compression runs inside subscribe, so it follows the schedulers RxUtils applies, and an
        // IOException thrown there is delivered to onError by Observable.create.
        Observable<Object> observable = Observable.create((ObservableOnSubscribe<Object>) emitter
                -> compressEach(contents, options, emitter));
        observable.compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver<Object>() {
                    // The single emission means every item has been processed, so uploading starts
                    // from the first item.
                    @Override
                    public void onNext(Object value) {
                        super.onNext(value);
                        uploadIndex = 0;
                        uploadNext();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void compressEach(ArrayList<ContentAddBean> contents,
                              BitmapFactory.Options options,
                              ObservableEmitter<Object> emitter) throws IOException {
        for (ContentAddBean content : contents) {
            // Videos, and files whose path ends in gif, keep their original path and are not
            // measured here.
            if (!content.video && !content.path.endsWith("gif")) {
                // Luban writes the compressed copy into the app cache directory; the first
                // returned file is the result for this single input.
                File file = Luban.with(getActivityContext())
                        .load(content.path)
                        .setTargetDir(AndroidFileUtils.getCacheDir(getActivityContext()).getAbsolutePath())
                        .get().get(0);
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                content.width = options.outWidth;
                content.height = options.outHeight;
                LogHelper.logWithoutTag("Width:" + options.outWidth + "   Height:" + options.outHeight);
                LogHelper.logWithoutTag(file.getAbsolutePath());

                // The compressed file replaces the original path, so uploadNext sends the smaller
                // copy.
                content.path = file.getAbsolutePath();
            }
        }
        emitter.onNext(new Object());
    }

    /**
     * Each call uploads one item and returns; onUploadResult calls it again for the next index,
     * and the call past the last item publishes the article.
     */
    private void uploadNext() {
        if (uploadIndex >= contents.size()) {
            publishArticle();
            return;
        }
        // The progress text shows the zero-based index of the file being sent and the total count.
        showLoading(String.format(getString(R.string.uploading_content_no_exit_),
                uploadIndex, contents.size()), false);
        // Date parts come from a GMT+08:00 calendar, not from the device time zone.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        final File file = new File(contents.get(uploadIndex).path);
        // Month and day are joined without a separator, and whitespace is removed from the file
        // name. For example, month 3, day 15 and file "a b.jpg" give a middle part of 315 and the
        // name ab.jpg.
        final String saveKey = year + "/" + month + day + "/" + file.getName().replaceAll("\\s+", "");
        Map<String, Object> params = new HashMap<>();
        params.put("bucket", DataConstant.UPYUN_COMMUNITY_BUCKET);
        params.put("expiration", "9990000000");
        params.put("content-type", "application/octet-stream");
        params.put("save-key", saveKey);
        // The MD5 of the file content is sent along with the form parameters.
        params.put("content-md5", com.upyun.library.utils.UpYunUtils.md5(file));

        // The password is hashed with MD5 before being passed, and the outcome is reported to
        // onUploadResult.
        com.upyun.library.common.UploadEngine.getInstance().formUpload(file,
                params,
                DataConstant.UPYUN_OPERATER,
                com.upyun.library.utils.UpYunUtils.md5(DataConstant.UPYUN_PASSWORD),
                (isSuccess, result) -> onUploadResult(isSuccess, result),
                null);
    }

    private void onUploadResult(boolean isSuccess, String result) {
        if (isSuccess) {
            try {
                JSONObject object = new JSONObject(result);
                // The storage service's relative url is prefixed with the community base URI and
                // stored on the item just uploaded.
                contents.get(uploadIndex).url = DataConstant.UPYUN_COMMUNITY_URI + object.optString("url");
                LogHelper.logWithoutTag("UpYun Address: http://bbs.img.example/" + object.optString("url"));
                uploadIndex++;
                // Posted to the UI handler so that uploadNext, which shows the loading dialog,
                // runs on the main thread.
                getUiHandler().post(() -> uploadNext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A failed upload ends the chain; pressing share again reruns validateAndSubmit, which
            // rebuilds contents and compresses again.
            getUiHandler().post(() -> showUploadFailed());
        }


    }

    private void showUploadFailed() {
        dismissLoading();
        ToastUtils.show(getString(R.string.upload_failed_retry));
    }


    /**
     * The first video, if any, is taken out of contents so the serialized list carries only
     * images. Its URL goes in the separate video parameter, which stays empty when there is no
     * video.
     */
    private void publishArticle() {
        int index = -1;
        ContentAddBean video = null;
        String videoUrl = "";
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).video) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            video = contents.remove(index);
            videoUrl = video.url;
        }
        // Captured as finals for the observer below, which puts the video back.
        final int videoIndex = index;
        final ContentAddBean videoBean = video;

        // The arguments, including the JSON of contents, are computed before subscribe, so
        // re-inserting the video in setLoading does not change what is sent.
        ApiClient.getInstance()
                .getRetrofit().create(CommunityApi.class)
                .sendConfig(UserManager.getInstance().getUserId(),
                        title,
                        configId,
                        strategyId,
                        sharpPoint,
                        intro,
                        ApiClient.getInstance().getGson().toJson(contents),
                        videoUrl,
                        "",
                        gameName,
                        UserManager.getInstance().getUserName(),
                        String.valueOf(gamePadType),
                        Build.BRAND).compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new ResponseObserver<BaseResponse<ArticleList.ArticleBean>>() {
                    // Opens the view screen for the article the server returned and closes the
                    // host activity.
                    @Override
                    public void onSuccess(BaseResponse<ArticleList.ArticleBean> response) {
                        ConfigViewActivity.start(getActivityContext(), response.data);
                        ToastUtils.show(getString(R.string.send_success));
                        activity.finish();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                        ToastUtils.showError(message);
                    }

                    @Override
                    public void setLoading(boolean loading) {
                        if (loading) {
                            // When loading starts, the removed video goes back to its original
                            // index, so contents again matches the picked order.
                            if (videoIndex != -1) {
                                contents.add(videoIndex, videoBean);
                                LogHelper.logWithoutTag(String.valueOf(contents.size()));
                            }
                            showLoading(getString(R.string.uploading_article_no_exit), false);
                        } else {
                            dismissLoading();
                        }
                    }
                });

    }

    /**
     * Cancel only closes the dialog; confirm closes it and finishes the activity, discarding the
     * form.
     */
    private void confirmExit() {
        new CommonDialog.Builder()
                .setTitle(getString(R.string.exit_confirm_question))
                .setContent(getString(R.string.sharing_confirm_content))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.sure))
                .setCancelable(true).setCancelListener(android.support.v4.app.DialogFragment::dismiss)
                .setConfirmListener(dialog -> onExitConfirmed(dialog))
                .build()
                .show(getChildFragmentManager(), "exit_confirm");
    }

    private void onExitConfirmed(android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
