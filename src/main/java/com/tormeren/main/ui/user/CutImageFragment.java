/*
 * Crops a chosen image and makes it the user's avatar. The image path arrives through the fragment
 * arguments and is shown in a ClipImageLayout. The toolbar crop action runs saveAndUpload, which
 * writes the clipped bytes to a JPEG on external storage, compresses it with Luban and
 * form-uploads it to UpYun. The returned URL is then sent to the server through updateAvatar. Only
 * when the server reports state 0 does the cached account's avatar change and the activity close.
 * The decoded crop bitmap is held in a field so that onDestroy can recycle it.
 */
package com.tormeren.main.ui.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.CommunityImageYouPaiYunBean;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.main.GameApi;
import com.tormeren.main.R;
import com.tormeren.main.view.ClipImageLayout;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.upyun.library.common.UploadEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CutImageFragment extends BaseToolbarFragment {

    private ClipImageLayout clipLayout;
    /**
     * Decoded from the clipped bytes in saveAndUpload and recycled in onDestroy. It stays null if
     * no crop was saved.
     */
    private Bitmap croppedBitmap;
    /**
     * Read from the arguments in onViewCreated. It stays null if the fragment was created without
     * arguments.
     */
    private String imagePath;
    /**
     * Shared Gson from ApiClient, used to parse the JSON that UpYun returns after an upload.
     */
    private Gson gson;

    /**
     * Stores the path under the argument key that onViewCreated reads back. Fragment arguments
     * survive recreation of the fragment, which constructor parameters would not.
     */
    public static CutImageFragment newInstance(String imagePath) {
        CutImageFragment fragment = new CutImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("main_cut_image_path", imagePath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_cut_image;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(getString(R.string.cut_image_title));

        Bundle bundle = getArguments();
        if (bundle != null) {
            imagePath = bundle.getString("main_cut_image_path");
        }

        clipLayout = findView(R.id.cut_layout);
        gson = ApiClient.getInstance().getGson();

        // Configures the global Universal Image Loader singleton before the image is loaded into
        // the clip layout.
        initImageLoader(activity);
        clipLayout.loadImage(activity, imagePath);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_cut_image, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both ids are checked independently, and every item is reported as consumed by returning
        // true.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activityBackPressed();
        }
        if (id == R.id.menu_cut_image) {
            saveAndUpload();
        }
        return true;
    }

    private void saveAndUpload() {
        // Null or empty bytes mean no crop could be produced; that case shows the
        // cut_image_pic_too_big string and stops.
        byte[] data = clipLayout.getClippedBytes();
        if (data != null && data.length > 0) {
            croppedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            File file = null;
            try {
                // The file name is built from the user id, so each user has a single crop file
                // that the next crop overwrites. The file is assigned before the stream opens, so
                // it is already non-null if the write throws.
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/feizhi" + UserManager.getInstance().getUserId() + ".jpg");
                FileOutputStream outStream = new FileOutputStream(file);
                outStream.write(data, 0, data.length);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (file != null) {
                // Luban writes into getCompressDir(). Files of 100 KB or less are left
                // uncompressed (ignoreBy), and the filter compresses only non-GIF paths. The
                // resulting file is delivered to onSuccess.
                Luban.with(activity)
                 .load(file)
                 .ignoreBy(100)
                 .setTargetDir(getCompressDir())
                 .filter(CutImageFragment::isNotGif)
                 .setCompressListener(new OnCompressListener() {
                     // onStart is left empty; the work happens in onSuccess and onError.
                     @Override
                     public void onStart() {
                     }

                     //使用upYun上传
                     @Override
                     public void onSuccess(File file) {
                         //日历
                         Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
                         //文件上传路径
                         String path = calendar.get(Calendar.YEAR) + "/" + //年
                                 (calendar.get(Calendar.MONTH) + 1)
                                 + calendar.get(Calendar.DAY_OF_MONTH) + "/" + file.getName();
                         //参数map
                         Map<String, Object> paramsMap = new HashMap<>();
                         // The save-key is the path built above: the year, then the month
                         // (Calendar.MONTH is zero-based, hence +1) and the day in the GMT+08:00
                         // zone, then the compressed file's name.
                         paramsMap.put("bucket", DataConstant.UPYUN_COMMUNITY_BUCKET);
                         paramsMap.put("expiration", "9990000000");
                         paramsMap.put("content-type", "application/octet-stream");
                         paramsMap.put("save-key", path);
                         // This is the MD5 of the compressed file that is actually uploaded, not
                         // of the uncompressed crop file.
                         paramsMap.put("content-md5", com.upyun.library.utils.UpYunUtils.md5(file));
                         com.upyun.library.listener.UpProgressListener progressListener = (bytesWritten, contentLength) -> onUploadProgress(bytesWritten, contentLength);
                         // Runs when the form upload finishes. A successful transfer is parsed as
                         // JSON. Only code 200 leads to updateAvatar, with the bucket base URI
                         // prefixed to the relative url that was returned. A non-200 code shows
                         // nothing, while a failed transfer shows the upload-failure toast.
                         com.upyun.library.listener.UpCompleteListener complete = (success, response) -> {
                             if (success) {
                                 CommunityImageYouPaiYunBean imageBean = gson.fromJson(response, CommunityImageYouPaiYunBean.class);
                                 if (imageBean.getCode() == 200) {
                                     String url = DataConstant.UPYUN_COMMUNITY_URI + imageBean.getUrl();
                                     updateAvatar(url);
                                 }
                             } else {
                                 ToastUtils.show(getString(R.string.cut_image_upload_fail));
                             }
                         };

                         UploadEngine uploadManager = UploadEngine.getInstance();
                         // The operator name and the MD5 of the operator password are passed to
                         // the upload engine as the credentials for this form upload.
                         uploadManager.formUpload(file, paramsMap, DataConstant.UPYUN_OPERATER, com.upyun.library.utils.UpYunUtils.md5(DataConstant.UPYUN_PASSWORD), complete, progressListener);
                     }

                     @Override
                     public void onError(Throwable e) {
                         // Compression failure shows the same message as the case where no file
                         // was produced.
                         ToastUtils.show(getString(R.string.cut_image_error));
                     }

                     // Upload progress is ignored
                     private void onUploadProgress(long bytesWritten, long contentLength) {
                     }
                 }).launch();


            } else {
                ToastUtils.show(getString(R.string.cut_image_error));
            }
        } else {
            ToastUtils.show(getString(R.string.cut_image_pic_too_big));
        }
    }

    /**
     * Luban filter predicate: true means the path gets compressed. Empty paths and any path ending
     * in .gif, in any letter case, return false. For example, "a.GIF" gives false and "a.jpg"
     * gives true.
     */
    private static boolean isNotGif(String path) {
        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
    }

    /**
     * Sends the uploaded URL to the server together with the user id and a fixed "3" argument.
     * Results arrive on the main thread, and the subscription is bound to the fragment lifecycle.
     * State 0 updates the avatar in the cached account, saves the account back and finishes the
     * activity. Any other state shows the failure toast, and transport errors show the server's
     * message.
     */
    private void updateAvatar(String url) {
        ApiClient.getInstance()
                 .getRetrofit()
                 .create(GameApi.class)
                 .updateAvatar(UserManager.getInstance().getUserId(), "3", url)
                 .compose(RxUtils.applyIo2MainSchedulers())
                 .compose(bindToLifecycle())
                 .subscribe(new ResponseObserver<BaseResponse>() {
                     @Override
                     public void onSuccess(BaseResponse response) {
                         if (response.state == 0) {
                             FZUserAccount account = UserManager.getInstance().getAccount();
                             account.avatar = url;
                             UserManager.getInstance().setAccount(account);
                             ToastUtils.show(getString(R.string.cut_image_update_success));
                             activity.finish();
                         } else {
                             ToastUtils.show(getString(R.string.cut_image_update_fail));
                         }
                     }

                     @Override
                     public void onFailure(String msg, int statusCode) {
                         ToastUtils.show(msg);
                     }

                     @Override
                     public void setLoading(boolean loading) {
                         if (loading) {
                             // The loading text reuses the string resource named for nickname
                             // updates.
                             showLoading(getString(R.string.update_nickname_name_updating), true);
                         } else {
                             dismissLoading();
                         }
                     }
                 });
    }

    /**
     * Returns the external-storage folder that Luban writes compressed files into. mkdirs creates
     * the folder and any missing parents. Both branches return the same path, so an already
     * existing folder also works.
     */
    private String getCompressDir() {
        String dir = Environment.getExternalStorageDirectory() + "/feizhi/image/";
        File file = new File(dir);
        if (file.mkdirs()) {
            return dir;
        }
        return dir;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // croppedBitmap is still null if saveAndUpload never decoded a crop, so it is checked
        // before recycling.
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
        }
    }

    /**
     * Sets up the Universal Image Loader singleton with a 2 MB LRU memory cache (1024 * 1024 * 2
     * bytes). Decoded images are capped at 640x1040 in memory, with one cached size per image. The
     * disk cache is an unlimited cache under imageloader/Cache with MD5 file names and a
     * 52428800-byte (50 * 1024 * 1024) size setting. Three threads take the newest request first
     * (LIFO). Library logging is switched off.
     */
    private void initImageLoader(Context context) {
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");
        int maxWidth = 640;
        int maxHeight = 1040;
        int memoryCache = 1024 * 1024 * 2;
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).memoryCacheSizePercentage(13)
                                              .threadPriority(4)
                                              .threadPoolSize(3)
                                              .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(memoryCache))
                                              .memoryCacheSize(memoryCache)
                                              .diskCacheSize(52428800)
                                              .memoryCacheExtraOptions(maxWidth, maxHeight)
                                              .denyCacheImageMultipleSizesInMemory()
                                              .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                                              .tasksProcessingOrder(QueueProcessingType.LIFO)
                                              .diskCacheFileCount(80)
                                              .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                                              .imageDownloader(new BaseImageDownloader(context))
                                              .imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(true))
                                              .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                                              .build();
        ImageLoader.getInstance()
                .init(configuration);
        com.nostra13.universalimageloader.utils.L.disableLogging();
    }
}
