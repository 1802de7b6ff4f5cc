/*
 * Shows a floating panel with two linked sliders for key-mouse sensitivity and reports the chosen
 * pair back through the supplied Handler. The constructor inflates the layout, wires the sliders,
 * plus/minus buttons and lock icon, adds the panel to the WindowManager, then optionally loads the
 * given values. The ExpandRelativeLayout holds the shared state (lock flag, display units and the
 * two current values), which the slider listeners keep up to date and submitSettings reads. OK and
 * Cancel only send messages, so the caller must call dismiss to remove the panel.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.data.bean.CFGPropertyKey;
import com.tormeren.float_window.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.text.DecimalFormat;

/**
 * 键鼠灵敏度设置控件
 * 
 */
public class KeyMouseSettingWindow implements View.OnClickListener {

	// Dialog的父布局
	private AutoRelativeLayout rootLayout;

	private Context context;
	// 当前窗体的WM
	private WindowManager windowManager;
	
	//取消按钮
	private TextView cancelButton;
	//确定按钮
	private TextView okButton;
	
	ExpandRelativeLayout expandLayout;
	private AutoRelativeLayout layoutRelative;
	
	/**
	 * Receives message 105 on cancel and message 104 carrying a CFGPropertyKey on OK; this class
	 * only sends to it.
	 */
	private Handler handler;
	
	/**
	 * initViews must run first because initData looks up the sliders and lock icon inside
	 * expandLayout, which initViews creates. The panel is already on screen when the constructor
	 * returns.
	 */
	public KeyMouseSettingWindow(Context context, Handler handler, CFGPropertyKey mosParam, boolean ischangeTab) {
		super();
		this.context = context;
		this.handler = handler;
		initViews();
		initData(mosParam, ischangeTab);
	}

	/**
	 * 显示传入的配置信息
	 */
	private void initData(CFGPropertyKey mosParam, boolean ischangeTab) {
		// When ischangeTab is true the defaults from initViews stay: both sliders at progress 63,
		// shown as 64, and locked. mosParam is only dereferenced in this branch. Stored values run
		// from 1 to 127 and map to progress value-1, so senty_x 40 puts the first slider at 39.
		if(!ischangeTab){

		Log.e("floatsetting", "CFGPropertyKey initData");
		// The lock turns on only when both stored values are equal, so a saved pair of 40/40
		// reopens locked and 40/70 reopens unlocked.
		if(mosParam.senty_x == mosParam.senty_y){
			expandLayout.setLocking(true);
			((ImageView)expandLayout.findViewById(R.id.iv_locking)).setBackgroundResource(R.drawable.floatingsetting_locking);
		}else{
			expandLayout.setLocking(false);
			((ImageView)expandLayout.findViewById(R.id.iv_locking)).setBackgroundResource(R.drawable.floatingsetting_notlocking);
		}
		((SeekBar)expandLayout.findViewById(R.id.seekbar_1)).setProgress(mosParam.senty_x-1);
		((SeekBar)expandLayout.findViewById(R.id.seekbar_2)).setProgress(mosParam.senty_y-1);
		}
	}
	
	/**
	 * 初始化布局，将自定义的WindowView添加到当前WM下
	 */
	private void initViews() {
		
		// The root is inflated without a parent and becomes visible only through
		// windowManager.addView at the end of this method.
		rootLayout = (AutoRelativeLayout) View.inflate(context,
				R.layout.service_floating_setting_key_mouse, null);
		cancelButton = (TextView)rootLayout.findViewById(R.id.tv_cancel);
		
		okButton = (TextView) rootLayout.findViewById(R.id.tv_ok);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		layoutRelative = (AutoRelativeLayout)rootLayout.findViewById(R.id.layout_relativeLayout);
		// expandLayout is a separately inflated block placed inside layoutRelative. Besides
		// holding the sliders, it stores the lock flag, units and current values that every
		// listener below reads or writes.
		expandLayout = (ExpandRelativeLayout) View.inflate(context,
				R.layout.layout_floatingsetting_tool_key, null);
		((TextView)expandLayout.findViewById(R.id.tv_1)).setText(context.getString(R.string.str_lib_text_142));
		((TextView)expandLayout.findViewById(R.id.tv_2)).setText(context.getString(R.string.str_lib_text_140));
		layoutRelative.addView(expandLayout);
		((TextView)expandLayout.findViewById(R.id.desc)).setText(context.getString(R.string.str_lib_text_205));
		
		final SeekBar seekBar1 = (SeekBar) expandLayout.findViewById(R.id.seekbar_1);
		final TextView value1 = (TextView) expandLayout.findViewById(R.id.value_1);
		final Button minus1 = (Button) expandLayout.findViewById(R.id.btn_minus_1);
		final Button plus1 = (Button) expandLayout.findViewById(R.id.btn_plus_1);

		final SeekBar seekBar2 = (SeekBar) expandLayout.findViewById(R.id.seekbar_2);
		final TextView value2 = (TextView) expandLayout.findViewById(R.id.value_2);
		final Button minus2 = (Button) expandLayout.findViewById(R.id.btn_minus_2);
		final Button plus2 = (Button) expandLayout.findViewById(R.id.btn_plus_2);
		
		final ImageView iv_locking = (ImageView) expandLayout.findViewById(R.id.iv_locking);

		// Both step buttons move a slider by one within 0..max, and the bounds check makes a press
		// at either end do nothing. When locked, the other slider is set to the same progress.
		plus1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (seekBar1.getProgress() < seekBar1.getMax()) {
					seekBar1.setProgress(seekBar1.getProgress() + 1);
					
					if(expandLayout.getLocking()){
						seekBar2.setProgress(seekBar1.getProgress());
					}
				}
			}
		});

		minus1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (seekBar1.getProgress() > 0) {
					seekBar1.setProgress(seekBar1.getProgress() - 1);
					
					if(expandLayout.getLocking()){
						seekBar2.setProgress(seekBar1.getProgress());
					}
				}

			}
		});

		// Progress p stands for value p+1, so the range 0..126 shows 1..127. With unit 1, progress
		// 63 shows "64"; with unit 0.5 it would show "32.00". The stored value is p+1 regardless
		// of unit, and when locked the second slider and its value are mirrored.
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if(expandLayout.getUnit_1()==1){
					value1.setText((progress+1)*(int)expandLayout.getUnit_1()+"");
				}else{
					value1.setText(new DecimalFormat("##0.00").format((progress+1)*expandLayout.getUnit_1()));
				}
				expandLayout.setValue_1(progress+1);
				if(expandLayout.getLocking()){
					// The second slider's listener then mirrors back onto this one with the same
					// progress. SeekBar does not report a change when the progress is unchanged,
					// so the mirroring stops after one round.
					seekBar2.setProgress(progress);
					expandLayout.setValue_2(progress+1);
				}
			}
		});

		plus2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (seekBar2.getProgress() < seekBar2.getMax()) {
					seekBar2.setProgress(seekBar2.getProgress() + 1);
					
					if(expandLayout.getLocking()){
						seekBar1.setProgress(seekBar2.getProgress());
					}
				}
			}
		});

		minus2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (seekBar2.getProgress() > 0) {
					seekBar2.setProgress(seekBar2.getProgress() - 1);
					
					if(expandLayout.getLocking()){
						seekBar1.setProgress(seekBar2.getProgress());
					}
				}

			}
		});

		// Same rules as the first slider's listener, with the roles of the two sliders swapped.
		seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if(expandLayout.getUnit_2()==1){
					value2.setText((progress+1)*(int)expandLayout.getUnit_2()+"");
				}else{
					value2.setText(new DecimalFormat("##0.00").format((progress+1)*expandLayout.getUnit_2()));
				}
				expandLayout.setValue_2(progress+1);
				if(expandLayout.getLocking()){
					seekBar1.setProgress(progress);
					expandLayout.setValue_1(progress+1);
				}
			}
		});
		
		// Unlocking only flips the flag and icon. Locking first copies the first slider onto the
		// second so the pair starts equal. Because the flag is still off at that moment, this
		// updates value_2 without mirroring back.
		iv_locking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(expandLayout.getLocking()){
					iv_locking.setBackgroundResource(R.drawable.floatingsetting_notlocking);
					expandLayout.setLocking(false);
				}
				else{
					seekBar2.setProgress(seekBar1.getProgress());
					iv_locking.setBackgroundResource(R.drawable.floatingsetting_locking);
					expandLayout.setLocking(true);
				}
			}
		}); 
		
		// The listeners are already attached, so these setProgress calls fire them before the
		// units are set. The texts are therefore recomputed below once both units are 1.
		seekBar1.setMax(126);
		seekBar1.setProgress(63);
		expandLayout.setUnit_1(1);
		
		seekBar2.setMax(126);
		seekBar2.setProgress(63);
		expandLayout.setUnit_2(1);
		
		expandLayout.setLocking(true);
		
		if(expandLayout.getUnit_1()==1){
			value1.setText((seekBar1.getProgress()+1)*(int)expandLayout.getUnit_1()+"");
		}else{
			value1.setText(new DecimalFormat("##0.00").format((seekBar1.getProgress()+1)*expandLayout.getUnit_1()));
		}
		if(expandLayout.getUnit_2()==1){
			value2.setText((seekBar2.getProgress()+1)*(int)expandLayout.getUnit_2()+"");
		}else{
			value2.setText(new DecimalFormat("##0.00").format((seekBar2.getProgress()+1)*expandLayout.getUnit_2()));
		}
		
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams params = FloatWindowParamManager.getFloatLayoutParam(true, true);
		windowManager.addView(rootLayout, params);
	}
	
	@Override
	public void onClick(View v) {
		
		 // Cancel neither reads the sliders nor removes the panel.
		 if (v == cancelButton) {
			 handler.sendEmptyMessage(105);
			
		}else if (v == okButton) {
			submitSettings();
		}
	}
	
	/**
	 * Builds a fresh CFGPropertyKey with type 3 and the two values stored on expandLayout, i.e.
	 * progress+1 of each slider, and sends it as message 104. With the default sliders both fields
	 * are 64.
	 */
	private void submitSettings(){
		CFGPropertyKey mosParam = new CFGPropertyKey();
		mosParam.type = 3;
		mosParam.senty_x = expandLayout.getValue_1();
		mosParam.senty_y = expandLayout.getValue_2();
		
		Message message= new Message();
		message.what=104;
		message.obj = mosParam;
		handler.sendMessage(message);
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
