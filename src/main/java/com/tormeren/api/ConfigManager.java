/*
 * Loads, saves, converts and downloads per-package key-mapping configs. Each config is a
 * CFGEntityList of three entity lists (gamepad, keyboard/mouse and a v1 list), stored as JSON in
 * <package>.local.fdg and <package>.cloud.fdg under DataConstant.CONFIG_PATH. loadConfig tries the
 * local file first, then migrates a cloud file into a local one, then fetches a backend config
 * chosen by screen ratio, which it downloads with OkHttp, saves as the cloud file and migrates
 * again. Slot 0 of each list holds the entity in use and later slots hold named entities;
 * buildSimpleConfigs, renameEntity and removeEntities skip slot 0. Legacy comma-separated files
 * are parsed into entities, and a keyboard default is derived from a gamepad default. Most file
 * and network methods call assertNotMainThread; loadLocalConfigAsync and saveEntityAsync add
 * RxUtils' scheduler transformer, while loadConfigAsync adds none.
 */
package com.tormeren.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.tormeren.AppConfig;
import com.tormeren.UserManager;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.AndroidFileUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.baseProvider.DeviceBaseProvider;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.data.DBManager;
import com.tormeren.data.DataConstant;
import com.tormeren.data.R;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.data.bean.CFGPropertyMacro;
import com.tormeren.data.bean.CFGSubPropertyKey;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.EntitySimpleConfig;
import com.tormeren.data.bean.GameConfigDownloadBean;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ApiClient;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Every method is static and there are no fields, so all shared state lives in the config files,
 * in the SPUtils date keys and in the ConfigManager.class monitor taken by the synchronized
 * methods.
 */
public class ConfigManager {

    /**
     * 临时下载文件夹下载配置文件
     */
    public static File downloadConfigFile(String url) throws IOException {
        // The network call below blocks in execute(), so a main-thread caller gets an
        // IllegalThreadStateException before any request is made.
        assertNotMainThread();

        File tempDir = AndroidFileUtils.getPrivateFileDir(AppConfig.getInstance().getApplication(),
                "config_temp");

        // The file is named after System.currentTimeMillis() with a .tmp suffix and is left in
        // place; deleting it is up to the caller.
        File tempFile = new File(tempDir, System.currentTimeMillis() + ".tmp");
        Request request = new Request.Builder().url(url).build();
        // execute() runs the request synchronously on the calling thread and throws IOException on
        // connection or read failure.
        Response response = ApiClient.getInstance().getOkHttpClient().newCall(request).execute();
        // A non-2xx status closes the response and throws IOException, so an error page is not
        // saved as a config file.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        // When there is no body, nothing is written and the returned File may not exist on disk.
        // readConfigFile on such a file fails inside its try block and returns null.
        if (response.body() != null) {
            BufferedSource source = response.body().source();
            BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
            // writeAll copies the whole body stream into the file, and Okio.sink(File) replaces
            // any earlier content.
            sink.writeAll(source);
            sink.flush();
            source.close();
            sink.close();
        }
        return tempFile;
    }

    /**
     * Streams the URL into a timestamped .tmp file under the private firmware directory. It uses
     * the same blocking OkHttp call, main-thread guard and Okio copy as downloadConfigFile, and
     * returns the file for the caller to use.
     */
    public static File downloadFirmware(String url) throws IOException {
        assertNotMainThread();
        File tempDir = AndroidFileUtils.getPrivateFileDir(AppConfig.getInstance().getApplication(),
                "firmware");
        File tempFile = new File(tempDir, System.currentTimeMillis() + ".tmp");
        Request request = new Request.Builder().url(url).build();
        Response response = ApiClient.getInstance().getOkHttpClient().newCall(request).execute();
        if (response.body() != null) {
            BufferedSource source = response.body().source();
            BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
            sink.writeAll(source);
            sink.flush();
            source.close();
            sink.close();
        }
        return tempFile;
    }

    /**
     * Reads a legacy text config, one comma-separated record per line in GB2312, and turns it
     * through parseLegacyLines into one entity titled configTitle. It returns null when the file
     * is null or absent, or when reading fails. The three readers are closed in finally on both
     * paths.
     */
    public static CFGEntity readLegacyConfig(File tempFile, String configTitle, String packageName) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        // The existence check comes before any stream is opened, so a missing file gives null
        // instead of a FileNotFoundException.
        if (tempFile == null || !tempFile.exists()) {
            return null;
        }
        FileInputStream stream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            stream = new FileInputStream(tempFile);
            // Legacy files are decoded as GB2312, the same charset readConfigFile uses when
            // encrypt is false.
            reader = new InputStreamReader(stream, Charset.forName("GB2312"));
            bufferedReader = new BufferedReader(reader);
            String lineText;
            while ((lineText = bufferedReader.readLine()) != null) {
                Log.e("convert","readLine:" + lineText);
                // Blank lines are dropped here so they never reach the field-count checks in
                // parseLegacyLines.
                if (!Strings.isNullOrEmpty(lineText)) {
                    lineText = lineText.replace("\r\n","");
                    lines.add(lineText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        // Parsing runs after the try block. A NumberFormatException from a malformed numeric field
        // is therefore not caught here and passes on to the caller.
        return parseLegacyLines(lines, packageName, configTitle);
    }

    /**
     * Parses one entity from a UTF-8 JSON file. When the JSON has a modify key, the whole list is
     * read and the first entity of the first non-empty list is taken, in the order gamepad,
     * keyboard/mouse, v1; if all three are empty the result is null. Without that key the JSON is
     * read as a single CFGEntity.
     */
    public static CFGEntity readEntityFile(File tempFile) throws IOException, JSONException {
        BufferedSource source = Okio.buffer(Okio.source(tempFile));
        String json = source.readUtf8();
        //含modify字段时为完整配置列表，取其中第一个配置
        JSONObject config = new JSONObject(json);
        if (config.has("modify")) {
            Gson gson = ApiClient.getInstance().getGson();
            TypeToken typeToken = new TypeToken<CFGEntityList>(){};
            CFGEntityList configList = gson.fromJson(json,typeToken.getType());
            CFGEntity entity = null;
            if (configList.gamepadList.size() > 0) {
                entity = configList.gamepadList.get(0);
            } else if (configList.keydMosList.size() > 0) {
                entity = configList.keydMosList.get(0);
            } else if (configList.v1List.size() > 0) {
                entity = configList.v1List.get(0);
            }
            source.close();
            return entity;
        }
        Gson gson = ApiClient.getInstance().getGson();
        TypeToken typeToken = new TypeToken<CFGEntity>(){};
        CFGEntity entity = gson.fromJson(json,typeToken.getType());
        source.close();
        return entity;
    }

    /**
     * Picks the parser from the bean: legacy text goes through readLegacyConfig, anything else
     * through readEntityFile. The entity is then filed into configList under the bean's version
     * and title. The version is passed straight to putEntity as its type, so 0 or 1 means gamepad,
     * 2 keyboard/mouse and 3 the v1 list. updateFirstEntity also makes the entity slot 0.
     * configList changes in memory only, and nothing is written to disk here.
     */
    public static void importCloudConfig(CFGEntityList configList, CloudConfigBean configBean, File tempFile, String pkgName, boolean updateFirstEntity) throws IOException, JSONException {
        assertNotMainThread();
        CFGEntity entity;
        if (configBean.isOldConfig()) {
            entity = readLegacyConfig(tempFile, configBean.title, pkgName);
        } else {
            entity = readEntityFile(tempFile);
        }
        putEntity(configList, configBean.version, configBean.title, entity,updateFirstEntity);
    }

    /**
     * Sets the title, and for package names containing one hard-coded package id it also forces
     * screen_edge_reset to 3. Every other field is left as it was.
     */
    public static void applyEntityTitle(CFGEntity entity, String configTitle, String packageName) {
        entity.title = configTitle;
        if (packageName.contains("com.tencent.tmgp.pubgm")) {
            entity.screen_edge_reset = 3;
        }
    }

    /**
     * 修改entity
     */
    public static void putEntity(CFGEntityList list, int type, String title, CFGEntity entity,boolean updateFirst) {
        // Type 0 or 1 selects the gamepad list, 2 the keyboard/mouse list and 3 the v1 list. Any
        // other type leaves every list unchanged, including in the updateFirst step.
        if (type == 1 || type == 0) {//手柄
            // An empty list gets the entity twice, so slot 0 (the entity in use) and slot 1 (its
            // named entry) are the same object. A later edit through either slot shows in both.
            if (list.gamepadList.size() == 0) {
                list.gamepadList.add(entity);
                list.gamepadList.add(entity);
            } else {
                // The search starts at 1 so slot 0 is not matched. Only the first named entity
                // with an equal title is removed, and the new one is appended at the end. Example:
                // re-importing title T into [cur, T, U] gives [cur, U, T].
                for (int i = 1; i < list.gamepadList.size(); i++) {
                    CFGEntity cfgEntity = list.gamepadList.get(i);
                    // Null slots in the gamepad list are passed over while searching for the
                    // title.
                    if (cfgEntity == null) {
                        continue;
                    }
                    if (TextUtils.equals(cfgEntity.title,title)) {
                        list.gamepadList.remove(i);
                        break;
                    }
                }
                list.gamepadList.add(entity);
            }
        } else if (type == 2) {//键鼠
            if (list.keydMosList.size() == 0) {
                list.keydMosList.add(entity);
                list.keydMosList.add(entity);
            } else {
                for (int i = 1; i < list.keydMosList.size(); i++) {
                    if (TextUtils.equals(list.keydMosList.get(i).title, title)) {
                        list.keydMosList.remove(i);
                        break;
                    }
                }
                list.keydMosList.add(entity);
            }
        } else if (type == 3) {
            if (list.v1List.size() == 0) {
                list.v1List.add(entity);
                list.v1List.add(entity);
            } else {
                for (int i = 1; i < list.v1List.size(); i++) {
                    if (TextUtils.equals(list.v1List.get(i).title, title)) {
                        list.v1List.remove(i);
                        break;
                    }
                }
                list.v1List.add(entity);
            }
        }
        // With updateFirst set, slot 0 is replaced as well, so the entity becomes both the active
        // one and a named one.
        if (updateFirst) {
            setFirstEntity(list,type,entity);
        }
    }

    /**
     * Replaces slot 0 of the list chosen by type, using the same 0/1, 2 and 3 codes as putEntity.
     * An empty list gets the entity added twice, which gives the same shared slot 0 and slot 1
     * layout that putEntity creates.
     */
    public static void setFirstEntity(CFGEntityList list, int type, CFGEntity entity) {
        if (type == 1 || type == 0) {//手柄
            if (list.gamepadList.size() == 0) {
                list.gamepadList.add(entity);
                list.gamepadList.add(entity);
            } else {
                list.gamepadList.set(0,entity);
            }
        } else if (type == 2) {//键鼠
            if (list.keydMosList.size() == 0) {
                list.keydMosList.add(entity);
                list.keydMosList.add(entity);
            } else {
                list.keydMosList.set(0, entity);
            }
        } else if (type == 3) {
            if (list.v1List.size() == 0) {
                list.v1List.add(entity);
                list.v1List.add(entity);
            } else {
                list.v1List.set(0,entity);
            }
        }
    }

    /**
     * Reads <package>.local.fdg under CONFIG_PATH through readConfigFile as GB2312. It returns
     * null both when the file is absent and when reading or parsing fails.
     */
    public static CFGEntityList loadLocalConfig(String packageName) {
        assertNotMainThread();
        File cfgFileLocal = new File(DataConstant.CONFIG_PATH + packageName + ".local.fdg");
        if (cfgFileLocal.exists()) {
            return readConfigFile(cfgFileLocal, false);
        }
        return null;
    }

    /**
     * Wraps loadLocalConfig in an Observable with RxUtils' scheduler transformer. That transformer
     * has to move the work off the main thread, because loadLocalConfig throws there.
     */
    public static Observable<CFGEntityList> loadLocalConfigAsync(String packageName) {
        return Observable.create((ObservableOnSubscribe<CFGEntityList>) emitter -> emitLocalConfig(packageName, emitter))
                .compose(RxUtils.applyIo2MainSchedulers());
    }

    private static void emitLocalConfig(String packageName, ObservableEmitter emitter) {
        CFGEntityList localConfig = loadLocalConfig(packageName);
        // RxJava takes no null, so a package with no local file is emitted as an empty list.
        emitter.onNext(localConfig == null ? new CFGEntityList() : localConfig);
        emitter.onComplete();
    }

    /**
     * Deserialises a whole CFGEntityList and then refills every key_id from its key name.
     * encrypt=true reads UTF-8, which downloadBackendConfig uses for downloaded files; false reads
     * GB2312, the charset saveLocalConfig and saveCloudConfig write. A read or parse failure is
     * logged and gives null. A key-id failure is logged separately and the list is still returned.
     * The method is synchronized on ConfigManager.class together with loadConfig.
     */
    public static synchronized CFGEntityList readConfigFile(File configFile, boolean encrypt) {
        try {
            BufferedSource source = Okio.buffer(Okio.source(configFile));
            String json;
            if (encrypt) {
                json = source.readUtf8();
            } else {
                json = source.readString(Charset.forName("GB2312"));
            }
            source.close();
            LogHelper.logObject(json);
            Gson gson = ApiClient.getInstance().getGson();
            TypeToken typeToken = new TypeToken<CFGEntityList>(){};
            CFGEntityList configList = gson.fromJson(json,typeToken.getType());
            try {
                //设置Key的keyId
                fixKeyIds(configList.gamepadList, 0);
                fixKeyIds(configList.keydMosList, 1);
                fixKeyIds(configList.v1List, 2);
            } catch (Exception e) {
                LogHelper.logError(e,"设置KeyId异常！！！");
            }
            return configList;
        } catch (Exception e) {
            LogHelper.logError(e,"Read Config From File Error!");
            return null;
        }
    }

    /**
     * Same as loadLocalConfig but for <package>.cloud.fdg, the copy written by saveCloudConfig
     * during downloadBackendConfig.
     */
    public static CFGEntityList loadCloudConfig(String packageName) {
        assertNotMainThread();
        File cloudFile = new File(DataConstant.CONFIG_PATH + packageName + ".cloud.fdg");
        if (cloudFile.exists()) {
            return readConfigFile(cloudFile, false);
        }
        return null;
    }

    /**
     * Recomputes key_id through KeyCodeHelper from the key name for every key, joystick, macro and
     * fly-mouse hold, turn_on and turn_off sub-key. After loading, the stored names decide the
     * ids, not the stored ids. deviceType is 0 for the gamepad list, 1 for keyboard/mouse and 2
     * for v1, as readConfigFile passes them. Null or empty lists and null sub-lists are skipped.
     */
    private static void fixKeyIds(ArrayList<CFGEntity> entities, int deviceType) {
        if (entities != null && entities.size() > 0) {
            for (CFGEntity entity : entities) {
                if (entity.keyList != null) {
                    for (CFGPropertyKey key : entity.keyList) {
                        key.key_id = KeyCodeHelper.getKeyId(key.key, deviceType);
                    }
                }
                if (entity.jsList != null) {
                    for (CFGPropertyJS js : entity.jsList) {
                        js.key_id = KeyCodeHelper.getKeyId(js.key, deviceType);
                    }
                }
                if (entity.marcoList != null) {
                    for (CFGPropertyMacro macro : entity.marcoList) {
                        macro.key_id = KeyCodeHelper.getKeyId(macro.key, deviceType);
                    }
                }
                if (entity.flyMouseSetting != null) {
                    if (entity.flyMouseSetting.hold != null) {
                        for (CFGSubPropertyKey key : entity.flyMouseSetting.hold) {
                            key.key_id = KeyCodeHelper.getKeyId(key.key, deviceType);
                        }
                    }
                    if (entity.flyMouseSetting.turn_on != null) {
                        for (CFGSubPropertyKey key : entity.flyMouseSetting.turn_on) {
                            key.key_id = KeyCodeHelper.getKeyId(key.key, deviceType);
                        }
                    }
                    if (entity.flyMouseSetting.turn_off != null) {
                        for (CFGSubPropertyKey key : entity.flyMouseSetting.turn_off) {
                            key.key_id = KeyCodeHelper.getKeyId(key.key, deviceType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Flattens the three lists into display rows and skips slot 0 of each. Rows are tagged with
     * version 1 for gamepad, 2 for keyboard/mouse and 3 for v1, the codes that removeEntities and
     * exportEntityFile switch on. Each row holds the entity taken from the list and starts
     * unchecked. A list of size 0 or 1 adds no rows.
     */
    public static ArrayList<EntitySimpleConfig> buildSimpleConfigs(CFGEntityList srcList) {
        ArrayList<EntitySimpleConfig> configs = new ArrayList<>();
        if (srcList.gamepadList.size() > 1) {
            int index = 0;
            for (CFGEntity gamepadEntity : srcList.gamepadList) {
                index++;
                if (index == 1) {//不取缺省值
                    continue;
                }
                EntitySimpleConfig simpleConfig = new EntitySimpleConfig();
                simpleConfig.setName(gamepadEntity.title);
                simpleConfig.setCheck(false);
                simpleConfig.setVersion(1);
                simpleConfig.setCfgEntity(gamepadEntity);
                configs.add(simpleConfig);
            }
        }
        if (srcList.keydMosList.size() > 1) {
            int index = 0;
            for (CFGEntity kmEntity : srcList.keydMosList) {
                index++;
                if (index == 1) {//不取缺省值
                    continue;
                }
                EntitySimpleConfig simpleConfig = new EntitySimpleConfig();
                simpleConfig.setName(kmEntity.title);
                simpleConfig.setCheck(false);
                simpleConfig.setVersion(2);
                simpleConfig.setCfgEntity(kmEntity);
                configs.add(simpleConfig);
            }
        }
        if (srcList.v1List.size() > 1) {
            int index = 0;
            for (CFGEntity v1Entity : srcList.v1List) {
                index++;
                if (index == 1) {//不取缺省值
                    continue;
                }
                EntitySimpleConfig simpleConfig = new EntitySimpleConfig();
                simpleConfig.setName(v1Entity.title);
                simpleConfig.setCheck(false);
                simpleConfig.setVersion(3);
                simpleConfig.setCfgEntity(v1Entity);
                configs.add(simpleConfig);
            }
        }
        return configs;
    }

    /**
     * Renames the first named entity whose title equals the row's name, searching gamepad, then
     * keyboard/mouse, then v1, and stops at the first hit. The row's version is not consulted, so
     * when the same title exists in two lists the gamepad one is renamed. Slot 0 is skipped, but
     * when slot 0 and slot 1 are one object, renaming slot 1 also renames slot 0.
     */
    public static void renameEntity(EntitySimpleConfig simpleConfig ,CFGEntityList destList, String newTitle) {
        if (destList.gamepadList.size() > 1) {
            int index = 0;
            for (CFGEntity entity : destList.gamepadList) {
                index++;
                if (index == 1) {//不操作缺省值
                    continue;
                }
                if (TextUtils.equals(entity.title,simpleConfig.getName())) {
                    entity.title = newTitle;
                    return;
                }
            }
        }
        if (destList.keydMosList.size() > 1) {
            int index = 0;
            for (CFGEntity entity : destList.keydMosList) {
                index++;
                if (index == 1) {//不操作缺省值
                    continue;
                }
                if (TextUtils.equals(entity.title,simpleConfig.getName())) {
                    entity.title = newTitle;
                    return;
                }
            }
        }

        if (destList.v1List.size() > 1) {
            int index = 0;
            for (CFGEntity entity : destList.v1List) {
                index++;
                if (index == 1) {//不操作缺省值
                    continue;
                }
                if (TextUtils.equals(entity.title,simpleConfig.getName())) {
                    entity.title = newTitle;
                    return;
                }
            }
        }
    }

    /**
     * For each row, rebuilds the list named by its version (1 gamepad, 2 keyboard/mouse, 3 v1)
     * without the named entities whose title matches, then assigns the new list to destList. Every
     * match is dropped, not just the first, and slot 0 is skipped while matching. Because the
     * field is replaced, a list obtained earlier (for example from getEntityList) no longer
     * reflects destList. Lists of size 0 or 1, and unknown versions, are left alone.
     */
    public static void removeEntities(List<EntitySimpleConfig> deleteConfigs, CFGEntityList destList) {
        for (EntitySimpleConfig simpleConfig : deleteConfigs) {
            switch (simpleConfig.getVersion()) {
                case 3 : {
                    if (destList.v1List.size() > 1) {
                        int index = -1;
                        // The loop iterates the original list while removing from a copy, which
                        // avoids a ConcurrentModificationException.
                        ArrayList<CFGEntity> tempList = new ArrayList<>(destList.v1List);
                        for (CFGEntity v1Entity : destList.v1List) {
                            index++;
                            if (index == 0) {//不删除缺省值
                                continue;
                            }
                            if (TextUtils.equals(simpleConfig.getName(),v1Entity.title)) {
                                tempList.remove(v1Entity);
                            }
                        }
                        destList.v1List = tempList;
                    }
                    break;
                }
                case 1 : {
                    if (destList.gamepadList.size() > 1) {
                        int index = -1;
                        ArrayList<CFGEntity> tempList = new ArrayList<>(destList.gamepadList);
                        for (CFGEntity entity : destList.gamepadList) {
                            index++;
                            if (index == 0) {//不删除缺省值
                                continue;
                            }
                            if (TextUtils.equals(simpleConfig.getName(),entity.title)) {
                                tempList.remove(entity);
                            }
                        }
                        destList.gamepadList = tempList;
                    }
                    break;
                }
                case 2: {
                    if (destList.keydMosList.size() > 1) {
                        int index = -1;
                        ArrayList<CFGEntity> tempList = new ArrayList<>(destList.keydMosList);
                        for (CFGEntity entity : destList.keydMosList) {
                            index++;
                            if (index == 0) {//不删除缺省值
                                continue;
                            }
                            if (TextUtils.equals(simpleConfig.getName(),entity.title)) {
                                tempList.remove(entity);
                            }
                        }
                        destList.keydMosList = tempList;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Writes one entity as UTF-8 JSON and returns the file. The entity is wrapped in a
     * CFGEntityList holding only the list that matches its version. The file is named
     * <userId>_<millis>_.fdg and goes in the private config_temp directory. A version other than
     * 1, 2 or 3 writes the lists exactly as a new CFGEntityList holds them.
     */
    public static File exportEntityFile(EntitySimpleConfig simpleConfig) throws IOException {
        File cacheDir = AndroidFileUtils.getPrivateFileDir(AppConfig.getInstance().getApplication(),
                "config_temp");
        String fileName = String.format(Locale.CHINA,"%s_%d_.fdg", UserManager.getInstance().getUserId(), System.currentTimeMillis());
        File cfgFile = new File(cacheDir, fileName);
        BufferedSink sink = Okio.buffer(Okio.sink(cfgFile));
        CFGEntityList cfgEntityList = new CFGEntityList();
        if (simpleConfig.getVersion() == 1) {
            cfgEntityList.gamepadList.add(simpleConfig.getCfgEntity());
        } else if (simpleConfig.getVersion() == 3) {
            cfgEntityList.v1List.add(simpleConfig.getCfgEntity());
        } else if (simpleConfig.getVersion() == 2) {
            cfgEntityList.keydMosList.add(simpleConfig.getCfgEntity());
        }
        sink.writeUtf8(ApiClient.getInstance().getGson().toJson(cfgEntityList));
        sink.flush();
        sink.close();
        return cfgFile;
    }

    /**
     * Saves entity into slot 0 of the deviceType list (0 gamepad, 1 keyboard/mouse, 2 v1) in the
     * local file and emits true once the write is done. An IOException from saving is thrown
     * inside Observable.create, which passes it to subscribers through onError.
     */
    public static Observable<Boolean> saveEntityAsync(CFGEntity entity, String packageName, int deviceType) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter
                -> saveEntityToSlot(packageName, deviceType,entity,emitter))
                .compose(RxUtils.applyIo2MainSchedulers());
    }

    private static void saveEntityToSlot(String packageName, int deviceType,CFGEntity entity, ObservableEmitter emitter) throws IOException {
        // Starts from the saved local list, or from a fresh one when no local file loads, so the
        // named entities in slots 1 and up are kept.
        CFGEntityList list2Save = loadLocalConfig(packageName);
        if (list2Save == null) {
            list2Save = new CFGEntityList();
        }
        CFGEntity insertEntity = entity;
        if (deviceType == 0) {
            // Removing and then inserting at 0 replaces the entity in use. On an empty list it
            // only inserts, so slot 0 is the sole entry, unlike putEntity, which fills slots 0 and
            // 1.
            if (list2Save.gamepadList.size() > 0) {
                list2Save.gamepadList.remove(0);
            }
            list2Save.gamepadList.add(0, insertEntity);
        } else if (deviceType == 1) {
            if (list2Save.keydMosList.size() > 0) {
                list2Save.keydMosList.remove(0);
            }
            list2Save.keydMosList.add(0, insertEntity);
        } else if (deviceType == 2) {
            if (list2Save.v1List.size() > 0) {
                list2Save.v1List.remove(0);
            }
            list2Save.v1List.add(0, insertEntity);
        }
        // modify is set to 1 before saving. readEntityFile treats any JSON with a modify key as a
        // whole list rather than a single entity.
        list2Save.modify = 1;
        saveLocalConfig(list2Save, packageName);
        emitter.onNext(true);
        emitter.onComplete();
    }

    /**
     * Serialises the list with the ApiClient Gson and overwrites <package>.local.fdg as GB2312,
     * creating CONFIG_PATH and the file first when they are missing. A failed mkdirs is only
     * logged; the file creation or the write after it then throws IOException.
     */
    public static void saveLocalConfig(CFGEntityList list, String packageName) throws IOException {
        assertNotMainThread();

        File cfgFolder = new File(DataConstant.CONFIG_PATH);
        if (!cfgFolder.exists()) {
            boolean mkdirResult = cfgFolder.mkdirs();
            if (mkdirResult) {
                LogHelper.logWithoutTag("创建cfg文件夹成功！！！");
            } else {
                LogHelper.logWithoutTag("创建cfg文件夹失败！！！");
            }
        }
        File localFile = new File(cfgFolder, packageName + ".local.fdg");
        if (!localFile.exists()) {
            boolean mkResult = localFile.createNewFile();
            if (mkResult) {
                LogHelper.logWithoutTag("创建" + packageName + ".local.cfg 成功！！！！！准备写入");
            } else {
                LogHelper.logWithoutTag("创建" + packageName + ".local.cfg 失败！！！！！");
            }
        }
        String json = ApiClient.getInstance().getGson().toJson(list);
        LogHelper.logWithoutTag("保存配置到local.cfg：" + json);
        BufferedSink sink = Okio.buffer(Okio.sink(localFile));
        // GB2312 matches what readConfigFile decodes when encrypt is false, so titles have to stay
        // within GB2312 to survive a save and reload.
        sink.writeString(json, Charset.forName("GB2312"));
        sink.flush();
        sink.close();
    }

    /**
     * Does the same write as saveLocalConfig, but to <package>.cloud.fdg, which loadCloudConfig
     * and migrateCloudToLocal read. The JSON is built before the folder and file checks.
     */
    public static void saveCloudConfig(CFGEntityList srcList, String packageName) throws IOException {
        assertNotMainThread();

        Gson gson = ApiClient.getInstance().getGson();
        String json = gson.toJson(srcList);
        LogHelper.logWithoutTag("保存配置cloud.cfg：" + json);

        File cfgFolder = new File(DataConstant.CONFIG_PATH);
        if (!cfgFolder.exists()) {
            boolean mkdirResult = cfgFolder.mkdirs();
            if (mkdirResult) {
                LogHelper.logWithoutTag("创建cfg文件夹成功！！！");
            }
        }
        File cloudFile = new File(cfgFolder, packageName + ".cloud.fdg");
        if (!cloudFile.exists()) {
            boolean mkResult = cloudFile.createNewFile();
            if (mkResult) {
                LogHelper.logWithoutTag("创建" + packageName + ".cloud.cfg 成功！！！！！准备写入");
            } else {
                LogHelper.logWithoutTag("创建" + packageName + ".cloud.cfg 失败！！！！！");
            }
        }

        BufferedSink sink = Okio.buffer(Okio.sink(cloudFile));
        sink.writeString(json, Charset.forName("GB2312"));
        sink.flush();
        sink.close();
    }

    /**
     * Turns legacy lines into one entity. Lines with 5 or 6 fields become keys through
     * parseKeyLine, lines with 8 or 9 fields become joysticks through parseJsLine, and any other
     * field count is ignored. Records the parsers reject with null are dropped, and the title is
     * set after the loop. Example: "4,0.5,0.6,1,0" has five fields and becomes a visible single
     * key with code 4 at (0.5, 0.6).
     */
    private static CFGEntity parseLegacyLines(ArrayList<String> lineList, String packageName, String configTitle) {
        CFGEntity entity = new CFGEntity();
        for (String line : lineList) {
            Log.e("convert:","Origin:" + line);
            String[] items = line.split(",");
            if (items.length == 5 || items.length == 6) {//key
                CFGPropertyKey keyPro = parseKeyLine(items, packageName);
                if (keyPro != null) {
                    entity.keyList.add(keyPro);
                    Log.e("convert:","keyList:" + keyPro);
                }
            }
            if (items.length == 8 || items.length == 9) {//joystick
                CFGPropertyJS jsPro = parseJsLine(items);
                if (jsPro != null) {
                    entity.jsList.add(jsPro);
                    Log.e("convert:", "jsLink:" + jsPro);
                }
            }
        }
        entity.title = configTitle;
        return entity;
    }

    /**
     * The fields are key code, x, y, a packed type word and a sub value, plus an optional sixth
     * extra value. Blank key code, x, y or type fields are read as 0.
     */
    private static CFGPropertyKey parseKeyLine(String[] items, String packageName) {
        CFGPropertyKey key = new CFGPropertyKey();
        int keyCode = Integer.valueOf(Strings.isNullOrEmpty(items[0]) ? "0" : items[0]);
        float x = Float.valueOf(Strings.isNullOrEmpty(items[1]) ? "0" : items[1]);
        float y = Float.valueOf(Strings.isNullOrEmpty(items[2]) ? "0" : items[2]);
        // The low byte of field 3 picks the legacy type, and the 0x100 bit hides the key. Example:
        // "257" gives type 1 with show 0, while "22" gives type 22 with show 1.
        int type = Integer.valueOf(Strings.isNullOrEmpty(items[3]) ? "0" : items[3]) & 0xff;
        int show = (Integer.valueOf(items[3]) & 0x100) == 0 ? 1 : 0;
        int subType = Integer.valueOf(items[4]);
        int extraType = 0;
        // The sixth field is used only when CfgValidator accepts it as numeric; otherwise
        // extraType stays 0.
        if (items.length == 6 && CfgValidator.isNumeric(items[5])) {
            extraType = Integer.valueOf(items[5]);
        }
        key.key_id = keyCode;
        // key_id keeps the raw legacy code and the name is looked up from it. A later load through
        // readConfigFile recomputes key_id from that name.
        key.key = KeyCodeHelper.getKeyName(keyCode);
        key.x = x;
        key.y = y;
        key.show = show;
        if (type == 1) {//单键，单击，长按
            key.type = 1;
            key.sub_type = 0;
            // For one hard-coded package, legacy code 4 used as a single key gets sub_type 3
            // instead of 0.
            if (key.key_id == 4 && TextUtils.equals(packageName, "com.tencent.tmgp.sgame")) {
                key.sub_type = 3;
            }
        } else if (type == 4) {//双击
            key.type = 1;
            key.sub_type = 2;
        } else if (type == 2) {//连点
            key.type = 1;
            key.sub_type = 1;
            // click_times is taken directly from the sub field.
            key.click_times = subType;
        } else if (type == 27){//X-一走贯顺
            key.type = 2;
            key.angle = subType;
            key.range = extraType;
            key.duration = 10;
        } else if (type == 26) {//U-一个滑动
            key.type = 2;
            key.angle = 90;
            key.range = extraType;
            key.duration = subType;
        } else if (type == 21) {//R-右摇杆模拟摇杆
            key.type = 3;
            // Only bits 8 to 15 of the sub field become the sensitivity, and it is used for both
            // axes. Example: subType 12800 (0x3200) gives 50.
            key.senty_x = (subType >> 8) & 0xFF;
            key.senty_y = key.senty_x;
        } else if (type == 20) {//Q-左摇杆模拟摇杆
            key.type = 4;
            key.senty_x = subType;
            key.senty_y = subType;
        } else if (type == 22){//S-形状判定
            // The radius is the sub field divided by 1.28 and truncated, so 128 gives 100 and 100
            // gives 78. The 8 bit of extraType chooses type 7 over type 5, and the whole extraType
            // is kept as js_link.
            if ((extraType & 8) != 0) {
                key.type = 7;
                key.radius = (int) (subType / 1.28f);
                key.js_link = extraType;
            } else {
                key.type = 5;
                key.radius = (int) (subType / 1.28f);
                key.js_link = extraType;
            }
        } else if (type == 23) {//T-月牙
            // The 1 bit of extraType picks type 8, whose radius is the sub field times 3, so 40
            // gives 120. Otherwise the key becomes type 6, with the same divide-by-1.28 radius as
            // types 5 and 7.
            if ((extraType & 1) != 0) {
                key.type = 8;
                key.radius = subType * 3;
                key.js_link = extraType;
                // For one hard-coded package, key code 12 under type 8 gets js_link 17 instead of
                // extraType.
                if (key.key_id == 12 && TextUtils.equals(packageName, "com.tencent.tmgp.sgame")) {
                    key.js_link = 17;
                }
            } else {
                key.type = 6;
                key.radius = (int) (subType / 1.28f);
                key.js_link = extraType;
            }
        } else {
            // Returning null makes parseLegacyLines drop this record, so unlisted legacy types
            // leave no trace in the entity.
            return null;//视角，扇形不支持
        }
        return key;
    }

    /**
     * Reads the first seven fields of an 8- or 9-field record. Key codes 240 and 242 are kept and
     * stored as 240, and 241 and 243 as 241. Sub types 1, 3, 4, 5 and 6 are kept; any other code
     * or sub type returns null and the record is dropped. A non-numeric field throws
     * NumberFormatException.
     */
    private static CFGPropertyJS parseJsLine(String[] items) {
        CFGPropertyJS jsPro = new CFGPropertyJS();
        int keyCode = Integer.valueOf(items[0]);
        float x = Float.valueOf(items[1]);
        float y = Float.valueOf(items[2]);
        float radius = Float.valueOf(items[3]);
        int subType = Integer.valueOf(items[4]);
        int sx = Integer.valueOf(items[5]);
        int sy = Integer.valueOf(items[6]);
        if (keyCode == 240 || keyCode == 242) {
            jsPro.key_id = 240;//摇杆
        } else if (keyCode == 241 || keyCode == 243) {
            jsPro.key_id = 241;
        } else {
            return null;
        }
        jsPro.key = KeyCodeHelper.getKeyName(jsPro.key_id);
        jsPro.x = x;
        jsPro.y = y;
        // The legacy radius is a fraction scaled by 256 and truncated, so 0.25 gives 64.
        jsPro.radius = (int)(radius * 256);
        if (subType == 1) {//正方形
            jsPro.type = 1;//普通摇杆类型
            jsPro.ban = 0;
            // Sub type 1 widens the radius by 1.34 with ban 0, so 64 becomes 85 (85.76 truncated).
            jsPro.radius = (int) (jsPro.radius * 1.34f);
        } else if (subType == 3) {//圆形
            jsPro.type = 1;//普通摇杆类型
            // Sub types 3, 5 and 6 set ban to 80% of the radius, truncated, so a radius of 64
            // gives 51.
            jsPro.ban = (int) (jsPro.radius * 0.8f);
        } else if (subType == 4) {//计算机模拟
            jsPro.type = 4;
            jsPro.senty_x = sx;
            jsPro.senty_y = sy;
            // A y sensitivity of zero or below falls back to the x value. Example: fields 30 and 0
            // give 30 on both axes.
            if (jsPro.senty_y <= 0) {
                jsPro.senty_y = jsPro.senty_x;
            }
        } else if (subType == 5) {//漂移补正
            jsPro.type = 1;//普通摇杆类型
            jsPro.ban = (int) (jsPro.radius * 0.8f);
        } else if (subType == 6) {//关闭
            jsPro.type = 6;
            jsPro.ban = (int) (jsPro.radius * 0.8f);
        } else {
            return null;
        }

        return jsPro;
    }

    /**
     * Deletes both files for the package. A file that is absent or cannot be deleted is skipped
     * without error, and only successful deletes are logged.
     */
    public static void deleteConfigs(String packageName) {
        assertNotMainThread();

        String localCfgFileName = packageName + ".local.fdg";
        String cloudCfgFileName = packageName + ".cloud.fdg";

        File cfgFolder = new File(DataConstant.CONFIG_PATH);

        File localFile = new File(cfgFolder, localCfgFileName);
        boolean localDeleted = localFile.delete();
        if (localDeleted) {
            LogHelper.logWithoutTag("Local Config delete success!!!!!!");
        }
        File cloudFile = new File(cfgFolder, cloudCfgFileName);
        boolean cloudDeleted  = cloudFile.delete();
        if (cloudDeleted) {
            LogHelper.logWithoutTag("Cloud Config delete success!!!!!!");
        }
    }

    /**
     * Resolves the config in up to three steps and returns the first non-null result: the local
     * file (skipped when checkUpdate is true), then a cloud file migrated into a local one, then a
     * backend download. It returns null when all three fail. Each step asserts it is off the main
     * thread. The method is synchronized on ConfigManager.class, so loads for any package run one
     * at a time.
     */
    public static synchronized CFGEntityList loadConfig(String packageName, int screenWidth, int screenHeight, boolean checkUpdate) throws IOException {
        CFGEntityList localEntityList;
        if (!checkUpdate) {
            localEntityList = loadLocalConfig(packageName);
            if (localEntityList != null) {
                return localEntityList;
            }
        }
        //从cloud迁移，不允许主线程执行
        localEntityList = migrateCloudToLocal(packageName);
        if (localEntityList != null) {
            return localEntityList;
        }
        //远程读取，必须异步执行
        localEntityList = downloadBackendConfig(packageName, screenWidth, screenHeight);
        if (localEntityList != null) {
            return localEntityList;
        }
        return null;
    }

    /**
     * @param checkUpdate 为true时不读取本地配置
     */
    public static synchronized Observable<CFGEntityList> loadConfigAsync(String packageName, int screenWidth, int screenHeight, boolean checkUpdate) {
        // No schedulers are applied, so loadConfig runs on the subscribing thread. Subscribers
        // must use a background scheduler, or the main-thread checks throw into onError. The
        // synchronized modifier covers only building the Observable; the load itself is serialised
        // by loadConfig.
        return Observable.create((ObservableOnSubscribe<CFGEntityList>) emitter -> {
            emitConfig(packageName,screenWidth,screenHeight,checkUpdate,emitter);
        });
    }

    /**
     * A null result from loadConfig is passed to onNext. RxJava 2 turns a null onNext into a
     * NullPointerException delivered through onError, so an unresolved config reaches subscribers
     * as an error rather than as an empty list.
     */
    private static void emitConfig(String packageName, int screenWidth, int screenHeight, boolean checkUpdate, ObservableEmitter emitter) throws IOException {
        emitter.onNext(loadConfig(packageName,screenWidth,screenHeight,checkUpdate));
        emitter.onComplete();
    }

    /**
     * Returns slot 0 of the list picked by version: 0 gamepad, 1 keyboard/mouse, 2 v1. An empty
     * list or any other version gives a fresh empty CFGEntity rather than null. Only the
     * empty-list cases are logged.
     */
    public static CFGEntity getFirstEntity(CFGEntityList configList, int version) {
        CFGEntity entity = new CFGEntity();
        if (version == 0) {//手柄
            if (configList.gamepadList.size() > 0) {
                entity = configList.gamepadList.get(0);
            } else {
                LogHelper.logWithoutTag("读取手柄配置为空...");
            }
        } else if (version == 1) {//键鼠
            if (configList.keydMosList.size() > 0) {
                entity = configList.keydMosList.get(0);
            } else {
                LogHelper.logWithoutTag("读取键鼠配置为空...");
            }
        } else if (version == 2) {//半柄
            if (configList.v1List.size() > 0) {
                entity = configList.v1List.get(0);
            } else {
                LogHelper.logWithoutTag("读取半柄配置为空...");
            }
        }
        return entity;
    }

    /**
     * Returns the list object itself for version 0, 1 or 2, slot 0 included, so changes to the
     * result change configList. An empty list or any other version gives a new empty ArrayList.
     */
    public static List<CFGEntity> getEntityList(CFGEntityList configList, int version) {
        List<CFGEntity> configs = new ArrayList<>();
        if (version == 0) {//手柄
            if (configList.gamepadList.size() > 0) {
                configs = configList.gamepadList;
            } else {
                LogHelper.logWithoutTag("读取手柄配置为空...");
            }
        } else if (version == 1) {//键鼠
            if (configList.keydMosList.size() > 0) {
                configs = configList.keydMosList;
            } else {
                LogHelper.logWithoutTag("读取键鼠配置为空...");
            }
        } else if (version == 2) {//半柄
            if (configList.v1List.size() > 0) {
                configs = configList.v1List;
            } else {
                LogHelper.logWithoutTag("读取半柄配置为空...");
            }
        }
        return configs;
    }

    /**
     * Reads the cloud file and, only when no local file loads, builds and saves a local list. Each
     * of its three slot-0 defaults comes from the cloud list or from a built-in default. An
     * existing local file is left untouched. The method returns the cloud list, or null when there
     * is no readable cloud file.
     */
    private static CFGEntityList migrateCloudToLocal(String packageName) throws IOException {
        CFGEntityList cloudList = loadCloudConfig(packageName);
        CFGEntityList localList;
        //配置迁移，保存本地
        if (cloudList != null) {
            localList = loadLocalConfig(packageName);
            if (localList == null) {
                localList = new CFGEntityList();
                CFGEntity defaultEntity;
                // Each list's default comes from the cloud list's slot 0 when present. The
                // keyboard default is otherwise derived from a copy of the gamepad default by
                // convertToWasdEntity.
                if (cloudList.gamepadList.size() > 0) {
                    defaultEntity = cloudList.gamepadList.get(0);
                } else {
                    defaultEntity = defaultGamepadEntity();
                }
                // Type 1 files the default into the gamepad list; since the list is new, putEntity
                // places it in both slot 0 and slot 1.
                putEntity(localList,1,defaultEntity.title,defaultEntity,false);
                CFGEntity wasdEntity;
                if (cloudList.keydMosList.size() > 0) {
                    wasdEntity = cloudList.keydMosList.get(0);
                } else {
                    // A copy is converted because convertToWasdEntity rewrites the key objects it
                    // gets. Converting the original would change the gamepad default already
                    // stored in slots 0 and 1.
                    wasdEntity = convertToWasdEntity(defaultEntity.copy());
                }
                putEntity(localList,2,wasdEntity.title,wasdEntity,false);
                CFGEntity halfEntity;
                if (cloudList.v1List.size() > 0) {
                    halfEntity = cloudList.v1List.get(0);
                } else {
                    halfEntity = defaultHalfGamepadEntity();
                }
                putEntity(localList,3,halfEntity.title,halfEntity,false);
                saveLocalConfig(localList,packageName);
            }
            return cloudList;
        }
        return null;
    }

    /**
     * Fetches backend config info for the package, refreshes the cloud file when needed and
     * returns migrateCloudToLocal's result. It returns null when DBManager reports no backend
     * config for the package, on an HTTP failure, a null body or an empty URL. Any exception is
     * logged and also gives null.
     */
    public static CFGEntityList downloadBackendConfig(String packageName, float screenWidth, float screenHeight) {
        assertNotMainThread();
        int ratioWidth,ratioHeight;
        DBManager dbManager = DBManager.getInstance();
        if (!dbManager.hasBackendConfig(packageName)) {
            return null;
        }
        // Screens wider than 1.83:1 ask for the 2:1 config and all others for 16:9. Example:
        // 2340x1080 (2.17) gives 2:1 and 1920x1080 (1.78) gives 16:9. The float parameters keep
        // this division from truncating.
        if (screenWidth / screenHeight > 1.83f) {
            ratioWidth = 2;
            ratioHeight = 1;
        } else {
            ratioWidth = 16;
            ratioHeight = 9;
        }
        GameConfigApi gameConfigApi = ApiClient.getInstance().getRetrofit().create(GameConfigApi.class);
        retrofit2.Call<BaseResponse<GameConfigDownloadBean>> call = gameConfigApi.fetchGameConfig(ratioWidth,ratioHeight,packageName);
        try {
            retrofit2.Response<BaseResponse<GameConfigDownloadBean>> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                GameConfigDownloadBean downloadBean = response.body().data;
                // The long in the bean's data field is compared with the value last stored in
                // SPUtils under a per-package key. That stored value defaults to -1, so any server
                // value of 0 or more counts as newer on the first run.
                long cloudConfigDate = downloadBean.data;
                long localConfigDate = com.blankj.utilcode.util.SPUtils.getInstance()
                        .getLong("sp_name_config_date_prefix" + packageName,-1L);
                if (!Strings.isNullOrEmpty(downloadBean.url)) {
                    File cloudFile = new File(DataConstant.CONFIG_PATH
                            + packageName + ".cloud.fdg");
                    // Downloads when the server value is newer or the cloud file is missing;
                    // otherwise the existing cloud file is kept.
                    if (localConfigDate < cloudConfigDate || !cloudFile.exists()) {
                        LogHelper.logWithoutTag("下载后台配置中....");
                        File downloadFile = downloadConfigFile(downloadBean.url);
                        // Downloaded files are read as UTF-8 (encrypt=true) and then written back
                        // as GB2312 by saveCloudConfig.
                        CFGEntityList cloudList = readConfigFile(downloadFile,true);
                        if (cloudList != null) {
                            saveCloudConfig(cloudList,packageName);
                            // The stored value moves forward only after the download has parsed
                            // and saved. A failed parse therefore leaves the old value, and the
                            // file is fetched again on the next call.
                            com.blankj.utilcode.util.SPUtils.getInstance().put("sp_name_config_date_prefix" + packageName,cloudConfigDate);
                        }
                    } else {
                        LogHelper.logWithoutTag("后台无需更新...");
                    }
                    // Migration runs whether or not a download happened, so an up-to-date cloud
                    // file still fills in a missing local file.
                    return migrateCloudToLocal(packageName);
                }
            }
        } catch (Exception e) {
            LogHelper.logError(e,"获取后台配置失败！！！");
        }
        return null;
    }

    /**
     * Looks up the provider registered at the ARouter path /float/provider and sends it the
     * refresh action string. No config is read or written here.
     */
    public static void refreshGameConfig(Context context) {
        DeviceBaseProvider deviceProvider = (DeviceBaseProvider) ARouter.getInstance()
                .build("/float/provider").navigation();
        deviceProvider.sendAction(context,"remote_action_refresh_game_config");
    }

    /**
     * Built-in gamepad entity titled from a string resource. It has four visible single keys, A,
     * B, X and Y (ids 4, 5, 7 and 8), at nearby positions on the right, plus a type-1 left
     * joystick (id 240) of radius 64 at (0.2, 0.7).
     */
    public static CFGEntity defaultGamepadEntity() {
        CFGEntity entity = new CFGEntity();
        entity.title = Utils.getApp().getString(R.string.str_lib_text_266);

        CFGPropertyKey shortcutKey1 = new CFGPropertyKey();
        shortcutKey1.type = 1;
        shortcutKey1.key_id = 4;
        shortcutKey1.key = "A";
        shortcutKey1.sub_type = 0;
        shortcutKey1.show = 1;
        shortcutKey1.x = 0.7f;
        shortcutKey1.y = 0.8f;
        entity.keyList.add(shortcutKey1);

        CFGPropertyKey shortcutKey2 = new CFGPropertyKey();
        shortcutKey2.type = 1;
        shortcutKey2.key_id = 5;
        shortcutKey2.key = "B";
        shortcutKey2.sub_type = 0;
        shortcutKey2.show = 1;
        shortcutKey2.x = 0.75f;
        shortcutKey2.y = 0.7f;
        entity.keyList.add(shortcutKey2);

        CFGPropertyKey shortcutKey3 = new CFGPropertyKey();
        shortcutKey3.type = 1;
        shortcutKey3.key_id = 7;
        shortcutKey3.key = "X";
        shortcutKey3.sub_type = 0;
        shortcutKey3.show = 1;
        shortcutKey3.x = 0.65f;
        shortcutKey3.y = 0.7f;
        entity.keyList.add(shortcutKey3);

        CFGPropertyKey shortcutKey4 = new CFGPropertyKey();
        shortcutKey4.type = 1;
        shortcutKey4.key_id = 8;
        shortcutKey4.key = "Y";
        shortcutKey4.sub_type = 0;
        shortcutKey4.show = 1;
        shortcutKey4.x = 0.7f;
        shortcutKey4.y = 0.6f;
        entity.keyList.add(shortcutKey4);

        CFGPropertyJS joyLeft = new CFGPropertyJS();
        joyLeft.key_id = 240;
        joyLeft.key = "JSLEFT";
        joyLeft.type = 1;
        joyLeft.radius = 64;
        joyLeft.x = 0.2f;
        joyLeft.y = 0.7f;
        entity.jsList.add(joyLeft);
        return entity;
    }

    /**
     * Built-in v1 entity with the same resource title. It has keys LT (id 12) at (0.7, 0.7) and LB
     * (id 10) at (0.8, 0.7), plus the same left joystick as defaultGamepadEntity.
     */
    public static CFGEntity defaultHalfGamepadEntity() {
        CFGEntity entity = new CFGEntity();
        entity.title = Utils.getApp().getString(R.string.str_lib_text_266);
        CFGPropertyKey shortcutKey1 = new CFGPropertyKey();
        shortcutKey1.type = 1;
        shortcutKey1.key_id = 12;
        shortcutKey1.key = "LT";
        shortcutKey1.sub_type = 0;
        shortcutKey1.show = 1;
        shortcutKey1.x = 0.7f;
        shortcutKey1.y = 0.7f;
        entity.keyList.add(shortcutKey1);

        CFGPropertyKey shortcutKey2 = new CFGPropertyKey();
        shortcutKey2.type = 1;
        shortcutKey2.key_id = 10;
        shortcutKey2.key = "LB";
        shortcutKey2.sub_type = 0;
        shortcutKey2.show = 1;
        shortcutKey2.x = 0.8f;
        shortcutKey2.y = 0.7f;
        entity.keyList.add(shortcutKey2);

        CFGPropertyJS joyLeft = new CFGPropertyJS();
        joyLeft.key_id = 240;
        joyLeft.key = "JSLEFT";
        joyLeft.type = 1;
        joyLeft.radius = 64;
        joyLeft.x = 0.2f;
        joyLeft.y = 0.7f;
        entity.jsList.add(joyLeft);

        return entity;
    }

    /**
     * Builds a keyboard/mouse entity from a gamepad entity. The key objects are shared with the
     * source and rewritten, so callers hand in a copy.
     */
    public static CFGEntity convertToWasdEntity(CFGEntity entity) {
        CFGEntity wasdEntity = new CFGEntity();
        wasdEntity.title = entity.title;
        ArrayList<CFGPropertyKey> entityKeyList = new ArrayList<>();
        // Only the list is new; its CFGPropertyKey objects are the source's own and are rewritten
        // in place below.
        entityKeyList.addAll(entity.keyList);

        for (int i = 0; i < entityKeyList.size(); i++) {
            // Each id goes through KeyCodeHelper.toKeyboardKeyId, and the name comes from
            // keyCodeToName, which gives an empty name for any id it does not list.
            entityKeyList.get(i).key_id = KeyCodeHelper.toKeyboardKeyId(entityKeyList.get(i).key_id);
            entityKeyList.get(i).key = keyCodeToName(entityKeyList.get(i).key_id);
            boolean isNormalKey = entityKeyList.get(i).type == 1;//是否是普通键
            boolean isLongKey = entityKeyList.get(i).sub_type == 3;//是否是长按键
            boolean isDoubleKey = entityKeyList.get(i).sub_type == 2;//是否是双击键
            boolean isType7 = entityKeyList.get(i).type == 7;
            boolean isType5 = entityKeyList.get(i).type == 5;//是否是形状非锁
            boolean isType6 = entityKeyList.get(i).type == 6;//是否是月牙非锁
            boolean isType8 = entityKeyList.get(i).type == 8;//是否是月牙锁
            boolean isType10 = entityKeyList.get(i).type == 10;
            boolean isType3 = entityKeyList.get(i).type == 3;//是否是计算机模拟R

            // Long-press and double-tap single keys, and keys of types 3, 5, 6, 7, 8 and 10,
            // become plain visible single keys with every type-specific field set to -1. Other
            // keys, such as single keys with sub_type 1, keep their settings.
            if ((isNormalKey && (isLongKey || isDoubleKey)) ||
                    isType7 || isType5 || isType6 || isType8 || isType3 || isType10) {
                //长按键，双击键和以上类型转化为普通键
                entityKeyList.get(i).type = 1;
                entityKeyList.get(i).sub_type = 0;
                entityKeyList.get(i).show = 1;
                //重置非法数据
                entityKeyList.get(i).senty_x = -1;
                entityKeyList.get(i).senty_y = -1;
                entityKeyList.get(i).click_times = -1;
                entityKeyList.get(i).angle = -1;
                entityKeyList.get(i).range = -1;
                entityKeyList.get(i).duration = -1;
                entityKeyList.get(i).js_link = -1;
                entityKeyList.get(i).radius = -1;
            }
        }
        wasdEntity.keyList.addAll(entityKeyList);

        //默认WASD配置
        CFGPropertyJS wasdJs = new CFGPropertyJS();
        // Adds a WASD joystick at the same position and radius as the default left joystick. Its
        // mapping keys are W, A, S and D (ids 26, 4, 22 and 7), with sub types 0, 3, 2 and 1.
        wasdJs.key_id = 240;
        wasdJs.key = "WASD";
        wasdJs.type = 1;
        wasdJs.radius = 64;
        wasdJs.x = 0.2f;
        wasdJs.y = 0.7f;
        //W,A,S,D映射键
        //W
        CFGSubPropertyKey wKey = new CFGSubPropertyKey();
        wKey.key_id = 26;
        wKey.key = "W";
        wKey.sub_type = 0;//普通键
        wasdJs.mapping_keys.add(wKey);

        //A
        CFGSubPropertyKey aKey = new CFGSubPropertyKey();
        aKey.key_id = 4;
        aKey.key = "A";
        aKey.sub_type = 3;//长按键
        wasdJs.mapping_keys.add(aKey);

        //S
        CFGSubPropertyKey sKey = new CFGSubPropertyKey();
        sKey.key_id = 22;
        sKey.key = "S";
        sKey.sub_type = 2;//双击键
        wasdJs.mapping_keys.add(sKey);

        //D
        CFGSubPropertyKey dKey = new CFGSubPropertyKey();
        dKey.key_id = 7;
        dKey.key = "D";
        dKey.sub_type = 1;//连点
        wasdJs.mapping_keys.add(dKey);

        wasdEntity.jsList.add(wasdJs);

        //模拟鼠标
        CFGPropertyKey mouseKey = new CFGPropertyKey();
        // Adds a hidden type-3 MOUSE key (id 116) at (0.8, 0.2) with sensitivities 50 and 25. It
        // is added after the converted keys, so it is the last entry in the key list.
        mouseKey.key_id = 116;
        mouseKey.key = "MOUSE";
        mouseKey.x = 0.8f;
        mouseKey.y = 0.2f;
        mouseKey.senty_x = 50;
        mouseKey.senty_y = 25;
        mouseKey.type = 3;
        mouseKey.show = 0;//默认隐藏模拟鼠标
        wasdEntity.keyList.add(mouseKey);

        return wasdEntity;
    }

    /**
     * Uses ThreadUtils to detect the main thread and throws IllegalThreadStateException, an
     * unchecked exception, so callers do not have to declare it.
     */
    private static void assertNotMainThread() {
        if (ThreadUtils.isMainThread()) {
            throw new IllegalThreadStateException("Can't invoke this method in main thread!!!!!!");
        }
    }

    /**
     * Maps a keyboard key id to its display name with an if-chain. Ids it does not list, such as
     * 107, 112 to 115 and anything above 117 other than 240, return an empty string.
     */
    private static String keyCodeToName(int keycode) {
        if (keycode == 240) return "WASD";
        else if (keycode == 116) return "MOUSE";
        else if (keycode == 4) return "A";
        else if (keycode == 5) return "B";
        else if (keycode == 6) return "C";
        else if (keycode == 7) return "D";
        else if (keycode == 8) return "E";
        else if (keycode == 9) return "F";
        else if (keycode == 10) return "G";
        else if (keycode == 11) return "H";
        else if (keycode == 12) return "I";
        else if (keycode == 13) return "J";
        else if (keycode == 14) return "K";
        else if (keycode == 15) return "L";
        else if (keycode == 16) return "M";
        else if (keycode == 17) return "N";
        else if (keycode == 18) return "O";
        else if (keycode == 19) return "P";
        else if (keycode == 20) return "Q";
        else if (keycode == 21) return "R";
        else if (keycode == 22) return "S";
        else if (keycode == 23) return "T";
        else if (keycode == 24) return "U";
        else if (keycode == 25) return "V";
        else if (keycode == 26) return "W";
        else if (keycode == 27) return "X";
        else if (keycode == 28) return "Y";
        else if (keycode == 29) return "Z";
        else if (keycode == 30) return "N1";
        else if (keycode == 31) return "N2";
        else if (keycode == 32) return "N3";
        else if (keycode == 33) return "N4";
        else if (keycode == 34) return "N5";
        else if (keycode == 35) return "N6";
        else if (keycode == 36) return "N7";
        else if (keycode == 37) return "N8";
        else if (keycode == 38) return "N9";
        else if (keycode == 39) return "N0";
        else if (keycode == 40) return "ENTER";
        else if (keycode == 41) return "ESCAPE";
        else if (keycode == 42) return "BACKSPACE";
        else if (keycode == 43) return "TAB";
        else if (keycode == 44) return "SPACE";
        else if (keycode == 45) return "MINUS";
        else if (keycode == 46) return "PLUS";
        else if (keycode == 47) return "LEFTBRACKETS";
        else if (keycode == 48) return "RIGHTBRACKETS";
        else if (keycode == 49) return "BACKSLASH";
        else if (keycode == 50) return "NONUS";
        else if (keycode == 51) return "SEMICOLON";
        else if (keycode == 52) return "QUOTATIONMARK";
        else if (keycode == 53) return "GRAVEACCENT";
        else if (keycode == 54) return "COMMA";
        else if (keycode == 55) return "FULLSTOP";
        else if (keycode == 56) return "QUESTIONMARK";
        else if (keycode == 57) return "CAPSLOCK";
        else if (keycode == 58) return "F1";
        else if (keycode == 59) return "F2";
        else if (keycode == 60) return "F3";
        else if (keycode == 61) return "F4";
        else if (keycode == 62) return "F5";
        else if (keycode == 63) return "F6";
        else if (keycode == 64) return "F7";
        else if (keycode == 65) return "F8";
        else if (keycode == 66) return "F9";
        else if (keycode == 67) return "F10";
        else if (keycode == 68) return "F11";
        else if (keycode == 69) return "F12";
        else if (keycode == 70) return "PRTSCRSYSRQ";
        else if (keycode == 71) return "SCROLLLOCK";
        else if (keycode == 72) return "PAUSEBREAK";
        else if (keycode == 73) return "INSERT";
        else if (keycode == 74) return "HOME";
        else if (keycode == 75) return "PAGEUP";
        else if (keycode == 76) return "DELETE";
        else if (keycode == 77) return "END";
        else if (keycode == 78) return "PAGEDOWN";
        else if (keycode == 79) return "RIGHTARROW";
        else if (keycode == 80) return "LEFTARROW";
        else if (keycode == 81) return "DOWNARROW";
        else if (keycode == 82) return "UPARROW";
        else if (keycode == 83) return "NUM_LOCK";
        else if (keycode == 84) return "NUM_FORWARDSLASH";
        else if (keycode == 85) return "NUM_STARKEY";
        else if (keycode == 86) return "NUM_MINUS";
        else if (keycode == 87) return "NUM_PLUS";
        else if (keycode == 88) return "NUM_ENTER";
        else if (keycode == 89) return "NUM_1";
        else if (keycode == 90) return "NUM_2";
        else if (keycode == 91) return "NUM_3";
        else if (keycode == 92) return "NUM_4";
        else if (keycode == 93) return "NUM_5";
        else if (keycode == 94) return "NUM_6";
        else if (keycode == 95) return "NUM_7";
        else if (keycode == 96) return "NUM_8";
        else if (keycode == 97) return "NUM_9";
        else if (keycode == 98) return "NUM_0";
        else if (keycode == 99) return "NUM_DEL";
        else if (keycode == 100) return "MOUSE_LEFT";
        else if (keycode == 101) return "MOUSE_RIGHT";
        else if (keycode == 102) return "MOUSE_MIDDLE";
        else if (keycode == 103) return "MOUSE_FORWARD";
        else if (keycode == 104) return "MOUSE_BACKWARD";
        else if (keycode == 105) return "MOUSE_WHEELP";
        else if (keycode == 106) return "MOUSE_WHEELM";
        else if (keycode == 108) return "SHIFT";
        else if (keycode == 109) return "CTRL";
        else if (keycode == 110) return "WIN";
        else if (keycode == 111) return "ALT";
        else if (keycode == 116) return "MOUSE";
        else if (keycode == 117) return "VIRTUAL_CLICK";
        else return "";
    }
}
