package com.tormeren.apex_space.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeren.apex_space.adapter.MacroActionAdapter;
import com.tormeren.apex_space.bean.SpaceMacroActionBean;
import com.tormeren.apex_space.util.ApexConstants;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device_manager.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Space 按键设置：每个按键映射到的按键、按键上录制的宏，保存为 &lt;包名&gt;.&lt;名称&gt;.apex 并可再导入。
 * 同一宿主也承载选键页（extra "key_id"）与导入列表页（extra "list_string"），它们以 setResult 回传。
 */
public class SpaceSettingKeyActivity extends BaseToolbarActivity {

    /**
     * These codes tell apart the three results that come back to onActivityResult.
     */
    private static final int REQUEST_KEY_SELECT = 1;
    private static final int REQUEST_IMPORT = 2;
    private static final int REQUEST_SAVE = 3;

    /** 每个按键（ApexConstants.keyCodes 的下标）映射到的按键编号 */
    private int[] keyMap = ApexConstants.keyCodes.clone();
    /** 按键下标 → 录制的宏 */
    private Map<Integer, ArrayList<SpaceMacroActionBean>> macros = new HashMap<>();
    private String configName;
    /**
     * Index into keyCodes of the key being edited. It is -1 until a key is clicked, and key-select
     * results are ignored while it is -1.
     */
    private int editingIndex = -1;

    private ArrayAdapter<String> keyAdapter;
    private TextView configNameText;
    private ListView macroList;
    private MacroActionAdapter macroAdapter;
    /** 正在录制的宏，null 表示未在录制 */
    private ArrayList<SpaceMacroActionBean> recording;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SpaceSettingKeyActivity.class));
    }

    /**
     * A copy started with either extra only hosts one fragment and skips the whole key-settings
     * page.
     */
    private boolean isHostOnly() {
        return getIntent().hasExtra("key_id") || getIntent().hasExtra("list_string");
    }

    @Override
    protected int getLayoutResId() {
        return isHostOnly() ? R.layout.activity_fragment : R.layout.space_layout_activity_setting_key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isHostOnly()) {
            // On recreation the fragment manager restores the fragment, so it is added only on
            // first creation.
            if (savedInstanceState == null) {
                ActivityFragmentUtils.addFragment(getSupportFragmentManager(), getIntent().hasExtra("key_id")
                        ? KeySelectFragment.newInstance(getIntent().getIntExtra("key_id", -1))
                        : SpaceSettingKeyImportFragment.newInstance(getIntent().getStringArrayExtra("list_string")),
                        "content", R.id.fl_container);
            }
            // The host layout has none of the key-setting views, so the rest of onCreate must not
            // run.
            return;
        }
        initToolbar();
        titleView.setText(R.string.space_setting_key_title);
        configName = getString(R.string.default_setting);
        configNameText = findViewById(R.id.tv_config_name);
        ListView keyList = findViewById(R.id.lv_keys);
        keyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        keyList.setAdapter(keyAdapter);
        keyList.setOnItemClickListener((parent, view, position, id) -> onKeyClick(position));
        macroList = findViewById(R.id.lv_macro);
        macroAdapter = new MacroActionAdapter(this, macroList);
        macroList.setAdapter(macroAdapter);
        macroAdapter.setListener(new MacroActionAdapter.OnMacroActionListener() {
            @Override
            public void onFull() {
                // 计时线程也会报满
                runOnUiThread(() -> stopRecording());
            }

            @Override
            public void onItemClick(int position) {
            }
        });
        findViewById(R.id.tv_macro_done).setOnClickListener(v -> stopRecording());
        findViewById(R.id.tv_import).setOnClickListener(v -> onImportClick());
        findViewById(R.id.tv_save).setOnClickListener(v -> onSaveClick());
        // showKeys needs configNameText and keyAdapter, so it runs only after both are bound.
        showKeys();
        // Device events arrive only while registered, from here until onDestroy.
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        // The adapter exists only on the full page and is null on a host-only copy.
        if (macroAdapter != null) {
            macroAdapter.resetTiming(0);
        }
    }

    private void showKeys() {
        configNameText.setText(configName);
        keyAdapter.clear();
        // Rows follow keyCodes order. A key with a macro shows its step count instead of its
        // mapped key.
        for (int i = 0; i < keyMap.length; i++) {
            String text = ApexConstants.getKeyName(ApexConstants.keyCodes[i]) + " → ";
            if (macros.containsKey(i)) {
                text += getString(R.string.space_setting_key_macro, macros.get(i).size());
            } else {
                text += ApexConstants.getKeyName(keyMap[i]);
            }
            keyAdapter.add(text);
        }
    }

    private void onKeyClick(int position) {
        editingIndex = position;
        Intent intent = new Intent(this, SpaceSettingKeyActivity.class);
        // The key's own code is sent, not its row position.
        intent.putExtra("key_id", ApexConstants.keyCodes[position]);
        startActivityForResult(intent, REQUEST_KEY_SELECT);
    }

    private void onImportClick() {
        List<String> names = new ArrayList<>();
        // The default setting always comes first, even when no files are saved.
        names.add(getString(R.string.default_setting));
        File[] files = configDir().listFiles();
        // listFiles gives null when the folder is missing or unreadable; the list then holds only
        // the default.
        if (files != null) {
            String prefix = getPackageName() + ".";
            for (File file : files) {
                // Only files named <package>.<name>.apex count, and the middle part is the name
                // shown. For example, "<package>.Game1.apex" gives "Game1".
                if (file.isFile() && file.getName().startsWith(prefix) && file.getName().endsWith(".apex")) {
                    names.add(file.getName().substring(prefix.length(), file.getName().length() - ".apex".length()));
                }
            }
        }
        Intent intent = new Intent(this, SpaceSettingKeyActivity.class);
        intent.putExtra("list_string", names.toArray(new String[0]));
        startActivityForResult(intent, REQUEST_IMPORT);
    }

    private void onSaveClick() {
        Intent intent = new Intent(this, SpaceSettingSaveActivity.class);
        // The save page gets the whole setting as JSON text and the current name as its title.
        intent.putExtra("config", toJson().toString());
        intent.putExtra("title", configName);
        startActivityForResult(intent, REQUEST_SAVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Key-select results count only while a key is being edited.
        if (requestCode == REQUEST_KEY_SELECT && editingIndex >= 0) {
            // 100 maps the key to the returned one, 102 restores the key's own code, and 101
            // starts recording a macro. Any other code changes nothing.
            if (resultCode == 100 && data != null) {
                // 按下的按键成为映射目标
                keyMap[editingIndex] = data.getIntExtra("position", keyMap[editingIndex]);
                // A key with a macro shows and saves the macro, so a new mapping has to drop it.
                macros.remove(editingIndex);
            } else if (resultCode == 102) {
                keyMap[editingIndex] = ApexConstants.keyCodes[editingIndex];
                macros.remove(editingIndex);
            } else if (resultCode == 101) {
                startRecording();
            }
        } else if (requestCode == REQUEST_IMPORT && resultCode == 100 && data != null) {
            importConfig(data.getStringExtra("title"));
        } else if (requestCode == REQUEST_SAVE && data != null) {
            configName = data.getStringExtra("config_name");
        }
        // Rows are rebuilt after every result, including cancels.
        showKeys();
    }

    private void startRecording() {
        // A non-null list marks recording; onEvent adds steps only while it is set.
        recording = new ArrayList<>();
        macroAdapter.setActions(recording);
        macroList.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_macro_done).setVisibility(View.VISIBLE);
    }

    private void stopRecording() {
        // Both the done button and the adapter's full callback call this, so a second call must do
        // nothing.
        if (recording == null) {
            return;
        }
        macroAdapter.resetTiming(0);
        // An empty recording leaves the key's earlier macro in place.
        if (!recording.isEmpty()) {
            // The list itself is stored, not a copy. It is cleared next so no later event writes
            // into the stored macro.
            macros.put(editingIndex, recording);
        }
        recording = null;
        macroList.setVisibility(View.GONE);
        findViewById(R.id.tv_macro_done).setVisibility(View.GONE);
        showKeys();
    }

    /**
     * 录制中每次按键状态变化记为宏的一步：宏键之外，字节4为按键0-7，字节5为按键8-15，
     * 字节8的0、3、4位为按键24、27、28（与选键页的解析相同）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDeviceEvent event) {
        // Handled on the main thread, so recording cannot change while a report is parsed. Other
        // event types are ignored.
        if (recording == null || !(event instanceof BluetoothDeviceOperateEvent)) {
            return;
        }
        byte[] states = ((BluetoothDeviceOperateEvent) event).value;
        // The fixed offsets below need a 14-byte report; other lengths are skipped.
        if (states.length != 14) {
            return;
        }
        List<Integer> pressed = new ArrayList<>();
        // Keys are collected bit by bit, so the same set always comes out in the same order. For
        // example, byte 4 = 0x05 and byte 8 = 0x08 give [0, 2, 27].
        for (int bit = 0; bit < 8; bit++) {
            if ((states[4] >> bit & 1) != 0) {
                pressed.add(bit);
            }
            if ((states[5] >> bit & 1) != 0) {
                pressed.add(8 + bit);
            }
            if ((bit == 0 || bit == 3 || bit == 4) && (states[8] >> bit & 1) != 0) {
                pressed.add(24 + bit);
            }
        }
        // Before the first step the last set counts as empty, so a report with nothing pressed
        // adds no step.
        List<Integer> last = recording.isEmpty() ? new ArrayList<>() : recording.get(recording.size() - 1).getPressedKeys();
        // A step is added only when the pressed set changes; identical repeated reports add
        // nothing.
        if (!pressed.equals(last)) {
            // 适配器计时写在同一批步骤对象上
            recording.add(new SpaceMacroActionBean(pressed));
            macroAdapter.setActions(recording);
        }
    }

    private File configDir() {
        // The path is joined as text, so ApexConstants.configDir has to begin with a separator.
        return new File(Environment.getExternalStorageDirectory() + ApexConstants.configDir);
    }

    /**
     * Writes {"title", "keys": mapped codes in keyCodes order, "macros": {key index: [{"keys",
     * "duration"}]}}. A failure is only logged, and whatever was put so far is returned.
     */
    private JSONObject toJson() {
        JSONObject config = new JSONObject();
        try {
            config.put("title", configName);
            JSONArray keys = new JSONArray();
            for (int key : keyMap) {
                keys.put(key);
            }
            config.put("keys", keys);
            JSONObject macroJson = new JSONObject();
            for (Map.Entry<Integer, ArrayList<SpaceMacroActionBean>> entry : macros.entrySet()) {
                JSONArray steps = new JSONArray();
                for (SpaceMacroActionBean step : entry.getValue()) {
                    steps.put(new JSONObject().put("keys", new JSONArray(step.getPressedKeys()))
                            .put("duration", step.getDuration()));
                }
                // JSON object keys are strings, so the index is written as text; import reads it
                // back with parseInt.
                macroJson.put(String.valueOf(entry.getKey()), steps);
            }
            config.put("macros", macroJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    private void importConfig(String name) {
        // Import starts from the defaults, so keys and macros missing from the file stay unmapped
        // and empty.
        keyMap = ApexConstants.keyCodes.clone();
        macros.clear();
        configName = name;
        // The default setting has no file, so choosing it only resets.
        if (name.equals(getString(R.string.default_setting))) {
            return;
        }
        File file = new File(configDir(), getPackageName() + "." + name + ".apex");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // Only the first line is read, so the saved JSON must be on one line.
            JSONObject config = new JSONObject(reader.readLine());
            JSONArray keys = config.getJSONArray("keys");
            // Entries beyond keyMap's length are ignored. Keys the file does not list keep their
            // own codes.
            for (int i = 0; i < keys.length() && i < keyMap.length; i++) {
                keyMap[i] = keys.getInt(i);
            }
            JSONObject macroJson = config.getJSONObject("macros");
            for (java.util.Iterator<String> it = macroJson.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray steps = macroJson.getJSONArray(key);
                ArrayList<SpaceMacroActionBean> list = new ArrayList<>();
                for (int i = 0; i < steps.length(); i++) {
                    JSONArray pressed = steps.getJSONObject(i).getJSONArray("keys");
                    List<Integer> pressedKeys = new ArrayList<>();
                    for (int k = 0; k < pressed.length(); k++) {
                        pressedKeys.add(pressed.getInt(k));
                    }
                    SpaceMacroActionBean step = new SpaceMacroActionBean(pressedKeys);
                    step.setDuration(steps.getJSONObject(i).getInt("duration"));
                    list.add(step);
                }
                macros.put(Integer.parseInt(key), list);
            }
        } catch (Exception e) {
            // Any read or parse failure only shows a toast; values applied before the failure
            // stay.
            ToastUtils.show(getString(R.string.space_setting_key_import_fail));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressedSafely();
        }
        return true;
    }
}
