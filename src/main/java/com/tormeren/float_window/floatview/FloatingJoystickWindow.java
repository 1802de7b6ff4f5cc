/*
 * Builds a floating joystick-settings window that is added directly to the WindowManager. It fills
 * the window from a CFGPropertyJS and, when the user confirms, writes the edited values back into
 * that same object. The constructor sets the fields, inflates the outer window
 * (createFloatWindow), inflates the joystick panel into it and wires its bars and buttons
 * (initContentView, bindListeners), then loads the property into the views (bindProperty) and
 * subscribes to HermesEventBus. Slider listeners keep the panel's value_1 and value_2, banProgress
 * and edgeDropframeProgress current, and saveSettings reads them. A link or shield key is captured
 * by arming waitingForKey and pendingKeyIndex; the next matching Bluetooth packet decoded in
 * handleBluetoothData then fills that slot, and results leave as Handler messages 106 and 107.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.tormeren.GamepadPacketUtils;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.cfg.DeviceStateManager;
import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.data.bean.CFGPropertyJS;
import com.tormeren.data.bean.CFGSubPropertyJSLinkKey;
import com.tormeren.data.bean.CFGSubPropertyKey;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.float_window.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 悬浮球摇杆页面
 */
public class FloatingJoystickWindow implements OnClickListener {
	/** 上下文 */
	private Context context;
	/** WindowManager */
	private WindowManager windowManager;
	/** 布局 */
	private AutoRelativeLayout floatLayout;
	/** 布局内容 */
	private AutoRelativeLayout contentLayout;
	/** 摇杆设置布局 */
	ExpandRelativeLayout joystickLayout;

	/** 等待点击层 */
	private View waitClickLayout;
	/** 取消文本 */
	private TextView cancelText;
	/** 确定文本 */
	private TextView okText;
	/** 问号布局 */
	private View questionLayout;
	/** 问号描述 */
	private TextView questionDesc;
	/** 关闭按钮 */
	private Button questionCloseButton;
	/** Handler对象 */
	private Handler handler;

	/**
	 * Fixed at construction; when true, initContentView hides the setting, switch, centre-ban-time
	 * and ban sections, shows the wasd change row, and gives the two output checkboxes their own
	 * toggle listeners.
	 */
	private final boolean wasdMode; // 是否为wasd摇杆的模式
	/**
	 * Passed to KeyCodeHelper.getKeyId so that bindProperty can turn a stored link key name back
	 * into an id before choosing its background.
	 */
	private final int keyMode; // 按键的类型
	/**
	 * Passed to every KeyCodeHelper.getKeyBackground call to choose the drawable shown for a key
	 * id.
	 */
	private final String deviceName;

	/** Ban的进度值 */
	private int banProgress = 0;
	/** Edge dropframe的进度值 */
	private int edgeDropframeProgress = 0;

	/** 当前修改的keys */
	private CFGPropertyJS property = new CFGPropertyJS();

	/** 是否等待设置按键 */
	private boolean waitingForKey = false;
	/** 等待设置按键的索引(1:组合键1, 2:组合键2, 3:屏蔽键) */
	private int pendingKeyIndex = -1;
	/** 摇杆组合脚本 */
	private SparseArray<CFGSubPropertyJSLinkKey> linkKeys = new SparseArray<CFGSubPropertyJSLinkKey>();

	/** 创建悬浮设置窗口 */
	public FloatingJoystickWindow(
			Context context,
			Handler handler,
			CFGPropertyJS property,
			boolean needBindPropertyListener,
			boolean wasdMode,
			int keyMode,
			String deviceName) {
		// The fields must be set before createFloatWindow() and initContentView(), which read
		// context, wasdMode and deviceName.
		this.context = context;
		// Kept so that onClick can send message 107 on cancel and saveSettings can send message
		// 106, carrying the property, on confirm.
		this.handler = handler;
		this.wasdMode = wasdMode;
		this.keyMode = keyMode;
		this.deviceName = deviceName;

		// 创建悬浮球窗口布局
		createFloatWindow();

		// 初始化布局内容
		initContentView();

		// 绑定属性到界面
		bindProperty(property, needBindPropertyListener);

		// dismiss calls CfgValidator.onFloatWindowClosed when it actually removes the window,
		// pairing with this call.
		CfgValidator.onFloatWindowOpened(context);
		// Subscribed last, so onEvent cannot reach handleBluetoothData before the views it touches
		// have been created.
		registerEventBus();
	}

	/**
	 * The isRegistered check keeps a repeated call from registering this object with
	 * HermesEventBus a second time.
	 */
	protected void registerEventBus() {
		if (!HermesEventBus.getDefault().isRegistered(this)) {
			HermesEventBus.getDefault().register(this);
		}
	}

	/**
	 * Called from dismiss; after it, no Bluetooth packets reach handleBluetoothData.
	 */
	protected void unregisterEventBus() {
		HermesEventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread, so the view changes made in handleBluetoothData run on the UI
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final BaseDeviceEvent event) {
		// Only Bluetooth operate events carry a packet here; any other BaseDeviceEvent is ignored.
		if (event instanceof BluetoothDeviceOperateEvent) {
			BluetoothDeviceOperateEvent bluetoothDeviceOperateEvent = (BluetoothDeviceOperateEvent) event;
			byte[] value = bluetoothDeviceOperateEvent.value;
			handleBluetoothData(value);
		}
	}

	/**
	 * 绑定属性到界面
	 */
	public void bindProperty(CFGPropertyJS property, boolean needBindListeners) {
		// The passed object replaces the field in both branches, so saveSettings later writes into
		// and sends this same instance.
		this.property = property;
		// With needBindListeners true, no values are loaded: bindListeners runs a second time,
		// attaching listeners again and putting the bars back to their defaults (Radius 64,
		// Starting Delay 1, link bars 64).
		if (!needBindListeners) {
			// Only a property of type 1 is drawn; any other type keeps the defaults from
			// bindListeners. Radius is stored one above the bar progress and start_delay at five
			// times it: radius 64 becomes progress 63 and start_delay 15 becomes progress 3. A
			// start_delay of 17 also lands on 3 because of integer division.
			if (this.property.type == 1) {
				// 显示进度条的数值
				((SeekBar)joystickLayout.findViewById(R.id.seekbar_1)).setProgress(this.property.radius-1);
				((SeekBar)joystickLayout.findViewById(R.id.seekbar_2)).setProgress(this.property.start_delay/5);
				((TextView) joystickLayout.findViewById(R.id.value_1)).setText(String.valueOf(this.property.radius));
				((TextView) joystickLayout.findViewById(R.id.value_2)).setText(String.valueOf(this.property.start_delay/5));
				// 显示Senior的数值
				((SeekBar)joystickLayout.findViewById(R.id.senior_seekbar_3)).setProgress(this.property.ban);
				// Both Ban bars are loaded from the same ban value, and banProgress matches it
				// even if no progress callback fires.
				banProgress = this.property.ban;
				((SeekBar)joystickLayout.findViewById(R.id.ben_seekbar_3)).setProgress(this.property.ban);
				((SeekBar)joystickLayout.findViewById(R.id.edge_dframe_seekbar_3)).setProgress(this.property.edge_dropframe);
				// The edge bar's listener also sets edgeDropframeProgress, but no callback fires
				// when the stored value equals the current progress, so the field is assigned
				// directly.
				edgeDropframeProgress = this.property.edge_dropframe;
				banProgress = this.property.ban;
				// 显示屏蔽键
				if (this.property.shield_key != null) {
					((TextView) joystickLayout.findViewById(R.id.key_value_3)).setVisibility(View.VISIBLE);
					((TextView) joystickLayout.findViewById(R.id.key_value_3))
							.setBackgroundResource(KeyCodeHelper.getKeyBackground(this.property.shield_key.key_id, deviceName));
					((TextView) joystickLayout.findViewById(R.id.key_button_3)).setText(context.getString(R.string.str_lib_text_315));
				}
				// 显示组合键1
				if (this.property.r_link_keys.size() > 0) {
					((TextView) joystickLayout.findViewById(R.id.key_value_1)).setVisibility(View.VISIBLE);
					// Slot 1 shows the first stored link key. The same object goes into linkKeys,
					// so saveSettings later edits its radius in place.
					CFGSubPropertyJSLinkKey subPropertyJSLinkKey = this.property.r_link_keys.get(0);
					// Only the stored key name is read here, so it is turned back into an id using
					// keyMode.
					int keyId = KeyCodeHelper.getKeyId(subPropertyJSLinkKey.key, keyMode);
					((TextView) joystickLayout.findViewById(R.id.key_value_1))
							.setBackgroundResource(KeyCodeHelper.getKeyBackground(keyId, deviceName));
					((TextView) joystickLayout.findViewById(R.id.key_button_1)).setText(context.getString(R.string.str_lib_text_315));
					((SeekBar)joystickLayout.findViewById(R.id.senior_seekbar_1)).setProgress(subPropertyJSLinkKey.radius-1);
					linkKeys.put(1, subPropertyJSLinkKey);
				}
				// 显示组合键2
				if (this.property.r_link_keys.size() > 1) {
					((TextView) joystickLayout.findViewById(R.id.key_value_2)).setVisibility(View.VISIBLE);
					// Slot 2 is filled only when at least two link keys are stored. Entries past
					// index 1 are never shown and are dropped when saveSettings rebuilds
					// r_link_keys.
					CFGSubPropertyJSLinkKey subPropertyJSLinkKey = this.property.r_link_keys.get(1);
					int keyId = KeyCodeHelper.getKeyId(subPropertyJSLinkKey.key, keyMode);
					((TextView) joystickLayout.findViewById(R.id.key_value_2))
							.setBackgroundResource(KeyCodeHelper.getKeyBackground(keyId, deviceName));
					((TextView) joystickLayout.findViewById(R.id.key_button_2)).setText(context.getString(R.string.str_lib_text_315));
					((SeekBar)joystickLayout.findViewById(R.id.senior_seekbar_2)).setProgress(subPropertyJSLinkKey.radius-1);
					linkKeys.put(2, subPropertyJSLinkKey);
				}
				// 高级设置：如果有组合键、屏蔽键或Ban有值，默认展开高级设置页
				if (this.property.r_link_keys.size() > 0
						|| this.property.shield_key != null
						|| this.property.ban > 0) {
					((ImageView) joystickLayout
							.findViewById(R.id.switch_setting_image))
							.setBackgroundResource(R.drawable.floatingsetting_icon_up);
					// The advanced section is opened only here; otherwise it keeps the layout's
					// visibility until the switch row is tapped.
					joystickLayout.findViewById(R.id.layout_senior_setting)
							.setVisibility(View.VISIBLE);
				}
				// 显示JS模式
				ImageView checkbox_3_image = (ImageView) joystickLayout
						.findViewById(R.id.checkbox_3_image);
				ImageView checkbox_4_image = (ImageView) joystickLayout
						.findViewById(R.id.checkbox_4_image);
				// Any js_mode above zero selects the right checkbox (checkbox_4); zero or below
				// selects the left one. saveSettings reads these Boolean tags and writes js_mode
				// back only as 0 or 1.
				if (this.property.js_mode > 0) {
					checkbox_3_image.setTag(Boolean.valueOf(false));
					checkbox_3_image
							.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
					checkbox_4_image.setTag(Boolean.valueOf(true));
					checkbox_4_image
							.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
				} else {
					checkbox_3_image.setTag(Boolean.valueOf(true));
					checkbox_3_image
							.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
					checkbox_4_image.setTag(Boolean.valueOf(false));
					checkbox_4_image
							.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
				}
			}
		} else {
			// 绑定事件监听器
			bindListeners();
		}
	}

	/**
	 * 初始化内容视图
	 */
	private void initContentView() {
		// 加载预设置
		joystickLayout = (ExpandRelativeLayout) View.inflate(context,
			R.layout.layout_floatingsetting_tool_joystick, null);
		// 隐藏Locking
		joystickLayout.findViewById(R.id.layout_locking).setVisibility(View.GONE);

		((TextView) joystickLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_85));
		((TextView) joystickLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_316));
		((TextView) joystickLayout.findViewById(R.id.tip_left_1)).setText(context.getString(R.string.str_lib_text_317));
		((TextView) joystickLayout.findViewById(R.id.tip_right_1)).setText(context.getString(R.string.str_lib_text_318));
		((TextView) joystickLayout.findViewById(R.id.tip_left_2)).setText(context.getString(R.string.str_lib_text_139));
		((TextView) joystickLayout.findViewById(R.id.tip_right_2)).setText(context.getString(R.string.str_lib_text_138));

		// In wasd mode both output checkboxes start unselected, and after any click exactly one of
		// them is selected. Outside wasd mode these click listeners are never attached, so the
		// boxes change only through bindProperty.
		if (wasdMode) {
			joystickLayout.findViewById(R.id.layout_setting).setVisibility(View.GONE);
			joystickLayout.findViewById(R.id.switch_setting).setVisibility(View.GONE);
			joystickLayout.findViewById(R.id.layout_center_ban_time).setVisibility(View.GONE);
			joystickLayout.findViewById(R.id.layout_ban).setVisibility(View.GONE);
			joystickLayout.findViewById(R.id.ll_wasd_change).setVisibility(View.VISIBLE);

			// 初始化输出选择控件
			((ImageView) joystickLayout.findViewById(R.id.checkbox_3_image))
					.setTag(Boolean.valueOf(false));
			((ImageView) joystickLayout.findViewById(R.id.checkbox_3_image))
					.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
			((ImageView) joystickLayout.findViewById(R.id.checkbox_4_image))
					.setTag(Boolean.valueOf(false));
			((ImageView) joystickLayout.findViewById(R.id.checkbox_4_image))
					.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);

			// 初始化输出选择控件
			final ImageView leftCheckBox = (ImageView) joystickLayout
					.findViewById(R.id.checkbox_3_image);
			final ImageView rightCheckBox = (ImageView) joystickLayout
					.findViewById(R.id.checkbox_4_image);
			// Tapping the left box when it is selected moves the selection to the right box;
			// tapping it when unselected selects it and clears the right one.
			leftCheckBox.setOnClickListener(v -> toggleCheckbox(leftCheckBox, rightCheckBox, v));
			// Tapping the right box mirrors this, so every tap on either box flips which one is
			// selected.
			rightCheckBox.setOnClickListener(v -> toggleCheckboxInverse(rightCheckBox, leftCheckBox, v));
		}

		// 添加到内容区域
		contentLayout.addView(joystickLayout);

		((TextView) joystickLayout.findViewById(R.id.desc))
				.setText(context.getString(R.string.str_lib_text_221));

		// 绑定事件监听器
		bindListeners();
	}

	/**
	 * Flips the pair based on the left box's tag: a selected left box becomes unselected and the
	 * right one selected, otherwise the reverse. The tag must already hold a Boolean before the
	 * first click.
	 */
	private static void toggleCheckbox(final ImageView leftCheckBox, final ImageView rightCheckBox, View v) {
		if ((Boolean) leftCheckBox.getTag()) {
			leftCheckBox.setTag(Boolean.valueOf(false));
			leftCheckBox.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
			rightCheckBox.setTag(Boolean.valueOf(true));
			rightCheckBox.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
		} else {
			leftCheckBox.setTag(Boolean.valueOf(true));
			leftCheckBox.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
			rightCheckBox.setTag(Boolean.valueOf(false));
			rightCheckBox.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
		}
	}

	/**
	 * Performs the same flip keyed on the right box's tag: a selected right box hands the
	 * selection to the left box, and an unselected one takes it.
	 */
	private static void toggleCheckboxInverse(final ImageView rightCheckBox, final ImageView leftCheckBox, View v) {
		if ((Boolean) rightCheckBox.getTag()) {
			leftCheckBox.setTag(Boolean.valueOf(true));
			leftCheckBox.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
			rightCheckBox.setTag(Boolean.valueOf(false));
			rightCheckBox.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
		} else {
			leftCheckBox.setTag(Boolean.valueOf(false));
			leftCheckBox.setBackgroundResource(R.drawable.floatingsetting_checkbox_no);
			rightCheckBox.setTag(Boolean.valueOf(true));
			rightCheckBox.setBackgroundResource(R.drawable.floatingsetting_checkbox_yes);
		}
	}

	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		// 获取摇杆设置部分的视图
		final SeekBar seekBar_1 = (SeekBar) joystickLayout.findViewById(R.id.seekbar_1);
		final TextView value_1 = (TextView) joystickLayout.findViewById(R.id.value_1);
		final Button btn_minus_1 = (Button) joystickLayout.findViewById(R.id.btn_minus_1);
		final Button btn_plus_1 = (Button) joystickLayout.findViewById(R.id.btn_plus_1);

		final SeekBar seekBar_2 = (SeekBar) joystickLayout.findViewById(R.id.seekbar_2);
		final TextView value_2 = (TextView) joystickLayout.findViewById(R.id.value_2);
		final Button btn_minus_2 = (Button) joystickLayout.findViewById(R.id.btn_minus_2);
		final Button btn_plus_2 = (Button) joystickLayout.findViewById(R.id.btn_plus_2);

		final View layout_seniorSetting = joystickLayout.findViewById(R.id.layout_senior_setting);
		View layout_switchSetting = joystickLayout.findViewById(R.id.switch_setting);
		// Setting折叠按钮
		final ImageView image_switchSetting = (ImageView) joystickLayout.findViewById(R.id.switch_setting_image);

		// 问号按钮
		final ImageView questionImage_1 = (ImageView) joystickLayout.findViewById(R.id.question_1);
		final ImageView questionImage_2 = (ImageView) joystickLayout.findViewById(R.id.question_2);
		final ImageView questionImage_3 = (ImageView) joystickLayout.findViewById(R.id.question_3);

		final SeekBar seekBar_3 = (SeekBar) joystickLayout.findViewById(R.id.ben_seekbar_3);
		final TextView seekbar_value_3 = (TextView) joystickLayout.findViewById(R.id.ben_value_3);
		final Button btn_minus_3 = (Button) joystickLayout.findViewById(R.id.btn_ben_minus_3);
		final Button btn_plus_3 = (Button) joystickLayout.findViewById(R.id.btn_ben_plus_3);

		final SeekBar edge_dframe_seekBar_3 = (SeekBar) joystickLayout.findViewById(R.id.edge_dframe_seekbar_3);
		final TextView edge_dframe_seekbar_value_3 = (TextView) joystickLayout.findViewById(R.id.edge_dframe_value_3);
		final Button edge_dframe_btn_minus_3 = (Button) joystickLayout.findViewById(R.id.btn_edge_dframe_minus_3);
		final Button edge_dframe_btn_plus_3 = (Button) joystickLayout.findViewById(R.id.btn_edge_dframe_plus_3);
		// Progress is reset to 0 before the range becomes 0..126, and both happen before the
		// listener is attached, so neither step changes edgeDropframeProgress.
		edge_dframe_seekBar_3.setProgress(0);
		edge_dframe_seekBar_3.setMax(126);

		// 问号事件
		questionImage_1.setOnClickListener(v -> showQuestion1(v));
		questionImage_2.setOnClickListener(v -> showQuestion2(v));
		questionImage_3.setOnClickListener(v -> showQuestion3(v));
		// Radius减1按钮
		btn_minus_1.setOnClickListener(v -> decreaseLinkedBar(seekBar_1, seekBar_2, v));
		// Radius加1按钮
		btn_plus_1.setOnClickListener(v -> incrementLinkedBar(seekBar_1, seekBar_2, v));
		// Radius进度条改变事件
		seekBar_1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// 进度条的值
				if ((int) joystickLayout.getUnit_1() == 1) {
					// With unit 1 the label is the integer progress plus one, so bar positions
					// 0..126 show as 1..127.
					value_1.setText(String.valueOf((arg1 + 1) * (int) joystickLayout.getUnit_1()));
				} else {
					// Any other unit is multiplied as a decimal and shown to two places; for
					// example, progress 9 at unit 0.5 shows 5.00.
					DecimalFormat df = new DecimalFormat("##0.00");
					String valueT = df.format((arg1 + 1) * joystickLayout.getUnit_1());
					value_1.setText(valueT);
				}

				// The stored value is progress plus one whatever the unit, and saveSettings copies
				// it straight into radius.
				joystickLayout.setValue_1(arg1 + 1);
			}
		});

		// Starting Delay减1按钮
		btn_minus_2.setOnClickListener(v -> decreaseLinkedBarMirror(seekBar_2, seekBar_1, v));
		// Starting Delay加1按钮
		btn_plus_2.setOnClickListener(v -> increaseLinkedBarMirror(seekBar_2, seekBar_1, v));
		// Starting Delay进度条改变事件
		seekBar_2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// 进度条的值
				if (joystickLayout.getUnit_2() == 1) {
					// Unlike Radius, Starting Delay uses the raw progress with no offset, so the
					// 0..6 range set below shows as 0..6.
					value_2.setText(String.valueOf((int) joystickLayout.getUnit_2() * arg1));
				} else {
					DecimalFormat df = new DecimalFormat("##0.00");
					String valueT = df.format(arg1 * joystickLayout.getUnit_2());
					value_2.setText(valueT);
				}

				// saveSettings multiplies this by 5, so progress 3 is saved as start_delay 15.
				joystickLayout.setValue_2(arg1);
			}
		});

		// Ban加1按钮
		btn_plus_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The plus and minus buttons only move the bar within 0..max; the label and
				// banProgress then follow through the change listener.
				if (seekBar_3.getProgress() < seekBar_3.getMax()) {
					seekBar_3.setProgress(seekBar_3.getProgress() + 1);
				}
			}
		});
		// Ban减1按钮
		btn_minus_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seekBar_3.getProgress() > 0) {
					seekBar_3.setProgress(seekBar_3.getProgress() - 1);
				}
			}
		});
		// Ban进度条改变事件
		seekBar_3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seekbar_value_3.setText(String.valueOf(progress));
				// Both ben_seekbar_3 and senior_seekbar_3 write banProgress, so whichever bar
				// changed last decides the saved Ban.
				banProgress = progress;
			}
		});

		// Edge Dframe加1按钮
		edge_dframe_btn_plus_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edge_dframe_seekBar_3.getProgress() < edge_dframe_seekBar_3.getMax()) {
					edge_dframe_seekBar_3.setProgress(edge_dframe_seekBar_3.getProgress() + 1);
				}
			}
		});
		// Edge Dframe减1按钮
		edge_dframe_btn_minus_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edge_dframe_seekBar_3.getProgress() > 0) {
					edge_dframe_seekBar_3.setProgress(edge_dframe_seekBar_3.getProgress() - 1);
				}
			}
		});
		// Edge Dframe进度条改变事件
		edge_dframe_seekBar_3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The label and edgeDropframeProgress both track the raw progress, with no offset.
				edge_dframe_seekbar_value_3.setText(String.valueOf(progress));
				edgeDropframeProgress = progress;
			}
		});

		// 折叠展开按钮
		layout_switchSetting.setOnClickListener(v -> toggleVisibility(layout_seniorSetting, image_switchSetting, v));

		// 组合键1的加减按钮
		final Button btn_senior_minus_1 = (Button) joystickLayout.findViewById(R.id.btn_senior_minus_1);
		final SeekBar seekBar_senior_1 = (SeekBar) joystickLayout.findViewById(R.id.senior_seekbar_1);
		final Button btn_senior_plus_1 = (Button) joystickLayout.findViewById(R.id.btn_senior_plus_1);
		// 高级设置1的值
		final TextView seniorValue_1 = (TextView) joystickLayout.findViewById(R.id.senior_value_1);
		// The link-key bars start at progress 63 before their listener is attached, so the label
		// is set by hand to 64. bindProperty later moves the bars to the stored radius minus one.
		seekBar_senior_1.setProgress(63);
		seniorValue_1.setText(String.valueOf(seekBar_senior_1.getProgress() + 1));
		// 绑定事件
		btn_senior_minus_1.setOnClickListener(v -> decreaseSenior1(seekBar_senior_1, v));
		btn_senior_plus_1.setOnClickListener(v -> increaseSenior1(seekBar_senior_1, v));
		// 高级设置1的进度条变化监听
		seekBar_senior_1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {}
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {}
					@Override
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						// 进度条的值
						seniorValue_1.setText(String.valueOf(arg1 + 1));
					}
				});

		// 组合键2的加减按钮
		final Button btn_senior_minus_2 = (Button) joystickLayout.findViewById(R.id.btn_senior_minus_2);
		final SeekBar seekBar_senior_2 = (SeekBar) joystickLayout.findViewById(R.id.senior_seekbar_2);
		final Button btn_senior_plus_2 = (Button) joystickLayout.findViewById(R.id.btn_senior_plus_2);
		// 高级设置2的值
		final TextView seniorValue_2 = (TextView) joystickLayout.findViewById(R.id.senior_value_2);
		// Uses the same default as link key 1: progress 63, shown as 64.
		seekBar_senior_2.setProgress(63);
		seniorValue_2.setText(String.valueOf(seekBar_senior_2.getProgress()+1));
		// 绑定事件
		btn_senior_minus_2.setOnClickListener(v -> decreaseSenior2(seekBar_senior_2, v));
		btn_senior_plus_2.setOnClickListener(v -> increaseSenior2(seekBar_senior_2, v));
		// 高级设置2的进度条变化监听
		seekBar_senior_2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1,
					boolean arg2) {
				// 进度条的值
				seniorValue_2.setText(String.valueOf(arg1+1));
			}
		});

		// Ban加减按钮
		final Button btn_senior_minus_3 = (Button) joystickLayout.findViewById(R.id.btn_senior_minus_3);
		final SeekBar seekBar_senior_3 = (SeekBar) joystickLayout.findViewById(R.id.senior_seekbar_3);
		final Button btn_senior_plus_3 = (Button) joystickLayout.findViewById(R.id.btn_senior_plus_3);
		// Ban的值
		final TextView seniorValue_3 = (TextView) joystickLayout.findViewById(R.id.senior_value_3);
		// Set before the listener is attached, so this initial value does not change banProgress.
		seekBar_senior_3.setProgress(63);
		seniorValue_3.setText(String.valueOf(seekBar_senior_3.getProgress() + 1));
		// 绑定事件
		btn_senior_minus_3.setOnClickListener(v -> decreaseSenior3(seekBar_senior_3, v));
		btn_senior_plus_3.setOnClickListener(v -> increaseSenior3(seekBar_senior_3, v));
		// Ban进度条变化监听
		seekBar_senior_3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Unlike the link-key bars, this label shows the raw progress, matching
				// ben_seekbar_3.
				seniorValue_3.setText(String.valueOf(progress));
				banProgress = progress;
			}
		});

		// 按键组合脚本
		final TextView keyValue_1 = (TextView) joystickLayout.findViewById(R.id.key_value_1);
		final TextView keyValue_2 = (TextView) joystickLayout.findViewById(R.id.key_value_2);
		final TextView keyValue_3 = (TextView) joystickLayout.findViewById(R.id.key_value_3);
		final TextView keyButton_1 = (TextView) joystickLayout.findViewById(R.id.key_button_1);
		final TextView keyButton_2 = (TextView) joystickLayout.findViewById(R.id.key_button_2);
		final TextView keyButton_3 = (TextView) joystickLayout.findViewById(R.id.key_button_3);
		// 绑定组合按键的监听
		keyButton_1.setOnClickListener(v -> toggleLinkKey1(keyValue_1, keyButton_1, v));
		keyButton_2.setOnClickListener(v -> toggleLinkKey2(keyValue_2, keyButton_2, v));
		keyButton_3.setOnClickListener(v -> toggleLinkKey3(keyValue_3, keyButton_3, v));

		// 初始化Radius进度条
		seekBar_1.setMax(126);
		seekBar_1.setProgress(63);
		joystickLayout.setUnit_1(1);
		// 初始化Starting Delay进度条
		seekBar_2.setMax(6);
		seekBar_2.setProgress(1);
		joystickLayout.setUnit_2(1);
		// 初始化进度条值
		if (joystickLayout.getUnit_1() == 1) {
			value_1.setText(String.valueOf((seekBar_1.getProgress() + 1) * (int) joystickLayout.getUnit_1()));
		} else {
			DecimalFormat df = new DecimalFormat("##0.00");
			String valueT = df.format((seekBar_1.getProgress() + 1) * joystickLayout.getUnit_1());
			value_1.setText(valueT);
		}
		if (joystickLayout.getUnit_2() == 1) {
			value_2.setText(String.valueOf(seekBar_2.getProgress() * (int) joystickLayout.getUnit_2()));
		} else {
			DecimalFormat df = new DecimalFormat("##0.00");
			String valueT = df.format(seekBar_2.getProgress() * joystickLayout.getUnit_2());
			value_2.setText(valueT);
		}
	}

	/**
	 * All three question icons share one overlay: each swaps in its own help text and shows the
	 * layer, and the close button hides it again in onClick.
	 */
	private void showQuestion1(View v) {
		questionDesc.setText(context.getString(R.string.str_lib_text_223));
		questionLayout.setVisibility(View.VISIBLE);
	}

	private void showQuestion2(View v) {
		questionDesc.setText(context.getString(R.string.str_lib_text_224));
		questionLayout.setVisibility(View.VISIBLE);
	}

	private void showQuestion3(View v) {
		questionDesc.setText(context.getString(R.string.str_lib_text_225));
		questionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Steps Radius up by one within its max. When the panel reports locking, Starting Delay is set
	 * to the same raw progress, which that bar clamps to its own max of 6.
	 */
	private void incrementLinkedBar(SeekBar seekBar_1, SeekBar seekBar_2, View v) {
		if (seekBar_1.getProgress() < seekBar_1.getMax()) {
			seekBar_1.setProgress(seekBar_1.getProgress() + 1);
			if (joystickLayout.getLocking() == true) {
				seekBar_2.setProgress(seekBar_1.getProgress());
			}
		}
	}

	/**
	 * Steps Radius down by one, never below zero, with the same copy onto Starting Delay when
	 * locked.
	 */
	private void decreaseLinkedBar(SeekBar seekBar_1, SeekBar seekBar_2, View v) {
		if (seekBar_1.getProgress() > 0) {
			seekBar_1.setProgress(seekBar_1.getProgress() - 1);
			if (joystickLayout.getLocking() == true) {
				seekBar_2.setProgress(seekBar_1.getProgress());
			}
		}
	}

	/**
	 * Starting Delay counterpart: steps up within 0..6 and, when locked, copies its raw progress
	 * onto Radius. A delay of 4 gives Radius progress 4, shown as 5.
	 */
	private void increaseLinkedBarMirror(SeekBar seekBar_2, SeekBar seekBar_1, View v) {
		if (seekBar_2.getProgress() < seekBar_2.getMax()) {
			seekBar_2.setProgress(seekBar_2.getProgress() + 1);
			if (joystickLayout.getLocking() == true) {
				seekBar_1.setProgress(seekBar_2.getProgress());
			}
		}
	}

	/**
	 * Steps Starting Delay down, never below zero, with the same copy onto Radius when locked.
	 */
	private void decreaseLinkedBarMirror(SeekBar seekBar_2, SeekBar seekBar_1, View v) {
		if (seekBar_2.getProgress() > 0) {
			seekBar_2.setProgress(seekBar_2.getProgress() - 1);
			if (joystickLayout.getLocking() == true) {
				seekBar_1.setProgress(seekBar_2.getProgress());
			}
		}
	}

	/**
	 * Only GONE counts as collapsed; a section that is INVISIBLE is treated as open, so a tap
	 * hides it.
	 */
	private static void toggleVisibility(View seniorSetting, ImageView imageView, View v) {
		if (seniorSetting.getVisibility() == View.GONE) {
			imageView.setBackgroundResource(R.drawable.floatingsetting_icon_up);
			seniorSetting.setVisibility(View.VISIBLE);
		} else {
			imageView.setBackgroundResource(R.drawable.floatingsetting_icon_down);
			seniorSetting.setVisibility(View.GONE);
		}
	}

	/**
	 * The three pairs below are identical clamped one-step moves of a single bar; labels and
	 * banProgress follow through each bar's listener.
	 */
	private static void decreaseSenior1(SeekBar seekBar, View v) {
		if (seekBar.getProgress() > 0) {
			seekBar.setProgress(seekBar.getProgress() - 1);
		}
	}

	private static void increaseSenior1(SeekBar seekBar, View v) {
		if (seekBar.getProgress() < seekBar.getMax()) {
			seekBar.setProgress(seekBar.getProgress() + 1);
		}
	}

	private static void decreaseSenior2(SeekBar seekBar, View v) {
		if (seekBar.getProgress() > 0) {
			seekBar.setProgress(seekBar.getProgress() - 1);
		}
	}

	private static void increaseSenior2(SeekBar seekBar, View v) {
		if (seekBar.getProgress() < seekBar.getMax()) {
			seekBar.setProgress(seekBar.getProgress() + 1);
		}
	}

	private static void decreaseSenior3(SeekBar seekBar, View v) {
		if (seekBar.getProgress() > 0) {
			seekBar.setProgress(seekBar.getProgress() - 1);
		}
	}

	private static void increaseSenior3(SeekBar seekBar, View v) {
		if (seekBar.getProgress() < seekBar.getMax()) {
			seekBar.setProgress(seekBar.getProgress() + 1);
		}
	}

	/**
	 * A shown key image means slot 1 is set, so a tap removes it from linkKeys. Otherwise the tap
	 * arms capture for slot 1 and shows the wait layer until handleBluetoothData or a tap on the
	 * layer ends it.
	 */
	private void toggleLinkKey1(TextView keyValue, TextView keyButton, View v) {
		if (keyValue.getVisibility() == View.VISIBLE) {
			keyValue.setVisibility(View.GONE);
			keyButton.setText(context.getString(R.string.str_lib_text_319));
			// Clearing the slot does not reset its bar, so a later capture for slot 1 saves
			// whatever that bar then shows.
			linkKeys.remove(1);
		} else {
			waitingForKey = true;
			pendingKeyIndex = 1;
			waitClickLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Works like slot 1, but for slot 2 of linkKeys.
	 */
	private void toggleLinkKey2(TextView keyValue, TextView keyButton, View v) {
		if (keyValue.getVisibility() == View.VISIBLE) {
			keyValue.setVisibility(View.GONE);
			keyButton.setText(context.getString(R.string.str_lib_text_319));
			linkKeys.remove(2);
		} else {
			waitingForKey = true;
			pendingKeyIndex = 2;
			waitClickLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The shield key lives on property, not in linkKeys, so clearing sets property.shield_key to
	 * null at once rather than at save time.
	 */
	private void toggleLinkKey3(TextView keyValue, TextView keyButton, View v) {
		if (keyValue.getVisibility() == View.VISIBLE) {
			keyValue.setVisibility(View.GONE);
			keyButton.setText(context.getString(R.string.str_lib_text_319));
			property.shield_key = null;
		} else {
			waitingForKey = true;
			pendingKeyIndex = 3;
			waitClickLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 创建悬浮球窗口布局
	 */
	private void createFloatWindow() {
		// 获取浮动窗口视图
		floatLayout = (AutoRelativeLayout) View.inflate(context, R.layout.service_floating_setting_joystick_wasd, null);
		// 等待点击层
		waitClickLayout = floatLayout.findViewById(R.id.layout_wait_click);

		// The outer window is added to the WindowManager at the end of this method, before
		// initContentView inflates the joystick panel into contentLayout.
		final TextView waitClickText = (TextView) waitClickLayout
				.findViewById(R.id.wait_click_text);
		// The wait layer belongs to the outer window, so it covers the joystick panel while a key
		// is being captured.
		waitClickText.setText(KeyCodeHelper.getWaitClickText(context));

		// 隐藏等待点击层
		waitClickLayout.setOnClickListener(v -> hideWaitClickLayer(v));

		// 获取取消和确定按钮
		cancelText = (TextView) floatLayout.findViewById(R.id.tv_cancel);
		// Cancel, OK and the question close button all route to this object's onClick, which tells
		// them apart by reference.
		okText = (TextView) floatLayout.findViewById(R.id.tv_ok);
		// 绑定取消和确定按钮的点击事件
		cancelText.setOnClickListener(this);
		okText.setOnClickListener(this);

		// 获取问号布局和相关控件
		questionLayout = floatLayout.findViewById(R.id.layout_question);
		questionDesc = (TextView) floatLayout.findViewById(R.id.question_desc);
		// The question icons wired in bindListeners write into questionDesc and questionLayout, so
		// these fields must be set here first.
		questionCloseButton = (Button) floatLayout
				.findViewById(R.id.layout_question_close);
		// 绑定问号关闭按钮的点击事件
		questionCloseButton.setOnClickListener(this);

		// 获取内容区域布局
		contentLayout = (AutoRelativeLayout) floatLayout.findViewById(R.id.layout_relativeLayout);
		// 获取WindowManager对象
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 将悬浮球布局添加到WindowManager中
		windowManager.addView(floatLayout, FloatWindowParamManager.getFloatLayoutParam(true, true));
	}

	/**
	 * 隐藏等待点击层
	 */
	private void hideWaitClickLayer(View v) {
		// Tapping the wait layer cancels capture. pendingKeyIndex keeps its old value but has no
		// effect until waitingForKey is set again.
		waitingForKey = false;
		waitClickLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Compared by reference against the three views this object registered itself on in
		// createFloatWindow.
		if (v == cancelText) {
			// 取消按钮点击事件
			handler.sendEmptyMessage(107);
		} else if (v == okText) {
			// 确定按钮点击事件
			saveSettings();
		} else if (v == questionCloseButton) {
			// 问号关闭按钮点击事件
			questionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存设置并发送给Handler
	 */
	private void saveSettings() {
		// type is forced to 1 so that bindProperty, which draws only type 1, can show this
		// property again later.
		property.type = 1;
		property.radius = joystickLayout.getValue_1();
		// Converts the bar's raw value back to the stored scale; for example, value 3 becomes
		// start_delay 15.
		property.start_delay = joystickLayout.getValue_2() * 5;
		property.ban = banProgress;
		// A true tag on the left box gives js_mode 0; anything else gives 1.
		if ((Boolean) ((ImageView) joystickLayout.findViewById(R.id.checkbox_3_image)).getTag()) {
			property.js_mode = 0;
		} else {
			property.js_mode = 1;
		}
		property.ban = banProgress;
		property.edge_dropframe = edgeDropframeProgress;
		// A visible key image means the slot holds a key. Its radius is parsed from the label
		// text, which shows the bar progress plus one.
		if (joystickLayout.findViewById(R.id.key_value_1).getVisibility() == View.VISIBLE) {
			linkKeys.get(1).radius = Integer.parseInt(((TextView) joystickLayout.findViewById(R.id.senior_value_1)).getText().toString());
		}
		if (joystickLayout.findViewById(R.id.key_value_2).getVisibility() == View.VISIBLE) {
			linkKeys.get(2).radius = Integer.parseInt(((TextView) joystickLayout.findViewById(R.id.senior_value_2)).getText().toString());
		}
		// r_link_keys is rebuilt from slots 1 and 2, in that order, so clearing slot 1 leaves slot
		// 2 as the only and first entry.
		property.r_link_keys.clear();
		if (linkKeys.get(1) != null) {
			property.r_link_keys.add(linkKeys.get(1));
		}
		if (linkKeys.get(2) != null) {
			property.r_link_keys.add(linkKeys.get(2));
		}

		// The same property instance that was bound is sent as message 106, so the receiver sees
		// these edits on that object.
		Message message = new Message();
		message.what = 106;
		message.obj = property;
		handler.sendMessage(message);
	}

	/**
	 * 关闭窗口
	 */
	public void dismiss() {
		// Unregistering runs before the null check, so it happens on every call.
		unregisterEventBus();
		// floatLayout is set to null after removal, so a second dismiss neither removes the view
		// again nor calls onFloatWindowClosed twice.
		if (floatLayout != null) {
			floatLayout.setVisibility(View.GONE);
			windowManager.removeView(floatLayout);
			windowManager = null;
			floatLayout = null;

			CfgValidator.onFloatWindowClosed(context);
		}
	}

	/**
	 * Turns a gamepad packet into candidate key numbers and, while capture is armed, stores the
	 * first one in the slot named by pendingKeyIndex.
	 */
	public void handleBluetoothData(byte[] value) {
		// Packets arriving outside capture mode are dropped before any bytes are read.
		if (!waitingForKey) {
			return;
		}

		// Packets that fail the address check are ignored. The reads below use bytes 4, 5, 8 and
		// 9, so a packet must be at least 10 bytes long.
		if (!GamepadPacketUtils.isAddressMatch(value)) {
			return;
		}

		// Masking with 0xff turns each signed byte into 0..255, so the bit tests and equality
		// checks below see unsigned values.
		int byte4 = value[4] & 0xff;
		int byte5 = value[5] & 0xff;
		int byte8 = value[8] & 0xff;
		int byte9 = value[9] & 0xff;
		
		// Only keys.get(0) is stored, so the order in which keys are added decides which key wins.
		List<Integer> keys = new ArrayList<Integer>();
		// Device modes 0 and 2 test single bits, so one packet can yield several keys; mode 1
		// compares whole byte values. Any other mode yields no keys, and nothing is stored.
		if(DeviceStateManager.getInstance().getDeviceMode() == 0 || DeviceStateManager.getInstance().getDeviceMode() == 2) {
	    	// 手柄按键
	        if ((byte4 & 0x01) != 0)  keys.add( 0 );
	        if ((byte4 & 0x02) != 0)  keys.add( 1 );
	        if ((byte4 & 0x04) != 0)  keys.add( 2 );
	        if ((byte4 & 0x08) != 0)  keys.add( 3 );
	        if ((byte4 & 0x10) != 0)  keys.add( 4 );
	        if ((byte4 & 0x20) != 0)  keys.add( 5 );
	        // Bits are not added in bit order: byte 5 bit 0 (key 8) is checked before byte 4 bit 6
	        // (key 6). With byte 4 = 0x40 and byte 5 = 0x01 the list is [8, 6], so key 8 is
	        // stored.
	        if ((byte4 & 0x80) != 0)  keys.add( 7 );
	        if ((byte5 & 0x01) != 0) keys.add( 8 );
	        if ((byte4 & 0x40) != 0)  keys.add( 6 );
	                
	        if ((byte5 & 0x02) != 0) keys.add( 9 );
	        if ((byte5 & 0x04) != 0) keys.add( 10 );
	        if ((byte5 & 0x08) != 0) keys.add( 11 );
	    	if ((byte5 & 0x10) != 0) keys.add( 12 );
	    	if ((byte5 & 0x20) != 0) keys.add( 13 );
	    	if ((byte5 & 0x40) != 0) keys.add( 14 );
	    	if ((byte5 & 0x80) != 0) keys.add( 15 );

	        // Only bits 0x10, 0x08 and 0x01 of byte 8 and the low six bits of byte 9 produce keys;
	        // all other bits in those bytes are ignored.
	        if ((byte8 & 0x10) != 0) keys.add( 18 );
	        if ((byte8 & 0x08) != 0) keys.add( 19 );
	        if ((byte8 & 0x01) != 0) keys.add( 20 );
	        
	        if ((byte9 & 0x01) != 0) keys.add( 37 );
	        if ((byte9 & 0x02) != 0) keys.add( 38 );
	        if ((byte9 & 0x04) != 0) keys.add( 39 );
	        if ((byte9 & 0x08) != 0) keys.add( 40 );
	        if ((byte9 & 0x10) != 0) keys.add( 41 );
	        if ((byte9 & 0x20) != 0) keys.add( 42 );
		} else if(DeviceStateManager.getInstance().getDeviceMode() == 1) {
			// A packet with bytes 5 and 8 both zero and byte 9 equal to 0x80 is dropped here,
			// before anything is collected.
			if(byte5 == 0 && byte8 == 0 && byte9 == Integer.parseInt("80", 16)) {
				return;
			}
			// Any non-zero byte 5 is used directly as the key number and is added ahead of the
			// mapped values below.
			if(byte5 != 0) { // 普通键位
				keys.add(byte5);
			}
					
			// Byte 8 must exactly equal one of the listed values; a combined value such as 0x03
			// matches none and adds nothing.
			if (byte8 == Integer.parseInt("01", 16) || byte8 == Integer.parseInt("10", 16)) {
				keys.add(109);
			}
			if (byte8 == Integer.parseInt("02", 16) || byte8 == Integer.parseInt("20", 16)) {
				keys.add(108);
			}
			if (byte8 == Integer.parseInt("04", 16) || byte8 == Integer.parseInt("40", 16)) {
				keys.add(111);
			}
			if (byte8 == Integer.parseInt("08", 16) || byte8 == Integer.parseInt("80", 16)) {
				keys.add(110);
			}

			// Byte 9 is likewise matched as a whole value, and the listed values are all distinct,
			// so at most one of these keys is added per packet.
			if (byte9 == Integer.parseInt("81", 16)) {
				keys.add(100);
			}
			if (byte9 == Integer.parseInt("82", 16)) {
				keys.add(101);
			}
			if (byte9 == Integer.parseInt("84", 16)) {
				keys.add(102);
			}
			if (byte9 == Integer.parseInt("90", 16)) {
				keys.add(103);
			}
			if (byte9 == Integer.parseInt("88", 16)) {
				keys.add(104);
			}
			if (byte9 == Integer.parseInt("a0", 16)) {
				keys.add(105);
			}
			if (byte9 == Integer.parseInt("c0", 16)) {
				keys.add(106);
			}
		}
		// 点击获取按键
		if (keys.size() != 0) {
			// pendingKeyIndex 1 and 2 fill linkKeys slots and 3 sets property.shield_key. Any
			// other value stores nothing but still ends capture below.
			switch (pendingKeyIndex) {
				case 1:
					CFGSubPropertyJSLinkKey property_1 = new CFGSubPropertyJSLinkKey();
					property_1.key_id = keys.get(0);
					property_1.key = KeyCodeHelper.getKeyName(keys.get(0));
					// The radius set here is not what gets saved: saveSettings overwrites it with
					// the slot's label value, because the key image is now visible.
					property_1.radius = 63;
					linkKeys.put(1, property_1);
					((TextView) joystickLayout.findViewById(R.id.key_value_1)).setVisibility(View.VISIBLE);
					((TextView) joystickLayout.findViewById(R.id.key_value_1)).setBackgroundResource(KeyCodeHelper.getKeyBackground(keys.get(0), deviceName));
					((TextView) joystickLayout.findViewById(R.id.key_button_1)).setText(context.getString(R.string.str_lib_text_315));
					break;
				case 2:
					CFGSubPropertyJSLinkKey property_2 = new CFGSubPropertyJSLinkKey();
					property_2.key_id = keys.get(0);
					property_2.key = KeyCodeHelper.getKeyName(keys.get(0));
					property_2.radius = 63;
					linkKeys.put(2, property_2);
					((TextView) joystickLayout.findViewById(R.id.key_value_2)).setVisibility(View.VISIBLE);
					((TextView) joystickLayout.findViewById(R.id.key_value_2)).setBackgroundResource(KeyCodeHelper.getKeyBackground(keys.get(0), deviceName));
					((TextView) joystickLayout.findViewById(R.id.key_button_2)).setText(context.getString(R.string.str_lib_text_315));
					break;
				case 3:
					// A fresh shield key immediately replaces any earlier one on property.
					property.shield_key = new CFGSubPropertyKey();
					property.shield_key.key_id = keys.get(0);
					property.shield_key.key = KeyCodeHelper.getKeyName(keys.get(0));
					((TextView) joystickLayout.findViewById(R.id.key_value_3)).setVisibility(View.VISIBLE);
					((TextView) joystickLayout.findViewById(R.id.key_value_3)).setBackgroundResource(KeyCodeHelper.getKeyBackground(keys.get(0), deviceName));
					((TextView) joystickLayout.findViewById(R.id.key_button_3)).setText(context.getString(R.string.str_lib_text_315));
					break;
			}
			// Capture ends only once a key has been found, so packets with no recognised key leave
			// the wait layer up.
			waitingForKey = false;
			waitClickLayout.setVisibility(View.GONE);
		}
	}
}
