package com.tormeren.main;

import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tormeren.AppConfig;
import com.tormeren.backend.Backend;
import com.tormeren.base.ui.BaseToolbarActivity;
import com.tormeren.base.util.ActivityFragmentUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The main module's tests: a fresh backend stand-in the app is pointed at, a host for one page,
 * and waiting for the app's IO threads and main looper to settle.
 */
public final class MainTestRig {

    /** Hosts one of MainActivity's pages, as its pager does, in the shared container layout. */
    public static class PageHost extends BaseToolbarActivity {
        @Override
        protected int getLayoutResId() {
            return R.layout.activity_fragment;
        }
    }

    public static Backend startBackend() throws IOException {
        Backend backend = new Backend();
        AppConfig.getInstance().setBaseUrl(backend.start());
        return backend;
    }

    public static <T extends Fragment> T host(T page) {
        ActivityController<PageHost> controller = Robolectric.buildActivity(PageHost.class).setup();
        ActivityFragmentUtils.addFragment(controller.get().getSupportFragmentManager(), page, "page", R.id.fl_container);
        settle();
        return page;
    }

    public static void waitUntil(Callable<Boolean> condition) {
        for (int i = 0; i < 500; i++) {
            settle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                // not there yet
            }
        }
        fail("condition not met in time");
    }

    public static void settle() {
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls a list to its end, as the user does to get the next page. */
    public static void scrollToEnd(RecyclerView list) {
        scrollTo(list, list.getAdapter().getItemCount() - 1);
    }

    /** Scrolls the row into view and answers it, for the user to tap. */
    public static View row(RecyclerView list, int position) {
        scrollTo(list, position);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollTo(RecyclerView list, int position) {
        settle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
