/*
 * Lets the user name a configuration, writes it as JSON to external storage, then returns the name
 * to the caller. The JSON comes in the "config" extra, and the name field starts from the "title"
 * extra. Both buttons run saveConfig and differ only in the result code stored in mResultCode, 1
 * for apply and 2 for save. saveConfig validates the name and checks storage, then either writes a
 * new file with saveSetting or, when a file of that name exists, asks before overwriteConfig
 * replaces it. Files are named packageName.name.apex under ApexConstants.configDir.
 */
package com.tormeren.apex_space.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tormeren.apex_space.util.ApexConstants;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.device_manager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
    设置保存界面
 */
public class SpaceSettingSaveActivity extends BaseToolbarActivity {

    private TextView mTvApply;

    private TextView mTvSave;
    private EditText mEtName;

    /**
     * JSON text from the caller; it is parsed again on each save, and its "title" is set to the
     * entered name.
     */
    private String mConfig;
    /**
     * Result code sent back on success: 1 from apply, 2 from save.
     */
    private int mResultCode;
    /**
     * Written only by saveSetting; true when the write finished without a stream error.
     */
    private boolean mSaved;

    @Override
    protected int getLayoutResId() {
        return R.layout.space_layout_fragment_setting_save;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.space_setting_save_title);
        mTvApply = (TextView) findViewById(R.id.tv_save_apply);
        mTvSave = (TextView) findViewById(R.id.tv_save);
        mEtName = (EditText) findViewById(R.id.et_text_name);
        // 从上一个界面传递过来的数据
        Intent intent = getIntent();
        mConfig = intent.getStringExtra("config");

        // 设置名称获取，如果是默认设置的话，需要进行默认名称的修改
        String defaultName = intent.getStringExtra("title");
        // A title beginning with the default-setting text is replaced by the my-setting text, so a
        // default config is not offered under the reserved name.
        if(defaultName.startsWith(getString(R.string.default_setting))){
            mEtName.setText(getString(R.string.my_setting));
        }else{
            mEtName.setText(intent.getStringExtra("title"));
        }

        initListeners();
    }

    private void initListeners() {
        mTvApply.setOnClickListener(v -> onApplyClick(v));
        mTvSave.setOnClickListener(v -> onSaveClick(v));
    }

    /*
        点击储存并应用按钮后
     */
    private void onApplyClick(View view) {
         mResultCode = 1;
         saveConfig();
    }

    /*
        点击储存按钮后
     */
    private void onSaveClick(View view) {
        mResultCode = 2;
        saveConfig();
    }


    /**
     * 保存配置
     */
    private void saveConfig() {
        // 把输入框的软键盘隐藏起来
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0)){
            imm.showSoftInput(getWindow().getDecorView(), 0);
        }
        // The name is trimmed everywhere it is used, so an all-space name counts as empty; the
        // rejected names are an empty one and one exactly equal to the default-setting text.
        if(mEtName.getText().toString().trim().length() == 0){
            ToastUtils.show(getString(R.string.config_name_cannot_empty));
        }else if(mEtName.getText().toString().trim().equals(getString(R.string.default_setting))){
            ToastUtils.show(getString(R.string.local_have_name_please_change));
        }else{
            // Goes on only when external storage reports mounted.
            if(Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)){

                boolean isHave = false;
                // 本地已有同名配置时，提示是否覆盖
                for (int i = 0; i < listSavedConfigs().size(); i++) {
                    // Compares whole file names; e.g. entering " Race " under package p gives
                    // p.Race.apex. On a match the confirm dialog takes over and nothing is written
                    // yet.
                    if(listSavedConfigs().get(i).equals(getPackageName() + "."+ mEtName.getText().toString().trim() + ".apex")){
                        showConfirmDialog(getString(R.string.warm_prompt), getString(R.string.local_have_name_cover_save_desc), getString(R.string.change_macro_name), getString(R.string.cover_macro_name_and_save));
                        isHave = true;
                        break;
                    }
                }

                if(!isHave){
                    saveSetting();
                    // On a failed write it returns without a message; the screen stays open and no
                    // result is set.
                    if (!mSaved) {
                        return;
                    }
                    ToastUtils.show(getString(R.string.setting_save_success));

                    // 需要把修改后的回传给上一个页面
                    Intent intent = new Intent();
                    intent.putExtra("config_name", mEtName.getText().toString().trim());
                    // Carries the trimmed name so the caller can find the saved file.
                    setResult(mResultCode , intent);
                    finish();
                }
            }else{
                ToastUtils.show(getString(R.string.save_fail_no_sd));
            }
        }
    }

    private void showConfirmDialog(String title, String content, String cancelString, String delString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.space_layout_mydialog_set_key_sucess, null);
        TextView tvTitle = inflate.findViewById(R.id.tv_title);
        TextView tvContent = inflate.findViewById(R.id.tv_desc);
        TextView negativeButton = inflate.findViewById(R.id.tv_cancel);
        TextView positiveButton = inflate.findViewById(R.id.tv_confirm);

        tvTitle.setText(title);
        tvContent.setText(content);
        negativeButton.setText(cancelString);
        positiveButton.setText(delString);

        AlertDialog dialog = builder.create();
        dialog.show();
        // Set on the window after show() so the custom view replaces the layout the dialog builds
        // when first shown.
        dialog.getWindow().setContentView(inflate);

        // Cancel only closes the dialog, leaving the user on this screen to edit the name.
        negativeButton.setOnClickListener(v -> {
            if(dialog != null){
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(v -> {
            // 执行覆盖操作
            overwriteConfig();
            if(dialog != null){
                dialog.dismiss();
            }
        });
    }

    /**
     * 如果本地有相同的名字，需要执行覆盖操作
     */
    private void overwriteConfig(){
        // The file is deleted first because it is written in append mode below; if it were kept,
        // the new JSON would follow the old one in the same file.
        File file = new File(Environment.getExternalStorageDirectory() + ApexConstants.configDir
                + getPackageName()
                + "." + mEtName.getText()
                .toString().trim() + ".apex");
        if (file.isFile() && file.exists()) {
            file.delete();
        }


        PrintStream out = null;
        JSONObject config = null;
        try {
            // If mConfig is not valid JSON, nothing is written and no success toast or result
            // follows.
            config = new JSONObject(mConfig);
            config.put("title", mEtName.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        file = new File(Environment.getExternalStorageDirectory() + ApexConstants.configDir
                + getPackageName()
                + "." + mEtName.getText()
                .toString().trim() + ".apex");
        // The result of mkdirs is not checked; if the folders cannot be made, opening the stream
        // throws and the catch below returns.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            out = new PrintStream(new FileOutputStream(file, true));
            out.println(config.toString());
            // PrintStream does not throw on write errors, so checkError is the only way to see a
            // failed write; on error no toast or result follows.
            if (out.checkError()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                out.close();
            }
        }

        ToastUtils.show(getString(R.string.save_success));

        // 需要把修改后的回传给上一个页面
        Intent intent = new Intent();
        intent.putExtra("config_name", mEtName.getText().toString().trim());
        setResult(mResultCode , intent);
        // Closes through onBackPressedSafely, whereas saveConfig calls finish.
        onBackPressedSafely();
    }

    /**
     * 保存设置
     */
    private void saveSetting() {
        // Reset first so a JSON error or a failed write leaves it false.
        mSaved = false;
        PrintStream out = null;
        JSONObject config = null;
        try {
            config = new JSONObject(mConfig);
            config.put("title", mEtName.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        File file = new File(Environment.getExternalStorageDirectory() + ApexConstants.configDir
                + getPackageName()
                + "." + mEtName.getText()
                .toString().trim() + ".apex");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            // Append mode; saveConfig only calls this when no file of that name was listed, so the
            // file usually starts empty.
            out = new PrintStream(new FileOutputStream(file, true));
            out.println(config.toString());
            mSaved = !out.checkError();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 根据文件路径删除文件
     */
    @Override
    public boolean deleteFile(String fileName) {
        // Unlike Context.deleteFile, which takes a name in the app's private files directory, this
        // takes any path; it returns false for a missing path or a directory, otherwise the result
        // of delete().
        File file = new File(fileName);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }


    /**
     * 获取所有的本地配置文件
     */
    private List<String> listSavedConfigs() {
        List<String> _List = new ArrayList<String>() {
        };
        File[] files = new File(Environment.getExternalStorageDirectory()
                + ApexConstants.configDir).listFiles();
        // listFiles returns null when the directory does not exist or cannot be read; the list is
        // then empty and every name counts as new.
        if (files == null) {
            return _List;
        }
        for (int i = 0; i < files.length; i++) {
            // Keeps regular files whose names start with the package name and end with "apex";
            // only names are returned, not paths.
            if (files[i].isFile()
                    && files[i].getName().startsWith(getPackageName())
                    && files[i].getName().endsWith("apex")) {
                _List.add(files[i].getName());
            }
        }

        return _List;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Every item is consumed; only home closes the screen.
            onBackPressedSafely();
        }
        return true;
    }
}
