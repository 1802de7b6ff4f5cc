/*
 * Backs a pager of game categories: each page is a GameCatDetailFragment made from the category at
 * that position, titled with that category's title. getItem runs only when a page's fragment must
 * be created; setCategories needs a non-null list, since getCount reads its size.
 */
package com.tormeren.main.ui.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.main.ui.main.GameCatDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 游戏分类数据适配
 */
public class GameCatPagerAdapter extends FragmentStatePagerAdapter {

    private List<GameCatEntity> categories = new ArrayList<>();

    public GameCatPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCategories(List<GameCatEntity> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return GameCatDetailFragment.newInstance(categories.get(position));
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).title;
    }
}
