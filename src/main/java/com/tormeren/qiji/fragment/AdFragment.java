/*
 * Shows the splash ad image with a skip countdown, then hands control back to the host through
 * OnSkipListener. The ad arrives as a Serializable argument from newInstance. onViewCreated binds
 * it and starts a one-second timer that updates the countdown text. When the timer reaches zero,
 * it calls onSkip unless the ad was clicked. Clicking the ad finishes the activity and opens the
 * ad link through the web page route.
 */
package com.tormeren.qiji.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.bean.AdBean;
import com.tormeren.image.ImageLoader;
import com.tormeren.net.SimpleObserver;
import com.tormeren.qiji.R;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AdFragment extends BaseToolbarFragment {
    private ImageView adImage;
    private TextView skipText;
    /**
     * Set by onAdClick so the countdown does not call onSkip after the web page has been opened.
     */
    private boolean clicked;
    private AdBean adBean;
    private OnSkipListener listener;

    public static AdFragment newInstance(AdBean bean) {
        AdFragment fragment = new AdFragment();

        Bundle args = new Bundle();
        args.putSerializable("ad_bean", bean);
        fragment.setArguments(args);

        return fragment;
    }

    public interface OnSkipListener {
        void onSkip();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_layout_fragment_ad;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnSkipListener, or this cast throws ClassCastException.
        listener = (OnSkipListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adImage = (ImageView) findView(R.id.iv_ad);
        skipText = (TextView) findView(R.id.tv_jump);

        com.blankj.utilcode.util.BarUtils.addMarginTopEqualStatusBarHeight(skipText);

        Bundle args = getArguments();
        if (args != null) {
            adBean = (AdBean) args.getSerializable("ad_bean");
            bindAd();
        }

        // Shows 3 at once, because interval's first tick arrives only after one second.
        updateCountdown(Long.valueOf(3));

        // 每秒倒计时一次，从3数到0
        int timeout = 3;
        // take(4) yields counts 0, 1, 2 and 3 at 1 s through 4 s, which map to 3, 2, 1 and 0. The
        // label therefore reads 3, 3, 2, 1, 0, and onSkip fires about four seconds after the view
        // is created. bindToLifecycle ties the timer to the fragment's lifecycle.
        Observable.interval(1L, TimeUnit.SECONDS)
                .take((timeout + 1))
                .map((Function<Long, Long>) count -> Long.valueOf(timeout) - count)
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleCountdown((Long) o);
                    }

                    public void handleCountdown(Long result) {
                        updateCountdown(result);
                        if (result == 0 && !clicked) {
                            listener.onSkip();
                        }
                    }
                });
    }

    /**
     * Colours only the number: the span runs from index 5 to 5 plus the number's digit count, for
     * example 5 to 6 for 3. It relies on the jump_ad_ text placing the number at index 5. Nothing
     * happens before the view exists or once the fragment is detached.
     */
    private void updateCountdown(Long result) {
        if (skipText != null && !isDetached()) {
            String jumpText = String.format(Locale.CHINA, activity.getString(R.string.jump_ad_), result);
            SpannableString ss = new SpannableString(jumpText);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorAccent)),
                    5,
                    5 + String.valueOf(result).length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            skipText.setText(ss);
        }
    }

    /**
     * Called only when arguments exist, after both views are found, since it sets click listeners
     * on them.
     */
    private void bindAd() {
        ImageLoader.getInstance().load(this, adImage, adBean.image);
        adImage.setOnClickListener(v -> onAdClick(v));
        skipText.setOnClickListener(v -> onSkipClick(v));
    }

    /**
     * The activity is finished before navigating, and the web page receives an empty title and the
     * ad's link.
     */
    private void onAdClick(View v) {
        clicked = true;
        activity.finish();
        ARouter.getInstance()
                .build("/web/main")
                .withString("web_title", "")
                .withString("web_url", adBean.link)
                .navigation();
    }

    private void onSkipClick(View v) {
        listener.onSkip();
    }
}
