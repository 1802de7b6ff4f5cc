/*
 * Shows a focusable floating dialog where the user names a configuration entry and saves it
 * through CfgStore. A second overlay serves either as an initial prompt (mode 1) or as a
 * duplicate-title confirmation (mode 0). The constructor adds the window, fills the title from the
 * given CFGEntity, and in mode 1 shows the overlay first. OK validates the title length and checks
 * it against the cached list chosen by listType, then either saves or opens the overlay.
 * messageHandler, handed to CfgStore.saveEntity, closes the window and shows a toast when it
 * receives message 0.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motionelf.DeviceProtocol;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.cfg.CfgStore;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.float_window.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 另存为控件
 * 
 */
public class SaveConfigWindow implements View.OnClickListener {

	// Dialog的父布局
	private AutoRelativeLayout rootLayout;

	private Context context;
	// 当前窗体的WM
	private WindowManager windowManager;
	
	//取消按钮
	private TextView cancelButton;
	//确定按钮
	private TextView okButton;
	//标题输入框
	private EditText titleEdit;
	//清空编辑框按钮
	private Button clearButton;
	//描述
	private TextView descText;
	//提示信息
	private TextView noticeText;
	
	/**
	 * Set once by showEntity; every save path writes the edited title into this same object before
	 * handing it to CfgStore.
	 */
	private CFGEntity entity = null;

	//另存为样式显示模式
	private int mode = -1;
	
	/**
	 * Its visibility also decides which success toast appears: gone for a save from OK, visible
	 * for a save confirmed from the overlay.
	 */
	private View coverLayout;
	
	private TextView cancelButton2;
	
	private TextView okButton2;
	
	private final String profileKey;
	private final int listType;
	
	/**
	 * Bound to the main looper so the toasts and dismiss run on the UI thread whichever thread
	 * posts the message. Message 0 refreshes the device config, toasts and closes; message 1 only
	 * toasts and leaves the dialog open.
	 */
	Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 0:
				DeviceProtocol.sendRefreshGameConfig(context);
				if(coverLayout.getVisibility() == View.GONE)
					ToastUtils.show(context.getString(R.string.str_lib_text_281));
				else
					ToastUtils.show(context.getString(R.string.str_lib_text_282));
				dismiss();
				break;
			case 1:
				Toast.makeText(context,  context.getString(R.string.str_lib_text_305), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * entity must be non-null, since showEntity reads its title. mode is assigned after initViews,
	 * so the window is already on screen before the mode-1 overlay appears.
	 */
	public SaveConfigWindow(Context context, String key, int listType, CFGEntity configList, int mode) {
		super();
		this.context = context;
		this.profileKey = key;
		this.listType = listType;

		initViews();
		this.mode = mode;
		if (this.mode == 1) {
			
			coverLayout.setVisibility(View.VISIBLE);
			descText.setText(this.context.getString(R.string.str_lib_text_297));
			cancelButton2.setText(this.context.getString(R.string.str_lib_text_298));
			okButton2.setText(this.context.getString(R.string.str_lib_text_299));
		}
		showEntity(configList);

	}

	private void showEntity(CFGEntity configList){
		entity = configList;
		titleEdit.setText(entity.title);
		titleEdit.setVisibility(View.VISIBLE);
	}

	
	/**
	 * 初始化布局，将自定义的WindowView添加到当前WM下
	 */
	private void initViews() {

		rootLayout = (AutoRelativeLayout) View.inflate(context,
				R.layout.service_floating_setting_config_saveas, null);
		cancelButton = (TextView)rootLayout.findViewById(R.id.tv_cancel);
		okButton = (TextView) rootLayout.findViewById(R.id.tv_ok);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		coverLayout = rootLayout.findViewById(R.id.layout_cover);
		descText = (TextView)rootLayout.findViewById(R.id.tv_desc_2);
		cancelButton2 = (TextView)rootLayout.findViewById(R.id.tv_cancel_2);
		okButton2 = (TextView) rootLayout.findViewById(R.id.tv_ok_2);

		noticeText = (TextView)rootLayout.findViewById(R.id.tv_notice);
		cancelButton2.setOnClickListener(this);
		okButton2.setOnClickListener(this);
		
		
		titleEdit = (EditText)rootLayout.findViewById(R.id.edittext);
		addInputFilter(titleEdit);

		clearButton = (Button)rootLayout.findViewById(R.id.clear_text);
		clearButton.setOnClickListener(this);
		
		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams params = FloatWindowParamManager.getFloatLayoutParam(true, true);
		// Clearing FLAG_NOT_FOCUSABLE lets the window take focus so the title EditText can receive
		// keyboard input.
		params.flags = params.flags &(~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		windowManager.addView(rootLayout, params);
	}

	/**
	 * Replaces any existing filters on the field with this single special-character filter.
	 */
	public static void addInputFilter(EditText input) {
	    input.setFilters(new InputFilter[]{new InputFilter() {
	        @Override
	        public CharSequence filter(CharSequence source, int start,
					   int end, Spanned dest, int dstart, int dend) {
		            
	        	return filterSpecialChars ( source,  start,
						   end, dest, dstart, dend);
	        }
	    }});
	}
	
	/**
	 * 过滤输入框中不支持的特殊字符
	 * 
	 */
	private static CharSequence filterSpecialChars (CharSequence source, int start,
			   										int end, Spanned dest, int dstart, int dend) {
		
		// Returning "" drops the whole inserted chunk if any of its characters is in this class,
		// while null accepts it unchanged; pasting "ab#c" therefore inserts nothing. Text already
		// in dest is not inspected.
		String speChat="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern pattern = Pattern.compile(speChat);
		Matcher matcher= pattern.matcher(source.toString());
		if (matcher.find())
			return "";
		else
			return null;
	}

		
	@Override
	public void onClick(View v) {
		
		if (v == clearButton) {
			titleEdit.setText("");
		
		}else if (v == cancelButton) {
			// Cancel also triggers a config refresh before closing, as a successful save does.
			DeviceProtocol.sendRefreshGameConfig(context);
			dismiss();
			
		}else if (v == okButton) {
			
			// Titles must be 2 to 20 characters long; a failure shows a notice and keeps the
			// dialog open.
			if (titleEdit.getText().toString().length() < 2) {
				noticeText.setText(context.getString(R.string.str_lib_text_301));
				return;
			}else if(titleEdit.getText().toString().length() > 20){
				noticeText.setText(context.getString(R.string.str_lib_text_302));
				return;
			}

			CFGEntityList configList = CfgStore.loadCachedList(profileKey);
			if (configList != null) {

				List<CFGEntity> currentConfigList = new ArrayList<CFGEntity>();
				// Any listType other than 0, 1 or 2 leaves the list empty and falls through to a
				// direct save.
				if(listType == 0){
					currentConfigList.addAll(configList.gamepadList);
				}else if(listType == 1){
					currentConfigList.addAll(configList.keydMosList);
				}else if(listType == 2){
					currentConfigList.addAll(configList.v1List);
				}

				// With zero or one entries there is nothing to compare, because the duplicate scan
				// starts at index 1.
				if (currentConfigList.size() <= 1) {
					entity.title = titleEdit.getText().toString();
					CfgStore.saveEntity(entity, messageHandler, profileKey);

				} else {
					// Index 0 is skipped. The first exact, case-sensitive title match stops the
					// save, switches the overlay texts and sets mode 0 so that okButton2 saves
					// anyway.
					for (int i = 1; i < currentConfigList.size(); i++) {
						if (currentConfigList.get(i).title.equals(titleEdit.getText().toString())) {
							
							coverLayout.setVisibility(View.VISIBLE);
							descText.setText(context.getString(R.string.str_lib_text_303));
							cancelButton2.setText(context.getString(R.string.str_button_no));
							okButton2.setText(context.getString(R.string.str_lib_text_304));
							mode = 0;
							return;
						}
					}
					
					entity.title = titleEdit.getText().toString();
					CfgStore.saveEntity(entity, messageHandler, profileKey);
				}
			} else {
				entity.title = titleEdit.getText().toString();
				CfgStore.saveEntity(entity, messageHandler, profileKey);
			}
			
		}else if (v == cancelButton2) {
			// In mode 1 this button closes the dialog and sends the import request; otherwise it
			// hides the overlay and returns to editing.
			if (mode == 1) {
				dismiss();
				DeviceProtocol.sendFloatWindowConfigImport(context);

			}else {
				coverLayout.setVisibility(View.GONE);
			}
		}else if (v == okButton2) {

			// The same length rule applies here, because this button can save directly.
			if (titleEdit.getText().toString().length() < 2) {
				noticeText.setText(context.getString(R.string.str_lib_text_301));
				return;
			}else if(titleEdit.getText().toString().length() > 20){
				noticeText.setText(context.getString(R.string.str_lib_text_302));
				return;
			}

			// Mode 1 only hides the overlay so the user can edit the title and press OK. Any other
			// mode saves at once with the current title and skips the duplicate check.
			if (mode == 1) {
				
				coverLayout.setVisibility(View.GONE);
			}else {
				
				entity.title = titleEdit.getText().toString();
				CfgStore.saveEntity(entity, messageHandler, profileKey);
			}
		}
	}

	/**
	 * A second call does nothing, because rootLayout is cleared after removal.
	 */
	public void dismiss() {
		if (rootLayout != null) {
			rootLayout.setVisibility(View.GONE);
			windowManager.removeView(rootLayout);
			windowManager = null;
			rootLayout = null;
		}
	}
	
}
