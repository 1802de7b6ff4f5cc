/*
 * Shows a list of firmware entries passed in through the fragment arguments and lets the user
 * download one of them. newInstance packs the device name, address, firmware list, version and
 * flag into a Bundle, and onViewCreated unpacks them and fills the adapter. A tap on an item child
 * starts a download on an RxJava Observable that is tied to the fragment lifecycle. On success the
 * file is attached to the bean, FirmwareUpdateActivity is started and this activity finishes. On
 * failure the list gets an error placeholder and the tapped label reads retry. An
 * ActivityQuitEvent on EventBus also finishes the activity while the fragment is registered, from
 * onViewCreated to onDestroyView.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.data.event.ActivityQuitEvent;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.firmware_update.adapter.FirmwareInfoAdapter;
import com.tormeren.device_manager.view.FirmwareInfoDialog;
import com.tormeren.net.SimpleObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirmwareHistoryFragment extends BaseToolbarFragment {
    private RecyclerView recyclerView;
    private FirmwareInfoAdapter firmwareAdapter;
    private FirmwareInfoDialog progressDialog;
    private View loadingView4, emptyView4, errorView4;
    private String deviceName, deviceAddress;
    private String version;
    /**
     * Boxed flag, false by default and overwritten from the arguments; it is only passed on to
     * FirmwareUpdateActivity.start.
     */
    private Boolean supportT = false;

    /**
     * Backing list handed to the adapter through setNewData; it is filled once, from the
     * arguments.
     */
    private ArrayList<FirmwareInfoBean> list = new ArrayList<>();

    /**
     * The Bundle keys written here must match the ones read in onViewCreated; the list travels as
     * a Serializable.
     */
    public static FirmwareHistoryFragment newInstance(String name, String address, ArrayList<FirmwareInfoBean> list, String version, boolean supportT) {
        FirmwareHistoryFragment firmwareFragment = new FirmwareHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("device_name", name);
        bundle.putString("device_address", address);
        bundle.putSerializable("list", list);
        bundle.putString("firmware_version", version);
        bundle.putBoolean("device_support_t", supportT);
        firmwareFragment.setArguments(bundle);
        return firmwareFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_firmware_history;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.device_firmware_list);
        Bundle bundle = getArguments();
        // Without arguments the activity is asked to finish, but setup below still runs, so the
        // views are built around an empty list.
        if (bundle != null) {
            deviceName = bundle.getString("device_name");
            deviceAddress = bundle.getString("device_address");
            version = bundle.getString("firmware_version");
            supportT = bundle.getBoolean("device_support_t", false);
            // Requires a list under "list"; if it is absent, getSerializable returns null, which
            // addAll does not accept.
            list.addAll((ArrayList<FirmwareInfoBean>) bundle.getSerializable("list"));
            Log.d("upgrade", "FirmwareMatchFragment mFirmwareRequestName:" + deviceName);
        } else {
            activity.finish();
        }
        recyclerView = (RecyclerView) findView(R.id.rv_content);
        firmwareAdapter = new FirmwareInfoAdapter(true);
        // The placeholders are inflated against the RecyclerView's parent only for layout params,
        // with attachToRoot false; errorView4 is attached later as the adapter's empty view in
        // onError.
        loadingView4 = getLayoutInflater().inflate(R.layout.main_layout_view_placeholder_loading, (ViewGroup) recyclerView.getParent(), false);
        emptyView4 = getLayoutInflater().inflate(R.layout.main_layout_view_placehoder_empty, (ViewGroup) recyclerView.getParent(), false);
        errorView4 = getLayoutInflater().inflate(R.layout.main_layout_view_placehoder_error, (ViewGroup) recyclerView.getParent(), false);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(mDividerItemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(firmwareAdapter);
        firmwareAdapter.setOnItemClickListener(FirmwareHistoryFragment::onItemClicked);
        // Child clicks start a download for the item at that position.
        firmwareAdapter.setOnItemChildClickListener(this::onDownloadClicked);
        firmwareAdapter.setNewData(list);
        registerEventBus();
    }

    private static void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        return;
    }

    private void onDownloadClicked(BaseQuickAdapter adapter,
                                   View view,
                                   int position) {
        // The label changes to downloading at once, before any network work, and the same TextView
        // goes to downloadFirmware so it can later read upgrade or retry.
        TextView button = (TextView) view.findViewById(R.id.tv_install);
        button.setText(R.string.tips_downloading);
        FirmwareInfoBean item = (FirmwareInfoBean) adapter.getData().get(position);
        downloadFirmware(item, (TextView) view.findViewById(R.id.tv_install));
    }

    /**
     * Work runs inside Observable.create, so nothing happens until subscribe; the loading message
     * set here is set again in onSubscribe.
     */
    private void downloadFirmware(final FirmwareInfoBean bean, final TextView textView) {
        showLoading(getString(R.string.firmware_downloading), false);
        // Any IOException thrown by fetchFirmwareFile inside this lambda is caught by RxJava and
        // delivered to onError below.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            fetchFirmwareFile(bean, emitter);
        }).compose(bindToLifecycle()).compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        showLoading(getString(R.string.downloading_firmware), false);
                    }

                    @Override
                    public void onNext(Object file) {
                        super.onNext(file);
                        dismissLoading();
                        // The stream is typed Object, but its only emission comes from
                        // fetchFirmwareFile, which is a File.
                        final File finalResult = (File) file;
                        bean.file = finalResult;
                        LogHelper.logWithoutTag("getFirmware onFinish");
                        textView.setText(R.string.upgrade);
                        // This activity finishes right after starting the update screen, so Back
                        // does not return to this list.
                        FirmwareUpdateActivity.start(activity, bean, deviceName, deviceAddress, version, supportT);
                        activity.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Concatenating with "" gives e.toString(), which still works when the
                        // exception has no message.
                        String reason = "" + e;
                        LogHelper.logWithoutTag("getFirmware onError：" + reason);
                        Log.e("TAG", "Firmware url:" + e);
                        dismissLoading();
                        //重新下载
                        firmwareAdapter.setEmptyView(errorView4);
                        textView.setText(R.string.retry);
                    }
                });
    }

    /**
     * Emits one File and then completes, running on whatever thread the schedulers from RxUtils
     * put the subscription on.
     */
    private static void fetchFirmwareFile(final FirmwareInfoBean bean, final ObservableEmitter<Object> emitter) throws IOException {
        final File tempFile = ConfigManager.downloadFirmware(bean.url);
        emitter.onNext(tempFile);
        emitter.onComplete();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Pairs with registerEventBus in onViewCreated.
        unregisterEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        // Every menu selection is reported as handled, but only the home item triggers a back
        // action.
        return true;
    }

    /**
     * Delivered on the main thread; the null check covers a fragment that is no longer attached to
     * an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ActivityQuitEvent event) {
        if (activity != null) {
            activity.finish();
        }
    }
}
