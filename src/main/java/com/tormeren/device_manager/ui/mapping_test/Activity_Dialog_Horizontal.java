/*
 * Shows a dialog-styled screen whose title, description and button labels come from intent extras,
 * then hands the user's choice back to the caller through setResult. With both confirm and cancel
 * labels it shows two buttons; if either is missing, a single ok button replaces them. Back and
 * menu keys are swallowed, so the screen closes only through a button, and every exit fades.
 */
package com.tormeren.device_manager.ui.mapping_test;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.device_manager.R;

public class Activity_Dialog_Horizontal extends BaseToolbarActivity {

	private TextView dialogTitleView = null;
	private TextView descView = null;
	private TextView confirmButton = null;
	private TextView cancelButton = null;
	private TextView okButton = null;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		fillDialogContent();
	}
	
	public void initViews(){
		dialogTitleView = (TextView)this.findViewById(R.id.tv_title);
		descView = (TextView)this.findViewById(R.id.tv_desc);
		confirmButton = (TextView)this.findViewById(R.id.tv_confirm);
		cancelButton = (TextView)this.findViewById(R.id.tv_cancel);
		okButton = (TextView)this.findViewById(R.id.tv_ok);
		
		confirmButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
	}
	
	private void fillDialogContent(){
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String desc = intent.getStringExtra("desc");
		String confirm = intent.getStringExtra("confirm");
		String cancel = intent.getStringExtra("cancel");
		
		if(title == null){
			dialogTitleView.setVisibility(View.GONE);
		}else{
			dialogTitleView.setText(title);
		}
		
		if(desc == null){
			descView.setVisibility(View.GONE);
		}else{
			descView.setText(desc);
		}
		
		// Example: confirm "Yes" with cancel null gives the single ok button labelled Yes. Confirm
		// "" with cancel "No" labels it No. When neither has text, the ok button keeps its layout
		// text.
		if(confirm == null || cancel == null){
			confirmButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			
			okButton.setVisibility(View.VISIBLE);
			if(confirm != null && !confirm.equals("")){
				okButton.setText(confirm);
			}else if(cancel != null && !cancel.equals("") ){
				okButton.setText(cancel);
			}
		}else{
			okButton.setVisibility(View.GONE);
		
			if(confirm !=null && !confirm.equals("")){
				confirmButton.setText(confirm);
			}
			if(cancel !=null && !cancel.equals("")){
				cancelButton.setText(cancel);
			}
		}
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Confirm and ok both report 1, cancel reports 0; clicks from any other view are
			// ignored.
			if(v == confirmButton){
				finishWithResult(1);
			}else if(v == cancelButton){
				finishWithResult(0);
			}else if(v == okButton){
				finishWithResult(1);
			}
		}
	};
	
	
	public void finishWithResult(int result) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", result);
		// The result code is RESULT_OK for every choice, so callers must read the "result" extra
		// to tell confirm from cancel.
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish call, including the one inside finishWithResult.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back and menu, so neither dismisses the dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	    
	}
}
