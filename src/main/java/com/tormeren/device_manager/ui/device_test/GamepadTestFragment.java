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

/**
 * Full-controller test view that shows every button and both sticks from raw input packets.
 */
public class GamepadTestFragment extends BaseToolbarFragment {
    private SuperButton btnLb, btnRb, btnLt, btnRt, btnSelect, btnBack, btnHome, btnMenu, btnStart,
            btnUp, btnLeft, btnRight, btnDown, btnC, btnZ, btnM1, btnM2, btnM3, btnM4, btnX, btnY,
            btnA, btnB, btnL3, btnR3;
    private View leftJoystickPoint, rightJoystickPoint;
    public float joystickRange = 65f;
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
        // Converts design units to screen pixels for the stick offsets.
        joystickScale =
                (float) com.zhy.autolayout.config.AutoLayoutConifg.getInstance().getScreenWidth() / com.zhy.autolayout.config.AutoLayoutConifg.getInstance().getDesignWidth();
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
        unregisterEventBus();
    }

    /**
     * Callers must pass a 14-byte packet, since onEvent checks the length before calling here.
     */
    private void applyState(byte[] state) {
        btnLb.setTouch(GamepadPacketUtils.isFlag5Bit2(state));
        btnRb.setTouch(GamepadPacketUtils.isFlag5Bit3(state));
        btnLt.setTouch(GamepadPacketUtils.isFlag5Bit4(state));
        btnRt.setTouch(GamepadPacketUtils.isFlag5Bit5(state));
        btnSelect.setTouch(GamepadPacketUtils.isFlag4Bit6(state));
        btnBack.setTouch(GamepadPacketUtils.isFlag8Bit4(state));
        btnHome.setTouch(GamepadPacketUtils.isFlag8Bit3Alt(state));
        btnMenu.setTouch(GamepadPacketUtils.isFlag8Bit0Alt(state));
        btnStart.setTouch(GamepadPacketUtils.isFlag5Bit1(state));
        btnUp.setTouch(GamepadPacketUtils.isFlag4Bit0(state));
        btnLeft.setTouch(GamepadPacketUtils.isFlag4Bit3Clear(state));
        btnRight.setTouch(GamepadPacketUtils.isFlag4Bit1(state));
        btnDown.setTouch(GamepadPacketUtils.isFlag4Bit2(state));
        btnC.setTouch(GamepadPacketUtils.isFlag9Bit0Alt(state));
        btnZ.setTouch(GamepadPacketUtils.isFlag9Bit1Alt(state));
        btnM1.setTouch(GamepadPacketUtils.isFlag9Bit2Alt(state));
        btnM2.setTouch(GamepadPacketUtils.isFlag9Bit3Alt(state));
        btnM3.setTouch(GamepadPacketUtils.isFlag9Bit4Alt(state));
        btnM4.setTouch(GamepadPacketUtils.isFlag9Bit5Alt(state));
        btnX.setTouch(GamepadPacketUtils.isFlag4Bit7(state));
        btnY.setTouch(GamepadPacketUtils.isFlag5Bit0(state));
        btnA.setTouch(GamepadPacketUtils.isFlag4Bit4(state));
        btnB.setTouch(GamepadPacketUtils.isFlag4Bit5(state));
        btnL3.setTouch(GamepadPacketUtils.isFlag5Bit6(state));
        btnR3.setTouch(GamepadPacketUtils.isFlag5Bit7(state));

        leftJoystickPoint.setBackgroundResource(
                GamepadPacketUtils.isCentredStick(state)
                        ? R.drawable.device_bg_test_joystick_point_still
                        : R.drawable.device_bg_test_joystick_point_move
        );
        rightJoystickPoint.setBackgroundResource(
                GamepadPacketUtils.isCentredSecondStick(state)
                        ? R.drawable.device_bg_test_joystick_point_still
                        : R.drawable.device_bg_test_joystick_point_move
        );
        // The same mapping as the half view: axis times range times scale, offset by the scaled
        // 65-unit centre.
        leftJoystickPoint.setX(
                GamepadPacketUtils.getStickXAxis(state) * joystickRange * joystickScale + joystickScale * 65f);
        leftJoystickPoint.setY(
                GamepadPacketUtils.getStickYAxis(state) * joystickRange * joystickScale + joystickScale * 65f);
        rightJoystickPoint.setX(
                GamepadPacketUtils.getSecondStickXAxis(state) * joystickRange * joystickScale + joystickScale * 65f);
        rightJoystickPoint.setY(
                GamepadPacketUtils.getSecondStickYAxis(state) * joystickRange * joystickScale + joystickScale * 65f);
    }

    /**
     * Not sticky, unlike the half view, so nothing is drawn until a new packet arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BluetoothDeviceOperateEvent stateEvent) {
        // Packets of any other length are dropped.
        if (stateEvent.value.length == 14) {
            applyState(stateEvent.value);
        }
    }
}
