/*
 * Prepares and launches a native server binary. needsSetup reports whether the extracted files,
 * the saved version code or the test config are missing or stale. extractAssets copies the config
 * into CONFIG_PATH and the chosen assets into the app's files directory, and copyServerToStorage
 * copies the server and jar to external storage. startRootServer extracts the files if the server
 * is missing, opens a shell process, accepts it as root only when the first output line contains
 * uid=0, installs the idc file if absent and starts the server in the background. isRooted caches
 * its answer in static fields.
 */
package com.tormeren.cfg;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.data.DataConstant;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootInstaller {

    /**
     * Caches isRooted for the life of the process; once rootChecked is true, rootResult is
     * returned without reading build.prop again.
     */
    private static boolean rootChecked = false;
    private static boolean rootResult = false;
    /**
     * Read by startRootServer at launch time; when true, the server is started with the
     * otg_all_disable argument.
     */
    public static boolean otgAllDisabled = false;

    /* 检查应用程序版本是否与保存的版本一致 */
    public static boolean isVersionUpToDate() {
        int code = com.blankj.utilcode.util.AppUtils.getAppVersionCode();
        // The default of -1 means that with no saved code the check fails; for example, saved 12
        // and installed 13 also gives false.
        int curCode = SPUtils.getInstance().getInt("sp_app_version", -1);
        return code == curCode;
    }

    /* 保存应用程序版本号 */
    public static void saveAppVersion() {
        // isVersionUpToDate can only return true after this has stored the current version code.
        SPUtils.getInstance().put("sp_app_version", com.blankj.utilcode.util.AppUtils.getAppVersionCode());
    }

    /* 检查程序server已经复制到指定目录下 */
    public static boolean areServerFilesPresent(Context context) {
        File localServer = new File(context.getFilesDir(), "motionelf_server");
        File externalServer = new File(Environment.getExternalStorageDirectory(),
                "/Android/data/com.android.motionelf/server/motionelf_server");

        // Both copies are required; copyServerToStorage is what creates the external one.
        return localServer.exists() && externalServer.exists();
    }

    /* 检查测试配置文件是否存在 */
    public static boolean testConfigExists() {
        File testCfg = new File(DataConstant.CONFIG_PATH, "test_keymapping.local.fdg");
        return testCfg.exists();
    }

    public static boolean needsSetup(Context context) {
        // True if any one check fails, so after an app update with all files present, the version
        // mismatch alone forces setup.
        return !areServerFilesPresent(context) || !isVersionUpToDate() || !testConfigExists();
    }

    /* 从assets中复制文件 */
    public static boolean extractAssets(Context context, boolean isRooted, boolean isSpecialModel) {

        /* 复制配置文件 */
        File configPath = new File(DataConstant.CONFIG_PATH);
        // An existing config is deleted first so the asset copy replaces it; a missing directory
        // is created together with its parents.
        if (!configPath.exists()) {
            configPath.mkdirs();
        } else {
            File oldConfig = new File(DataConstant.CONFIG_PATH, "test_keymapping.local.fdg");
            com.blankj.utilcode.util.FileUtils.delete(oldConfig);
        }
        try {
            InputStream is = context.getAssets().open("cfg/test_keymapping.local.fdg");
            File config = new File(DataConstant.CONFIG_PATH, "test_keymapping.local.fdg");
            okio.BufferedSource in = okio.Okio.buffer(okio.Okio.source(is));
            okio.BufferedSink out = okio.Okio.buffer(okio.Okio.sink(config));
            out.writeAll(in);
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed config copy returns before any other asset is extracted.
            return false;
        }

        final String extraFiles[] = {"TormerenAirMouse.idc", "busybox", "FZToolHelperAndroid.jar"};

        File dir = context.getFilesDir();
        AssetManager assetManager = context.getAssets();

        String serverFile;
        // Checks run in order: a rooted special model gets the x86 build, then API 21 and above
        // gets _50, otherwise _40. For example, a non-special device on API 28 gets
        // motionelf_server_50.
        if (isRooted && isSpecialModel) {
            serverFile = "motionelf_server_40_x86";
        } else if (com.blankj.utilcode.util.DeviceUtils.getSDKVersionCode() >= Build.VERSION_CODES.LOLLIPOP) {
            serverFile = "motionelf_server_50";
        } else {
            serverFile = "motionelf_server_40";
        }
        LogHelper.logWithoutTag(serverFile);
        List<String> fileList = new ArrayList<>(Arrays.asList(extraFiles));
        fileList.add(serverFile);

        try {
            // Lists the asset root and copies only names found in fileList. A listed name that is
            // absent from the assets is skipped silently, and the method still returns true.
            String[] files = assetManager.list("");
            if (files != null) {
                for (String filename : files) {
                    if (fileList.contains(filename)) {
                        InputStream is;
                        String localFileName;

                        if (TextUtils.equals(filename, serverFile)) {
                            // Whichever variant was chosen is stored under one fixed name, which
                            // is the name all the other methods look for.
                            localFileName = "motionelf_server";
                        } else {
                            localFileName = filename;
                        }
                        is = assetManager.open(filename);
                        File file = new File(dir, localFileName);
                        okio.BufferedSource in = okio.Okio.buffer(okio.Okio.source(is));
                        okio.BufferedSink out = okio.Okio.buffer(okio.Okio.sink(file));
                        out.writeAll(in);
                        in.close();
                        out.close();
                    }
                }
            }
            // Also reached when the asset list is null, so true does not prove that any file was
            // written.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /* 复制server到外部Storage */
    public static boolean copyServerToStorage(Context context) {
        File localServer = new File(context.getFilesDir(), "motionelf_server");
        File localJar = new File(context.getFilesDir(), "FZToolHelperAndroid.jar");
        // The server must already have been extracted by extractAssets.
        if (!localServer.exists() || !localServer.isFile()) {
            return false;
        }

        // The false argument runs chmod without root; 755 makes the binary executable.
        ShellUtils.execCmd("chmod 755 " + localServer.getAbsolutePath(), false);

        String path = Environment.getExternalStorageDirectory() + "/Android/data/com.android.motionelf/server";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Checked again because mkdirs can fail without throwing.
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }

        File remoteServer = new File(dir, "motionelf_server");
        File remoteJar = new File(dir, "FZToolHelperAndroid.jar");

        try {
            // Guava's Files.copy overwrites the target. If the jar is missing, its copy throws
            // after the server has already been copied, and the method returns false.
            Files.copy(localServer, remoteServer);
            ShellUtils.execCmd("chmod 755 " + remoteServer.getAbsolutePath(), false);
            Files.copy(localJar, remoteJar);
            ShellUtils.execCmd("chmod 755 " + remoteJar.getAbsolutePath(), false);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /* 读取 build.prop 检查系统参数，结果只计算一次 */
    public static boolean isRooted() {
        if (rootChecked) {
            return rootResult;
        }
        // Reset before scanning; if an IOException occurs, the false value is kept and cached
        // below.
        rootResult = false;
        try {
            Process propProcess = Runtime.getRuntime().exec("cat /system/build.prop");
            InputStream propStream = propProcess.getInputStream();
            InputStreamReader propReader = new InputStreamReader(propStream);
            BufferedReader bufferedReader = new BufferedReader(propReader);
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("") && line.contains("")) {
                    rootResult = true;
                    break;
                }
            }
            propReader.close();
            propStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set after the try block so a failed read is cached as well, and later calls never retry.
        rootChecked = true;
        return rootResult;
    }

    public static boolean isSpecialModel() {
        return Build.MODEL.equals("");
    }

    /* 获取Root权限，用于启动Server程序 */
    public static boolean startRootServer(Context context) {
        // Checked before any shell work; it decides whether the idc install commands are sent.
        boolean idcExists = new File("/data/system/devices/idc/TormerenAirMouse.idc").exists();
        boolean rooted = isRooted();
        boolean specialModel = isSpecialModel();

        // Extraction happens only when the server is missing. The external copy runs only if
        // extraction succeeded, and its result is ignored.
        if (!new File(context.getFilesDir(), "motionelf_server").exists()) {
            if (extractAssets(context, rooted, specialModel)) {
                copyServerToStorage(context);
            }
        }

        try {
            File busyboxFile = new File(context.getFilesDir(), "busybox");
            // busybox must be executable because the non-rooted branch runs ./busybox.
            Runtime.getRuntime().exec("chmod 755 " + busyboxFile.getAbsolutePath() + "\n");

            Process process = Runtime.getRuntime().exec("");
            DataOutputStream dos = new DataOutputStream(process.getOutputStream());
            DataInputStream dis = new DataInputStream(process.getInputStream());
            dos.writeBytes("");
            dos.flush();
            // Only the first line of output decides the result; readLine blocks until the shell
            // writes a line or closes its output.
            String line = dis.readLine();
            LogHelper.logWithoutTag("Start Root id:" + line);

            if (line != null) {
                if (line.contains("uid=0")) {
                    if (!idcExists) {
                        // The rooted branch uses the system tools and the other branch uses the
                        // bundled busybox. Both create devices/idc with mode 755, copy the idc
                        // file there and set it to 644.
                        if (rooted) {
                            dos.writeBytes("cd /data/data/" + com.blankj.utilcode.util.AppUtils.getAppPackageName() + "/files/\n");
                            dos.flush();
                            dos.writeBytes("mkdir /data/system/devices\n");
                            dos.flush();
                            dos.writeBytes("chmod 755 /data/system/devices\n");
                            dos.flush();
                            dos.writeBytes("mkdir /data/system/devices/idc\n");
                            dos.flush();
                            dos.writeBytes("chmod 755 /data/system/devices/idc\n");
                            dos.flush();
                            dos.writeBytes("cp TormerenAirMouse.idc  /data/system/devices/idc/TormerenAirMouse.idc\n");
                            dos.flush();
                            dos.writeBytes("chmod 644 /data/system/devices/idc/TormerenAirMouse.idc\n");
                            dos.flush();
                        } else {
                            dos.writeBytes("cd /data/data/" + com.blankj.utilcode.util.AppUtils.getAppPackageName() + "/files/\n");
                            dos.flush();
                            dos.writeBytes("./busybox mkdir /data/system/devices\n");
                            dos.flush();
                            dos.writeBytes("./busybox chmod 755 /data/system/devices\n");
                            dos.flush();
                            dos.writeBytes("./busybox mkdir /data/system/devices/idc\n");
                            dos.flush();
                            dos.writeBytes("./busybox chmod 755 /data/system/devices/idc\n");
                            dos.flush();
                            dos.writeBytes("./busybox cp TormerenAirMouse.idc  /data/system/devices/idc/TormerenAirMouse.idc\n");
                            dos.flush();
                            dos.writeBytes("./busybox chmod 644 /data/system/devices/idc/TormerenAirMouse.idc\n");
                            dos.flush();
                        }
                        LogHelper.logWithTag("ROOT0", "[ROOT]releaseIDC");
                    }
                    // The cd lets the relative ./motionelf_server resolve to the extracted copy.
                    // The trailing & runs it in the background so the following exit can end the
                    // shell while the server keeps running.
                    dos.writeBytes("cd /data/data/" + com.blankj.utilcode.util.AppUtils.getAppPackageName() + "/files/\n");
                    if (otgAllDisabled) {
                        dos.writeBytes("./motionelf_server otg_all_disable&\n");
                    } else {
                        dos.writeBytes("./motionelf_server&\n");
                    }
                    dos.flush();
                    dos.writeBytes("exit\n");
                    dos.flush();
                } else {
                    // A shell that is not root is closed and the method reports failure.
                    dos.writeBytes("exit\n");
                    dos.flush();
                    return false;
                }
            } else {
                dos.writeBytes("exit\n");
                dos.flush();
                return false;
            }
        } catch (Exception e) {
            // Any exception, including a refused shell process, is logged and reported as false.
            LogHelper.logMessage("Root access rejected [" + e.getClass().getName() + "] : " + e.getMessage());
            return false;
        }
        // True means the commands were written to the shell, not that the server is confirmed
        // running.
        return true;
    }
}
