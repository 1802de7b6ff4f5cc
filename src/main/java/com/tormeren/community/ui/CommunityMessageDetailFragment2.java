/*
 * Shows one comment at the top of the screen, followed by a paged list of its replies. Signed-in
 * users can like or dislike the comment and each reply, post a reply, and delete a reply.
 * newInstance packs the header fields into the arguments, and onViewCreated reads them back and
 * draws the header through bindViews. It then calls loadMessages, which fetches replies for itemId
 * one page at a time and stores the returned floorHost. The reply-target fields are set by
 * fillFloorHost and by the two reply-tap handlers, and sendComment reads them. Every successful
 * change posts a CommunityUpdateDetailViewEvent, and a login-change event reloads the first page.
 */
package com.tormeren.community.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.community.adapter.CommunityRecommendGameItemMessageAdapter;
import com.tormeren.data.bean.CommunityDetailMessageItemListBean;
import com.tormeren.data.event.CommunityUpdateDetailViewEvent;
import com.tormeren.data.event.FZAccountLoginChangeEvent;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 社区评论详情页
 */
public class CommunityMessageDetailFragment2 extends BaseToolbarFragment {

    private SmartRefreshLayout refreshLayout;
    private CircleImageView avatarView;
    private TextView authorView;
    private TextView timeView;
    private TextView contentView;
    private LinearLayout fromLayout;
    private RecyclerView recyclerView;
    private LinearLayout likeLayout;
    private LinearLayout dislikeLayout;
    private ImageView likeIcon;
    private ImageView dislikeIcon;
    private EditText commentInput;
    private LinearLayout topLayout;
    private TextView sendView;
    /**
     * Footer view inflated once in bindViews. It is appended to the list when a page comes back
     * short and removed again on every first-page load.
     */
    private View footView;

    /**
     * messageId and authorId are only passed to replyComment. itemId is the key for loading
     * replies and for liking or disliking the header comment, with fromUserId sent alongside it.
     */
    private String messageId;
    private String authorId;
    private String itemId;
    private String fromUserId;
    private String title;
    private String type;
    private String avatarUrl;
    private String username;
    private String timeText;
    private String content;
    /**
     * Header like and dislike states taken from the arguments. Only the string "1" counts as
     * selected; null, empty or any other value shows the neutral icon.
     */
    private String likeStatus;
    private String dislikeStatus;
    /**
     * Target of the next reply sent by sendComment. fillFloorHost sets these to the floor host
     * after each first-page load, and tapping a reply row points replyItemId/replyFromUserId at
     * that row. Until a load succeeds with a floor host, all four stay null and are sent as null.
     */
    private String replyItemId;
    private String replyFromUserId;
    private String floorId;
    private String floorFromUserId;

    /**
     * Reassigned on every successful load, including load-more, but only first-page loads copy it
     * into the header and the reply target.
     */
    private CommunityDetailMessageItemListBean.FloorHostBean floorHost;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged to show on screen.
     */
    private List<CommunityDetailMessageItemListBean.ListBean> commentList = new ArrayList();
    private CommunityRecommendGameItemMessageAdapter commentAdapter;


    // 分页相关
    private int pageNo = 1;
    /**
     * A page holding fewer than pageSize replies ends paging; see loadMessages.
     */
    private int pageSize = 5;

    /**
     * The bundle keys written here are the ones read back in onViewCreated, so a key renamed in
     * one place must be renamed in the other. zan and cai become likeStatus and dislikeStatus.
     */
    public static CommunityMessageDetailFragment2 newInstance(String messageId, String messageAuthorId, String messageItemId, String messageItemFromUserId,
                                                              String messageTitle, String messageType,
                                                              String avatarUrl, String username, String timeTxt,
                                                              String content, String zan, String cai) {
        CommunityMessageDetailFragment2 fragment = new CommunityMessageDetailFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("community_message_id", messageId);
        bundle.putString("community_message_author_id", messageAuthorId);
        bundle.putString("community_message_item_id", messageItemId);
        bundle.putString("community_message_item_from_user_id", messageItemFromUserId);
        bundle.putString("community_message_item_title", messageTitle);
        bundle.putString("community_message_item_type", messageType);
        bundle.putString("community_message_item_avatar", avatarUrl);
        bundle.putString("community_message_item_username", username);
        bundle.putString("community_message_item_tm_text", timeTxt);
        bundle.putString("community_message_item_content", content);
        bundle.putString("community_message_item_like_status", zan);
        bundle.putString("community_message_item_dislike_status", cai);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_item_fragment_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);
        // Registration is undone in onDestroy. Without it, onEvent would never receive login
        // changes.
        initToolbar(view);
        registerEventBus();

        // Default title, replaced in bindViews when a non-empty title argument exists.
        titleView.setText(getString(R.string.comment_detail));

        Bundle bundle = getArguments();
        // With no arguments every field stays null. The header then shows empty texts, and
        // loadMessages still runs with a null itemId.
        if (bundle != null) {
            messageId = bundle.getString("community_message_id");
            authorId = bundle.getString("community_message_author_id");
            itemId = bundle.getString("community_message_item_id");
            fromUserId = bundle.getString("community_message_item_from_user_id");
            title = bundle.getString("community_message_item_title");
            type = bundle.getString("community_message_item_type");

            avatarUrl = bundle.getString("community_message_item_avatar");
            username = bundle.getString("community_message_item_username");
            timeText = bundle.getString("community_message_item_tm_text");
            content = bundle.getString("community_message_item_content");
            likeStatus = bundle.getString("community_message_item_like_status");
            dislikeStatus = bundle.getString("community_message_item_dislike_status");
        }

        refreshLayout = findView(R.id.mSmartRefreshLayout);
        avatarView = findView(R.id.civ_avatar);
        authorView = findView(R.id.tv_author);
        timeView = findView(R.id.tv_time);
        contentView = findView(R.id.tv_content);
        fromLayout = findView(R.id.ll_from_layout);
        recyclerView = findView(R.id.mMessageRecyclerView);


        likeLayout = findView(R.id.ll_like_layout);
        dislikeLayout = findView(R.id.ll_dislike_layout);
        likeIcon = findView(R.id.iv_like);
        dislikeIcon = findView(R.id.iv_dislike);

        commentInput = findView(R.id.et_content);
        topLayout = findView(R.id.ll_top_layout);
        sendView = findView(R.id.tv_send);

        // The hint names the header author because, by default, a reply goes to the floor host.
        commentInput.setHint("回复 " + username);

        // bindViews must run before loadMessages, because the load callbacks use commentAdapter,
        // footView and the refresh listeners that bindViews creates.
        bindViews();
        pageNo = 1;
        loadMessages(false);
    }

    private void bindViews() {
        if (!TextUtils.isEmpty(title)) titleView.setText(title);

        RequestOptions options = new RequestOptions().placeholder(R.drawable.community_ic_default_avatar);
        // The placeholder avatar is shown until the image from avatarUrl has loaded.
        Glide.with(activity).applyDefaultRequestOptions(options).load(avatarUrl).into(avatarView);

        // Only a type of exactly "0" shows the source row; any other value, or none, hides it with
        // GONE so it takes no space.
        if (!TextUtils.isEmpty(type) && type.equals("0")) {
            fromLayout.setVisibility(View.VISIBLE);
        } else {
            fromLayout.setVisibility(View.GONE);
        }
        authorView.setText(username);
        timeView.setText(timeText);
        contentView.setText(content);

        // 点赞的图标选中或中立状态
        if (!TextUtils.isEmpty(likeStatus) && likeStatus.equals("1")) {
            likeIcon.setBackgroundResource(R.drawable.community_image_zan_select);
        } else {
            likeIcon.setBackgroundResource(R.drawable.community_image_zan_normal);
        }

        // 点踩的图标选中或中立状态
        if (!TextUtils.isEmpty(dislikeStatus) && dislikeStatus.equals("1")) {
            dislikeIcon.setBackgroundResource(R.drawable.community_image_no_zan_select);
        } else {
            dislikeIcon.setBackgroundResource(R.drawable.community_image_no_zan_normal);
        }

        // 点赞
        likeLayout.setOnClickListener(v -> onLikeClick(v));

        // 点踩
        dislikeLayout.setOnClickListener(v -> onDislikeClick(v));

        // 评论
        sendView.setOnClickListener(v -> onSendClick(v));

        // 评论楼主
        topLayout.setOnClickListener(v -> onReplyFloorClick(v));

        // 列表展示
        commentAdapter = new CommunityRecommendGameItemMessageAdapter(activity, R.layout.community_item_messahe_comment_item_detail, commentList);
        // The list sits inside the refresh layout and does not take focus. The layout manager also
        // overrides canScrollVertically() to return false, which keeps this list from driving its own scrolling, so
        // the refresh layout handles scroll and paging.
        recyclerView.setFocusable(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);
        // A row tap only changes the reply target and hint. Child views are dispatched by id in
        // onItemChildClick.
        commentAdapter.setOnItemClickListener((adapter, view, position) -> onReplyItemClick(adapter, view, position));
        commentAdapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));

        // The parent is passed so the footer gets proper layout params, but attachToRoot is false
        // because the adapter adds it later with addFooterView.
        footView = getActivity().getLayoutInflater().inflate(R.layout.community_item_foot, (ViewGroup) recyclerView.getParent(), false);

        // 刷新
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshLayout -> onLoadMore(refreshLayout));
    }

    private void onLikeClick(View view) {
        // 点赞
        if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            ToastUtils.show(getString(R.string.not_login));
            ARouter.getInstance().build("/login/login").navigation();
            return;
        }

        // No local state changes here; the icons only switch after the server answers with state
        // 0.
        likeMessage();
    }

    private void onDislikeClick(View view) {
        // 点踩
        if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            ToastUtils.show(getString(R.string.not_login));
            ARouter.getInstance().build("/login/login").navigation();
            return;
        }
        dislikeMessage();

    }

    private void onSendClick(View view) {
        // 评论
        if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            ToastUtils.show(getString(R.string.not_login));
            ARouter.getInstance().build("/login/login").navigation();
            return;
        }

        // 调用回复接口
        sendComment();
    }

    /**
     * Points the reply back at the floor host. If no load has supplied a floor host yet, only the
     * hint changes and the previous target is kept.
     */
    private void onReplyFloorClick(View view) {
        commentInput.setHint("回复 " + username);
        if (floorHost != null) {
            replyItemId = floorHost.getId();
            replyFromUserId = floorHost.getFrom_userid();

            floorId = floorHost.getId();
            floorFromUserId = floorHost.getFrom_userid();
        }
    }

    /**
     * A reply to a row carries two pairs: replyItemId/replyFromUserId name the tapped row, while
     * floorId/floorFromUserId keep naming the floor host. For example, tapping row 2 sends that
     * row's id as replyItemId and the host's id as floorId.
     */
    private void onReplyItemClick(BaseQuickAdapter adapter, View view, int position) {
        commentInput.setHint("回复 " + commentList.get(position).getUser().getUsername());
        replyItemId = commentList.get(position).getId();
        replyFromUserId = commentList.get(position).getFrom_userid();

        if (floorHost != null) {
            floorId = floorHost.getId();
            floorFromUserId = floorHost.getFrom_userid();
        }
    }

    /**
     * Only three child ids are handled and any other id is ignored. Delete runs without the token
     * check that like and dislike perform.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        if (id == R.id.tv_delete) {
            // 删除回复
            deleteComment(position);
        } else if (id == R.id.ll_like_layout) {
            // 点赞回复
            if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
                ToastUtils.show(getString(R.string.not_login));
                ARouter.getInstance().build("/login/login").navigation();
                return;
            }
            likeComment(position);
        } else if (id == R.id.ll_dislike_layout) {
            // 点踩回复
            if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
                ToastUtils.show(getString(R.string.not_login));
                ARouter.getInstance().build("/login/login").navigation();
                return;
            }
            dislikeComment(position);
        }
    }

    /**
     * Resets to page 1; the non-load-more path clears the list on success.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        pageNo = 1;
        loadMessages(false);
    }

    /**
     * pageNo is bumped before the request and rolled back when the request fails, so a failed
     * load-more asks for the same page on the next attempt.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        pageNo += 1;
        loadMessages(true);
    }

    // 评论: 更新评论列表数据
    private void sendComment() {
        // Trimmed before the check, so input made only of spaces is rejected with the
        // content-empty toast.
        String content = commentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getString(R.string.content_empty));
            return;
        }
        // Disabled for the duration of the request so repeated taps cannot send the same reply
        // twice. It is re-enabled in setLoading(false).
        sendView.setEnabled(false);

        ApiClient.getInstance().getRetrofit()
                .create(CommunityApi.class)
                .replyComment(messageId, authorId, replyItemId, replyFromUserId, floorId, floorFromUserId, UserManager.getInstance().getToken(), content)
                .compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {


                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Only state 0 counts as success. Any other state leaves the input and the
                        // list untouched, and the observer just ends loading.
                        if (response.state == 0) {
                            postUpdateEvent();
                            ToastUtils.show(getString(R.string.comment_success));
                            commentInput.setText("");
                            hideKeyboard();
                            // Reloads from page 1 so the new reply appears. The reload also runs
                            // fillFloorHost, which resets the reply target to the floor host.
                            pageNo = 1;
                            loadMessages(false);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        ToastUtils.show(errorMsg);
                    }

                    @Override
                    public void setLoading(boolean isLoading) {
                        // The observer's own loading handling runs first, then a non-cancelable
                        // loading dialog is shown or dismissed.
                        super.setLoading(isLoading);
                        if (isLoading) {
                            showLoading("Loading...", false);
                        } else {
                            dismissLoading();
                            sendView.setEnabled(true);
                        }
                    }
                });
    }

    // 给当前评论点赞
    private void likeMessage() {
        // Without itemId there is no comment to like, so no request is made.
        if (TextUtils.isEmpty(itemId)) {
            ToastUtils.show(getString(R.string.zan_error));
            return;
        }
        ApiClient.getInstance().getRetrofit()
                .create(CommunityApi.class)
                .likeComment(itemId, UserManager.getInstance().getToken(), fromUserId)
                .compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {


                    @Override
                    public void onSuccess(BaseResponse response) {
                        if (response.state == 0) {
                            postUpdateEvent();
                            ToastUtils.show(getString(R.string.zan_success));
                            // Like and dislike are treated as exclusive: selecting like resets the
                            // dislike icon to neutral. The new state is local until the next
                            // first-page load reads it from the server.
                            likeIcon.setBackgroundResource(R.drawable.community_image_zan_select);
                            dislikeIcon.setBackgroundResource(R.drawable.community_image_no_zan_normal);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        ToastUtils.show(errorMsg);
                    }

                });
    }

    // 给当前评论点踩
    private void dislikeMessage() {
        if (TextUtils.isEmpty(itemId)) {
            ToastUtils.show(getString(R.string.cai_error));
            return;
        }
        ApiClient.getInstance().getRetrofit()
                .create(CommunityApi.class)
                .dislikeComment(itemId, UserManager.getInstance().getToken(), fromUserId)
                .compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {


                    @Override
                    public void onSuccess(BaseResponse response) {
                        if (response.state == 0) {
                            postUpdateEvent();
                            ToastUtils.show(getString(R.string.cai_success));
                            // Mirror of likeMessage: the dislike icon is selected and the like
                            // icon reset.
                            dislikeIcon.setBackgroundResource(R.drawable.community_image_no_zan_select);
                            likeIcon.setBackgroundResource(R.drawable.community_image_zan_normal);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        ToastUtils.show(errorMsg);
                    }

                });
    }

    // 删除评论/回复
    private void deleteComment(int position) {
        // A reply with an empty id cannot be deleted on the server, so it is reported and skipped.
        if (TextUtils.isEmpty(commentList.get(position).getId())) {
            ToastUtils.show(getString(R.string.delete_message_error));
            return;
        }
        // The row object is captured before the request and removed as an object on success,
        // rather than by position. A position can name a different row once the list has changed
        // while the request was running.
        final CommunityDetailMessageItemListBean.ListBean deletedItem = commentList.get(position);
        ApiClient.getInstance().getRetrofit()
                .create(CommunityApi.class)
                .deleteComment(commentList.get(position).getId(), UserManager.getInstance().getToken(), commentList.get(position).getFrom_userid())
                .compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {


                    @Override
                    public void onSuccess(BaseResponse response) {
                        if (response.state == 0) {
                            postUpdateEvent();
                            ToastUtils.show(getString(R.string.delete_message_success));
                            commentList.remove(deletedItem); // 更新界面数据
                            commentAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        ToastUtils.show(errorMsg);
                    }

                });
    }

    // 给评论点赞
    private void likeComment(int position) {
        // The row is read by position again in the success callback to update its flags.
        if (TextUtils.isEmpty(commentList.get(position).getId())) {
            ToastUtils.show(getString(R.string.zan_error));
            return;
        }
        ApiClient.getInstance().getRetrofit()
                .create(CommunityApi.class)
                .likeComment(commentList.get(position).getId(), UserManager.getInstance().getToken(), commentList.get(position).getFrom_userid())
                .compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {


                    @Override
                    public void onSuccess(BaseResponse response) {
                        if (response.state == 0) {
                            postUpdateEvent();
                            ToastUtils.show(getString(R.string.zan_success));
                            // Like and dislike are exclusive, so setting is_zan to "1" also sets
                            // is_dislike to "0". The adapter redraws the row from these flags.
                            commentList.get(position).setIs_zan("1");
                            commentList.get(position).setIs_dislike("0");
                            commentAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        ToastUtils.show(errorMsg);
                    }

                });
    }

    // 给评论点踩
    private void dislikeComment(int position) {
        // The empty-id toast reuses the like error string.
        if (TextUtils.isEmpty(commentList.get(position).getId())) {
            ToastUtils.show(getString(R.string.zan_error));
            return;
        }
        ApiClient.getInstance().getRetrofit()
                .create(CommunityApi.class)
                .dislikeComment(commentList.get(position).getId(), UserManager.getInstance().getToken(), commentList.get(position).getFrom_userid())
                .compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {


                    @Override
                    public void onSuccess(BaseResponse response) {
                        if (response.state == 0) {
                            postUpdateEvent();
                            ToastUtils.show(getString(R.string.cai_success));
                            // Mirror of likeComment: is_dislike becomes "1" and is_zan "0".
                            commentList.get(position).setIs_dislike("1");
                            commentList.get(position).setIs_zan("0");
                            commentAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        ToastUtils.show(errorMsg);
                    }

                });
    }

    // 隐藏软键盘
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and a focused view with a
        // window token exists; otherwise nothing happens.
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    // 界面隐藏时候
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onBackPressedIntercept() {
        return super.onBackPressedIntercept();
    }

    /**
     * 刷新数据
     */
    private void loadMessages(boolean isLoadMore) {
        // Fetches one page of replies for itemId. For example, the first load asks for page 1 of
        // size 5; if it returns 5 rows, load-more stays on, and a pull then asks for page 2. If
        // page 2 returns 3 rows, they are appended, load-more is turned off and the footer is
        // added.
        ApiClient.getInstance().getRetrofit()
                .create(CommunityApi.class)
                .getCommentReplyList(itemId, UserManager.getInstance().getToken(), pageNo, pageSize)
                .compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CommunityDetailMessageItemListBean>>() {

                    @Override
                    public void onSuccess(BaseResponse<CommunityDetailMessageItemListBean> response) {
                        // Reassigned on every success, even when a later page repeats the same
                        // host.
                        floorHost = response.data.getFloorHost();
                        List<CommunityDetailMessageItemListBean.ListBean> list = response.data.getList();

                        // 填充头部数据
                        if (!isLoadMore) fillFloorHost();

                        // A first-page result replaces the list. Load-more is re-enabled and any
                        // end-of-list footer from an earlier load is removed, so a refresh can
                        // page again.
                        if (!isLoadMore) {
                            commentList.clear();
                            refreshLayout.setEnableLoadMore(true);
                            commentAdapter.removeAllFooterView();
                        }
                        if (list != null) commentList.addAll(list);
                        commentAdapter.notifyDataSetChanged();
                        // A short page marks the end of the list. When the last page holds exactly
                        // pageSize rows, one more request is made; it returns an empty or null
                        // list and ends paging then.
                        if (list == null || list.size() != pageSize) {
                            refreshLayout.setEnableLoadMore(false);
                            commentAdapter.addFooterView(footView);
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        super.onFailure(errorMsg, code);
                        // Undoes the increment from onLoadMore. Unlike the list screen, there is
                        // no check that pageNo stays at 1 or above.
                        if (isLoadMore) {
                            pageNo -= 1;
                        }
                    }

                    @Override
                    public void setLoading(boolean isLoading) {
                        // Ties the refresh widget to the request. Both finish calls are made
                        // whichever gesture started the request, each with a 200 ms delay.
                        if (isLoading) {
                            refreshLayout.autoRefresh();
                        } else {
                            refreshLayout.finishRefresh(200);
                            refreshLayout.finishLoadMore(200);
                        }
                    }
                });

    }

    // 填充楼主信息数据
    private void fillFloorHost() {
        // Overrides the argument-derived header state from bindViews with what the server
        // returned, and makes the floor host the default reply target.
        if (floorHost == null) return;
        replyItemId = floorHost.getId(); // 楼主的评论item的id
        replyFromUserId = floorHost.getFrom_userid(); // 楼主的fromUserId

        floorId = floorHost.getId();
        floorFromUserId = floorHost.getFrom_userid();

        // 赞/踩
        if (!TextUtils.isEmpty(floorHost.getIs_zan()) && floorHost.getIs_zan().equals("1")) {
            likeIcon.setBackgroundResource(R.drawable.community_image_zan_select);
        } else {
            likeIcon.setBackgroundResource(R.drawable.community_image_zan_normal);
        }
        if (!TextUtils.isEmpty(floorHost.getIs_dislike()) && floorHost.getIs_dislike().equals("1")) {
            dislikeIcon.setBackgroundResource(R.drawable.community_image_no_zan_select);
        } else {
            dislikeIcon.setBackgroundResource(R.drawable.community_image_no_zan_normal);
        }
    }

    /**
     * Sent through HermesEventBus after each successful reply, vote or delete, so any subscriber
     * to CommunityUpdateDetailViewEvent can refresh its data.
     */
    private void postUpdateEvent() {
        HermesEventBus.getDefault().post(new CommunityUpdateDetailViewEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onViewCreated.
        unregisterEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. The method returns true for every item, so no menu selection is
        // passed on.
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    /**
     * Delivered on the main thread because the handler touches views through loadMessages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FZAccountLoginChangeEvent event) {
        reloadOnLogin();
    }

    private void reloadOnLogin() {
        // Only a change to logged in reloads, so that per-user like state is refreshed; logging
        // out leaves the list as it was.
        if (UserManager.getInstance().isLoggedIn()) {
            pageNo = 1;
            loadMessages(false);
        }
    }
}
