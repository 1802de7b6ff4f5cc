/*
 * Binds the game category row of the community feed, registered under CAT_GAME_CAT, by filling a
 * nested horizontal list. Each bind builds a new CommunityGameCatAdapter over the row's category
 * list, and a tap opens the game detail screen for the tapped category.
 */
package com.tormeren.community.ui.main;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.tormeren.community.R;
import com.tormeren.community.ui.detail.CommunityGameDetailActivity;
import com.tormeren.data.bean.BaseCommunityBean;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.data.bean.CommunityGameCatList;

class GameCatProvider extends BaseItemProvider {

    /**
     * Overwritten on every bind; the click handler only reads its context to start the detail
     * screen.
     */
    private RecyclerView recyclerView;

    public GameCatProvider() {
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        convertGameCats(baseViewHolder, (BaseCommunityBean) o, i);
    }

    @Override
    public int viewType() {
        return BaseCommunityBean.CAT_GAME_CAT;
    }


    @Override
    public int layout() {
        return R.layout.community_item_game_cat;
    }


    public void convertGameCats(BaseViewHolder baseViewHolder, BaseCommunityBean baseCommunityBean, int i) {
        recyclerView = (RecyclerView) baseViewHolder.getView(R.id.rv_game_cat);
        // The item must be a CommunityGameCatList, since only category rows are routed to this
        // view type.
        CommunityGameCatList list = (CommunityGameCatList) baseCommunityBean;
        // A fresh adapter and layout manager on each bind means a recycled row never keeps the
        // previous row's categories.
        CommunityGameCatAdapter gameCatAdapter = new CommunityGameCatAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseViewHolder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gameCatAdapter);
        // The lambda captures this row's list, so the position indexes the same list the adapter
        // was given.
        gameCatAdapter.setOnItemClickListener((adapter, view, position) -> onGameCatClick(list, adapter, view,position));
        gameCatAdapter.setNewData(list.gameCatList);
    }

    private void onGameCatClick(CommunityGameCatList list, BaseQuickAdapter adapter, View view,int position) {
        // Looks up the tapped category by position in gameCatList, which is the data set handed to
        // the adapter.
        CommunityGameCat item = list.gameCatList.get(position);
        CommunityGameDetailActivity.start(recyclerView.getContext(), item);
    }
}
