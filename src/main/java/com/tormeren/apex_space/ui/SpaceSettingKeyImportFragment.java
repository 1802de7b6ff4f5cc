/*
 * Shows a list of saved setting names passed in as a string array and lets the user pick one or
 * delete one. A tap returns the chosen name to the hosting activity as a result and closes the
 * screen. A long press stores the name in clickName and opens a confirm dialog that keeps the
 * row's position. On confirm, the matching .apex file is deleted from external storage and the row
 * is dropped. mKeyNames mirrors the adapter's rows by index, so the two are always changed
 * together.
 */
package com.tormeren.apex_space.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.apex_space.adapter.SpaceSettingKeyImportListAdapter;
import com.tormeren.apex_space.util.ApexConstants;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.device_manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>描述：导入导出列表</p>
 */
public class SpaceSettingKeyImportFragment extends BaseToolbarFragment {

    private SpaceSettingKeyImportListAdapter mAdapter;
    private RecyclerView recyclerView;
    //所有设置名称
    private List<String> mKeyNames = new ArrayList<>();
    /**
     * Set on long press and read later by onDeleteConfirmed, both to build the file path and to
     * check for the default setting.
     */
    private String clickName;

    public static SpaceSettingKeyImportFragment newInstance(String[] keyNames){
        SpaceSettingKeyImportFragment fragment = new SpaceSettingKeyImportFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read back in onViewCreated.
        bundle.putStringArray("list_string", keyNames);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_setting_key_import_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.space_setting_key_list_title);

        recyclerView = findView(R.id.rv_content);
        recyclerView.setNestedScrollingEnabled(false);
        if(getArguments()!=null){
            String[] strings = getArguments().getStringArray("list_string");
            List<String> stringList = Arrays.asList(strings);
            // The names are copied into mKeyNames before setupRecyclerView runs, because that
            // method hands this list to the adapter.
            mKeyNames.addAll(stringList);

        }
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // set layoutManger
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // create an adapter
        mAdapter = new SpaceSettingKeyImportListAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.addData(mKeyNames);

        mAdapter.setOnItemClickListener(this::onKeyItemClick);

        mAdapter.setOnItemLongClickListener(this::onKeyItemLongClick);
    }

    private boolean onKeyItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        //弹出提示框
        clickName = mKeyNames.get(position);

        String s = "您确认删除《"+ mKeyNames.get(position) +"》吗？";
        // The position is passed through to the dialog so that the confirm handler removes the
        // same row that was pressed.
        showConfirmDialog(position,  getString(R.string.delete_setting), s,getString(R.string.cancel), getString(R.string.confirm));

        // Returning true consumes the long press, so it is not also handled as a tap.
        return true;
    }

    private void showConfirmDialog(int position, String title, String desc, String cancel, String confirm) {
        AlertDialog.Builder builder;
        Dialog alertDialog;
        builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.space_layout_mydialog_set_key_sucess, null);
        TextView dialogTitleView = (TextView) layout.findViewById(R.id.tv_title);
        TextView dialogMessageView = (TextView) layout.findViewById(R.id.tv_desc);
        TextView dialogCancelView = (TextView) layout.findViewById(R.id.tv_cancel);
        TextView dialogConfirmView = (TextView) layout.findViewById(R.id.tv_confirm);
        dialogTitleView.setText(title);
        dialogMessageView.setText(desc);
        dialogCancelView.setText(cancel);
        dialogConfirmView.setText(confirm);
        alertDialog = builder.create();
        alertDialog.show();
        // This runs after show(), so the custom layout replaces the content the dialog installed
        // when it was shown.
        alertDialog.getWindow().setContentView(layout);

        dialogCancelView.setOnClickListener(view -> dismissDialog(alertDialog, view));


        dialogConfirmView.setOnClickListener(view -> onDeleteConfirmed(position, alertDialog, view));
    }
    private static void dismissDialog(Dialog alertDialog, View view) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    private void onDeleteConfirmed(int position,Dialog alertDialog, View view) {
        // The default setting is never deleted; the user only gets a toast, and the dialog is
        // still dismissed below.
        if(!clickName.equals(getString(R.string.default_setting))){
            // For a name "Game", the path is the external storage directory, then configDir, then
            // the package name, then ".Game.apex".
            String filePath = Environment.getExternalStorageDirectory() + ApexConstants.configDir + activity.getPackageName() + "." + clickName + ".apex";
            boolean success = deleteFile(filePath);
            if(success){
                // Both lists lose the same index, so later positions still map to the right names.
                mKeyNames.remove(position);
                mAdapter.remove(position);
                mAdapter.notifyDataSetChanged();
                ToastUtils.show(getString(R.string.delete_success));
            }else {
                ToastUtils.show(getString(R.string.delete_fail));
            }
        }else {
            ToastUtils.show(getString(R.string.default_setting_cannot_delete));
        }
        if(alertDialog!=null){
            alertDialog.dismiss();
        }
    }

    /**If it exists, delete it
     * @param filePath
     * @return boolean
     */
    public  boolean deleteFile(String filePath) {
        // Returns false without deleting anything when the path does not exist or is a directory;
        // otherwise it returns the result of File.delete.
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    private void onKeyItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent();
        intent.putExtra("title", mKeyNames.get(position));
        // The caller receives result code 100 with the chosen name in the "title" extra;
        // activityBackPressed then leaves this screen.
        activity.setResult(100, intent);
        activityBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {//点击导航栏的返回箭头
            activityBackPressed();
        }
        // Returns true for every menu item, not only the home arrow.
        return true;
    }

}
