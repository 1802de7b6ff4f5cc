package com.tormeren.x5web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void webMainLoadsTheUrlAndShowsThePageTitle() throws Exception {
        // the application's main-process setup finishes on the main thread first
        for (int i = 0; i < 500 && !org.greenrobot.eventbus.EventBus.getDefault().isRegistered(RuntimeEnvironment.getApplication()); i++) {
            // Waits at most 500 rounds of 10 ms, idling the main looper each time.
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        // reached by its route, with its two extras
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "https://app.example/event")
                .withString("web_title", "活动")
                .navigation();
        // The router may start the activity later, so the started intent is polled for up to 200
        // rounds of 10 ms.
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Robolectric only records started activities, so the activity is built from the captured
        // intent with its extras.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("https://app.example/event", activity.url);
        WebFragment page = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The fragment's own layout also has an fl_container, whose first child is the WebView.
        ViewGroup container = page.getView().findViewById(R.id.fl_container);
        WebView web = (WebView) container.getChildAt(0);
        assertEquals("https://app.example/event", shadowOf(web).getLastLoadedUrl());

        // the page reports its title, which goes into the toolbar
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "春季活动");
        assertEquals("春季活动", ((TextView) page.getView().findViewById(R.id.tv_title_toolbar)).getText().toString());

        // back with no history leaves the page
        activity.onBackPressed();
        // With no history, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
