package com.tormeren.community;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.AppConfig;
import com.tormeren.UserManager;
import com.tormeren.backend.Backend;
import com.tormeren.base.ui.BaseActivity;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.net.ApiClient;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The community tests' setting: the backend stand-in up and the app pointed at it, signed out;
 * helpers to sign in, wait for the screens, tap and pull.
 */
public class CommunityRule extends ExternalResource {

    private Backend backend;

    @Override
    protected void before() throws IOException {
        // before() runs ahead of every test, so each test gets its own backend. Its start() result
        // becomes the app's base URL before any request is built.
        backend = new Backend();
        AppConfig.getInstance().setBaseUrl(backend.start());
        // UserManager is a shared instance, so a sign-in left by an earlier test would carry over
        // without this.
        UserManager.getInstance().logout();
    }

    @Override
    protected void after() {
        backend.stop();
    }

    /**
     * Built from the app's own Retrofit, so seeding and reading back go to the same base URL as
     * the screens.
     */
    public static CommunityApi api() {
        return ApiClient.getInstance().getRetrofit().create(CommunityApi.class);
    }

    /** Signs in as a seeded user: "201" (小明) or "202" (阿花). */
    public static void login(String uid) {
        FZUserAccount account = new FZUserAccount();
        account.uid = uid;
        // Any uid other than "201" gets 阿花's name.
        account.username = uid.equals("201") ? "小明" : "阿花";
        // For example "community-token-201", which the tests also pass to the api by hand.
        account.token = "community-token-" + uid;
        UserManager.getInstance().setAccount(account);
    }

    /** Runs the main looper (its clock too) until the condition holds, for thirty seconds at most. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, while idleFor moves only the looper's clock, 20 ms a
        // pass. The thirty seconds are therefore real time.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked before the deadline, so one that holds on the last pass
            // still passes. fail throws, which ends the loop.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short real pause between passes lets work on other threads make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static int count(RecyclerView list) {
        // A missing adapter counts as zero, so this can be polled before the screen has set one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The items an adapter holds, its header, footer and load-more rows aside. */
    public static int size(RecyclerView list) {
        // Unlike count, this needs an adapter already set, and it must be a BaseQuickAdapter.
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    /** The row at a position, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only asks for a scroll, so the holder exists only after the looper has
        // run the layout.
        await("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A pull-up on a refresh layout whose content is scrolled to its end: asks for the next page. */
    public static void pullUp(ViewGroup refreshLayout) {
        // Lets pending main-looper work, such as a load just finished, run before the gesture
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        scrollToEnd(refreshLayout);
        float x = refreshLayout.getWidth() / 2f;
        float y = refreshLayout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each 80 px higher, reach y - 800 at t + 100. The up at t + 120
        // ends an 800 px upward drag.
        for (int i = 1; i <= 10; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 80, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 800, 0));
    }

    /**
     * Depth-first search. The first NestedScrollView, or the first RecyclerView with items, is
     * scrolled and its children are not searched further.
     */
    private static void scrollToEnd(View view) {
        if (view instanceof NestedScrollView) {
            view.scrollTo(0, ((NestedScrollView) view).getChildAt(0).getHeight());
        } else if (view instanceof RecyclerView && count((RecyclerView) view) > 0) {
            ((RecyclerView) view).scrollToPosition(count((RecyclerView) view) - 1);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollToEnd(((ViewGroup) view).getChildAt(i));
            }
        }
        // Runs after every call, the recursive ones too, so the scroll is laid out before the
        // touch events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A page that its host activity shows, as the main screen's pager shows the feed. */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate and inflation, or the views are styled
            // without it.
            setTheme(R.style.CommunityTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fragment);
        }

        public static Host show(Fragment page) {
            // setup() runs the activity through to resumed, so the container exists before the
            // page is added.
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            // commitNow adds the page at once, so its views exist when show returns.
            host.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, page).commitNow();
            return host;
        }
    }
}
