/*
 * Lets the user write a community post with a title, a body and pictures, then publishes it.
 * Pictures are picked through Matisse after a permission request and kept in the images list,
 * which the grid adapter was built over and which is passed back to it after each change. On
 * upload, the inputs are checked first. Each picked picture is then compressed with Luban and
 * form-uploaded to UpYun, and each success writes the returned URL and size into its bean. Once
 * the count of uploaded URLs equals the count of pictures with a path, the whole list goes as JSON
 * with the title and body through CommunityApi; success broadcasts CommunityAddMessageEvent and
 * closes the screen.
 */
package com.tormeren.community.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.community.adapter.ImageGridAdapter;
import com.tormeren.community.adapter.ImageGridListener;
import com.tormeren.device_manager.view.GridViewForScrollView;
import com.tormeren.main.view.GlideImageEngine;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.CommunityImageBean;
import com.tormeren.data.bean.CommunityImageYouPaiYunBean;
import com.tormeren.data.event.CommunityAddMessageEvent;
import com.tormeren.data.event.FZAccountLoginChangeEvent;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import xiaofei.library.hermeseventbus.HermesEventBus;

@Route(path = "/community/add_message")
public class CommunityAddMessageActivity extends BaseToolbarActivity {

    /**
     * URLs returned by UpYun, one per finished upload; its size decides when the post is sent.
     */
    private List<String> imgUrls = new ArrayList<>();
    /**
     * Trimmed inputs saved by validateAndSubmit and read later, after the asynchronous uploads, by
     * submitMessage.
     */
    private String title, content;
    private TextView cancelBtn, uploadBtn;
    private EditText etTitle, etContent;
    private ImageGridAdapter imageAdapter;
    private GridViewForScrollView gvAddPicture;
    private Gson gson;
    /**
     * Limit handed to Matisse, recomputed in pickImages from how many pictures are already chosen.
     */
    private int maxSelectable = 3;
    private RxPermissions rxPermissions;
    /**
     * Picture list shared with the grid adapter. Each bean holds a local path and, after upload,
     * its URL, width and height, and the whole list is what gets serialised into the post.
     */
    private List<CommunityImageBean> images = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.community_layout_fragment_add_ypy_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rxPermissions = new RxPermissions(this);
        gson = ApiClient.getInstance().getGson();
        gvAddPicture = findViewById(R.id.gv_add_picture);
        cancelBtn = findViewById(R.id.tv_cancel);
        etTitle = findViewById(R.id.et_title);
        etContent = findViewById(R.id.et_content);
        cancelBtn.setOnClickListener(this::onCancelClick);
        uploadBtn = findViewById(R.id.tv_upload);
        uploadBtn.setOnClickListener(this::onUploadClick);
        // The adapter is built over the same list object that onDeleteClick, onActivityResult and
        // the upload code edit.
        imageAdapter = new ImageGridAdapter(this, images);
        gvAddPicture.setAdapter(imageAdapter);
        imageAdapter.setListener(new ImageGridListener() {

            @SuppressLint("CheckResult")
            @Override
            public void onAddClick() {
                // RxPermissions emits a single true only when all three permissions are granted,
                // so one denial leads to the toast instead of the picker.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                        .subscribe(this::onPermissionResult);
            }


            private void onPermissionResult(Boolean granted) {
                if (granted) {
                    pickImages();
                } else {
                    ToastUtils.show(getString(R.string.community_please_open_power));
                }
            }

            @Override
            public void onDeleteClick(int position) {
                // The position comes from the adapter; the edited list is passed back with
                // setImages so the grid redraws.
                images.remove(position);
                imageAdapter.setImages(images);
            }
        });
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onUploadClick(View v) {
        validateAndSubmit();
    }

    /**
     * 验证输入内容，并提交数据
     */
    private void validateAndSubmit() {
        // Checks run in order and stop at the first failure with a toast: empty title, title
        // longer than 30 characters after trimming (31 fails, 30 passes), then empty content. Only
        // after all pass are the pictures uploaded.
        title = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(getString(R.string.add_message_title_empty));
            return;
        }
        if (title.length() > 30) {
            ToastUtils.show(getString(R.string.add_message_title_length));
            return;
        }
        content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getString(R.string.add_message_content_empty));
            return;
        }
        uploadImages();
    }

    /**
     * 提交短评
     *
     * @param count 配图的数量
     */
    private void submitMessage(int count) {
        // Hides the picture-upload hint shown by uploadImages before the request's own loading
        // state takes over.
        dismissLoading();
        // Serialises every bean in images, so the URLs, widths and heights filled in by the upload
        // callbacks reach the server inside this one JSON string.
        String imgJson = gson.toJson(images);
        ApiClient
                .getInstance()
                .getRetrofit()
                .create(CommunityApi.class)
                .addArticleBrief(UserManager.getInstance().getUserId(), title, content, imgJson)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // Only state 0 counts as success: it toasts, tells listeners through
                        // HermesEventBus that a post was added, and closes the screen; any other
                        // state shows nothing.
                        if (baseResponse.state == 0) {
                            ToastUtils.show(getString(R.string.add_message_success));
                            HermesEventBus.getDefault().post(new CommunityAddMessageEvent());
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String msg, int errorCode) {
                        ToastUtils.show(msg);
                    }

                    @Override
                    public void setLoading(boolean show) {
                        if (show) {
                            showLoading(getString(R.string.add_message_loading), true);
                        } else {
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * 上传用户选择的图片至图片服务器||上传
     */
    private void uploadImages() {
        // A null list, or one with at most one entry, skips all uploads and submits straight away.
        if (images == null || images.size() <= 1) {
            submitMessage(0);
            return;
        }

        // 显示正在上传图片提示
        runOnUiThread(this::showUploadingHint);

        for (int i = 0; i < images.size(); i++) {
            // Captured as final so the asynchronous callbacks below write their result into the
            // bean this upload belongs to.
            final CommunityImageBean targetImgBean = images.get(i);
            String imgPath = images.get(i).getResultPath();
            // Entries without a local path are not uploaded; removeEmptyImages later drops them
            // from the count that the uploads are compared with.
            if (TextUtils.isEmpty(imgPath)) {
                continue;
            }
            File file = new File(imgPath);

            // 对图片进行压缩
            Luban.with(this)
                    .load(file)
                    .ignoreBy(100)
                    .setTargetDir(getCompressDir())   // 压缩图片的目录
                    .filter(CommunityAddMessageActivity::isCompressTarget) // 压缩条件
                    .setCompressListener(new OnCompressListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File result) {
                            // The save-key is the year, a slash, the 1-based month followed
                            // directly by the day of month, both taken in the GMT+08:00 zone, then
                            // a slash and the compressed file's name.
                            Calendar calendar = Calendar.getInstance(
                                    TimeZone.getTimeZone("GMT+08:00"));
                            StringBuffer sb = new StringBuffer();
                            sb.append(calendar.get(Calendar.YEAR))
                                    .append("/")
                                    .append(calendar.get(Calendar.MONTH) + 1)
                                    .append(calendar.get(Calendar.DAY_OF_MONTH))
                                    .append("/")
                                    .append(result.getName());
                            // Form-upload parameters; content-md5 is computed from the compressed
                            // file, so it has to come from the same file that is sent.
                            Map<String, Object> paramsMap = new HashMap<>();
                            paramsMap.put("bucket", DataConstant.UPYUN_COMMUNITY_BUCKET);
                            paramsMap.put("expiration", "9990000000");
                            paramsMap.put("content-type", "application/octet-stream");
                            paramsMap.put("save-key", sb.toString());
                            paramsMap.put("content-md5", com.upyun.library.utils.UpYunUtils.md5(result));
                            // 上传进度反馈接口
                            com.upyun.library.listener.UpProgressListener uploadProgressListener = this::onUploadProgress;

                            // 上传结果反馈接口
                            com.upyun.library.listener.UpCompleteListener uploadResultListener = this::onUploadResult;
                            // The upload is signed with the operator name and an MD5 of the stored
                            // password; the outcome arrives in onUploadResult.
                            com.upyun.library.common.UploadEngine.getInstance().formUpload(result, paramsMap,
                                    DataConstant.UPYUN_OPERATER,
                                    com.upyun.library.utils.UpYunUtils.md5(DataConstant.UPYUN_PASSWORD),
                                    uploadResultListener,
                                    uploadProgressListener);
                        }

                        // On success the response body is parsed as JSON and only code 200 counts.
                        // Its relative URL is prefixed with the community base URI and written,
                        // together with the image width and height as strings, into this picture's
                        // bean.
                        private void onUploadResult(boolean result, String msg) {
                            if (result) {
                                CommunityImageYouPaiYunBean imgInfo = gson
                                        .fromJson(msg, CommunityImageYouPaiYunBean.class);
                                if (imgInfo.getCode() == 200) {
                                    // upyun 服务器返回的图片地址
                                    String url = DataConstant.UPYUN_COMMUNITY_URI + imgInfo.getUrl();
                                    targetImgBean.setUrl(url);
                                    targetImgBean.setHeight(imgInfo.getImageheight() + "");
                                    targetImgBean.setWidth(imgInfo.getImagewidth() + "");

                                    // Each upload adds one URL, and the post is sent when their
                                    // count equals the number of pictures with a path. With three
                                    // pictures, the third successful callback calls submitMessage;
                                    // a failed upload adds no URL, so the count is not reached and
                                    // nothing is submitted.
                                    imgUrls.add(url);
                                    if (imgUrls.size() == removeEmptyImages(images)) {
                                        submitMessage(imgUrls.size());
                                    }
                                }
                            } else {
                                ToastUtils.show(getString(R.string.add_message_pic_error));
                            }

                        }

                        private void onUploadProgress(long current, long total) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(getString(R.string.add_message_pic_error));
                        }

                    }).launch();
        }

    }

    /**
     * 显示正在上传图片提示
     */
    private void showUploadingHint() {
        showLoading(getString(R.string.add_message_pic_loading), true);
    }

    /**
     * Compression predicate: empty paths, and paths ending in .gif in any letter case, are
     * excluded.
     */
    private static boolean isCompressTarget(String path) {
        return !TextUtils.isEmpty(path)
                && !path.toLowerCase().endsWith(".gif");
    }

    /**
     * Builds the compressed-output directory under external storage and creates it if needed;
     * mkdirs returns false when it already exists, and the same path is returned either way.
     */
    private String getCompressDir() {
        String cacheDir = Environment.getExternalStorageDirectory() + "/feizhi/image/";
        File file = new File(cacheDir);
        boolean mkdirs = file.mkdirs();
        if (mkdirs) {
            return cacheDir;
        }
        return cacheDir;
    }

    /**
     * Removes entries whose result path is empty from the given list itself and returns how many
     * remain; the caller passes images, so the shared list is changed.
     */
    private int removeEmptyImages(List<CommunityImageBean> images) {
        for (int i = 0; i < images.size(); i++) {
            if (TextUtils.isEmpty(images.get(i).getResultPath())) {
                images.remove(i);
            }
        }
        return images != null ? images.size() : 0;
    }

    /**
     * 手动添加图片
     */
    private void pickImages() {
        // Counts pictures already chosen, ignoring null entries and entries without a path.
        int size2 = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) != null && !TextUtils
                    .isEmpty(images.get(i).getResultPath())) {
                size2++;
            }
        }
        // Keeps the total at three: 0 chosen allows 3, 1 allows 2, 2 allows 1; any other count
        // matches no case and leaves maxSelectable at its previous value.
        switch (size2) {
            case 0:
                maxSelectable = 3;
                break;
            case 1:
                maxSelectable = 2;
                break;
            case 2:
                maxSelectable = 1;
                break;
        }
        // Opens the Matisse picker for images only, with camera capture, numbered selection and an
        // original-size option capped at 10 MB; the paths come back in onActivityResult under
        // request code 1.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula).countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.game.motionelf.fileprovider"))
                .maxSelectable(maxSelectable).originalEnable(true)
                .maxOriginalSize(10)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideImageEngine())
                .forResult(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the picker's request code 1 with RESULT_OK are handled, so a cancelled
        // pick changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<CommunityImageBean> imageBeans = new ArrayList<>();
            List<String> path = Matisse.obtainPathResult(data);
            for (int i = 0; i < path.size(); i++) {
                CommunityImageBean imgBean = new CommunityImageBean();
                imgBean.setResultPath(path.get(i));
                imageBeans.add(imgBean);
            }
            if (images != null) {
                // Drops the list's last entry, appends the picked paths, then hands the list to
                // the adapter; for example one chosen picture plus a last entry, followed by two
                // new picks, gives three entries.
                images.remove(images.size() - 1);
                images.addAll(imageBeans);
                imageAdapter.updateImages(images);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FZAccountLoginChangeEvent event) {

    }
}
