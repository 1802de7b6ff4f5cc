/*
 * Live test view for a half gamepad: the left trigger and bumper, A and B, a fly key and one
 * joystick. Sticky BaseDeviceEvents arrive on the main thread, and only
 * BluetoothDeviceOperateEvent payloads of exactly 14 bytes are used. Each such packet repaints the
 * buttons from GamepadPacketUtils' pressed checks and then moves the left joystick dot. The dot's
 * position is scaled by the ratio of screen width to design width computed in onViewCreated.
 */
package com.tormeren.device_manager.ui.device_test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tormeren.GamepadPacketUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.data.event.BaseDeviceEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device_manager.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamepadHalfTestFragment extends BaseToolbarFragment {
    private Button ltButton, lbButton, bButton, aButton, flyButton;
    /**
     * Multiplier on the stick axis value, in design units before joystickScale is applied; the
     * fixed 65 centre offset in updateJoystick does not follow it.
     */
    public float joystickRange = 65f;
    private View leftJoystickPoint;
    /**
     * Screen width divided by design width; it converts design-unit offsets to screen pixels.
     */
    private float joystickScale;

    public static GamepadHalfTestFragment newInstance() {
        return new GamepadHalfTestFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_gamepad_half_test;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ltButton = findView(R.id.btn_lt);
        lbButton = findView(R.id.btn_lb);
        leftJoystickPoint = findView(R.id.view_left_joystick_point);
        bButton = findView(R.id.btn_b);
        aButton = findView(R.id.btn_a);
        flyButton = findView(R.id.btn_fly);
        // The float cast makes the division fractional: for example, a 1080-wide screen on a 720
        // design gives 1.5 instead of 1.
        joystickScale =
                (float) com.zhy.autolayout.config.AutoLayoutConifg.getInstance().getScreenWidth() / com.zhy.autolayout.config.AutoLayoutConifg.getInstance().getDesignWidth();

        // Registered after every view is found, because the sticky subscription can deliver a
        // packet at once and handleInput touches all of these views.
        registerEventBus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
    }

    /**
     * Sticky, so the last posted matching event is replayed on registration and the view shows the
     * current state right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BaseDeviceEvent event) {
        if (event instanceof BluetoothDeviceOperateEvent) {
            BluetoothDeviceOperateEvent stateEvent = (BluetoothDeviceOperateEvent) event;
            handleInput(stateEvent.value);
        }
    }

    private void handleInput(byte[] state) {
        // Packets of any other length are dropped before GamepadPacketUtils reads them, and the
        // views keep their previous state.
        if (state.length != 14) {
            return;
        }

        updateButtons(state);
        updateJoystick(state);
    }

    /**
     * Each key gets the pressed background and white text when its pressed check is true, and the
     * normal background and primary text colour otherwise. The fly button changes only its
     * background, and it follows the L3 check.
     */
    private void updateButtons(byte[] state) {
        lbButton.setBackgroundResource(GamepadPacketUtils.isLbPressed(state) ? R.drawable.device_bg_lb_pressed
                : R.drawable.device_bg_lb_normal);

        lbButton.setTextColor(GamepadPacketUtils.isLbPressed(state) ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.colorTextPrimary));

        ltButton.setBackgroundResource(GamepadPacketUtils.isLtPressed(state) ? R.drawable.device_bg_lt_pressed
                : R.drawable.device_bg_lt_normal);

        ltButton.setTextColor(GamepadPacketUtils.isLtPressed(state) ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.colorTextPrimary));

        aButton.setBackgroundResource(GamepadPacketUtils.isAPressed(state) ? R.drawable.device_bg_key_round_pressed
                : R.drawable.device_bg_key_round_normal);

        aButton.setTextColor(GamepadPacketUtils.isAPressed(state) ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.colorTextPrimary));

        bButton.setBackgroundResource(GamepadPacketUtils.isBPressed(state) ? R.drawable.device_bg_key_round_pressed
                : R.drawable.device_bg_key_round_normal);

        bButton.setTextColor(GamepadPacketUtils.isBPressed(state) ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.colorTextPrimary));

        flyButton.setBackgroundResource(GamepadPacketUtils.isL3Pressed(state) ? R.drawable.device_bg_key_fly_pressed
                : R.drawable.device_bg_key_fly_normal);
    }

    private void updateJoystick(byte[] state) {
        leftJoystickPoint.setBackgroundResource(
                GamepadPacketUtils.isFirstStickCentered(state)
                        ? R.drawable.device_bg_test_joystick_point_still
                        : R.drawable.device_bg_test_joystick_point_move
        );
        // Position = axis * joystickRange * scale + 65 * scale. With joystickRange at 65 this is
        // 65 * scale * (axis + 1); for example, with scale 1.5, axis 0 gives 97.5 and axis -1
        // gives 0.
        leftJoystickPoint.setX(
                GamepadPacketUtils.getFirstStickXAxis(state) * joystickRange * joystickScale + joystickScale * 65f);
        leftJoystickPoint.setY(
                GamepadPacketUtils.getFirstStickYAxis(state) * joystickRange * joystickScale + joystickScale * 65f);
    }
}
