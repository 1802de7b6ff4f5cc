/*
 * Shows one shared controller configuration post. The header is filled first from the ArticleBean
 * passed in the arguments. A detail request then fills the image/video pager, the description, the
 * like count and the first page of comments. Downloading is a chain over shared fields: the config
 * file is fetched and parsed, the stored list for the game's package is loaded, the title is made
 * unique against that list, and the entry is written back. After that the download button becomes
 * a button that launches the game. Comments are paged in tens, and sending, deleting, liking and
 * disliking update the adapter after the server answers.
 */
package com.tormeren.community.ui.config;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.UserManager;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.CommonDialog;
import com.tormeren.base.widget.GameLoadMoreView;
import com.tormeren.baseProvider.MainBaseProvider;
import com.tormeren.image.ImageLoader;
import com.tormeren.cfg.AppLauncher;
import com.tormeren.community.CommunityApi;
import com.tormeren.community.R;
import com.tormeren.community.adapter.CommunityRecommendGameMessageAdapter;
import com.tormeren.data.bean.ArticleDetailBean;
import com.tormeren.data.bean.ArticleList;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.CommunityCommentMessageListBean;
import com.tormeren.data.bean.ContentAddBean;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.tormeren.net.SimpleObserver;
import com.google.common.base.Strings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ConfigDetailFragment extends BaseToolbarFragment {

    private ViewPager imagePager;
    private TextView indicatorText;
    private ImageView gameIcon;
    private TextView configNameText;
    private TextView downloadStatusText;
    private TextView infoText;
    private TextView downloadButton;
    private TextView titleText;
    private ImageView avatarImage;
    private TextView authorText;
    private TextView officialNoticeText;
    private TextView hotText;
    private TextView hotTopText;
    private TextView publishTimeText;
    private TextView sharpPointText;
    private TextView introText;

    private PrizeStateView prizeStateView;
    private TextView prizeNumText;

    private NestedScrollView scrollView;
    private LinearLayout headLayout;
    private RecyclerView commentList;
    private EditText commentInput;
    private TextView sendButton;

    private ConfigPagerAdapter pagerAdapter;
    private CommunityRecommendGameMessageAdapter commentAdapter;

    /**
     * Filled only when the detail request succeeds; the header and download code read article
     * instead.
     */
    private ArticleDetailBean articleDetail;
    /**
     * Read from the arguments in onViewCreated and later given the detail's cfg info; almost every
     * method dereferences it, so it must be set before they run.
     */
    private ArticleList.ArticleBean article;

    /**
     * Next comment page to request, starting at 1. It moves forward only after a successful load,
     * so a failed load retries the same page. A page shorter than pageSize marks the end of the
     * list.
     */
    private int pageIndex = 1;
    private int pageSize  = 10;

    /**
     * Stores the article under "article_info", the key that onViewCreated reads back.
     */
    public static ConfigDetailFragment newInstance(ArticleList.ArticleBean message) {
        ConfigDetailFragment fragment = new ConfigDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("article_info", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_view_config;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            article = (ArticleList.ArticleBean) bundle.getSerializable("article_info");
        }
        initToolbar(view);
        imagePager = findView(R.id.vp_img_video);
        indicatorText = findView(R.id.tv_indicator);
        gameIcon = findView(R.id.iv_game_icon);
        configNameText = findView(R.id.tv_config_name);
        downloadStatusText = findView(R.id.tv_download_status);
        infoText = findView(R.id.tv_info);
        downloadButton = findView(R.id.tv_config_operate);
        downloadButton.setText(R.string.download_config);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; left at zero size, the icon above the text would not show.
        Drawable drawable = getResources().getDrawable(R.drawable.community_ic_download_mark);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        downloadButton.setCompoundDrawables(null, drawable, null, null);
        downloadButton.setOnClickListener(this::onDownloadClick);
        titleText = findView(R.id.tv_title_config);
        avatarImage = findView(R.id.iv_avatar);
        authorText = findView(R.id.tv_author);
        officialNoticeText = findView(R.id.tv_official_notice);
        hotText = findView(R.id.tv_hot);
        hotTopText = findView(R.id.tv_hot_top);
        publishTimeText = findView(R.id.tv_publish_time);
        sharpPointText = findView(R.id.tv_config_sharp_point);
        introText = findView(R.id.tv_config_intro);

        prizeStateView = findView(R.id.psv_like);

        prizeNumText = findView(R.id.tv_prize_num);
        scrollView = findView(R.id.nsv);
        headLayout = findView(R.id.ll_head);
        commentList = findView(R.id.rv_comment);
        commentList.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        commentInput = findView(R.id.et_comment);
        sendButton = findView(R.id.tv_send);
        sendButton.setOnClickListener(this::onSendClick);

        // The child fragment manager is used because the pager's pages are fragments nested inside
        // this one.
        pagerAdapter = new ConfigPagerAdapter(getChildFragmentManager());

        imagePager.setAdapter(pagerAdapter);

        // Keeps the "current/total" indicator in step with the pager; for example, the third of
        // five pages reads "3/5". The first page's text is set in showArticleDetail, because this
        // listener fires only on page changes.
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (imagePager != null && imagePager.getAdapter() != null) {
                    indicatorText.setText(String.format(Locale.US, "%s/%d", String.valueOf((imagePager.getCurrentItem() + 1)), imagePager.getAdapter().getCount()));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Order matters here. The header is filled from the passed article at once, and the
        // comment adapter must exist before loadArticleDetail runs, because its success path calls
        // loadComments, which uses commentAdapter.
        bindArticleInfo();
        initCommentList();
        loadArticleDetail();

    }

    private void onDownloadClick(View ignored) {
        downloadConfig();
    }

    /**
     * Sending needs a logged-in user. Otherwise a toast is shown and the login route is opened,
     * and the typed text stays in the input.
     */
    private void onSendClick(View view) {
        if (!UserManager.getInstance().isLoggedIn()) {
            ToastUtils.show(getString(R.string.please_login));
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/login").navigation();
        } else {
            String content = commentInput.getText().toString();
            sendComment(content);
        }
    }

    /**
     * Fills the header from article. It runs once with the passed summary and again after the
     * detail's cfg info is copied in. Any exception, such as one from a missing cfg info, is
     * caught and printed, and every field after the failing line keeps its old value.
     */
    private void bindArticleInfo() {
        try {
            titleView.setText(article.getTitle());
            titleText.setText(article.getTitle());
            // The cfg info's version is mapped to a local device type, and that type picks the
            // icon resource.
            int localDevice = ArticleList.ArticleBean.CfgInfoBean.convertNetDeviceTypeToLocal(article.getCfg_info().getVersion());
            gameIcon.setImageResource(ArticleList.ArticleBean.CfgInfoBean.getConfigDeviceMark(localDevice));
            configNameText.setText(String.format("%s/%s", article.getCfg_info().getGamepad(), article.getCfg_info().getModel_name()));
            int downNum = article.getCfg_info().getDownnum();
            // A positive count is formatted into the times-downloaded string (12 gives that string
            // with 12); zero or below shows the no-download text instead.
            downloadStatusText.setText(downNum > 0 ? String.format(getString(R.string._times_download), downNum) : getString(R.string.no_download_current));
            infoText.setText(article.getCfg_info().getGame_name());

            ImageLoader.getInstance().load(
                    avatarImage,
                    avatarImage,
                    article.getAvatar());
            authorText.setText(article.getAuthor());
            if (article.isOfficial()) {
                officialNoticeText.setVisibility(View.VISIBLE);
            } else {
                officialNoticeText.setVisibility(View.GONE);
            }
            publishTimeText.setText(article.getUpdatetime_text());

            prizeStateView.setPrizeParams(String.valueOf(article.getId()), UserManager.getInstance().getToken(), String.valueOf(article.getAuthor_id()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, so every menu item is consumed; only the home button acts, and it goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityBackPressed();
        }
        return true;
    }

    /**
     * Requests the full detail by article id, with the subscription composed through
     * bindToLifecycle. On failure only the server's message is shown, and the header keeps the
     * values from the summary.
     */
    private void loadArticleDetail() {
        ApiClient.getInstance()
                .getRetrofit()
                .create(CommunityApi.class)
                .getArticleDetail(article.getId())
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new ResponseObserver<BaseResponse<ArticleDetailBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<ArticleDetailBean> response) {
                        showArticleDetail(response.data);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                        ToastUtils.show(message);
                    }
                });
    }

    /**
     * Applies the detail. It builds the pager pages, refreshes the header and counts, sets the
     * like state and its listener, and then starts loading the first comment page.
     */
    private void showArticleDetail(ArticleDetailBean response) {
        articleDetail = response;

        List<ContentAddBean> contentList = response.getImage();

        // The images are copied into a new list so that putting the video at index 0 leaves the
        // response's list unchanged. With a video and three images the pager shows four pages,
        // video first.
        List<ContentAddBean> contentsAdded = new ArrayList<>(contentList);
        if (!Strings.isNullOrEmpty(response.getVideo_file())) {
            ContentAddBean videoItem = new ContentAddBean();
            videoItem.video = true;
            videoItem.videoCover = response.getVideo_img();
            videoItem.url = response.getVideo_file();
            contentsAdded.add(0, videoItem);
        }
        // The detail's cfg info replaces the summary's, so the header and any later download use
        // the server's current values.
        article.setCfg_info(response.getCfg_info());
        bindArticleInfo();

        pagerAdapter.setContents(contentsAdded);
        // The pager opens on its first item, so the indicator starts at 1 of the new size, e.g.
        // "1/4"; the page listener takes over from there.
        indicatorText.setText(String.format(Locale.US, "1/%d", contentsAdded.size()));
        sharpPointText.setText(response.getDescription());
        introText.setText(response.getContent_cfg());
        prizeNumText.setText(String.valueOf(response.getLikes()));

        int downNum = response.getCfg_info().getDownnum();
        downloadStatusText.setText(downNum > 0 ? String.format(getString(R.string._times_download), downNum) : getString(R.string.no_download_current));

        setLikeActive(response.liked());

        // Each state change recomputes from the server's count held in response, not from the
        // number shown on screen.
        prizeStateView.setOnStateChangeListener(active -> updateLikeCount(response, active));

        loadComments();
    }

    /**
     * Shows the server's like count adjusted for the new state. With 5 from the server, active
     * shows 6 and inactive shows 4; with 0, inactive stays at 0 because of the floor.
     */
    private void updateLikeCount(ArticleDetailBean response, boolean liked) {
        int like = response.getLikes();
        if (liked) {
            like++;
        } else {
            like--;
            like = Math.max(like, 0);
        }
        prizeNumText.setText(String.valueOf(like));
    }

    private void setLikeActive(boolean liked) {
        prizeStateView.setActive(liked);
    }

    /**
     * Loads page pageIndex of the comments. It is called for the first page from showArticleDetail
     * and afterwards by the adapter's load-more listener.
     */
    private void loadComments() {
        ApiClient.getInstance()
                .getRetrofit()
                .create(CommunityApi.class)
                .getCommentList(String.valueOf(article.getId()), UserManager.getInstance().getToken(), pageIndex, pageSize)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CommunityCommentMessageListBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<CommunityCommentMessageListBean> response) {
                        // With pageSize 10, a full page of 10 marks loading complete and allows
                        // another load, while a page of 4 ends loading. In both cases pageIndex
                        // moves on and the items are appended. A failure keeps pageIndex
                        // unchanged.
                        if (response.data.getList().size() < pageSize) {
                            commentAdapter.loadMoreEnd();
                        } else {
                            commentAdapter.loadMoreComplete();
                        }
                        pageIndex++;
                        commentAdapter.addData(response.data.getList());
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                        commentAdapter.loadMoreFail();
                    }
                });
    }

    private CloudConfigBean cloudConfig;
    private CFGEntityList cfgEntityList;
    private CFGEntity cfgEntity;

    /**
     * Starts the download chain. The fields cfgEntityList and cfgEntity, filled in prepareConfig,
     * carry the state on to ensureUniqueTitle and writeConfigFiles.
     */
    private void downloadConfig() {
        String configUrl = article.getCfg_info().getUrl();

        cloudConfig = new CloudConfigBean();
        cloudConfig.url = configUrl;
        cloudConfig.title = article.getCfg_info().getTitle();
        cloudConfig.version = article.getCfg_info().convertVersionToCloudLocal();
        String packageName = article.getCfg_info().getPkgname();

        showLoading(getString(R.string.downloading), false);

        // Runs prepareConfig inside the observable. An IOException or JSONException it throws is
        // delivered to onError, which closes the loading dialog and shows the save-failed toast.
        Observable.create((io.reactivex.ObservableOnSubscribe<Object>) emitter -> {
            prepareConfig(configUrl, packageName, emitter);
        }).compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        onDownloadSuccess((CFGEntityList) o);
                    }

                    // The emitted list is the same object as the cfgEntityList field, so the
                    // fields are passed to the title check, starting at suffix 1.
                    public void onDownloadSuccess(CFGEntityList list) {
                        super.onNext(list);
                        ensureUniqueTitle(cfgEntityList, cfgEntity, 1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        ToastUtils.show(getString(R.string.config_save_failed));
                    }
                });
    }

    /**
     * Downloads the config file, then loads the list stored for the package, or starts an empty
     * one when nothing is stored. It reads the downloaded entity, names it after the article title
     * and emits the list once. No onComplete follows, so the chain reacts only to this single
     * onNext.
     */
    private void prepareConfig(String configFileUrl, String pkgName, ObservableEmitter emitter) throws IOException, JSONException {
        File temp = ConfigManager.downloadConfigFile(configFileUrl);

        cfgEntityList = ConfigManager.loadLocalConfig(pkgName);
        if (cfgEntityList == null) {
            cfgEntityList = new CFGEntityList();
        }

        cfgEntity = ConfigManager.readEntityFile(temp);
        cfgEntity.title = article.getTitle();

        emitter.onNext(cfgEntityList);

    }

    /**
     * Makes entity.title unique within the list chosen by the cloud version: 1 uses gamepadList, 2
     * keydMosList, 3 v1List, and any other value skips the check. While the title is taken, it
     * becomes base(times) and is checked again with times + 1. Example: if "Race" is taken it
     * becomes "Race(1)"; if that is taken too, "(1)" is stripped and "Race(2)" is checked. A title
     * that was free at times 1 is saved at once, while a renamed one first needs the user to
     * confirm it.
     */
    private void ensureUniqueTitle(CFGEntityList list, CFGEntity entity, int times) {
        boolean containsTitle = false;
        int deviceType = article.getCfg_info().convertVersionToCloudLocal();
        switch (deviceType) {
            case 1:
                containsTitle = containsTitle(entity, list.gamepadList);
                break;
            case 2:
                containsTitle = containsTitle(entity, list.keydMosList);
                break;
            case 3:
                containsTitle = containsTitle(entity, list.v1List);
                break;
            default:
                break;
        }
        if (containsTitle) {
            String title = entity.title;
            // drop any parenthesised suffix before appending the next number
            title = title.replaceAll("(\\(([^\\[\\]]*?)\\))", "");
            entity.title = String.format(Locale.US, "%s(%d)", title, times);
            ensureUniqueTitle(list, entity, times + 1);
        } else {
            if (times == 1) {
                writeConfigFiles();
            } else {
                showDuplicateNameDialog();
            }
        }
    }

    /**
     * Closes the download loading dialog and then asks the user to confirm the renamed title.
     * Confirming saves; cancelling only closes the dialog, and nothing is written.
     */
    private void showDuplicateNameDialog() {
        dismissLoading();
        new CommonDialog.Builder().setTitle(getString(R.string.exist_smae_name))
                .setContent(String.format(getString(R.string.save_notice_), cfgEntity.title))
                .setConfirmText(getString(R.string.download))
                .setCancelText(getString(R.string.cancel))
                .setCancelable(true)
                .setConfirmListener(this::onDialogConfirm)
                .setCancelListener(android.support.v4.app.DialogFragment::dismiss)
                .build()
                .show(getChildFragmentManager(), "confirm_dialog");

    }

    private void onDialogConfirm(android.support.v4.app.DialogFragment dialog) {
        dialog.dismiss();
        writeConfigFiles();
    }

    /**
     * Swaps the loading message and saves through the overload below. That overload runs inside
     * the observable, so an IOException reaches onError, which closes the loading dialog and shows
     * the failure toast.
     */
    private void writeConfigFiles() {
        dismissLoading();
        showLoading(getString(R.string.saving_config), false);
        Observable.create((io.reactivex.ObservableOnSubscribe<Object>) this::writeConfigFiles)
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                        // On success the button becomes a start button for the config's package.
                        onSaveSuccess(article.getCfg_info().getPkgname());
                        dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        ToastUtils.show(getString(R.string.config_save_failed));
                    }
                });
    }

    /**
     * Puts the entity into the list under its device version and title, saves the whole list for
     * the package, then emits one placeholder value that triggers onNext.
     */
    private void writeConfigFiles(ObservableEmitter emitter) throws IOException {
        ConfigManager.putEntity(cfgEntityList, article.getCfg_info().convertVersionToCloudLocal(), cfgEntity.title, cfgEntity, true);
        ConfigManager.saveLocalConfig(cfgEntityList, article.getCfg_info().getPkgname());
        emitter.onNext(new Object());
    }

    /**
     * True when any entry has the same title as the entity. TextUtils.equals treats two nulls as
     * equal, and a null or empty list gives false.
     */
    private boolean containsTitle(CFGEntity entity, ArrayList<CFGEntity> list) {
        if (list != null && list.size() > 0) {
            for (CFGEntity cfg : list) {
                if (android.text.TextUtils.equals(cfg.title, entity.title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports the save and tells the main provider, found through the router, that configs
     * changed. It then restyles the download button as a start button with white text, whose click
     * now launches the game for packageName instead of downloading again.
     */
    private void onSaveSuccess(String packageName) {
        ToastUtils.show(getString(R.string.config_save_success));
        ((MainBaseProvider) com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/main/provider").navigation()).notifyConfigChanged();
        downloadButton.setCompoundDrawables(null, null, null, null);
        downloadButton.setText(R.string.start);
        downloadButton.setTextColor(getResources().getColor(R.color.white));
        downloadButton.setBackground(getResources().getDrawable(R.drawable.bg_btn_start_game));
        downloadButton.setOnClickListener(view -> onStartGameClick(packageName, view));
    }

    /**
     * Starts the game only when its package is installed; otherwise a toast says the game is not
     * installed.
     */
    private void onStartGameClick(String packageName, View ignored) {
        if (com.blankj.utilcode.util.AppUtils.isAppInstalled(packageName)) {
            AppLauncher.startGame(getActivityContext(), packageName);
        } else {
            ToastUtils.show(getString(R.string.game_not_install));
        }
    }

    /**
     * The adapter starts with no data. Items come from loadComments, which is also registered as
     * the load-more callback on commentList, and the custom load-more view shows the paging state.
     */
    private void initCommentList() {
        commentAdapter = new CommunityRecommendGameMessageAdapter(activity, R.layout.community_item_messahe_comment_detail, null);
        commentList.setAdapter(commentAdapter);
        commentAdapter.setLoadMoreView(new GameLoadMoreView());
        commentAdapter.setOnItemClickListener(this::onCommentItemClick);
        commentAdapter.setOnLoadMoreListener(this::loadComments, commentList);
        commentAdapter.setOnItemChildClickListener(this::onCommentChildClick);
    }

    /**
     * Opens the comment detail screen. It passes the tapped comment's fields, along with the
     * article's id, author id, title and type, all as strings.
     */
    private void onCommentItemClick(BaseQuickAdapter adapter, View view, int position) {
        CommunityCommentMessageListBean.ListBean item = (CommunityCommentMessageListBean.ListBean) adapter.getData().get(position);

        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/community/item_detail")
                .withString("community_message_item_id", item.getId())
                .withString("community_message_id", String.valueOf(article.getId()))
                .withString("community_message_author_id", String.valueOf(article.getAuthor_id()))
                .withString("community_message_item_from_user_id", item.getFrom_userid())
                .withString("community_message_item_title", article.getTitle())
                .withString("community_message_item_avatar", item.getUser().getAvatar())
                .withString("community_message_item_username", item.getUser().getUsername())
                .withString("community_message_item_tm_text", item.getTm_text())
                .withString("community_message_item_content", item.getContent())
                .withString("community_message_item_type", String.valueOf(article.getType()))
                .withString("community_message_item_like_status", item.getIs_zan())
                .withString("community_message_item_dislike_status", item.getIs_dislike())
                .navigation();
    }

    /**
     * Dispatches on the clicked child's id. Delete goes straight to deleteComment. Like and
     * dislike first need a non-empty token; otherwise they show a toast and open the login route.
     */
    private void onCommentChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommunityCommentMessageListBean.ListBean item = (CommunityCommentMessageListBean.ListBean) adapter.getData().get(position);
        int id = view.getId();
        if (id == R.id.tv_delete) {
            deleteComment(position, item);
        } else if (id == R.id.ll_like_layout) {
            if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
                ToastUtils.show(getString(R.string.not_login));
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/login").navigation();
            } else {
                likeComment(position, item);
            }
        } else if (id == R.id.ll_dislike_layout) {
            if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
                ToastUtils.show(getString(R.string.not_login));
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/login").navigation();
            } else {
                dislikeComment(position, item);
            }
        }
    }

    /**
     * Posts content as a new comment on the article; empty or null text is rejected with a toast
     * before any request is made. The send button stays disabled from here until
     * setLoading(false), so repeated taps cannot start a second request while one is open.
     */
    private void sendComment(String content) {
        if (Strings.isNullOrEmpty(content)) {
            ToastUtils.show(getString(R.string.please_input_your_comment));
            return;
        }
        sendButton.setEnabled(false);
        ApiClient.getInstance()
                .getRetrofit()
                .create(CommunityApi.class)
                .addComment(
                        String.valueOf(article.getId()),
                        String.valueOf(article.getUid()),
                        "", "", "", "",
                        UserManager.getInstance().getToken(),
                        content)
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CommunityCommentMessageListBean.ListBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<CommunityCommentMessageListBean.ListBean> response) {
                        if (commentInput != null) {
                            commentInput.setText("");
                            ToastUtils.show(getString(R.string.comment_success));
                            if (getActivity() != null) {
                                KeyboardUtils.hideSoftInput(getActivity());
                            }
                        }
                        if (commentAdapter != null) {
                            // The new comment goes to the top of the list. The outer scroll view
                            // then moves down by the header's measured height, bringing the top of
                            // the comment list into view.
                            commentAdapter.addData(0, response.data);
                            commentList.scrollToPosition(0);
                            scrollView.smoothScrollTo(0, headLayout.getMeasuredHeight());
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        ToastUtils.show(message);
                    }

                    @Override
                    public void setLoading(boolean loading) {
                        super.setLoading(loading);
                        if (loading) {
                            showLoading(getString(R.string.send_comment_), false);
                        } else {
                            sendButton.setEnabled(true);
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * Deletes the comment by id on the server, sending the token and the comment author's id. A
     * comment without an id is rejected with a toast, and no request is made.
     */
    private void deleteComment(final int position, final CommunityCommentMessageListBean.ListBean comment) {
        if (TextUtils.isEmpty(comment.getId())) {
            ToastUtils.show(getString(R.string.delete_message_error));
            return;
        }
        ApiClient.getInstance()
                .getRetrofit()
                .create(CommunityApi.class)
                .deleteComment(comment.getId(), UserManager.getInstance().getToken(), comment.getFrom_userid())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ToastUtils.show(getString(R.string.delete_message_success));
                        // The clicked comment itself is removed, so rows that shifted meanwhile are
                        // not hit.
                        commentAdapter.getData().remove(comment);
                        commentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        ToastUtils.show(message);
                    }

                    @Override
                    public void setLoading(boolean loading) {
                        super.setLoading(loading);
                        if (loading) {
                            showLoading(getString(R.string.delete_comment_), false);
                        } else {
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * On success, mirrors the server change locally: likes go up by one and the like flag becomes
     * "1", while dislikes drop by one, floored at 0, and the dislike flag becomes "0". For
     * example, 3 likes and 1 dislike become 4 and 0. The row is refreshed by the position captured
     * at click time.
     */
    private void likeComment(final int position, final CommunityCommentMessageListBean.ListBean comment) {
        if (TextUtils.isEmpty(comment.getId())) {
            ToastUtils.show(getString(R.string.zan_error));
            return;
        }
        ApiClient.getInstance()
                .getRetrofit()
                .create(CommunityApi.class)
                .likeComment(comment.getId(), UserManager.getInstance().getToken(), comment.getFrom_userid())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ToastUtils.show(getString(R.string.zan_success));
                        int zan = comment.getZan();
                        comment.setZan(zan + 1);
                        comment.setIs_zan("1");

                        int dis = comment.getDislike();
                        dis -= 1;
                        comment.setDislike(Math.max(dis, 0));
                        comment.setIs_dislike("0");

                        commentAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        ToastUtils.show(message);
                    }

                    @Override
                    public void setLoading(boolean loading) {
                        super.setLoading(loading);
                        if (loading) {
                            showLoading(getString(R.string.prizing_), false);
                        } else {
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * The reverse of likeComment: likes drop by one, floored at 0, and their flag becomes "0";
     * dislikes rise by one and their flag becomes "1". For example, 4 likes and 0 dislikes become
     * 3 and 1.
     */
    private void dislikeComment(int position, CommunityCommentMessageListBean.ListBean comment) {
        if (TextUtils.isEmpty(comment.getId())) {
            ToastUtils.show(getString(R.string.zan_error));
            return;
        }
        ApiClient.getInstance()
                .getRetrofit()
                .create(CommunityApi.class)
                .dislikeComment(comment.getId(), UserManager.getInstance().getToken(), comment.getFrom_userid())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ToastUtils.show(getString(R.string.cai_success));
                        int zan = comment.getZan();
                        zan -= 1;
                        comment.setZan(Math.max(0, zan));
                        comment.setIs_zan("0");

                        int dis = comment.getDislike();
                        dis += 1;
                        comment.setDislike(Math.max(dis, 0));
                        comment.setIs_dislike("1");

                        commentAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        ToastUtils.show(message);
                    }

                    @Override
                    public void setLoading(boolean loading) {
                        super.setLoading(loading);
                        if (loading) {
                            showLoading(getString(R.string.prizing_), false);
                        } else {
                            dismissLoading();
                        }
                    }
                });
    }
}
