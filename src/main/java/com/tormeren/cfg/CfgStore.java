/*
 * Loads, caches and saves key-mapping configurations. Each configuration is a CFGEntityList
 * holding three entity lists, and the mode from DeviceStateManager picks one of them: mode 0 uses
 * gamepadList, mode 1 uses keydMosList and mode 2 uses v1List. addEntity and saveEntity take the
 * list for a name from the static in-memory cache or from the name's ".local.fdg" file under
 * cfgDir, rewrite the current mode's list, cache the result and hand it to writeListAsync, which
 * runs saveCfgList on a background thread. Reading goes loadCfgList, parseCfgJson,
 * parseEntityArray, then parseKeys, parseJoysticks, parseMouse and parseMacros for each entity;
 * writing mirrors it through toJsonEntities and the matching *ToJson helpers. readEntityFile
 * separately turns a comma-separated text file into a single entity.
 */
package com.tormeren.cfg;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.data.R;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.data.bean.CFGPropertyMacro;
import com.tormeren.data.bean.CFGPropertyMouse;
import com.tormeren.data.bean.CFGSubPropertyJSLinkKey;
import com.tormeren.data.bean.CFGSubPropertyKey;
import com.tormeren.data.bean.CFGSubPropertyMacro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CfgStore {
    /**
     * Directory for every configuration file, set once in the static block and ending in a slash.
     * Name N is always stored as the file "N.local.fdg" inside it, and addEntity and saveEntity
     * build that same path both for reading and for writing.
     */
    public static String cfgDir;
    /**
     * Maps a configuration name to the last list given to cacheList. addEntity and saveEntity
     * consult it before the disk, so once a name is cached these methods no longer reread its
     * file. It is shared static state, and the background writer thread reads the same list
     * objects that are stored here.
     */
    private static HashMap<String, CFGEntityList> entityCache;
    private static HashMap<String, CFGEntityList> backupCache;

    static {
        // The external storage root followed by a fixed app-data subpath. Each file name is joined
        // onto it with new File(cfgDir, name).
        cfgDir = Environment.getExternalStorageDirectory() + "/Android/data/com.android.motionelf/cfg/";
        entityCache = new HashMap<>();
        backupCache = new HashMap<>();
    }

    /**
     * Returns the result of copy() on the cached entry rather than the stored reference, and null
     * when the name has never been cached. Callers treat null as "read from disk instead".
     */
    public static CFGEntityList loadCachedList(String cfgname) {
        if (entityCache.containsKey(cfgname)) {
            return entityCache.get(cfgname).copy();
        }
        return null;
    }

    /**
     * Stores the given reference as it is and replaces any earlier entry for the name, so the most
     * recent call wins. Later loadCachedList calls hand out copy() of this object.
     */
    public static void cacheList(String cfgname, CFGEntityList cfgList) {
        entityCache.put(cfgname, cfgList);
    }

    /**
     * Makes entity the head (index 0) of the current mode's list for cfgname and stores modify as
     * 1 or 0. It then fills any still-empty list with a default layout, caches the list and writes
     * it asynchronously; a non-null handler is told the outcome. The old head of the mode's list
     * is discarded, and the other entries keep their order. entity.title must be non-null, because
     * equals is called on it.
     */
    public static void addEntity(final Context context, CFGEntity entity, final Handler handler, boolean modify, String cfgname) {
        // Tries the cache first and reads the file only on a miss. With no file, an unreadable
        // file or empty file text, the list starts empty, and the default steps below then rebuild
        // all three lists.
        CFGEntityList cfgList = loadCachedList(cfgname);
        if (cfgList == null) {
            cfgList = new CFGEntityList();
            File file = new File(cfgDir, new StringBuilder(String.valueOf(cfgname)).append(".local.fdg").toString());
            if (file.exists()) {
                cfgList = loadCfgList(file, cfgname);
                if (cfgList == null) {
                    cfgList = new CFGEntityList();
                }
            }
        }
        // An empty title is replaced by a localized string resource, so a stored entity never has
        // a blank title.
        if (entity.title.equals("")) {
            entity.title = context.getString(R.string.str_lib_text_266);
        }
        // saveCfgList writes this flag to the file as the "modify" field. Unlike saveEntity, which
        // always clears it, addEntity takes the flag from its caller.
        if (modify) {
            cfgList.modify = 1;
        } else {
            cfgList.modify = 0;
        }
        // Edits a separate ArrayList and copies it back into the mode's list below. For a mode
        // other than 0, 1 or 2, entityList stays empty, nothing is copied back, and the entity
        // ends up in no list; only the defaults below can change the lists.
        ArrayList<CFGEntity> entityList = new ArrayList<>();
        if (DeviceStateManager.getInstance().getDeviceMode() == 0) {
            entityList.addAll(cfgList.gamepadList);
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 1) {
            entityList.addAll(cfgList.keydMosList);
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 2) {
            entityList.addAll(cfgList.v1List);
        }
        // Slot 0 holds the entity being edited. Example: [A, B, C] becomes [E, B, C]; an empty
        // list becomes [E].
        if (entityList.size() > 0) {
            entityList.remove(0);
            entityList.add(0, entity);
        } else {
            entityList.add(entity);
        }
        if (DeviceStateManager.getInstance().getDeviceMode() == 0) {
            cfgList.gamepadList.clear();
            cfgList.gamepadList.addAll(entityList);
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 1) {
            cfgList.keydMosList.clear();
            cfgList.keydMosList.addAll(entityList);
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 2) {
            cfgList.v1List.clear();
            cfgList.v1List.addAll(entityList);
        }
        // The default steps run in this order because the keyboard/mouse default further down
        // copies gamepadList.get(0). At least one gamepad entry must therefore exist before that
        // step.
        if (cfgList.gamepadList.size() == 0 && DeviceStateManager.getInstance().getDeviceMode() == 0) {
            cfgList.gamepadList.addAll(entityList);
        }
        if (cfgList.gamepadList.size() == 0 && DeviceStateManager.getInstance().getDeviceMode() != 0) {
            // When the current mode is not gamepad, an empty gamepad list gets a copy of the WASD
            // layout from KeyLayouts.
            cfgList.gamepadList.add(KeyLayouts.createWasdLayout().copy());
        }
        if (cfgList.keydMosList.size() == 0 && DeviceStateManager.getInstance().getDeviceMode() == 1) {
            cfgList.keydMosList.addAll(entityList);
        }
        if (cfgList.keydMosList.size() == 0 && DeviceStateManager.getInstance().getDeviceMode() != 1) {
            // The keyboard/mouse default is normalizeEntity applied to a copy of the first gamepad
            // entity. The gamepad steps above guarantee that entry exists.
            cfgList.keydMosList.add(KeyLayouts.normalizeEntity(cfgList.gamepadList.get(0).copy()));
        }
        // The v1 list gets the left layout in any mode when it is empty. In mode 2 it already
        // holds the new entity, so this step is skipped.
        if (cfgList.v1List.size() == 0) {
            cfgList.v1List.add(KeyLayouts.createLeftLayout(context).copy());
        }
        LogHelper.logWithoutTag(new StringBuilder("cfgList.gamepadList.size():").append(cfgList.gamepadList.size()).toString());
        LogHelper.logWithoutTag(new StringBuilder("cfgList.keydMosList.size():").append(cfgList.keydMosList.size()).toString());
        LogHelper.logWithoutTag(new StringBuilder("cfgList.v1List.size():").append(cfgList.v1List.size()).toString());
        // The cache is updated before the write starts. Loads made afterwards see the new list
        // even while the file is still being written, and also when that write fails.
        cacheList(cfgname, cfgList);
        writeListAsync(new File(cfgDir, new StringBuilder(String.valueOf(cfgname)).append(".local.fdg").toString()), handler, cfgList);
    }

    /**
     * Makes entity the head of the current mode's list and also appends it at the end. It first
     * drops one earlier non-head entry whose title equals entity's title, and it always resets
     * modify to 0. The list is then cached and written like in addEntity, but empty lists are not
     * filled with defaults. Every entry's title must be non-null, since equals is called on each
     * of them.
     */
    public static void saveEntity(CFGEntity entity, Handler handler, String cfgname) {
        boolean replaced = false;
        int find = -1;
        CFGEntityList cfgList = loadCachedList(cfgname);
        // As in addEntity, a name that is not cached is read from disk, so the other modes' lists
        // in the file are kept. A missing or unreadable file gives an empty list.
        if (cfgList == null) {
            File file = new File(cfgDir, new StringBuilder(String.valueOf(cfgname)).append(".local.fdg").toString());
            cfgList = file.exists() ? loadCfgList(file, cfgname) : null;
            if (cfgList == null) {
                cfgList = new CFGEntityList();
            }
        }
        // Saving always clears the modify flag, whatever the list held before.
        cfgList.modify = 0;
        ArrayList<CFGEntity> entityList = new ArrayList<>();
        if (DeviceStateManager.getInstance().getDeviceMode() == 0) {
            entityList.addAll(cfgList.gamepadList);
            LogHelper.logWithoutTag(new StringBuilder("save cfgList.gamepadList.size():").append(cfgList.gamepadList.size()).toString());
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 1) {
            entityList.addAll(cfgList.keydMosList);
            LogHelper.logWithoutTag(new StringBuilder("save cfgList.keydMosList.size():").append(cfgList.keydMosList.size()).toString());
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 2) {
            entityList.addAll(cfgList.v1List);
            LogHelper.logWithoutTag(new StringBuilder("save cfgList.v1List.size():").append(cfgList.v1List.size()).toString());
        }
        // Index 0 is left out of matching because it is replaced anyway. When several entries
        // match, find keeps the last one, and only that one is removed. Example with titles [A, B,
        // C, B] and entity E titled B: find is 3, removing it gives [A, B, C], replacing the head
        // gives [E, B, C], and appending gives [E, B, C, E].
        if (entityList.size() > 0) {
            for (int i = 0; i < entityList.size(); i++) {
                if (i != 0 && entityList.get(i).title.equals(entity.title)) {
                    replaced = true;
                    find = i;
                }
            }
            if (replaced) {
                entityList.remove(find);
            }
            entityList.remove(0);
            entityList.add(0, entity);
            entityList.add(entity);
        } else {
            // An empty list becomes [E, E], with the same entity reference in the head slot and at
            // the end.
            entityList.add(entity);
            entityList.add(entity);
        }
        LogHelper.logWithoutTag(new StringBuilder("save cfgList.gamepadList.size():").append(cfgList.gamepadList.size()).toString());
        LogHelper.logWithoutTag(new StringBuilder("save cfgList.keydMosList.size():").append(cfgList.keydMosList.size()).toString());
        LogHelper.logWithoutTag(new StringBuilder("save cfgList.v1List.size():").append(cfgList.v1List.size()).toString());
        // For a mode other than 0, 1 or 2, no mode list is rewritten, yet the list is still cached
        // and saved unchanged apart from modify.
        if (DeviceStateManager.getInstance().getDeviceMode() == 0) {
            cfgList.gamepadList.clear();
            cfgList.gamepadList.addAll(entityList);
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 1) {
            cfgList.keydMosList.clear();
            cfgList.keydMosList.addAll(entityList);
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 2) {
            cfgList.v1List.clear();
            cfgList.v1List.addAll(entityList);
        }
        LogHelper.logWithoutTag(new StringBuilder("save cfgList.gamepadList.size():").append(cfgList.gamepadList.size()).toString());
        LogHelper.logWithoutTag(new StringBuilder("save cfgList.keydMosList.size():").append(cfgList.keydMosList.size()).toString());
        LogHelper.logWithoutTag(new StringBuilder("save cfgList.v1List.size():").append(cfgList.v1List.size()).toString());
        // The cache is updated before the background write begins, as in addEntity.
        cacheList(cfgname, cfgList);
        writeListAsync(new File(cfgDir, new StringBuilder(String.valueOf(cfgname)).append(".local.fdg").toString()), handler, cfgList);
    }

    /**
     * Starts a new thread that runs saveCfgList and returns at once. Each call gets its own
     * thread, so two quick saves of one name may finish in either order, and the later finisher's
     * content stays on disk. The same cfgList object that the callers have just cached is
     * serialized on that thread.
     */
    public static void writeListAsync(final File file, final Handler handler, final CFGEntityList cfgList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = saveCfgList(file, cfgList);
                // With a null handler the write result is dropped and nobody is notified.
                if (handler != null) {
                    // what: 0 on success, 1 on failure
                    Message msg = new Message();
                    msg.what = result ? 0 : 1;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Reads a comma-separated text file, decoded as GB2312, into one CFGEntity. Lines with 5 or 6
     * fields become keys via parseKeyLine, and lines with 8 or 9 fields become joysticks via
     * parseJsLine. Other lines, and records those parsers return null for, are skipped. Returns
     * null only when opening or reading fails; a readable file with no usable line gives an empty
     * entity. A non-numeric field makes valueOf throw outside the try, so that exception reaches
     * the caller.
     */
    public static CFGEntity readEntityFile(File file, String packagename) {
        ArrayList<String> contentList = new ArrayList<>();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bf = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "GB2312");
            bf = new BufferedReader(isr);
            while (true) {
                // Blank lines are dropped before parsing, so they never count as a record.
                String resultString = bf.readLine();
                if (resultString == null) {
                    break;
                } else if (!resultString.equals("")) {
                    contentList.add(resultString.replace("\r\n", ""));
                }
            }
        } catch (Exception e) {
            // Any read error returns null rather than a partial entity. The finally block still
            // closes every reader that was opened.
            return null;
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (Exception e) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        // Parsing starts only after the file has been closed. Records are added in file order.
        CFGEntity entity = new CFGEntity();
        for (int i = 0; i < contentList.size(); i++) {
            String[] array = contentList.get(i).split(",");
            if (array != null) {
                // The field count picks the record kind, and the two ranges do not overlap, so a
                // line is never parsed as both. String.split drops trailing empty fields:
                // "1,0.5,0.5,1,0," has 5 fields and is read as a key.
                if (array.length == 5 || array.length == 6) {
                    CFGPropertyKey key = parseKeyLine(array, packagename);
                    if (key != null) {
                        entity.keyList.add(key);
                    }
                }
                if (array.length == 8 || array.length == 9) {
                    CFGPropertyJS js = parseJsLine(array);
                    if (js != null) {
                        entity.jsList.add(js);
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Converts one record of the form keyid,x,y,mode,param[,link] into a key. The mode value in
     * the low byte of field 3 chooses the type and decides which of param and link fill angle,
     * range, duration, sensitivity or radius. Unmatched mode values return null, and
     * readEntityFile skips them. packagename only triggers two per-package overrides.
     */
    private static CFGPropertyKey parseKeyLine(String[] array, String packagename) {
        CFGPropertyKey key = new CFGPropertyKey();
        int keyid = Integer.valueOf(array[0]).intValue();
        float x = Float.valueOf(array[1]).floatValue();
        float y = Float.valueOf(array[2]).floatValue();
        // low byte holds the key mode, bit 0x100 hides the key
        int value = Integer.valueOf(array[3]).intValue() & 255;
        // Example: a field 3 of 257 gives value 1 and show 0, while a field 3 of 1 gives value 1
        // and show 1.
        int show = ((Integer.valueOf(array[3]).intValue() & 256) == 0 ? 1 : 0) & 255;
        int param = Integer.valueOf(array[4]).intValue();
        // The sixth field is used only when present and numeric. Otherwise link is 0, which clears
        // every link bit tested below and sets range and js_link to 0.
        int linkjs = array.length == 6 && CfgValidator.isNumeric(array[5]) ? Integer.valueOf(array[5]).intValue() : 0;
        key.key_id = keyid;
        // The key name is looked up from the numeric id, so the id in the file is kept as key_id
        // unchanged.
        key.key = KeyCodeHelper.getKeyName(key.key_id);
        key.x = x;
        key.y = y;
        key.show = show;
        if (value == 1) {
            key.type = 1;
            key.sub_type = 0;
            // For one specific package name, key id 4 gets sub_type 3 instead of 0.
            if (key.key_id == 4 && TextUtils.equals(packagename, "com.tencent.tmgp.sgame")) {
                key.sub_type = 3;
            }
        } else if (value == 4) {
            key.type = 1;
            key.sub_type = 2;
        } else if (value == 2) {
            key.type = 1;
            key.sub_type = 1;
            // Mode 2 stores param as the click count.
            key.click_times = param;
        } else if (value == 27) {
            // Mode 27 takes its angle from param and its range from link, with duration fixed at
            // 10. Mode 26 below instead fixes the angle at 90 and takes the duration from param.
            key.type = 2;
            key.angle = param;
            key.range = linkjs;
            key.duration = 10;
        } else if (value == 26) {
            key.type = 2;
            key.angle = 90;
            key.range = linkjs;
            key.duration = param;
        } else if (value == 21) {
            key.type = 3;
            // Only bits 8 to 15 of param are kept, and both axes get the same value. Example:
            // param 2560 (0x0A00) gives 10.
            key.senty_x = (param >> 8) & 255;
            key.senty_y = key.senty_x;
        } else if (value == 20) {
            key.type = 4;
            // Mode 20 uses param unchanged for both axes.
            key.senty_x = param;
            key.senty_y = param;
        } else if (value == 22) {
            // Link bit 8 chooses type 7 over type 5. Both divide param by 1.28 and truncate: param
            // 128 gives radius 100, and param 100 gives 78.
            if ((linkjs & 8) != 0) {
                key.type = 7;
                key.radius = (int) (((float) param) / 1.28f);
                key.js_link = linkjs;
            } else {
                key.type = 5;
                key.radius = (int) (((float) param) / 1.28f);
                key.js_link = linkjs;
            }
        } else if (value != 23) {
            return null;
        } else {
            // Link bit 1 chooses type 8, whose radius is param times 3 (param 20 gives 60),
            // instead of the 1.28 division used for type 6.
            if ((linkjs & 1) != 0) {
                key.type = 8;
                key.radius = param * 3;
                key.js_link = linkjs;
                // For the same package name as above, key id 12 has its js_link forced to 17.
                if (key.key_id == 12 && TextUtils.equals(packagename, "com.tencent.tmgp.sgame")) {
                    key.js_link = 17;
                }
            } else {
                key.type = 6;
                key.radius = (int) (((float) param) / 1.28f);
                key.js_link = linkjs;
            }
        }
        return key;
    }

    /**
     * Converts one joystick record of 8 or 9 fields; only fields 0 to 6 are read. Ids 240 and 242
     * both become 240, and 241 and 243 both become 241. Any other id returns null, as does a style
     * other than 1, 3, 4, 5 or 6. Non-numeric fields make valueOf throw.
     */
    private static CFGPropertyJS parseJsLine(String[] array) {
        CFGPropertyJS js = new CFGPropertyJS();
        int keyid = Integer.valueOf(array[0]).intValue();
        float x = Float.valueOf(array[1]).floatValue();
        float y = Float.valueOf(array[2]).floatValue();
        float r = Float.valueOf(array[3]).floatValue();
        int jstype = Integer.valueOf(array[4]).intValue();
        int sensitivityX = Integer.valueOf(array[5]).intValue();
        int sensitivityY = Integer.valueOf(array[6]).intValue();
        if (keyid == 240 || keyid == 242) {
            js.key_id = 240;
        } else if (keyid == 241 || keyid == 243) {
            js.key_id = 241;
        } else {
            return null;
        }
        js.key = KeyCodeHelper.getKeyName(js.key_id);
        js.x = x;
        js.y = y;
        // Field 3 is scaled by 256 and truncated: r 0.5 gives 128.
        js.radius = (int) (256.0f * r);
        // Style 1 enlarges the radius by 1.34 and leaves ban at 0: 128 becomes 171. Styles 3, 5
        // and 6 keep the radius and set ban to 80% of it: 128 gives 102.
        if (jstype == 1) {
            js.type = 1;
            js.ban = 0;
            js.radius = (int) (((float) js.radius) * 1.34f);
        } else if (jstype == 3) {
            js.type = 1;
            js.ban = (int) (((float) js.radius) * 0.8f);
        } else if (jstype == 4) {
            // Style 4 takes its sensitivities from fields 5 and 6. A Y of 0 or below copies X, so
            // "...,4,30,0" gives 30 for both.
            js.type = 4;
            js.senty_x = sensitivityX;
            js.senty_y = sensitivityY;
            if (js.senty_y <= 0) {
                js.senty_y = js.senty_x;
            }
        } else if (jstype == 5) {
            js.type = 1;
            js.ban = (int) (((float) js.radius) * 0.8f);
        } else if (jstype != 6) {
            return null;
        } else {
            js.type = 6;
            js.ban = (int) (((float) js.radius) * 0.8f);
        }
        return js;
    }

    /**
     * Reads the whole file as GB2312 into one string, joining lines with no separator, and parses
     * it with parseCfgJson. Returns null on a read error or when CfgValidator.isEmpty accepts the
     * text; otherwise it returns parseCfgJson's result, which is never null. cfgname is passed on
     * and is later used as the package name for the per-package rules.
     */
    public static CFGEntityList loadCfgList(File file, String cfgname) {
        StringBuilder builder = new StringBuilder();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bf = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "GB2312");
            bf = new BufferedReader(isr);
            while (true) {
                String resultString = bf.readLine();
                if (resultString == null) {
                    break;
                }
                builder.append(resultString);
            }
        } catch (Exception e) {
            // A read failure returns null; the finally block closes whichever streams were opened.
            return null;
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (Exception e) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        String cfg = builder.toString();
        LogHelper.logWithoutTag(new StringBuilder("tormeren readNewCFG cfg=").append(cfg).toString());
        if (CfgValidator.isEmpty(cfg)) {
            return null;
        }
        return parseCfgJson(cfg, cfgname);
    }

    /**
     * Appends one CFGPropertyKey to entity.keyList for each element of "keys". Each field is read
     * in its own try, so a missing or mistyped field keeps the CFGPropertyKey default while the
     * others still load. A missing "keys" array makes getJSONArray throw, so the entity gets no
     * keys. A non-object element stops the loop, and keys parsed before it stay.
     */
    private static void parseKeys(CFGEntity entity, JSONObject cfg, int platform, String packagename) {
        try {
            JSONArray array = cfg.getJSONArray("keys");
            if (array == null) {
                return;
            }
            int i = 0;
            while (i < array.length()) {
                CFGPropertyKey key = new CFGPropertyKey();
                JSONObject temp = array.getJSONObject(i);
                try {
                    key.key = temp.getString("key");
                } catch (Exception e) {
                }
                // key_id is recomputed from the name and platform: 0 for the gamepad and v1 lists,
                // 1 for keyboard/mouse. It is never read from the file. When "key" is absent,
                // whatever key holds by default is looked up.
                key.key_id = KeyCodeHelper.getKeyId(key.key, platform);
                try {
                    key.type = temp.getInt("type");
                } catch (Exception e) {
                }
                try {
                    // Coordinates are stored as strings, which keysToJson writes with four
                    // decimals, and are parsed back here. A missing or non-numeric value leaves
                    // the default.
                    key.x = Float.parseFloat(temp.getString("x"));
                } catch (Exception e) {
                }
                try {
                    key.y = Float.parseFloat(temp.getString("y"));
                } catch (Exception e) {
                }
                try {
                    key.show = temp.getInt("show");
                } catch (Exception e) {
                }
                try {
                    key.sub_type = temp.getInt("sub_type");
                } catch (Exception e) {
                }
                try {
                    key.angle = temp.getInt("angle");
                } catch (Exception e) {
                }
                try {
                    key.range = temp.getInt("range");
                } catch (Exception e) {
                }
                try {
                    key.duration = temp.getInt("duration");
                } catch (Exception e) {
                }
                try {
                    key.click_times = temp.getInt("click_times");
                } catch (Exception e) {
                }
                try {
                    key.senty_x = temp.getInt("senty_x");
                } catch (Exception e) {
                }
                try {
                    key.senty_y = temp.getInt("senty_y");
                } catch (Exception e) {
                }
                try {
                    key.speedy_gua = temp.getInt("speedy_gua");
                } catch (Exception e) {
                }
                try {
                    key.radius = temp.getInt("radius");
                } catch (Exception e) {
                }
                try {
                    key.js_link = temp.getInt("js_link");
                } catch (Exception e) {
                }
                // For type 4 keys, packages accepted by CfgValidator.isLegacyPackage get
                // speedy_gua forced to 0. The two right-stick sensitivities are taken only when
                // the file value is 0 or more.
                if (key.type == 4) {
                    if (CfgValidator.isLegacyPackage(packagename)) {
                        key.speedy_gua = 0;
                    }
                    try {
                        if (temp.getInt("sentyRJsX") >= 0) {
                            key.sentyRJsX = temp.getInt("sentyRJsX");
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (temp.getInt("sentyRJsY") >= 0) {
                            key.sentyRJsY = temp.getInt("sentyRJsY");
                        }
                    } catch (Exception e) {
                    }
                }
                // Type 3 keys read their two visual sensitivities the same way, ignoring negative
                // values.
                if (key.type == 3) {
                    try {
                        if (temp.getInt("senVisualRJsX") >= 0) {
                            key.senVisualRJsX = temp.getInt("senVisualRJsX");
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (temp.getInt("senVisualRJsY") >= 0) {
                            key.senVisualRJsY = temp.getInt("senVisualRJsY");
                        }
                    } catch (Exception e) {
                    }
                }
                // The cursor fields are read for every key type. A negative value in the file is
                // skipped, so the default stays.
                try {
                    if (temp.getInt("cursorControlSpeedX") >= 0) {
                        key.cursorControlSpeedX = temp.getInt("cursorControlSpeedX");
                    }
                } catch (Exception e) {
                }
                try {
                    if (temp.getInt("cursorControlSpeedY") >= 0) {
                        key.cursorControlSpeedY = temp.getInt("cursorControlSpeedY");
                    }
                } catch (Exception e) {
                }
                try {
                    if (temp.getInt("cursorRJsX") >= 0) {
                        key.cursorRJsX = temp.getInt("cursorRJsX");
                    }
                } catch (Exception e) {
                }
                try {
                    if (temp.getInt("cursorRJsY") >= 0) {
                        key.cursorRJsY = temp.getInt("cursorRJsY");
                    }
                } catch (Exception e) {
                }
                // This runs after every field is read, so for packages accepted by isLegacyPackage
                // a type 1 key with sub_type 1 always ends with sub_type 0.
                if (key.type == 1 && key.sub_type == 1 && CfgValidator.isLegacyPackage(packagename)) {
                    key.sub_type = 0;
                }
                entity.keyList.add(key);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one CFGPropertyJS to entity.jsList for each element of "joysticks", reading each
     * field on its own as parseKeys does. The key name and the shield, link and mapping key names
     * are all resolved with the same platform. Unlike parseKeys, an outer failure is swallowed
     * without a stack trace, and joysticks already added stay.
     */
    private static void parseJoysticks(CFGEntity entity, JSONObject cfg, int platform) {
        try {
            JSONArray array = cfg.getJSONArray("joysticks");
            if (array == null) {
                return;
            }
            int i = 0;
            while (i < array.length()) {
                CFGPropertyJS js = new CFGPropertyJS();
                JSONObject temp = array.getJSONObject(i);
                try {
                    js.key = temp.getString("key");
                } catch (Exception e) {
                }
                js.key_id = KeyCodeHelper.getKeyId(js.key, platform);
                try {
                    js.x = Float.parseFloat(temp.getString("x"));
                } catch (Exception e) {
                }
                try {
                    js.y = Float.parseFloat(temp.getString("y"));
                } catch (Exception e) {
                }
                try {
                    js.radius = temp.getInt("radius");
                } catch (Exception e) {
                }
                try {
                    js.type = temp.getInt("type");
                } catch (Exception e) {
                }
                try {
                    js.start_delay = temp.getInt("start_delay");
                } catch (Exception e) {
                }
                try {
                    js.ban = temp.getInt("ban");
                } catch (Exception e) {
                }
                try {
                    js.js_mode = temp.getInt("js_mode");
                } catch (Exception e) {
                }
                try {
                    // The file key "edge_dframe" fills edge_dropframe, and joysticksToJson writes
                    // it back under the same short name.
                    js.edge_dropframe = temp.getInt("edge_dframe");
                } catch (Exception e) {
                }
                CFGSubPropertyKey shieldkey;
                // shield_key is a single key name. A missing or empty name leaves js.shield_key
                // unset, and joysticksToJson then writes no shield_key.
                try {
                    String skey = temp.getString("shield_key");
                    if (!CfgValidator.isEmpty(skey)) {
                        shieldkey = new CFGSubPropertyKey();
                        shieldkey.key = skey;
                        shieldkey.key_id = KeyCodeHelper.getKeyId(skey, platform);
                        js.shield_key = shieldkey;
                    }
                } catch (Exception e) {
                }
                // Each link element needs both "key" and "radius". The first element that fails
                // ends this loop, and links added before it are kept.
                try {
                    JSONArray r_link_keys = temp.getJSONArray("r_link_keys");
                    if (r_link_keys != null && r_link_keys.length() > 0) {
                        for (int idx = 0; idx < r_link_keys.length(); idx++) {
                            CFGSubPropertyJSLinkKey key = new CFGSubPropertyJSLinkKey();
                            JSONObject linkKeyJson = r_link_keys.getJSONObject(idx);
                            key.key = linkKeyJson.getString("key");
                            key.key_id = KeyCodeHelper.getKeyId(key.key, platform);
                            key.radius = linkKeyJson.getInt("radius");
                            js.r_link_keys.add(key);
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    JSONArray mapping_keys = temp.getJSONArray("mapping_keys");
                    // In each mapping element, "key" is required and "sub_type" optional. The
                    // shieldkey variable is reused for every new element.
                    if (mapping_keys != null) {
                        for (int i2 = 0; i2 < mapping_keys.length(); i2++) {
                            shieldkey = new CFGSubPropertyKey();
                            JSONObject mappingKeyJson = mapping_keys.getJSONObject(i2);
                            shieldkey.key = mappingKeyJson.getString("key");
                            shieldkey.key_id = KeyCodeHelper.getKeyId(shieldkey.key, platform);
                            try {
                                shieldkey.sub_type = mappingKeyJson.getInt("sub_type");
                            } catch (Exception e) {
                            }
                            js.mapping_keys.add(shieldkey);
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    js.senty_x = temp.getInt("senty_x");
                } catch (Exception e) {
                }
                try {
                    js.senty_y = temp.getInt("senty_y");
                } catch (Exception e) {
                }
                entity.jsList.add(js);
                i++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the optional "mouse_setting" object into one CFGPropertyMouse with a sensitivity and
     * three key lists: turn_on, turn_off and hold. Each list is read in its own try, so one bad
     * list does not drop the others. flyMouseSetting is set only when the object exists; a missing
     * object throws, is printed, and leaves the entity's default.
     */
    private static void parseMouse(CFGEntity entity, JSONObject cfg, int platform) {
        try {
            JSONObject temp = cfg.getJSONObject("mouse_setting");
            if (temp == null) {
                return;
            }
            CFGPropertyMouse mouse = new CFGPropertyMouse();
            CFGSubPropertyKey key;
            JSONArray keys;
            JSONObject obj;
            try {
                mouse.senty = temp.getInt("senty");
            } catch (Exception e) {
            }
            try {
                keys = temp.getJSONArray("turn_on");
                for (int i = 0; i < keys.length(); i++) {
                    key = new CFGSubPropertyKey();
                    obj = keys.getJSONObject(i);
                    key.key = obj.getString("key");
                    key.key_id = KeyCodeHelper.getKeyId(key.key, platform);
                    mouse.turn_on.add(key);
                }
            } catch (Exception e) {
            }
            try {
                keys = temp.getJSONArray("turn_off");
                for (int i2 = 0; i2 < keys.length(); i2++) {
                    key = new CFGSubPropertyKey();
                    obj = keys.getJSONObject(i2);
                    key.key = obj.getString("key");
                    key.key_id = KeyCodeHelper.getKeyId(key.key, platform);
                    mouse.turn_off.add(key);
                }
            } catch (Exception e) {
            }
            try {
                keys = temp.getJSONArray("hold");
                for (int i3 = 0; i3 < keys.length(); i3++) {
                    key = new CFGSubPropertyKey();
                    obj = keys.getJSONObject(i3);
                    key.key = obj.getString("key");
                    key.key_id = KeyCodeHelper.getKeyId(key.key, platform);
                    mouse.hold.add(key);
                }
            } catch (Exception e) {
            }
            entity.flyMouseSetting = mouse;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one CFGPropertyMacro for each element of "macros", holding a trigger key, an
     * optional cancel key and a list of step entries whose fields are all optional. The cancel key
     * id is computed only when "key_cancel" is present. A failing step element ends that macro's
     * steps but still adds the macro.
     */
    private static void parseMacros(CFGEntity entity, JSONObject cfg, int platform) {
        try {
            JSONArray array = cfg.getJSONArray("macros");
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                CFGPropertyMacro macro = new CFGPropertyMacro();
                JSONObject temp = array.getJSONObject(i);
                try {
                    macro.key = temp.getString("key");
                } catch (Exception e) {
                }
                macro.key_id = KeyCodeHelper.getKeyId(macro.key, platform);
                try {
                    macro.type = temp.getInt("type");
                } catch (Exception e) {
                }
                try {
                    macro.key_cancel = temp.getString("key_cancel");
                    macro.key_id_cancel = KeyCodeHelper.getKeyId(macro.key_cancel, platform);
                } catch (Exception e) {
                }
                try {
                    JSONArray macro_keys = temp.getJSONArray("macro_keys");
                    if (macro_keys != null && macro_keys.length() > 0) {
                        for (int j = 0; j < macro_keys.length(); j++) {
                            CFGSubPropertyMacro subMacro = new CFGSubPropertyMacro();
                            JSONObject macroKeyJson = macro_keys.getJSONObject(j);
                            try {
                                subMacro.type = macroKeyJson.getInt("type");
                            } catch (Exception e) {
                            }
                            try {
                                subMacro.next_vkey = macroKeyJson.getInt("next_vkey");
                            } catch (Exception e) {
                            }
                            try {
                                subMacro.wait_time = macroKeyJson.getInt("wait_time");
                            } catch (Exception e) {
                            }
                            try {
                                subMacro.duration = macroKeyJson.getInt("duration");
                            } catch (Exception e) {
                            }
                            try {
                                subMacro.x = Float.parseFloat(macroKeyJson.getString("x"));
                            } catch (Exception e) {
                            }
                            try {
                                subMacro.y = Float.parseFloat(macroKeyJson.getString("y"));
                            } catch (Exception e) {
                            }
                            try {
                                subMacro.angle = macroKeyJson.getInt("angle");
                            } catch (Exception e) {
                            }
                            try {
                                subMacro.range = macroKeyJson.getInt("range");
                            } catch (Exception e) {
                            }
                            try {
                                subMacro.radius = macroKeyJson.getInt("radius");
                            } catch (Exception e) {
                            }
                            try {
                                subMacro.js_link = macroKeyJson.getInt("js_link");
                            } catch (Exception e) {
                            }
                            macro.macro_keys.add(subMacro);
                        }
                    }
                } catch (Exception e) {
                }
                entity.marcoList.add(macro);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses the whole JSON text into the three mode lists and fills any empty list with the same
     * defaults addEntity uses. It always returns a list. Invalid JSON, or an exception thrown out
     * of parseEntityArray, is logged and skips the default steps, so the affected lists stay
     * empty.
     */
    public static CFGEntityList parseCfgJson(String cfg, String cfgname) {
        CFGEntityList cfgList = new CFGEntityList();
        try {
            JSONObject temp = new JSONObject(cfg);
            cfgList.modify = 0;
            // cfgname is passed into parseEntityArray's packagename parameter, so the per-package
            // rules are matched against the configuration name.
            ArrayList<CFGEntity> gamepadList = parseEntityArray(temp, "gamepad_list", cfgname);
            if (gamepadList != null && gamepadList.size() > 0) {
                cfgList.gamepadList.addAll(gamepadList);
            }
            ArrayList<CFGEntity> keydMosList = parseEntityArray(temp, "keyboard_mouse_list", cfgname);
            if (keydMosList != null && keydMosList.size() > 0) {
                cfgList.keydMosList.addAll(keydMosList);
            }
            ArrayList<CFGEntity> v1List = parseEntityArray(temp, "v1_list", cfgname);
            if (v1List != null && v1List.size() > 0) {
                cfgList.v1List.addAll(v1List);
            }
            // The gamepad default comes first because the keyboard/mouse default copies
            // gamepadList.get(0).
            if (cfgList.gamepadList.size() == 0) {
                cfgList.gamepadList.add(KeyLayouts.createWasdLayout().copy());
            }
            if (cfgList.keydMosList.size() == 0) {
                cfgList.keydMosList.add(KeyLayouts.normalizeEntity(cfgList.gamepadList.get(0).copy()));
            }
            if (cfgList.v1List.size() == 0) {
                // Utils.getApp() supplies the Context because none is passed in here.
                cfgList.v1List.add(KeyLayouts.createLeftLayout(Utils.getApp()).copy());
            }
        } catch (Exception e) {
            LogHelper.logWithoutTag(new StringBuilder("tormeren analyzeCFG err=").append(e.getMessage()).toString());
        }
        return cfgList;
    }

    /**
     * Builds one CFGEntity per element of the named array. "gamepad_list" and "v1_list" resolve
     * key names with platform 0, and anything else with platform 1. A missing array or a bad
     * element is logged and ends parsing, keeping entities already built; the result is never
     * null, only possibly empty.
     */
    private static ArrayList<CFGEntity> parseEntityArray(JSONObject cfg, String type, String packagename) {
        ArrayList<CFGEntity> entityList = new ArrayList<>();
        try {
            JSONArray jArray = cfg.getJSONArray(type);
            for (int i = 0; i < jArray.length(); i++) {
                CFGEntity entity = new CFGEntity();
                JSONObject tObject = jArray.getJSONObject(i);
                try {
                    entity.title = tObject.getString("title");
                } catch (Exception e) {
                }
                try {
                    entity.desc = tObject.getString("desc");
                } catch (Exception e) {
                }
                try {
                    entity.screen_edge_reset = tObject.getInt("screen_edge_reset");
                } catch (Exception e) {
                }
                int platform;
                if (type.equals("gamepad_list") || type.equals("v1_list")) {
                    platform = 0;
                } else {
                    platform = 1;
                }
                parseKeys(entity, tObject, platform, packagename);
                parseJoysticks(entity, tObject, platform);
                parseMouse(entity, tObject, platform);
                parseMacros(entity, tObject, platform);
                if (CfgValidator.isLegacyPackage(packagename)) {
                    // turn each macro into a plain key placed at its first step
                    for (int ids = 0; ids < entity.marcoList.size(); ids++) {
                        CFGPropertyKey newkey = new CFGPropertyKey();
                        newkey.type = 1;
                        newkey.key_id = entity.marcoList.get(ids).key_id;
                        newkey.key = entity.marcoList.get(ids).key;
                        newkey.sub_type = 0;
                        newkey.show = 1;
                        // Each converted key takes its position from the macro's first step. A
                        // macro with no steps makes get(0) throw an IndexOutOfBoundsException,
                        // which the JSONException catch below does not handle, so it reaches
                        // parseCfgJson.
                        newkey.x = entity.marcoList.get(ids).macro_keys.get(0).x;
                        newkey.y = entity.marcoList.get(ids).macro_keys.get(0).y;
                        entity.keyList.add(newkey);
                    }
                    // Macros are cleared only after the loop, so the indexes used above stay valid
                    // for the whole conversion.
                    entity.marcoList.clear();
                }
                LogHelper.logMessage(new StringBuilder("entity.marcoList.size():").append(entity.marcoList.size()).toString());
                entityList.add(entity);
            }
        } catch (JSONException e) {
            LogHelper.logWithoutTag(new StringBuilder("readJSON_To_List JSONException").append(e.getMessage()).toString());
        }
        return entityList;
    }

    /**
     * Writes cfg.toString() as GB2312 text, deleting an existing file first. Returns true once the
     * text is written and flushed, and false on any Exception. Any other Throwable is rethrown
     * after the streams are closed. Because the old file is removed before writing, a failure
     * afterwards leaves no file or only part of one.
     */
    public static boolean writeJsonFile(File file, JSONObject cfg) {
        FileOutputStream out = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        boolean result = false;
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            osw = new OutputStreamWriter(new FileOutputStream(file), "GB2312");
            bw = new BufferedWriter(osw);
            // Compact JSON on a single line. loadCfgList joins lines on reading, so the layout
            // does not matter to it.
            bw.write(cfg.toString());
            bw.flush();
            result = true;
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (Exception e) {
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (Exception ignored) {
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (Exception e) {
                }
            }
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                }
            }
            throw th;
        }
        return result;
    }

    /**
     * Appends one JSON object per entity to subjson. A null title or desc falls back to a
     * localized string, and keys, joysticks, mouse_setting and macros are added only when
     * non-empty. An exception ends the loop, so entities after the failing one are left out while
     * earlier ones stay.
     */
    private static void toJsonEntities(JSONArray subjson, ArrayList<CFGEntity> list) {
        int i = 0;
        while (i < list.size()) {
            try {
                CFGEntity entity = list.get(i);
                JSONObject subobj = new JSONObject();
                if (entity.title != null) {
                    subobj.put("title", entity.title);
                } else {
                    subobj.put("title", Utils.getApp().getString(R.string.str_lib_text_267));
                }
                if (entity.desc != null) {
                    subobj.put("desc", entity.desc);
                } else {
                    subobj.put("desc", Utils.getApp().getString(R.string.str_lib_text_7));
                }
                // screen_edge_reset is always written, so every saved entity carries it.
                subobj.put("screen_edge_reset", entity.screen_edge_reset);
                JSONArray keyArray = new JSONArray();
                keysToJson(entity.keyList, keyArray);
                if (keyArray.length() > 0) {
                    subobj.put("keys", keyArray);
                }
                JSONArray joystickArray = new JSONArray();
                joysticksToJson(entity.jsList, joystickArray);
                if (joystickArray.length() > 0) {
                    subobj.put("joysticks", joystickArray);
                }
                JSONObject mouse = new JSONObject();
                // mouse_setting is written only when mouseToJson reports that at least one field
                // went in.
                if (mouseToJson(entity.flyMouseSetting, mouse)) {
                    subobj.put("mouse_setting", mouse);
                }
                JSONArray macroArray = new JSONArray();
                macrosToJson(entity.marcoList, macroArray);
                if (macroArray.length() > 0) {
                    subobj.put("macros", macroArray);
                }
                subjson.put(subobj);
                i++;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Writes each key with key, type, x, y and show always present. sub_type, angle, range,
     * speedy_gua, js_link and the sensitivity and cursor fields are written when 0 or above;
     * duration, click_times, senty_x, senty_y and radius only when above 0. A negative value
     * therefore marks a field as unset and is left out, and parseKeys then keeps the default for
     * it. key_id is not written.
     */
    private static void keysToJson(ArrayList<CFGPropertyKey> keys, JSONArray keyArray) {
        try {
            if (keys.size() > 0) {
                for (int i = 0; i < keys.size(); i++) {
                    JSONObject tmp = new JSONObject();
                    CFGPropertyKey key = keys.get(i);
                    tmp.put("key", key.key);
                    tmp.put("type", key.type);
                    // Locale.US keeps a dot as the decimal separator whatever the device locale,
                    // so Float.parseFloat can read the value back. Example: 0.5 is written as
                    // "0.5000".
                    tmp.put("x", String.format(Locale.US, "%.04f", new Object[]{Float.valueOf(key.x)}));
                    tmp.put("y", String.format(Locale.US, "%.04f", new Object[]{Float.valueOf(key.y)}));
                    tmp.put("show", key.show);
                    if (key.sub_type >= 0) {
                        tmp.put("sub_type", key.sub_type);
                    }
                    if (key.angle >= 0) {
                        tmp.put("angle", key.angle);
                    }
                    if (key.range >= 0) {
                        tmp.put("range", key.range);
                    }
                    if (key.duration > 0) {
                        tmp.put("duration", key.duration);
                    }
                    if (key.click_times > 0) {
                        tmp.put("click_times", key.click_times);
                    }
                    if (key.senty_x > 0) {
                        tmp.put("senty_x", key.senty_x);
                    }
                    if (key.senty_y > 0) {
                        tmp.put("senty_y", key.senty_y);
                    }
                    if (key.speedy_gua >= 0) {
                        tmp.put("speedy_gua", key.speedy_gua);
                    }
                    if (key.radius > 0) {
                        tmp.put("radius", key.radius);
                    }
                    if (key.js_link >= 0) {
                        tmp.put("js_link", key.js_link);
                    }
                    if (key.sentyRJsX >= 0) {
                        tmp.put("sentyRJsX", key.sentyRJsX);
                    }
                    if (key.sentyRJsY >= 0) {
                        tmp.put("sentyRJsY", key.sentyRJsY);
                    }
                    if (key.senVisualRJsX >= 0) {
                        tmp.put("senVisualRJsX", key.senVisualRJsX);
                    }
                    if (key.senVisualRJsY >= 0) {
                        tmp.put("senVisualRJsY", key.senVisualRJsY);
                    }
                    if (key.cursorControlSpeedX >= 0) {
                        tmp.put("cursorControlSpeedX", key.cursorControlSpeedX);
                    }
                    if (key.cursorControlSpeedY >= 0) {
                        tmp.put("cursorControlSpeedY", key.cursorControlSpeedY);
                    }
                    if (key.cursorRJsX >= 0) {
                        tmp.put("cursorRJsX", key.cursorRJsX);
                    }
                    if (key.cursorRJsY >= 0) {
                        tmp.put("cursorRJsY", key.cursorRJsY);
                    }
                    keyArray.put(tmp);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes each joystick with key, x, y, radius and type always present. start_delay, ban,
     * senty_x and senty_y are written only when above 0, and edge_dframe and js_mode when 0 or
     * above. The link and mapping lists each have their own try, so a failure in one omits that
     * list but keeps the joystick.
     */
    private static void joysticksToJson(ArrayList<CFGPropertyJS> jsList, JSONArray jsJsonArray) {
        try {
            if (jsList.size() > 0) {
                for (int i = 0; i < jsList.size(); i++) {
                    JSONObject tmp = new JSONObject();
                    CFGPropertyJS js = jsList.get(i);
                    tmp.put("key", js.key);
                    tmp.put("x", String.format(Locale.US, "%.04f", new Object[]{Float.valueOf(js.x)}));
                    tmp.put("y", String.format(Locale.US, "%.04f", new Object[]{Float.valueOf(js.y)}));
                    tmp.put("radius", js.radius);
                    tmp.put("type", js.type);
                    if (js.start_delay > 0) {
                        tmp.put("start_delay", js.start_delay);
                    }
                    if (js.ban > 0) {
                        tmp.put("ban", js.ban);
                    }
                    if (js.edge_dropframe >= 0) {
                        tmp.put("edge_dframe", js.edge_dropframe);
                    }
                    if (js.js_mode >= 0) {
                        tmp.put("js_mode", js.js_mode);
                    }
                    // Only the shield key's name is stored; parseJoysticks recomputes its id from
                    // that name.
                    if (js.shield_key != null) {
                        tmp.put("shield_key", js.shield_key.key);
                    }
                    try {
                        ArrayList<CFGSubPropertyJSLinkKey> listLinkKey = js.r_link_keys;
                        if (listLinkKey.size() > 0) {
                            JSONArray jsonlinkkey = new JSONArray();
                            for (int j = 0; j < listLinkKey.size(); j++) {
                                CFGSubPropertyJSLinkKey cfg = listLinkKey.get(j);
                                JSONObject jsoncfg = new JSONObject();
                                jsoncfg.put("key", cfg.key);
                                jsoncfg.put("radius", cfg.radius);
                                jsonlinkkey.put(jsoncfg);
                            }
                            tmp.put("r_link_keys", jsonlinkkey);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        ArrayList<CFGSubPropertyKey> mapping_keys = js.mapping_keys;
                        if (mapping_keys.size() > 0) {
                            JSONArray mappingKeyArray = new JSONArray();
                            for (int j = 0; j < mapping_keys.size(); j++) {
                                CFGSubPropertyKey cfg = mapping_keys.get(j);
                                JSONObject jsoncfg = new JSONObject();
                                jsoncfg.put("key", cfg.key);
                                jsoncfg.put("sub_type", cfg.sub_type);
                                mappingKeyArray.put(jsoncfg);
                            }
                            tmp.put("mapping_keys", mappingKeyArray);
                        }
                    } catch (Exception e) {
                    }
                    if (js.senty_x > 0) {
                        tmp.put("senty_x", js.senty_x);
                    }
                    if (js.senty_y > 0) {
                        tmp.put("senty_y", js.senty_y);
                    }
                    jsJsonArray.put(tmp);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills rightCfg and returns true only when senty or at least one of the three key lists was
     * written. A null mouse, or one with senty at 0 or below and all lists empty, returns false,
     * and toJsonEntities then omits mouse_setting. Only key names are stored, and their ids are
     * recomputed on load.
     */
    private static boolean mouseToJson(CFGPropertyMouse mouse, JSONObject rightCfg) {
        int haveSetting = 0;
        if (mouse != null) {
            try {
                if (mouse.senty > 0) {
                    rightCfg.put("senty", mouse.senty);
                    haveSetting = 1;
                }
            } catch (Exception e) {
                // A failure while writing senty abandons the whole mouse setting, even if lists
                // follow.
                return false;
            }
            try {
                ArrayList<CFGSubPropertyKey> ons = mouse.turn_on;
                if (ons.size() > 0) {
                    JSONArray jarray = new JSONArray();
                    for (int i = 0; i < ons.size(); i++) {
                        CFGSubPropertyKey key = ons.get(i);
                        JSONObject robj = new JSONObject();
                        robj.put("key", key.key);
                        jarray.put(robj);
                    }
                    rightCfg.put("turn_on", jarray);
                    haveSetting = 1;
                }
            } catch (Exception e) {
            }
            try {
                ArrayList<CFGSubPropertyKey> offs = mouse.turn_off;
                if (offs.size() > 0) {
                    JSONArray jarray = new JSONArray();
                    for (int i = 0; i < offs.size(); i++) {
                        CFGSubPropertyKey key = offs.get(i);
                        JSONObject robj = new JSONObject();
                        robj.put("key", key.key);
                        jarray.put(robj);
                    }
                    rightCfg.put("turn_off", jarray);
                    haveSetting = 1;
                }
            } catch (Exception e) {
            }
            try {
                ArrayList<CFGSubPropertyKey> holds = mouse.hold;
                if (holds.size() > 0) {
                    JSONArray jarray = new JSONArray();
                    for (int i = 0; i < holds.size(); i++) {
                        CFGSubPropertyKey key = holds.get(i);
                        JSONObject robj = new JSONObject();
                        robj.put("key", key.key);
                        jarray.put(robj);
                    }
                    rightCfg.put("hold", jarray);
                    haveSetting = 1;
                }
            } catch (Exception e) {
            }
        }
        if (haveSetting != 0) {
            return true;
        }
        return false;
    }

    /**
     * Writes each macro with key and type always present, and key_cancel only when it is not the
     * empty string; key_cancel must be non-null, because equals is called on it. Step type, x, y,
     * next_vkey, wait_time and duration are always written, angle, range and js_link when 0 or
     * above, and radius when above 0. An exception outside the step block ends the outer loop, so
     * macros after it are dropped.
     */
    private static void macrosToJson(ArrayList<CFGPropertyMacro> list, JSONArray subJsonArray) {
        try {
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject sub = new JSONObject();
                    CFGPropertyMacro propMacro = list.get(i);
                    sub.put("key", propMacro.key);
                    sub.put("type", propMacro.type);
                    if (!propMacro.key_cancel.equals("")) {
                        sub.put("key_cancel", propMacro.key_cancel);
                    }
                    try {
                        ArrayList<CFGSubPropertyMacro> macro_keys = propMacro.macro_keys;
                        if (macro_keys.size() > 0) {
                            JSONArray macroKeyArray = new JSONArray();
                            for (int j = 0; j < macro_keys.size(); j++) {
                                CFGSubPropertyMacro macro = macro_keys.get(j);
                                JSONObject submacro = new JSONObject();
                                submacro.put("type", macro.type);
                                submacro.put("x", String.format(Locale.US, "%.04f", new Object[]{Float.valueOf(macro.x)}));
                                submacro.put("y", String.format(Locale.US, "%.04f", new Object[]{Float.valueOf(macro.y)}));
                                submacro.put("next_vkey", macro.next_vkey);
                                submacro.put("wait_time", macro.wait_time);
                                submacro.put("duration", macro.duration);
                                if (macro.angle >= 0) {
                                    submacro.put("angle", macro.angle);
                                }
                                if (macro.range >= 0) {
                                    submacro.put("range", macro.range);
                                }
                                if (macro.radius > 0) {
                                    submacro.put("radius", macro.radius);
                                }
                                if (macro.js_link >= 0) {
                                    submacro.put("js_link", macro.js_link);
                                }
                                macroKeyArray.put(submacro);
                            }
                            sub.put("macro_keys", macroKeyArray);
                        }
                    } catch (Exception e) {
                    }
                    subJsonArray.put(sub);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Serializes the three mode lists under "gamepad_list", "keyboard_mouse_list" and "v1_list",
     * the names parseCfgJson reads, skipping empty lists and a negative modify. Returns false
     * without touching the file if building the JSON throws; otherwise it returns writeJsonFile's
     * result.
     */
    public static boolean saveCfgList(File file, CFGEntityList list) {
        JSONObject cfg = new JSONObject();
        try {
            if (list.modify >= 0) {
                cfg.put("modify", list.modify);
            }
            ArrayList<CFGEntity> gamepadList = list.gamepadList;
            if (gamepadList.size() > 0) {
                JSONArray mGamePdJArray = new JSONArray();
                toJsonEntities(mGamePdJArray, gamepadList);
                cfg.put("gamepad_list", mGamePdJArray);
            }
            ArrayList<CFGEntity> keydMosList = list.keydMosList;
            if (keydMosList.size() > 0) {
                JSONArray mKeydMosJArray = new JSONArray();
                toJsonEntities(mKeydMosJArray, keydMosList);
                cfg.put("keyboard_mouse_list", mKeydMosJArray);
            }
            ArrayList<CFGEntity> v1List = list.v1List;
            if (v1List.size() > 0) {
                JSONArray mV1JArray = new JSONArray();
                toJsonEntities(mV1JArray, v1List);
                cfg.put("v1_list", mV1JArray);
            }
        } catch (Exception e) {
            return false;
        }
        return writeJsonFile(file, cfg);
    }
}
