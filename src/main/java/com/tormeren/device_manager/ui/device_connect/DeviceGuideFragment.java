/*
 * Shows one step of a connection guide, chosen by the guide type and step number given in the
 * fragment arguments. bindStep asks DeviceResources for the GuideStep of that pair and fills the
 * title, state, notice and image from its resource ids. The next button asks the host either for
 * the following step or, on the final step, to finish the guide. The host activity must implement
 * Callback, because onAttach casts to it.
 */
package com.tormeren.device_manager.ui.device_connect;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.device_manager.DeviceResources;
import com.tormeren.device_manager.R;
import com.tormeren.image.ImageLoader;

/**
 * 设备引导连接
 */
public class DeviceGuideFragment extends BaseToolbarFragment {

    /**
     * Both values come from the arguments; when there are no arguments they stay 0.
     */
    private int guideType;
    private int step;
    private TextView actionText;
    private TextView stateText;
    private ImageView stepImage;
    private TextView nextButton;
    private TextView stepNoticeText;
    private Callback callback;

    /**
     * Stored under the keys type and step and read back in onViewCreated, so the values survive
     * when the fragment is recreated.
     */
    public static DeviceGuideFragment newInstance(int keyboardMouseType, int step) {
        DeviceGuideFragment fragment = new DeviceGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", keyboardMouseType);
        bundle.putInt("step", step);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement Callback.
        callback = (Callback) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_device_guide;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            guideType = bundle.getInt("type");
            step = bundle.getInt("step");
        }
        initToolbar(view);
        actionText = findView(R.id.tv_action);
        stateText = findView(R.id.tv_state);
        stepImage = findView(R.id.iv_step_gif);
        nextButton = findView(R.id.tv_next);
        stepNoticeText = findView(R.id.tv_step_notice);

        bindStep();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    private void bindStep() {
        // Every step uses the same connect guide title; only the body changes.
        titleView.setText(getString(R.string.connect_guide));
        GuideStep guideStep = DeviceResources.createConnectStep(guideType, step);
        actionText.setText(getResources().getString(guideStep.titleRes));
        stateText.setText(getResources().getString(guideStep.descRes));
        stepNoticeText.setText(getResources().getString(guideStep.noticeRes));
        ImageLoader.getInstance().loadResource(getFragment(), stepImage, guideStep.imageRes);

        // The final step labels the button with the start match text, and every other step labels
        // it with next.
        if (guideStep.finalStep) {
            nextButton.setText(R.string.start_match);
        } else {
            nextButton.setText(getResources().getString(R.string.next));
        }

        // The lambda captures the GuideStep built just above, so the click uses the same finalStep
        // value that chose the label.
        nextButton.setOnClickListener(view -> onNextClick(guideStep, view));
    }

    private void onNextClick(GuideStep guideStep, View view) {
        if (guideStep.finalStep) {
            callback.onFinishGuide();
        } else {
            // Passes step + 1, for example step 2 requests step 3, and leaves this fragment's own
            // step as it is, so every tap here asks for the same next step.
            callback.onStepNext(guideType, step + 1);
        }

    }


    /**
     * DeviceConnectActivity implements this. It replaces this fragment with the next step, or
     * opens Bluetooth settings and finishes.
     */
    public interface Callback {
        /**
         * 移动至下一引导步骤
         *
         * @param type 引导连接类型
         * @param step 引导步骤
         */
        void onStepNext(int type, int step);

        /**
         * 完成最终步骤 打开蓝牙设置页面
         */
        void onFinishGuide();
    }
}
