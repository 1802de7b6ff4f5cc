package com.tormeren.community.ui.config;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;

/**
 * The like button of a config article: a tap sends the like (once) and turns the button active.
 */
public class PrizeStateView extends AppCompatImageView {

    private String articleId;
    private String token;
    private String authorId;
    private boolean active;
    private OnStateChangeListener listener;

    public PrizeStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new view starts inactive, with the normal icon.
        setActive(false);
        setOnClickListener(this::onPrizeClick);
    }

    /**
     * Must be called before a tap. An empty token sends the user to login instead of liking.
     */
    public void setPrizeParams(String articleId, String token, String authorId) {
        this.articleId = articleId;
        this.token = token;
        this.authorId = authorId;
    }

    /**
     * Changes only the icon and the flag; the listener is not called here.
     */
    public void setActive(boolean active) {
        this.active = active;
        setImageResource(active ? R.drawable.community_like_icon_select : R.drawable.community_like_icon_normal);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    private void onPrizeClick(View view) {
        // Without a token no request is sent; the user is sent to the login page.
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(getContext().getString(R.string.not_login));
            ARouter.getInstance().build("/login/login").navigation();
        } else if (!active) {
            ApiClient.getInstance().getRetrofit().create(CommunityApi.class)
                    .likeMessage(articleId, token, authorId)
                    .compose(RxUtils.applyIo2MainSchedulers())
                    .subscribe(new ResponseObserver<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            ToastUtils.show(getContext().getString(R.string.zan_success));
                            // The button turns active only after the server accepts. A failure
                            // shows its message and leaves it inactive.
                            setActive(true);
                            if (listener != null) {
                                // Only a successful like fires the listener, always with true.
                                listener.onStateChange(true);
                            }
                        }

                        @Override
                        public void onFailure(String message, int code) {
                            ToastUtils.show(message);
                        }
                    });
        }
    }

    public interface OnStateChangeListener {
        void onStateChange(boolean active);
    }
}
