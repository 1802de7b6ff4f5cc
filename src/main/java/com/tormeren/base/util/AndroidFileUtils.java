/*
 * Finds the app's storage directories and handles a few small file jobs: temporary image paths,
 * media-scan broadcasts, deleting files and reading asset text. The cache and private-directory
 * getters test external storage state first, pick the external or internal location from it, and
 * return null when the chosen directory is null or absent. createTempImageFile builds a
 * timestamped name and passes it to getTempImg, which puts it in a temp_img folder under the cache
 * directory. Most failures are logged through LogHelper and reported by a null or false result
 * rather than an exception.
 */
package com.tormeren.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import com.tormeren.base.ui.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述 : Android 文件操作
 */

public class AndroidFileUtils {
    /**
     * 检查外部存储器是否可写
     *
     * @return 可写true 不可写false
     */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable, so a read-only mount returns false here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 检查外部存储器是否可读或可写
     *
     * @return 可读true 不可读false
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only mounts count as readable as well.
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * 获取应用的 cache 目录<br>
     * 如果外部存储器可读取和写入 ,返回外部存储器目录
     *
     * @return 应用的缓存目录 不可用返回 null
     */
    public static File getCacheDir(Context context) {
        File cacheDir;
        // A writable state is always also readable, so this test comes down to the writable check,
        // and a read-only external mount falls back to internal storage.
        if (isExternalStorageReadable() && isExternalStorageWritable()) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        // The directory is never created here, so callers must handle the null returned when it is
        // absent.
        if (null == cacheDir || !cacheDir.exists()) {
            LogHelper.logWithoutTag("CacheDir not created");
            return null;
        }
        return cacheDir;
    }

    /**
     * 获取应用的私有目录<br>
     * 如果外部存储器可读取和写入 ,返回外部存储器目录
     *
     * @param type    文件类型, 传null为最基本目录
     * @return 私有目录 不可用返回null
     */
    public static File getPrivateFileDir(Context context, String type) {
        File dir;
        if (isExternalStorageReadable() && isExternalStorageWritable()) {
            // type goes only to getExternalFilesDir; the internal branch ignores it and returns
            // the base files directory.
            dir = context.getExternalFilesDir(type);
        } else {
            dir = context.getFilesDir();
        }
        if (null == dir || !dir.exists()) {
            LogHelper.logWithoutTag("PrivateFile not created");
            return null;
        }
        return dir;
    }

    /**
     * Uses internal storage whatever the external state is, and returns null when that directory
     * is null or missing.
     */
    public static File getPrivateInnerFileDir(Context context) {
        File dir;
        dir = context.getFilesDir();
        if (null == dir || !dir.exists()) {
            LogHelper.logWithoutTag("PrivateInnerFileDir not created");
            return null;
        }
        return dir;
    }

    /**
     * 获取外部存储器的公共图片目录<br>
     * 确保这些目录下的文件在卸载应用后得以保存
     *
     * @param albumName
     * @return a file object for filesystem-provided directory only when available,
     * returns null otherwise.
     */
    public static File getExternalPublicAlbumStorageDir(String albumName) {
        // The album is a subfolder of the public Pictures directory, and the storage state is not
        // checked before using it.
        File file = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        if (file.exists() && file.isDirectory()) {
            return file;
        }
        //注意 使用File.mkdir() 时返回 Boolean 类型,并非抛出异常
        if (!file.mkdirs()) {
            // mkdirs also creates missing parents; false covers a failed creation and also a path
            // already taken by a non-directory file.
            LogHelper.logWithoutTag(albumName + " not created");
            return null;
        }
        return file;
    }

    /**
     * 在相册中添加图片
     */
    public static void galleryAddPic(Context context, String photoPath) {
        // Asks the media scanner to index the file at photoPath; the path is wrapped in a file Uri
        // without checking that the file exists.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 创建临时文件
     */
    public static File createTempImageFile(Context context) {
        // Names look like JPEG_<yyyyMMdd_HHmmss>_, so two calls within the same second get the
        // same name and the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return getTempImg(context, imageFileName);
    }

    public static File getTempImg(Context context, String imageFileName) {
        // When getCacheDir returns null, this File constructor takes the child name on its own as
        // the path.
        File dir = new File(getCacheDir(context), "temp_img");
        if (dir.exists()) {
            return new File(dir, imageFileName + ".jpg");
        }
        // mkdir creates only the last level. If it fails, the image goes straight into the cache
        // directory. Only a path is returned and no file is created.
        if (dir.mkdir()) {
            return new File(dir, imageFileName + ".jpg");
        } else {
            return new File(getCacheDir(context), imageFileName + ".jpg");
        }
    }

    /**
     * 删除指定的图片文件
     */
    public static boolean deleteImageFile(Context context, String imagePath) {
        File image = new File(imagePath);
        // delete returns false both for a missing file and for a failed delete, so both are logged
        // and reported the same way.
        boolean isDeleted = image.delete();
        if (!isDeleted) {
            LogHelper.logWithoutTag("未知错误,删除失败！！！");
        }
        return isDeleted;
    }

    /**
     * 将assets中的文件读成String
     */
    public static String readStringFromAssert(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        BufferedReader in;
        try {
            AssetManager am = context.getAssets();
            in = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line;
            // readLine drops line terminators, so lines are joined with no separator. After an
            // IOException, whatever was read so far is returned, which may be empty.
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

}
