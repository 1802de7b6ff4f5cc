/*
 * Shows a mouse-settings panel as a floating window with a sensitivity slider, two captured-key
 * lists (turn-on and hold) of at most four keys each, and two checkboxes. The constructor builds
 * the views, fills them from the given CFGPropertyMouse and saveType, tells CfgValidator the
 * window is open, then registers on HermesEventBus. Tapping an add label arms a capture through
 * waitingForClick and pendingSlot. The next device packet that decodes to a key code, arriving
 * through onEvent and onDataReceived, is appended to the armed list. OK sends a freshly built
 * CFGPropertyMouse to the handler, cancel sends an empty message, and dismiss must be called to
 * unregister and remove the view.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.GamepadPacketUtils;
import com.tormeren.data.bean.CFGPropertyMouse;
import com.tormeren.data.bean.CFGSubPropertyKey;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.float_window.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class MouseFloatSettingWindow implements View.OnClickListener {

    private final String deviceName;
    private Context context;
    private WindowManager windowManager;
    private AutoRelativeLayout rootLayout;

    private ImageView checkbox1;
    private ImageView checkbox2;
    private TextView titleText;
    private TextView title1Text;
    private TextView title2Text;
    private TextView title3Text;
    private TextView title4Text;
    private View turnOnOffLayout;
    private View kbMouseLayout;
    private View waitClickLayout;
    private TextView cancelText;
    private TextView okText;

    private TextView valueText;
    private SeekBar sensitivitySeekBar;
    private Button minusButton;
    private Button plusButton;

    private TextView addTurnOnText;
    private TextView addHoldText;
    private GridView turnOnGrid;
    private GridView holdGrid;
    private MouseKeyAdapter turnOnAdapter;
    private MouseKeyAdapter holdAdapter;
    /**
     * Each entry holds "id" (an Integer key code) and "name" (a String from
     * KeyCodeHelper.getKeyName). The same lists are handed to the adapters, and every change to
     * them is followed by notifyDataSetChanged.
     */
    private List<Map<String ,Object>> turnOnKeys=new ArrayList<>();
    private List<Map<String, Object>> holdKeys=new ArrayList<>();

    private Handler handler;

    /**
     * Replaced by the constructor argument in applyMouseConfig, so it is null when the caller
     * passes null.
     */
    private CFGPropertyMouse mouseProperty=new CFGPropertyMouse();
    /**
     * True only between an add tap and the first packet that decodes to a key, or a tap on the
     * wait overlay; onDataReceived ignores packets while it is false.
     */
    private boolean waitingForClick = false;
    private int pendingSlot = -1;  // 1=turn_on, 2=hold
    /**
     * Value sent as senty on OK; the slider listener keeps it at progress + 1.
     */
    private int sensitivity=0;

    /**
     * initViews must run before applyMouseConfig, which writes into the slider, adapters and
     * checkboxes it creates. Registration comes last, so packet events only reach a fully built
     * window.
     */
    public MouseFloatSettingWindow(Context context , Handler handler , CFGPropertyMouse property, int saveType, final String deviceName){
        this.context=context;
        this.handler=handler;
        this.deviceName = deviceName;
        initViews();
        applyMouseConfig(property, saveType);
        CfgValidator.onFloatWindowOpened(this.context);
        registerEventBus();
    }

    /**
     * The isRegistered check stops a second registration of the same subscriber.
     */
    protected void registerEventBus() {
        if (!HermesEventBus.getDefault().isRegistered(this))
            HermesEventBus.getDefault().register(this);
    }

    protected void unregisterEventBus() {
        HermesEventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so onDataReceived may touch views directly.
     * Events that are not BluetoothDeviceOperateEvent are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothDeviceOperateEvent) {
            BluetoothDeviceOperateEvent bluetoothDeviceOperateEvent = (BluetoothDeviceOperateEvent) event;
            onDataReceived(bluetoothDeviceOperateEvent.value);
        }
    }

    /**
     * saveType uses the same bit layout as arg1 in saveMouseConfig: 1 ticks checkbox 1, 2 ticks
     * checkbox 2, 3 ticks both. Any other value leaves both unticked.
     */
    private void applyMouseConfig(CFGPropertyMouse property, int saveType) {
        mouseProperty = property;
        if (mouseProperty != null) {
            // The slider is zero-based and senty is one-based, so senty 10 gives progress 9.
            // sensitivity and the text are also set directly, because setProgress fires no
            // callback when the progress is unchanged, for example senty 64 against the default
            // 63.
            sensitivitySeekBar.setProgress(mouseProperty.senty - 1);
            valueText.setText(String.valueOf(mouseProperty.senty));
            sensitivity = mouseProperty.senty;

            // turn_on keys are loaded only in device mode 1, the mode in which initViews shows the
            // turn on/off section. hold keys are loaded in every mode.
            if (DeviceStateManager.getInstance().getDeviceMode() == 1) {
                for (int i = 0; i < mouseProperty.turn_on.size(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", mouseProperty.turn_on.get(i).key_id);
                    map.put("name", KeyCodeHelper.getKeyName(mouseProperty.turn_on.get(i).key_id));
                    turnOnKeys.add(map);
                    turnOnAdapter.notifyDataSetChanged();
                }
                // The add label is shown only while there is room under the four-key cap that
                // onClick enforces.
                if (mouseProperty.turn_on.size() < 4) {
                    addTurnOnText.setVisibility(View.VISIBLE);
                }
            }

            for (int i = 0; i < mouseProperty.hold.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", mouseProperty.hold.get(i).key_id);
                map.put("name", KeyCodeHelper.getKeyName(mouseProperty.hold.get(i).key_id));
                holdKeys.add(map);
                holdAdapter.notifyDataSetChanged();
            }
            if (mouseProperty.hold.size() < 4) {
                addHoldText.setVisibility(View.VISIBLE);
            }
        }
        switch (saveType) {
            case 1:
                checkbox1.setTag(true);
                checkbox1.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                break;
            case 2:
                checkbox2.setTag(true);
                checkbox2.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                break;
            case 3:
                checkbox1.setTag(true);
                checkbox1.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                checkbox2.setTag(true);
                checkbox2.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                break;
        }
    }

    /**
     * Inflates the layout, wires every listener and then adds the root view to the WindowManager.
     * After this the window is on screen until dismiss removes it.
     */
    private void initViews(){
        rootLayout= (AutoRelativeLayout) View.inflate(context ,R.layout.service_floating_setting_mouse,null);

        checkbox1=rootLayout.findViewById(R.id.checkbox_1);
        checkbox2=rootLayout.findViewById(R.id.checkbox_2);
        // Each checkbox's tag holds its ticked state as a Boolean. saveMouseConfig casts it to
        // boolean, so every path that changes the tag must store a Boolean.
        checkbox1.setTag(false);
        checkbox2.setTag(false);
        checkbox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((boolean)checkbox1.getTag()){
                    checkbox1.setTag(false);
                    checkbox1.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
                }else {
                    checkbox1.setTag(true);
                    checkbox1.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                }
            }
        });
        checkbox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((boolean)checkbox2.getTag()){
                    checkbox2.setTag(false);
                    checkbox2.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
                }else {
                    checkbox2.setTag(true);
                    checkbox2.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
                }
            }
        });

        titleText=rootLayout.findViewById(R.id.tv_title);
        title1Text=rootLayout.findViewById(R.id.title_1);
        title2Text=rootLayout.findViewById(R.id.title_2);
        title3Text=rootLayout.findViewById(R.id.title_3);
        title4Text=rootLayout.findViewById(R.id.title_4);
        turnOnOffLayout = rootLayout.findViewById(R.id.layout_turn_on_off);
        kbMouseLayout = rootLayout.findViewById(R.id.layout_kbmouse);

        // Device mode chooses both the visible sections and the four title strings. For modes
        // other than 0, 1 and 2, the layout's defaults remain.
        if (DeviceStateManager.getInstance().getDeviceMode() == 0 || DeviceStateManager.getInstance().getDeviceMode() == 2){
            turnOnOffLayout.setVisibility(View.GONE);
            kbMouseLayout.setVisibility(View.GONE);
            title1Text.setText(context.getString(R.string.str_lib_text_365));
            title2Text.setText(context.getString(R.string.str_lib_text_366));
            title3Text.setText(context.getString(R.string.str_lib_text_367));
            title4Text.setText(context.getString(R.string.str_lib_text_368));
        } else if(DeviceStateManager.getInstance().getDeviceMode() == 1){
            turnOnOffLayout.setVisibility(View.VISIBLE);
            kbMouseLayout.setVisibility(View.VISIBLE);
            title1Text.setText(context.getString(R.string.str_lib_text_369));
            title2Text.setText(context.getString(R.string.str_lib_text_370));
            title3Text.setText(context.getString(R.string.str_lib_text_371));
            title4Text.setText(context.getString(R.string.str_lib_text_372));
        }

        waitClickLayout=rootLayout.findViewById(R.id.layout_wait_click);
        TextView waitClickText = waitClickLayout.findViewById(R.id.wait_click_text);
        waitClickText.setText(KeyCodeHelper.getWaitClickText(context));
        // Tapping the overlay cancels a pending capture, so later packets are ignored until an add
        // label is tapped again.
        waitClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingForClick =false;
                waitClickLayout.setVisibility(View.GONE);
            }
        });

        cancelText=rootLayout.findViewById(R.id.tv_cancel);
        okText=rootLayout.findViewById(R.id.tv_ok);
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);

        valueText=rootLayout.findViewById(R.id.value);
        sensitivitySeekBar=rootLayout.findViewById(R.id.seekbar);
        // The change listener is attached further down, so this call fires no callback, and
        // sensitivity and the text take the raw progress, 63.
        sensitivitySeekBar.setProgress(63);
        sensitivity =sensitivitySeekBar.getProgress();
        valueText.setText(String.valueOf(sensitivitySeekBar.getProgress()));

        minusButton=rootLayout.findViewById(R.id.btn_minus);
        plusButton=rootLayout.findViewById(R.id.btn_plus);
        // Both buttons clamp to 0..getMax() and rely on the change listener to update the text and
        // sensitivity. At progress 0, minus does nothing, so sensitivity stays at 1.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sensitivitySeekBar.getProgress() < sensitivitySeekBar.getMax()) {
                    sensitivitySeekBar.setProgress(sensitivitySeekBar.getProgress() + 1);
                }
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sensitivitySeekBar.getProgress() > 0) {
                    sensitivitySeekBar.setProgress(sensitivitySeekBar.getProgress() - 1);
                }
            }
        });
        // Maps zero-based progress to a one-based value: progress 0 shows and stores 1.
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress + 1));
                sensitivity =progress+1;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        addTurnOnText=rootLayout.findViewById(R.id.add_1);
        addHoldText=rootLayout.findViewById(R.id.add_2);
        addTurnOnText.setOnClickListener(this);
        addHoldText.setOnClickListener(this);

        turnOnGrid=rootLayout.findViewById(R.id.gridview_1);
        holdGrid=rootLayout.findViewById(R.id.gridview_2);
        turnOnAdapter = new MouseKeyAdapter(context, turnOnGrid, turnOnKeys, deviceName);
        holdAdapter = new MouseKeyAdapter(context, holdGrid, holdKeys, deviceName);
        turnOnGrid.setAdapter(turnOnAdapter);
        holdGrid.setAdapter(holdAdapter);
        // Tapping a cell removes it only when its iv_img child is visible. The loop removes the
        // single entry whose index equals position, and the add label reappears once the list
        // drops below four.
        turnOnGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.findViewById(R.id.iv_img).getVisibility()==View.VISIBLE){
                    for (int i=0 ;i< turnOnKeys.size() ; i++){
                        if (position == i){
                            turnOnKeys.remove(i);
                            turnOnAdapter.notifyDataSetChanged();
                        }
                    }
                }
                if (turnOnKeys.size()<4){
                    addTurnOnText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same removal rule as the turn-on grid, applied to holdKeys.
        holdGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.findViewById(R.id.iv_img).getVisibility()==View.VISIBLE){
                    for (int i=0 ;i< holdKeys.size() ; i++){
                        if (position == i){
                            holdKeys.remove(i);
                            holdAdapter.notifyDataSetChanged();
                        }
                    }
                }
                if (holdKeys.size()<4){
                    addHoldText.setVisibility(View.VISIBLE);
                }
            }
        });

        // The layout params come from FloatWindowParamManager. dismiss later removes this same
        // rootLayout from this same manager.
        windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(rootLayout, FloatWindowParamManager.getFloatLayoutParam(true,true));
    }

    /**
     * Cancel only posts message code 108 and neither closes nor resets anything here. OK posts the
     * built config. Add labels refuse at four keys, otherwise they arm a capture and show the wait
     * overlay.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelText){
            handler.sendEmptyMessage(108);
        } else if (v ==okText){
            saveMouseConfig();
        } else if (v == addTurnOnText) {
            if (turnOnKeys.size()==4){
                Toast.makeText(context, context.getString(R.string.str_lib_text_373),Toast.LENGTH_SHORT).show();
                return;
            }
            waitingForClick =true;
            // Records which list the next captured key goes to; onDataReceived reads it when a key
            // arrives.
            pendingSlot = 1;
            waitClickLayout.setVisibility(View.VISIBLE);
        } else if (v == addHoldText) {
            if (holdKeys.size()==4){
                Toast.makeText(context, context.getString(R.string.str_lib_text_373),Toast.LENGTH_SHORT).show();
                return;
            }
            waitingForClick =true;
            pendingSlot = 2;
            waitClickLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new property from the current UI state rather than editing mouseProperty. turn_off
     * receives the same keys as turn_on, in the same order.
     */
    private void saveMouseConfig() {
        CFGPropertyMouse property = new CFGPropertyMouse();
        property.senty = sensitivity;

        for (int i = 0; i < turnOnKeys.size(); i++) {
            CFGSubPropertyKey sub = new CFGSubPropertyKey();
            // The (int) cast unboxes the Integer stored under "id" in onDataReceived or
            // applyMouseConfig.
            sub.key_id = (int) turnOnKeys.get(i).get("id");
            sub.key = (String) turnOnKeys.get(i).get("name");
            property.turn_on.add(sub);
        }
        for (int i = 0; i < turnOnKeys.size(); i++) {
            CFGSubPropertyKey sub = new CFGSubPropertyKey();
            sub.key_id = (int) turnOnKeys.get(i).get("id");
            sub.key = (String) turnOnKeys.get(i).get("name");
            property.turn_off.add(sub);
        }
        for (int i = 0; i < holdKeys.size(); i++) {
            CFGSubPropertyKey sub = new CFGSubPropertyKey();
            sub.key_id = (int) holdKeys.get(i).get("id");
            sub.key = (String) holdKeys.get(i).get("name");
            property.hold.add(sub);
        }

        // The handler receives code 103 with the property in obj and the checkbox bits in arg1.
        Message message = new Message();
        message.what = 103;
        message.obj = property;
        // Bit 1 is checkbox 1 and bit 2 is checkbox 2, so both ticked gives 1 + 2 = 3, matching
        // saveType in applyMouseConfig.
        int on = 0;
        if ((boolean)checkbox1.getTag()){on=1;}
        if ((boolean)checkbox2.getTag()){on=on+2;}
        message.arg1=on;
        handler.sendMessage(message);
    }

    /**
     * Decodes a raw packet into candidate key codes and stores only the first one, list.get(0), in
     * the slot armed by onClick. A packet that yields no code leaves the capture armed and the
     * overlay visible.
     */
    public void onDataReceived(byte[] value) {
        // Logging runs before the waiting check, so every received packet is logged.
        Log.e("mydatatest", "data:" + CfgValidator.bytesToHex(value));
        if (!waitingForClick) {
            return;
        }
        // Packets that fail GamepadPacketUtils.isAddressMatch are dropped without changing the
        // capture state.
        if (!GamepadPacketUtils.isAddressMatch(value)){
            return;
        }
        // Masking with 0xff turns the signed Java bytes into 0..255, so a byte of -128 becomes 128
        // and the comparisons below see unsigned values.
        int data4 = value[4] & 0xff;
        int data5 = value[5] & 0xff;
        int data8 = value[8] & 0xff;
        int data9 = value[9] & 0xff;
        List<Integer> list = new ArrayList<>();

        // In modes 0 and 2 every set bit adds a code, so several buttons can produce several
        // entries. Only the first is kept, which makes the order of these checks decide the
        // winner.
        if (DeviceStateManager.getInstance().getDeviceMode() == 0
                || DeviceStateManager.getInstance().getDeviceMode() == 2) {
            if ((data4 & 0x01) != 0) {
                list.add(0);
            }
            if ((data4 & 0x02) != 0) {
                list.add(1);
            }
            if ((data4 & 0x04) != 0) {
                list.add(2);
            }
            if ((data4 & 0x08) != 0) {
                list.add(3);
            }
            if ((data4 & 0x10) != 0) {
                list.add(4);
            }
            if ((data4 & 0x20) != 0) {
                list.add(5);
            }
            // data4 bit 0x40 (code 6) is checked after data4 0x80 and data5 0x01. With data4 =
            // 0x40 and data5 = 0x01, list becomes [8, 6] and 8 is stored, not 6.
            if ((data4 & 0x80) != 0) {
                list.add(7);
            }
            if ((data5 & 0x01) != 0) {
                list.add(8);
            }
            if ((data4 & 0x40) != 0) {
                list.add(6);
            }
            if ((data5 & 0x02) != 0) {
                list.add(9);
            }
            if ((data5 & 0x04) != 0) {
                list.add(10);
            }
            if ((data5 & 0x08) != 0) {
                list.add(11);
            }
            if ((data5 & 0x10) != 0) {
                list.add(12);
            }
            if ((data5 & 0x20) != 0) {
                list.add(13);
            }
            if ((data5 & 0x40) != 0) {
                list.add(14);
            }
            if ((data5 & 0x80) != 0) {
                list.add(15);
            }
            // Only bits 0x10, 0x08 and 0x01 of byte 8 are mapped here; other bits of that byte add
            // nothing.
            if ((data8 & 0x10) != 0) {
                list.add(18);
            }
            if ((data8 & 0x08) != 0) {
                list.add(19);
            }
            if ((data8 & 0x01) != 0) {
                list.add(20);
            }
            if ((data9 & 0x01) != 0) {
                list.add(37);
            }
            if ((data9 & 0x02) != 0) {
                list.add(38);
            }
            if ((data9 & 0x04) != 0) {
                list.add(39);
            }
            if ((data9 & 0x08) != 0) {
                list.add(40);
            }
            if ((data9 & 0x10) != 0) {
                list.add(41);
            }
            if ((data9 & 0x20) != 0) {
                list.add(42);
            }
        } else if (DeviceStateManager.getInstance().getDeviceMode() == 1) {
            // In mode 1 the packet data5 = 0, data8 = 0, data9 = 0x80 is ignored outright.
            // parseInt with radix 16 simply yields 0x80, which is 128.
            if (data5 == 0x00 && data8 == 0x00 && data9 == Integer.parseInt("80", 16)) {
                return;
            } else {
                // A nonzero byte 5 is used directly as the key code, so 0x04 adds code 4.
                if (data5 != 0x00) {
                    list.add(data5);
                }
                // Byte 8 is compared for exact values, not bits. 0x20 yields 108, while a combined
                // value such as 0x03 matches none of these checks.
                if (data8 == Integer.parseInt("01", 16) || data8 == Integer.parseInt("10", 16)) {
                    list.add(109);
                }
                if (data8 == Integer.parseInt("02", 16) || data8 == Integer.parseInt("20", 16)) {
                    list.add(108);
                }
                if (data8 == Integer.parseInt("04", 16) || data8 == Integer.parseInt("40", 16)) {
                    list.add(111);
                }
                if (data8 == Integer.parseInt("08", 16) || data8 == Integer.parseInt("80", 16)) {
                    list.add(110);
                }
                // Byte 9 is also matched exactly. With data5 = 0, data8 = 0 and data9 = 0x81, list
                // is [100].
                if (data9 == Integer.parseInt("81", 16)) {
                    list.add(100);
                }
                if (data9 == Integer.parseInt("82", 16)) {
                    list.add(101);
                }
                if (data9 == Integer.parseInt("84", 16)) {
                    list.add(102);
                }
                if (data9 == Integer.parseInt("90", 16)) {
                    list.add(103);
                }
                if (data9 == Integer.parseInt("88", 16)) {
                    list.add(104);
                }
                if (data9 == Integer.parseInt("a0", 16)) {
                    list.add(105);
                }
                if (data9 == Integer.parseInt("c0", 16)) {
                    list.add(106);
                }
            }
        }

        // No decoded key leaves waitingForClick true, so the user can press another button without
        // tapping add again.
        if (list.size() == 0) {
            return;
        }

        // Add key to corresponding list based on which setting is active
        switch (pendingSlot) {
            // Once a list holds four keys its add label is hidden, which together with the check
            // in onClick keeps each list at four or fewer.
            case 1: // turn_on
                Map<String, Object> turnOnMap = new HashMap<>();
                turnOnMap.put("id", list.get(0));
                turnOnMap.put("name", KeyCodeHelper.getKeyName(list.get(0)));
                turnOnKeys.add(turnOnMap);
                turnOnAdapter.notifyDataSetChanged();
                if (turnOnKeys.size() > 3) {
                    addTurnOnText.setVisibility(View.GONE);
                }
                break;
            case 2: // hold
                Map<String, Object> holdMap = new HashMap<>();
                holdMap.put("id", list.get(0));
                holdMap.put("name", KeyCodeHelper.getKeyName(list.get(0)));
                holdKeys.add(holdMap);
                holdAdapter.notifyDataSetChanged();
                if (holdKeys.size() > 3) {
                    addHoldText.setVisibility(View.GONE);
                }
                break;
        }

        // Reached only after a key was decoded; one packet fills one slot and ends the capture.
        waitingForClick = false;
        waitClickLayout.setVisibility(View.GONE);
    }

    /**
     * Must be called to take the window off screen and stop packet delivery.
     */
    public void dismiss(){
        // The event bus is unregistered before the null check, so a second call still unregisters.
        // CfgValidator.onFloatWindowClosed runs only once, paired with onFloatWindowOpened in the
        // constructor.
        unregisterEventBus();
        if (rootLayout!=null){
            rootLayout.setVisibility(View.GONE);
            // removeView needs the same view that initViews added. Nulling both fields afterwards
            // makes later calls skip this block.
            windowManager.removeView(rootLayout);
            windowManager=null;
            rootLayout=null;
            CfgValidator.onFloatWindowClosed(context);
        }
    }
}
