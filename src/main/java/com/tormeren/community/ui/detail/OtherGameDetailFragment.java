/*
 * Shows the header for a game without navigation entries and a single article list below it. The
 * header setup matches GameDetailFragment: the Serializable game category from the arguments fills
 * icon, blurred background, title and subtitle, and app bar offset changes switch the toolbar
 * title. Instead of tabs, one ArticleListFragment built from fixed ids is added as a child into
 * fl_content.
 */
package com.tormeren.community.ui.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.image.ImageLoader;

public class OtherGameDetailFragment extends BaseToolbarFragment {

    private CommunityGameCat gameCat;
    private Toolbar headerToolbar;
    private AppBarLayout headerAppBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView bgView;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;

    public static OtherGameDetailFragment newInstance(CommunityGameCat gameCat) {
        OtherGameDetailFragment fragment = new OtherGameDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("game_cat", gameCat);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_other_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            gameCat = (CommunityGameCat) arguments.getSerializable("game_cat");
        }

        headerAppBarLayout = findView(R.id.app_bar_layout);
        collapsingToolbar = findView(R.id.collapsing_toolbar_layout);
        bgView = findView(R.id.iv_game_bg);
        iconView = findView(R.id.iv_game_icon);
        nameView = findView(R.id.tv_game_name);
        descView = findView(R.id.tv_game_desc);
        headerToolbar = findView(R.id.appbar_layout_toolbar);
        // Moves the toolbar below the transparent status bar set by the hosting activity.
        com.blankj.utilcode.util.BarUtils.addMarginTopEqualStatusBarHeight(headerToolbar);
        headerToolbar.setNavigationOnClickListener(view1 -> onBackClicked(view1));
        collapsingToolbar.setTitle("");
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        headerAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onOffsetChanged(appBarLayout, verticalOffset));

        // gameCat is read without a null check from here on, so the fragment depends on the
        // "game_cat" argument set by newInstance.
        ImageLoader.getInstance().load(this, iconView, gameCat.icon_image);
        ImageLoader.getInstance().load(this, bgView, gameCat.bg_image);
        // Loads the background again into the same view with a blur of radius 10 and sampling 2.
        com.bumptech.glide.Glide.with(this).load(gameCat.bg_image).apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(10, 2)))
                .into(bgView);
        descView.setText(gameCat.sub_title);
        nameView.setText(gameCat.title);

        // Arguments go as strategy 5, gameId from gameCat.id and type from gameCat.type; type must
        // parse as an int or this throws NumberFormatException.
        ArticleListFragment fragment = ArticleListFragment.newInstanceWithIds(5, gameCat.id, Integer.parseInt(gameCat.type));
        // The list is a child of this fragment, added to fl_content in one transaction; commit is
        // asynchronous, so the list appears after the current main-thread work finishes.
        getChildFragmentManager().beginTransaction().add(R.id.fl_content, fragment, fragment.getTag()).commit();
    }

    private void onBackClicked(View view) {
        activityBackPressed();
    }

    /**
     * The header counts as collapsed when the offset's magnitude reaches the total scroll range,
     * for example an offset of -250 with a range of 250. Then the toolbar shows the game title in
     * white; otherwise the collapsing toolbar title is cleared.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            headerToolbar.setTitleTextColor(getResources().getColor(R.color.white));
            headerToolbar.setTitle(gameCat.title);
        } else {
            collapsingToolbar.setTitle("");
        }
    }

}
