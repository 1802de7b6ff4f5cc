/*
 * Live test view for a full gamepad with 25 SuperButtons and two joystick dots. bindViews finds
 * the views before EventBus registration. Each BluetoothDeviceOperateEvent posted while the
 * fragment is registered and carrying a 14-byte value goes to applyState. applyState sets every
 * button's touch state from GamepadPacketUtils and moves both dots. Unlike
 * GamepadHalfTestFragment, the subscription is not sticky, so nothing changes until the first
 * packet posted after registration.
 */
package com.tormeren.device_manager.ui.device_test;

import android.os.Bundle;
import android.view.View;

import com.tormeren.GamepadPacketUtils;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.widget.SuperButton;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device_manager.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamepadTestFragment extends BaseToolbarFragment {
    /**
     * One field per key, each driven in applyState by the matching GamepadPacketUtils pressed
     * check.
     */
    private SuperButton btnLb, btnRb, btnLt, btnRt, btnSelect, btnBack, btnHome, btnMenu, btnStart,
            btnUp, btnLeft, btnRight, btnDown, btnC, btnZ, btnM1, btnM2, btnM3, btnM4, btnX, btnY,
            btnA, btnB, btnL3, btnR3;
    private View leftJoystickPoint, rightJoystickPoint;
    /**
     * Multiplier on each stick axis value before joystickScale; the fixed 65 centre offset in
     * applyState does not follow it.
     */
    public float joystickRange = 65f;
    /**
     * Screen width over design width, set in onViewCreated before registration so it is ready when
     * the first event arrives.
     */
    private float joystickScale;

    public static GamepadTestFragment newInstance() {
        return new GamepadTestFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_gamepad_test;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Computed before registerEventBus because applyState multiplies by it; the float cast
        // makes, for example, 1080/720 give 1.5 rather than 1.
        joystickScale =
                (float) com.zhy.autolayout.config.AutoLayoutConifg.getInstance().getScreenWidth() / com.zhy.autolayout.config.AutoLayoutConifg.getInstance().getDesignWidth();
        // Views are bound before registering, because applyState dereferences every one of these
        // fields.
        bindViews();
        registerEventBus();
    }

    private void bindViews() {
        btnLb = findView(R.id.btn_lb);
        btnRb = findView(R.id.btn_rb);
        btnLt = findView(R.id.btn_lt);
        btnRt = findView(R.id.btn_rt);
        btnSelect = findView(R.id.btn_select);
        btnBack = findView(R.id.btn_back);
        btnHome = findView(R.id.btn_home);
        btnMenu = findView(R.id.btn_menu);
        btnStart = findView(R.id.btn_start);
        btnUp = findView(R.id.btn_up);
        btnLeft = findView(R.id.btn_left);
        btnRight = findView(R.id.btn_right);
        btnDown = findView(R.id.btn_down);
        btnC = findView(R.id.btn_c);
        btnZ = findView(R.id.btn_z);
        btnM1 = findView(R.id.btn_m1);
        btnM2 = findView(R.id.btn_m2);
        btnM3 = findView(R.id.btn_m3);
        btnM4 = findView(R.id.btn_m4);
        btnX = findView(R.id.btn_x);
        btnY = findView(R.id.btn_y);
        btnA = findView(R.id.btn_a);
        btnB = findView(R.id.btn_b);
        leftJoystickPoint = findView(R.id.btn_left_joystick_point);
        rightJoystickPoint = findView(R.id.btn_right_joystick_point);
        btnL3 = findView(R.id.btn_l3);
        btnR3 = findView(R.id.btn_r3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops packets from reaching views that have been destroyed.
        unregisterEventBus();
    }

    /**
     * Expects the 14-byte packet that onEvent checks for. Every call rewrites all 25 button
     * states, so a key that is not reported as pressed goes back to untouched.
     */
    private void applyState(byte[] state) {
        btnLb.setTouch(GamepadPacketUtils.isLbPressed(state));
        btnRb.setTouch(GamepadPacketUtils.isRbPressed(state));
        btnLt.setTouch(GamepadPacketUtils.isLtPressed(state));
        btnRt.setTouch(GamepadPacketUtils.isRtPressed(state));
        btnSelect.setTouch(GamepadPacketUtils.isSelectPressed(state));
        btnBack.setTouch(GamepadPacketUtils.isBackPressed(state));
        btnHome.setTouch(GamepadPacketUtils.isHomePressed(state));
        btnMenu.setTouch(GamepadPacketUtils.isMenuPressed(state));
        btnStart.setTouch(GamepadPacketUtils.isStartPressed(state));
        btnUp.setTouch(GamepadPacketUtils.isUpPressed(state));
        btnLeft.setTouch(GamepadPacketUtils.isLeftPressed(state));
        btnRight.setTouch(GamepadPacketUtils.isRightPressed(state));
        btnDown.setTouch(GamepadPacketUtils.isDownPressed(state));
        btnC.setTouch(GamepadPacketUtils.isCPressed(state));
        btnZ.setTouch(GamepadPacketUtils.isZPressed(state));
        btnM1.setTouch(GamepadPacketUtils.isM1Pressed(state));
        btnM2.setTouch(GamepadPacketUtils.isM2Pressed(state));
        btnM3.setTouch(GamepadPacketUtils.isM3Pressed(state));
        btnM4.setTouch(GamepadPacketUtils.isM4Pressed(state));
        btnX.setTouch(GamepadPacketUtils.isXPressed(state));
        btnY.setTouch(GamepadPacketUtils.isYPressed(state));
        btnA.setTouch(GamepadPacketUtils.isAPressed(state));
        btnB.setTouch(GamepadPacketUtils.isBPressed(state));
        btnL3.setTouch(GamepadPacketUtils.isL3Pressed(state));
        btnR3.setTouch(GamepadPacketUtils.isR3Pressed(state));

        // Each dot switches between the still and moving backgrounds depending on whether its
        // stick reports centred.
        leftJoystickPoint.setBackgroundResource(
                GamepadPacketUtils.isFirstStickCentered(state)
                        ? R.drawable.device_bg_test_joystick_point_still
                        : R.drawable.device_bg_test_joystick_point_move
        );
        rightJoystickPoint.setBackgroundResource(
                GamepadPacketUtils.isCentredSecondStick(state)
                        ? R.drawable.device_bg_test_joystick_point_still
                        : R.drawable.device_bg_test_joystick_point_move
        );
        // All four axes use the same mapping: axis * joystickRange * scale + 65 * scale. With
        // joystickRange at 65 this is 65 * scale * (axis + 1); for example, scale 2 maps axis 0.5
        // to 195.
        leftJoystickPoint.setX(
                GamepadPacketUtils.getFirstStickXAxis(state) * joystickRange * joystickScale + joystickScale * 65f);
        leftJoystickPoint.setY(
                GamepadPacketUtils.getFirstStickYAxis(state) * joystickRange * joystickScale + joystickScale * 65f);
        rightJoystickPoint.setX(
                GamepadPacketUtils.getSecondStickXAxis(state) * joystickRange * joystickScale + joystickScale * 65f);
        rightJoystickPoint.setY(
                GamepadPacketUtils.getSecondStickYAxis(state) * joystickRange * joystickScale + joystickScale * 65f);
    }

    /**
     * Not sticky: only packets posted while the fragment is registered arrive, and they arrive on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BluetoothDeviceOperateEvent stateEvent) {
        // Values of any other length are ignored, and the view keeps its last state.
        if (stateEvent.value.length == 14) {
            applyState(stateEvent.value);
        }
    }
}
