/*
 * Shows one step of a device connection guide: an animated image, a title, a notice line and an
 * optional action button, all chosen from a device type and a connection state. Callers drive it
 * through showState, which stores both numbers and rewrites the child views for that pair, mostly
 * from a GuideStep returned by DeviceResources. When the action button is tapped, the pair saved
 * by the last showState call goes to the listener set with setOperateListener. showState depends
 * on the child references bound in initAttrs.
 */
package com.tormeren.device_manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeren.base.ui.BaseLayout;
import com.tormeren.image.ImageLoader;
import com.tormeren.device_manager.DeviceResources;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.device_connect.GuideStep;

/**
 * 按设备类型与连接状态显示引导图、提示文字和操作按钮
 */
public class DeviceConnectionShowView extends BaseLayout {

    private ImageView gifImage;
    private TextView actionText, noticeText;
    /**
     * Device type and state from the latest showState call. Both stay 0 until showState is first
     * called, and onActionClick reports them as they are.
     */
    private int deviceType;
    private int state;
    private TextView actionButton;
    private LinearLayout gifLayout;

    public interface ActiveStateListener {

        void onActiveStateClick(int deviceType,int state);
    }

    /**
     * Receives button taps. It is null until setOperateListener is called, and taps are ignored
     * while it is null.
     */
    private ActiveStateListener operateListener;

    public DeviceConnectionShowView(Context context) {
        super(context);
    }

    public DeviceConnectionShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceConnectionShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeviceConnectionShowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_connection_show_view;
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {

        // Binds the child views once. Every later method writes to these references instead of
        // looking the views up again.
        gifImage = (ImageView) findViewById(R.id.iv_gif);
        actionText = (TextView) findViewById(R.id.tv_action);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        actionButton = (TextView) findViewById(R.id.tv_action_click);
        gifLayout = (LinearLayout) findViewById(R.id.ll_gif_layout);
        actionButton.setOnClickListener(v -> onActionClick(v));
    }

    private void onActionClick(View v) {
        if(operateListener!=null){
            // Reports the pair saved by showState rather than anything read from the views, so the
            // listener sees whichever state was shown last.
            operateListener.onActiveStateClick(deviceType,state);
        }

    }

    /**
     * Rewrites the views for a state from 1 to 7. Any other state still updates the stored pair
     * but changes no view. Each call sets only what its branch touches, so earlier values stay
     * unless the new branch overwrites them, such as button text or visibility. For example,
     * showState(2, 5) loads the step from createAction5Step(2), uses the error background and
     * shows the button with the cancel-match text.
     */
    public void showState(int deviceType,int state) {
        GuideStep step;
        this.deviceType = deviceType;
        this.state = state;

        switch (state) {
            case 1:
                // Only this branch hides the notice. The other branches set its text but leave its
                // visibility unchanged.
                noticeText.setVisibility(GONE);
                step = DeviceResources.createAction1Step(deviceType);
                ImageLoader.getInstance().loadResource(getContext(), gifImage, step.imageRes);
                actionText.setText(step.titleRes);
                // States 1 and 2 use the normal background, and states 3 to 7 use the error
                // background.
                gifLayout.setBackgroundResource(R.drawable.device_connection_right_bg);
                break;
            case 2:
                step = DeviceResources.createAction2Step(deviceType);
                ImageLoader.getInstance().loadResource(getContext(), gifImage, step.imageRes);
                actionText.setText(step.titleRes);
                noticeText.setText(step.noticeRes);
                gifLayout.setBackgroundResource(R.drawable.device_connection_right_bg);
                break;
            case 3:
                step = DeviceResources.createAction3Step(deviceType);
                ImageLoader.getInstance().loadResource(getContext(), gifImage, step.imageRes);
                actionText.setText(step.titleRes);
                noticeText.setText(step.noticeRes);
                gifLayout.setBackgroundResource(R.drawable.device_connection_error_bg);

                // Only device type 7 gets a button in state 3. For other types the button is left
                // as it was.
                if(deviceType==7){
                    actionButton.setText(R.string.click_cancel_match);
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setBackgroundResource(R.drawable.device_connection_action_click_bg);
                }
                break;
            case 4:
                step = DeviceResources.createAction4Step(deviceType);
                ImageLoader.getInstance().loadResource(getContext(), gifImage, step.imageRes);
                actionText.setText(step.titleRes);
                noticeText.setText(step.noticeRes);
                gifLayout.setBackgroundResource(R.drawable.device_connection_error_bg);
                break;
            case 5:
                step = DeviceResources.createAction5Step(deviceType);
                ImageLoader.getInstance().loadResource(getContext(), gifImage, step.imageRes);
                actionText.setText(step.titleRes);
                noticeText.setText(step.noticeRes);
                gifLayout.setBackgroundResource(R.drawable.device_connection_error_bg);

                // Device type 7 gets the update-again text here, and every other type gets the
                // cancel-match text. Both cases show the button with the same background.
                if(deviceType==7){
                    actionButton.setText(R.string.click_update_again);
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setBackgroundResource(R.drawable.device_connection_action_click_bg);
                }else{
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setBackgroundResource(R.drawable.device_connection_action_click_bg);
                    actionButton.setText(R.string.click_cancel_match);
                }


                break;
            case 6:
                step = DeviceResources.createAction6Step(deviceType);
                ImageLoader.getInstance().loadResource(getContext(), gifImage, step.imageRes);
                actionText.setText(step.titleRes);
                noticeText.setText(step.noticeRes);
                gifLayout.setBackgroundResource(R.drawable.device_connection_error_bg);

                // Types 0, 1, 2 and 5 show the update-again button. Types 3, 4 and 6 leave the
                // button unchanged, and type 7 hides this whole view. A type outside 0 to 7 keeps
                // only the image and texts set above.
                switch (deviceType) {
                    case 0:
                        actionButton.setVisibility(VISIBLE);
                        actionButton.setBackgroundResource(R.drawable.device_connection_action_click_bg);
                        actionButton.setText(R.string.click_update_again);
                        break;
                    case 1:
                        actionButton.setVisibility(VISIBLE);
                        actionButton.setBackgroundResource(R.drawable.device_connection_action_click_bg);
                        actionButton.setText(R.string.click_update_again);
                        break;
                    case 2:
                        actionButton.setVisibility(VISIBLE);
                        actionButton.setBackgroundResource(R.drawable.device_connection_action_click_bg);
                        actionButton.setText(R.string.click_update_again);
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5:
                        actionButton.setVisibility(VISIBLE);
                        actionButton.setBackgroundResource(R.drawable.device_connection_action_click_bg);
                        actionButton.setText(R.string.click_update_again);
                        break;
                    case 6:
                        break;
                    case 7:
                        // Calls setVisibility on this view itself, so the image, texts and button
                        // all disappear together.
                        setVisibility(GONE);
                        break;
                }
                break;
            case 7:
                // State 7 does not ask DeviceResources for a step. The background is set for every
                // type before the switch, and only types 3, 4 and 6 then fill in fixed strings and
                // images.
                gifLayout.setBackgroundResource(R.drawable.device_connection_error_bg);

                switch (deviceType) {
                    case 0:
                        // Types 0, 1, 2, 5 and 7 hide the whole view in this state.
                        setVisibility(GONE);
                        break;
                    case 1:
                        setVisibility(GONE);
                        break;
                    case 2:
                        setVisibility(GONE);
                        break;
                    case 3:
                        // For this type the title, notice and image come straight from fixed
                        // resources, followed by the update-again button.
                        actionText.setText(R.string.action_7_str4);
                        noticeText.setText(R.string.notice_7_str4);

                        ImageLoader.getInstance().loadResource(getContext(), gifImage, R.drawable.device_item7_4);
                        actionButton.setVisibility(VISIBLE);
                        actionButton.setBackgroundResource(R.drawable.device_connection_action_click_bg);
                        actionButton.setText(R.string.click_update_again);
                        break;
                    case 4:
                        actionText.setText(R.string.action_7_str5);
                        noticeText.setText(R.string.notice_7_str5);
                        ImageLoader.getInstance().loadResource(getContext(), gifImage, R.drawable.device_item7_5);
                        actionButton.setVisibility(VISIBLE);
                        actionButton.setBackgroundResource(R.drawable.device_connection_action_click_bg);
                        actionButton.setText(R.string.click_update_again);
                        break;
                    case 5:
                        setVisibility(GONE);
                        break;
                    case 6:
                        actionText.setText(R.string.action_7_str7);
                        noticeText.setText(R.string.notice_7_str7);
                        ImageLoader.getInstance().loadResource(getContext(), gifImage, R.drawable.device_item7_7);
                        actionButton.setVisibility(VISIBLE);
                        actionButton.setBackgroundResource(R.drawable.device_connection_action_click_bg);
                        actionButton.setText(R.string.click_update_again);
                        break;
                    case 7:
                        setVisibility(GONE);
                        break;
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops tap reports.
     */
    public void setOperateListener(ActiveStateListener listener){
        operateListener = listener;
    }
}
