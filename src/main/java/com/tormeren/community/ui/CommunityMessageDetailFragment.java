/*
 * Shows one community message in full with its paged comments, and lets a user like or dislike the
 * message and its comments, post comments and delete them. newInstance stores the id, title and
 * type as arguments; onViewCreated reads them, binds the views, builds the two adapters, then
 * starts loadDetail and the first page of loadComments. The detail blocks and comments live in two
 * field lists that the adapters render; each network reply refills them in place and then calls
 * notifyDataSetChanged. Like, dislike and comment taps first check for a user token and open the
 * login route when there is none. Like and dislike replies adjust local counters instead of
 * reloading, while EventBus events for detail updates and login changes trigger reloads.
 */
package com.tormeren.community.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.UserManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.image.ImageLoader;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.community.adapter.CommunityRecommendGameDetailAdapter;
import com.tormeren.community.adapter.CommunityRecommendGameMessageAdapter;
import com.tormeren.data.bean.CommunityCommentMessageListBean;
import com.tormeren.data.bean.CommunityDetailMessageBean;
import com.tormeren.data.event.CommunityUpdateDetailViewEvent;
import com.tormeren.data.event.FZAccountLoginChangeEvent;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * function:消息预览详情
 */

public class CommunityMessageDetailFragment extends BaseToolbarFragment {

    private String messageId;               //消息ID
    /**
     * Sent to the detail request unchanged; the value "0" decides where authorId comes from and
     * whether fromLayout is shown in bindDetailData.
     */
    private String messageType;             //消息类型
    /**
     * Replaces the default toolbar title when non-empty, and is forwarded to the comment detail
     * screen.
     */
    private String messageTitle;            //消息标题
    private CircleImageView avatarImage;    //头像
    private TextView titleText;             //标题
    private TextView authorText;            //发布人
    private TextView gameAndTimeText;       //游戏和时间
    private TextView lookCountText;         //浏览数
    private LinearLayout fromLayout;

    private TextView likeCountText;         //点赞数
    private TextView dislikeCountText;      //不喜欢数
    private LinearLayout likeLayout;        //点赞
    private LinearLayout dislikeLayout;     //不喜欢
    private ImageView likeImage;            //点赞状态
    private ImageView dislikeImage;         //不喜欢状态

    private TextView commentCountText;      //评论数
    private EditText contentEdit;
    private TextView sendButton;

    private RecyclerView detailRecyclerView;   //列表
    /**
     * Detail content blocks from the last loadDetail reply; cleared and refilled in place so the
     * detail adapter built over it can redraw after notifyDataSetChanged.
     */
    private List<CommunityDetailMessageBean.ContentBean> contentList = new ArrayList<>();
    private CommunityRecommendGameDetailAdapter detailAdapter;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView messageRecyclerView;   //列表
    /**
     * Footer inflated once in setupAdapters; loadComments adds it when the last page is reached
     * and removes it on a first-page reload.
     */
    private View footView;
    /**
     * Comments loaded so far across pages; a first-page load clears it and load-more appends, so
     * adapter positions index straight into it.
     */
    private List<CommunityCommentMessageListBean.ListBean> commentList = new ArrayList<>();
    private CommunityRecommendGameMessageAdapter messageAdapter;

    /**
     * Set in bindDetailData from author_id when messageType is "0", else from uid; it is sent with
     * new comments and passed to the comment detail screen.
     */
    private String authorId;            //发布者 ID
    /**
     * Null until the first detail reply arrives; sendComment, likeMessage and dislikeMessage
     * refuse to act while it is null.
     */
    private CommunityDetailMessageBean messageBean;
    /**
     * Local like and dislike totals for the message, seeded by parsing the detail strings and then
     * changed by each successful like or dislike without a reload.
     */
    private int likeCount;
    private int dislikeCount;
    /**
     * Scratch copies of the tapped comment's counts, set in onCommentChildClick just before
     * likeComment or dislikeComment so their reply handlers can add or subtract one.
     */
    private int commentLikeCount;
    private int commentDislikeCount;
    /**
     * Page number of the next comment request, 1-based; reset to 1 before every first-page load,
     * raised on load-more and lowered again if that load fails.
     */
    private int page = 1;
    /**
     * Comments asked for per page; a reply with any other count is taken to be the last page.
     */
    private int pageSize = 5;
    private Gson gson;
    private JZVideoPlayerStandard videoPlayer;


    /**
     * Stores the three values under the argument keys that onViewCreated reads back, so they
     * survive the fragment being recreated by the system.
     */
    public static CommunityMessageDetailFragment newInstance(String messageId, String messageTitle, String messageType) {
        CommunityMessageDetailFragment fragment = new CommunityMessageDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("community_message_id", messageId);
        arguments.putString("community_message_title", messageTitle);
        arguments.putString("community_message_type", messageType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        registerEventBus();

        // Gson is fetched from the shared ApiClient so it matches the client's configuration.
        gson = ApiClient.getInstance().getGson();

        // Default title, replaced below when a message title was passed in.
        titleView.setText(getString(R.string.message_detail_title));
        Bundle arguments = getArguments();
        if (arguments != null) {
            messageId = arguments.getString("community_message_id");
            messageTitle = arguments.getString("community_message_title");
            messageType = arguments.getString("community_message_type");
        }

        if (!TextUtils.isEmpty(messageTitle)) {
            titleView.setText(messageTitle);
        }

        // All views are looked up before setupAdapters and the first loads, because those use the
        // recycler views, the refresh layout and the text views.
        videoPlayer = findView(R.id.video_player);
        detailRecyclerView = findView(R.id.mDetailRecyclerView);
        refreshLayout = findView(R.id.mSmartRefreshLayout);

        titleText = findView(R.id.tv_message_title);
        avatarImage = findView(R.id.civ_avatar);
        authorText = findView(R.id.tv_author);
        gameAndTimeText = findView(R.id.tv_game_and_update_time);
        lookCountText = findView(R.id.tv_look_num);
        fromLayout = findView(R.id.ll_from_layout);
        likeCountText = findView(R.id.tv_like_num);
        dislikeCountText = findView(R.id.tv_dislike_num);
        likeImage = findView(R.id.iv_like_image);
        dislikeImage = findView(R.id.iv_dislike_image);
        commentCountText = findView(R.id.tv_comments);
        sendButton = findView(R.id.tv_send);
        contentEdit = findView(R.id.et_content);
        messageRecyclerView = findView(R.id.mMessageRecyclerView);
        likeLayout = findView(R.id.ll_like_layout);
        dislikeLayout = findView(R.id.ll_dislike_layout);
        // Method references bind the three actions; each handler checks the login token before
        // doing any network work.
        likeLayout.setOnClickListener(this::onLikeClick);
        dislikeLayout.setOnClickListener(this::onDislikeClick);
        sendButton.setOnClickListener(this::onCommentClick);

        setupAdapters();

        loadDetail();
        // page is reset before the first comment load so the request always starts from page 1.
        page = 1;
        loadComments(false);

    }

    /**
     * Without a token it shows a toast and routes to the login screen instead of liking; the same
     * gate guards dislike and comment taps.
     */
    private void onLikeClick(View view){
        if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            ToastUtils.show(getString(R.string.not_login));
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/login").navigation();
        }else{
            likeMessage();
        }
    }

    private void onDislikeClick(View view){
        if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            ToastUtils.show(getString(R.string.not_login));
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/login").navigation();
        }else{
            dislikeMessage();
        }
    }

    private void onCommentClick(View view){
        if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            ToastUtils.show(getString(R.string.not_login));
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/login").navigation();
        }else{
            sendComment();
        }
    }

    /**
     * Builds both lists inside the refresh layout; each uses a layout manager that cannot scroll
     * vertically, and pull-to-refresh and load-more are wired to onRefresh and onLoadMore.
     */
    private void setupAdapters() {

        /**
         * 详情
         */
        detailAdapter = new CommunityRecommendGameDetailAdapter(activity, R.layout.community_item_message_detail_layout, contentList);
        detailRecyclerView.setFocusable(false);
       // Overriding canScrollVertically() to return false is meant to stop this list scrolling on its own.
       LinearLayoutManager detailLayoutManager= new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false){

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        detailRecyclerView.setLayoutManager(detailLayoutManager);
        detailRecyclerView.setAdapter(detailAdapter);
        // The listener is a static method reference, so it cannot touch fragment state.
        detailAdapter.setOnItemChildClickListener(CommunityMessageDetailFragment::onDetailChildClick);

        /**
         * 评论列表
         */
        messageAdapter = new CommunityRecommendGameMessageAdapter(activity, R.layout.community_item_messahe_comment_detail, commentList);
        messageRecyclerView.setFocusable(false);
        // Like the detail list, the comment list gets a layout manager that refuses vertical
        // scrolling.
        LinearLayoutManager messageLayoutManager =  new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        messageRecyclerView.setLayoutManager(messageLayoutManager);
        messageRecyclerView.setAdapter(messageAdapter);
        messageAdapter.setOnItemClickListener(this::onCommentItemClick);
        messageAdapter.setOnItemChildClickListener(this::onCommentChildClick);

        // The parent ViewGroup is passed with attachToRoot false only so the footer's layout
        // params are resolved; the footer is attached later by the adapter.
        footView = getActivity().getLayoutInflater().inflate(R.layout.community_item_foot, (ViewGroup) messageRecyclerView.getParent(), false);
        // The casts pick the single-method listener types the lambdas must match.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) this::onRefresh);
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) this::onLoadMore);
    }

    private static void onDetailChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.iv_content) {
        }
    }

    /**
     * 跳转到评论详情
     *
     * @param adapter
     * @param view
     * @param position
     */
    private void onCommentItemClick(BaseQuickAdapter adapter, View view, int position) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/community/item_detail").withString("community_message_item_id", commentList.get(position).getId()).withString("community_message_id", messageId).withString("community_message_author_id", authorId).withString("community_message_item_from_user_id", commentList.get(position).getFrom_userid()).withString("community_message_item_title", messageTitle).withString("community_message_item_avatar", commentList.get(position).getUser().getAvatar()).withString("community_message_item_username", commentList.get(position).getUser().getUsername()).withString("community_message_item_tm_text", commentList.get(position).getTm_text()).withString("community_message_item_content", commentList.get(position).getContent()).withString("community_message_item_type", messageType).withString("community_message_item_like_status", commentList.get(position).getIs_zan()).withString("community_message_item_dislike_status", commentList.get(position).getIs_dislike()).navigation();
    }

    /**
     * Handles taps on child views of one comment row: delete goes straight to deleteComment, while
     * like and dislike need a token and first copy that comment's current counts into the scratch
     * fields.
     */
    private void onCommentChildClick(BaseQuickAdapter adapter, View view, int position) {
        int viewId = view.getId();
        if (viewId == R.id.tv_delete) {
            deleteComment(position);
        } else if (viewId == R.id.ll_like_layout) {
            if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
                ToastUtils.show(getString(R.string.not_login));
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/login").navigation();
            } else {
                commentLikeCount = commentList.get(position).getZan();
                commentDislikeCount = commentList.get(position).getDislike();
                likeComment(position);
            }
        } else if (viewId == R.id.ll_dislike_layout) {
            if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
                ToastUtils.show(getString(R.string.not_login));
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/login").navigation();
            } else {
                commentLikeCount = commentList.get(position).getZan();
                commentDislikeCount = commentList.get(position).getDislike();
                dislikeComment(position);
            }
        }
    }

    /**
     * Pull-to-refresh reloads only the comments from page 1; the message detail is not fetched
     * again.
     */
    private void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
        page = 1;
        loadComments(false);
    }

    /**
     * page is raised before the request; loadComments lowers it again if the request fails.
     */
    private void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
        page = page + 1;
        loadComments(true);
    }

    /**
     * 评论
     */
    private void sendComment() {
        if (messageBean == null) {
            ToastUtils.show(getString(R.string.community_send_message_error));
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getString(R.string.content_empty));
            return;
        }
        sendButton.setEnabled(false);
        // Besides the message id, author id, token and content, the call passes four empty
        // strings; the result is observed on the main thread and tied to the fragment lifecycle.
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class).addComment(messageBean.getId(), authorId, "", "", "", "", UserManager.getInstance().getToken(), content).compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {

            // The button is enabled again when loading ends, whether the post succeeded or failed.
            @Override
            public void setLoading(boolean loading) {
                super.setLoading(loading);
                if (!loading) {
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void onSuccess(BaseResponse bean) {
                // Only state 0 counts as success; it clears the input, hides the keyboard and
                // reloads comments from page 1 so the new comment shows up.
                if (bean.state == 0) {
                    ToastUtils.show(getString(R.string.comment_success));
                    contentEdit.setText("");
                    hideKeyboard();  //收起键盘
                    page = 1;
                    loadComments(false);
                }
            }

            @Override
            public void onFailure(String message, int state) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Hides the soft keyboard through the window token of whichever view has focus; it does
     * nothing when no view is focused or the input method is not active.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 删除评论
     *
     * @param position
     */
    private void deleteComment(final int position) {
        if (TextUtils.isEmpty(commentList.get(position).getId())) {
            ToastUtils.show(getString(R.string.delete_message_error));
            return;
        }
        // The item itself is kept rather than the position, because the list may change before the
        // reply comes back.
        final CommunityCommentMessageListBean.ListBean deletedItem = commentList.get(position);
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class).deleteComment(commentList.get(position).getId(), UserManager.getInstance().getToken(), commentList.get(position).getFrom_userid()).compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse bean) {
                if (bean.state == 0) {
                    ToastUtils.show(getString(R.string.delete_message_success));
                    // The comment captured at tap time is removed once the server replies. If a
                    // reload or another delete has already dropped it, nothing is removed.
                    commentList.remove(deletedItem);
                    messageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message, int state) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * 评论点赞
     *
     * @param position
     */
    private void likeComment(final int position) {
        if (TextUtils.isEmpty(commentList.get(position).getId())) {
            ToastUtils.show(getString(R.string.zan_error));
            return;
        }
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class).likeComment(commentList.get(position).getId(), UserManager.getInstance().getToken(), commentList.get(position).getFrom_userid()).compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse bean) {
                if (bean.state == 0) {
                    ToastUtils.show(getString(R.string.zan_success));
                    // commentLikeCount and commentDislikeCount must already hold this comment's
                    // values; onCommentChildClick sets them before calling here.
                    commentLikeCount = commentLikeCount + 1;
                    commentList.get(position).setZan(commentLikeCount);
                    commentList.get(position).setIs_zan("1");
                    commentDislikeCount = commentDislikeCount - 1;
                    // A negative result means the comment had no dislikes to remove, so the count
                    // is kept at zero.
                    if (commentDislikeCount >= 0) {
                        commentList.get(position).setDislike(commentDislikeCount);
                    } else {
                        commentList.get(position).setDislike(0);
                        commentDislikeCount = 0;
                    }
                    commentList.get(position).setIs_dislike("0");
                    messageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message, int state) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * 评论踩
     *
     * @param position
     */
    private void dislikeComment(final int position) {
        if (TextUtils.isEmpty(commentList.get(position).getId())) {
            ToastUtils.show(getString(R.string.zan_error));
            return;
        }
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class).dislikeComment(commentList.get(position).getId(), UserManager.getInstance().getToken(), commentList.get(position).getFrom_userid()).compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse bean) {
                if (bean.state == 0) {
                    ToastUtils.show(getString(R.string.cai_success));
                    commentDislikeCount = commentDislikeCount + 1;
                    commentList.get(position).setDislike(commentDislikeCount);
                    commentList.get(position).setIs_dislike("1");
                    commentLikeCount = commentLikeCount - 1;
                    if (commentLikeCount >= 0) {
                        commentList.get(position).setZan(commentLikeCount);
                    } else {
                        commentList.get(position).setZan(0);
                        commentLikeCount = 0;
                    }
                    commentList.get(position).setIs_zan("0");
                    messageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message, int state) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * 不喜欢消息
     */
    private void dislikeMessage() {
        if (messageBean == null || TextUtils.isEmpty(messageBean.getId())) {
            ToastUtils.show(getString(R.string.cai_error));
            return;
        }
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class).dislikeMessage(messageBean.getId(), UserManager.getInstance().getToken(), messageBean.getUid()).compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(BaseResponse bean) {
                if (bean.state == 0) {
                    ToastUtils.show(getString(R.string.cai_success));
                    dislikeCount = dislikeCount + 1;
                    dislikeCountText.setText(dislikeCount + "");
                    dislikeImage.setBackgroundResource(R.drawable.community_donot_like_select);
                    dislikeCountText.setTextColor(getResources().getColor(R.color.c_w_0074ff));
                    // One like is always taken away, clamped at zero; with likeCount 0 and
                    // dislikeCount 3 the view shows 0 likes and 4 dislikes.
                    likeCount = likeCount - 1;
                    if (likeCount >= 0) {
                        likeCountText.setText(likeCount + "");
                    } else {
                        likeCountText.setText("0");
                        likeCount = 0;
                    }
                    likeImage.setBackgroundResource(R.drawable.community_like_icon_normal);
                    likeCountText.setTextColor(getResources().getColor(R.color.color_gray_66));
                }
            }

            @Override
            public void onFailure(String message, int state) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * 喜欢消息
     */
    private void likeMessage() {
        if (messageBean == null || TextUtils.isEmpty(messageBean.getId())) {
            ToastUtils.show(getString(R.string.zan_error));
            return;
        }
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class).likeMessage(messageBean.getId(), UserManager.getInstance().getToken(), messageBean.getUid()).compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(BaseResponse bean) {
                if (bean.state == 0) {
                    ToastUtils.show(getString(R.string.zan_success));
                    likeCount = likeCount + 1;
                    likeCountText.setText(likeCount + "");
                    likeImage.setBackgroundResource(R.drawable.community_like_icon_select);
                    likeCountText.setTextColor(getResources().getColor(R.color.c_w_0074ff));
                    dislikeCount = dislikeCount - 1;
                    if (dislikeCount >= 0) {
                        dislikeCountText.setText(dislikeCount + "");
                    } else {
                        dislikeCountText.setText("0");
                        dislikeCount = 0;
                    }
                    dislikeImage.setBackgroundResource(R.drawable.community_donot_like_normal);
                    dislikeCountText.setTextColor(getResources().getColor(R.color.color_gray_66));
                }
            }

            @Override
            public void onFailure(String message, int state) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Back presses go to the video player first; if it handles them, true is returned so the
     * fragment does not close.
     */
    @Override
    public boolean onBackPressedIntercept() {
        if (cn.jzvd.JZVideoPlayer.backPress()) {
            return true;
        }
        return super.onBackPressedIntercept();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video player is paused when the fragment leaves the foreground.
        cn.jzvd.JZVideoPlayer.goOnPlayOnPause();
    }

    /**
     * Loads comment page `page` of `pageSize` items. A first-page load (isMore false) shows the
     * total in the comment header, clears the list, turns load-more back on and removes the
     * footer; a load-more appends. A reply shorter than pageSize, or with no list, ends paging:
     * with pageSize 5, replies of 5 and then 3 items leave 8 comments, load-more disabled and the
     * footer shown.
     */
    private void loadComments(boolean isMore) {
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class).getCommentList(messageId, UserManager.getInstance().getToken(), page, pageSize)
                .compose(RxUtils.applyIo2MainSchedulers()).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<CommunityCommentMessageListBean>>() {

            @Override
            public void setLoading(boolean loading) {
                // Starting any load shows the refresh header; when it ends, both the refresh and
                // load-more animations are closed after 200 ms, whichever of the two started it.
                if (loading) {
                    refreshLayout.autoRefresh();
                } else {
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                }
            }

            @Override
            public void onSuccess(BaseResponse<CommunityCommentMessageListBean> bean) {
                List<CommunityCommentMessageListBean.ListBean> beans = bean.data.getList();
                if (!isMore) {
                    // The header shows a fixed label followed by the total the server reports, not
                    // the number of comments loaded.
                    commentCountText.setText("\u8bc4\u8bba " + bean.data.getTotal());
                    commentList.clear();
                    refreshLayout.setEnableLoadMore(true); // 设置是否启用上拉加载更多(可以在任何时候调用)
                    messageAdapter.removeAllFooterView();
                }
                if (beans != null) {
                    commentList.addAll(beans);
                }
                messageAdapter.notifyDataSetChanged();
                // A last page of exactly pageSize items keeps load-more on; the next request then
                // returns fewer items, which turns it off.
                if (beans == null || beans.size() != pageSize) {
                    refreshLayout.setEnableLoadMore(false); // 设置是否启用上拉加载更多(可以在任何时候调用)
                    messageAdapter.addFooterView(footView);
                }
            }

            @Override
            public void onFailure(String message, int state) {
                super.onFailure(message, state);
                // A failed load-more steps page back, so the next attempt asks for it again.
                if (isMore) {
                    page--;
                }
            }
        });
    }

    /**
     * Fetches the message by id, token and type; on success it stores messageBean, sets up the
     * video, binds the header views and replaces the content blocks. It shares the refresh
     * indicator handling with loadComments.
     */
    private void loadDetail() {
        ApiClient.getInstance().getRetrofit().create(CommunityApi.class).getMessageDetail(messageId, UserManager
                .getInstance().getToken(), messageType).compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse
                        <CommunityDetailMessageBean>>() {

            @Override
            public void setLoading(boolean loading) {
                if (loading) {
                    refreshLayout.autoRefresh();
                } else {
                    refreshLayout.finishRefresh(200);
                    refreshLayout.finishLoadMore(200);
                }
            }

            @Override
            public void onSuccess(BaseResponse<CommunityDetailMessageBean> bean) {
                // messageBean must be set before bindDetailData runs, because that method returns
                // early while it is null.
                messageBean = bean.data;
                setupVideoPlayer(bean.data.getTitle(), bean.data.getImage(), bean.data.getVideo_file());
                bindDetailData();
                List<CommunityDetailMessageBean.ContentBean> beans = bean.data.getContent();
                contentList.clear();
                contentList.addAll(beans);
                detailAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message, int state) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Hides the player when there is no video file; otherwise sets it up in normal window mode
     * with the title and loads the cover image into its thumbnail view.
     */
    private void setupVideoPlayer(String title, String image, String media_file) {
        if (TextUtils.isEmpty(media_file)) {
            videoPlayer.setVisibility(View.GONE);
        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setUp(media_file, JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, title);
            ImageView imageView = videoPlayer.thumbImageView;
            ImageLoader.getInstance().load(activity, imageView, image);
        }
    }

    /**
     * Fills the header from messageBean and derives authorId and the local like and dislike
     * counters. A like or dislike flag of exactly "1" selects the highlighted icon and colour;
     * anything else, including empty, shows the normal one.
     */
    private void bindDetailData() {
        if (messageBean == null) {
            return;
        }
        // Type "0" takes the author_id field as the author, and any other type takes uid; the same
        // test below shows fromLayout only for type "0".
        if (!TextUtils.isEmpty(messageType) && messageType.equals("0")) {
            authorId = messageBean.getAuthor_id();
        } else {
            authorId = messageBean.getUid();
        }
        // The counters are parsed from the likes and dislikes strings, so those must hold plain
        // integers; Integer.parseInt throws NumberFormatException on anything else.
        likeCount = Integer.parseInt(messageBean.getLikes());
        dislikeCount = Integer.parseInt(messageBean.getDislikes());
        titleText.setText(messageBean.getTitle());
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.community_ic_default_avatar);
        Glide.with(activity).applyDefaultRequestOptions(requestOptions).load(messageBean.getAvatar()).into(avatarImage);
        authorText.setText(messageBean.getAuthor());
        gameAndTimeText.setText(messageBean.getUpdatetime_text());
        lookCountText.setText(messageBean.getViews());
        if (!TextUtils.isEmpty(messageType) && messageType.equals("0")) {
            fromLayout.setVisibility(View.VISIBLE);
        } else {
            fromLayout.setVisibility(View.GONE);
        }
        // The text shows the server strings directly, while the parsed counters carry later local
        // changes.
        likeCountText.setText(messageBean.getLikes());
        dislikeCountText.setText(messageBean.getDislikes());
        if (!TextUtils.isEmpty(messageBean.getIs_like()) && messageBean.getIs_like().equals("1")) {
            likeImage.setBackgroundResource(R.drawable.community_like_icon_select);
            likeCountText.setTextColor(getResources().getColor(R.color.c_w_0074ff));
        } else {
            likeImage.setBackgroundResource(R.drawable.community_like_icon_normal);
            likeCountText.setTextColor(getResources().getColor(R.color.color_gray_66));
        }
        if (!TextUtils.isEmpty(messageBean.getIs_dislike()) && messageBean.getIs_dislike().equals("1")) {
            dislikeImage.setBackgroundResource(R.drawable.community_donot_like_select);
            dislikeCountText.setTextColor(getResources().getColor(R.color.c_w_0074ff));
        } else {
            dislikeImage.setBackgroundResource(R.drawable.community_donot_like_normal);
            dislikeCountText.setTextColor(getResources().getColor(R.color.color_gray_66));
        }
    }


    /**
     * Balances the registerEventBus call made in onViewCreated so the fragment stops receiving
     * events once destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * Home goes back through the activity; true is returned for every item, so no item selection
     * reaches other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    /**
     * A detail update event reloads only the comments from page 1, which keeps counts changed on
     * other screens in sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommunityUpdateDetailViewEvent event) {
        page = 1;
        loadComments(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FZAccountLoginChangeEvent event) {
        reloadOnLogin();
    }

    /**
     * Reloads the detail and the first comment page only when a user is logged in; a logout event
     * leaves the shown data as it is.
     */
    private void reloadOnLogin() {
        if (UserManager.getInstance().isLoggedIn()) {
            loadDetail();
            page = 1;
            loadComments(false);
        }
    }

}
