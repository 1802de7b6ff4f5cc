package com.tormeren.device_manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.data.bean.DeviceSpecialBean;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.x5web.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceHomeTest {
    private DeviceScreens screens;

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void homeShowsTheConnectionTheHelpLinksAndTheMakersNotes() throws Exception {
        // The expected second note depends on this manufacturer, so it is set before the screen
        // opens.
        ShadowBuild.setManufacturer("Xiaomi");
        screens = new DeviceScreens().withBackend();
        // Posted sticky before the screen exists so the home screen reads it on registering. The
        // state shown is connected.
        EventBus.getDefault().postSticky(new BluetoothConnectStateEvent(true, "Q1_Pad", "00:11:22:33:44:55", "1.2", true, 2, false));

        Activity home = screens.route("/device_manager/main");

        TextView state = home.findViewById(R.id.dcsv_device).findViewById(R.id.tv_state);
        assertEquals(home.getString(R.string.q1_already_connected), state.getText().toString());
        RecyclerView notes = home.findViewById(R.id.rv_device_special_notice);
        screens.await(() -> notes.getAdapter().getItemCount() == 2);
        BaseQuickAdapter adapter = (BaseQuickAdapter) notes.getAdapter();
        assertEquals("小米手机请开启USB调试（安全设置）", ((DeviceSpecialBean) adapter.getData().get(1)).title);

        RecyclerView links = home.findViewById(R.id.rv_info);
        screens.click(links.findViewHolderForAdapterPosition(1).itemView);
        // The link click starts the web activity synchronously, so no wait is needed.
        Intent web = screens.startedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.gamepad-vendor.example/a/u.php?u=1516701027", web.getStringExtra("web_url"));
    }
}
