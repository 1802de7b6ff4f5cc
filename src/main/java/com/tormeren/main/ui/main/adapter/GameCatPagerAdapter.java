package com.tormeren.main.ui.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.r;

import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.main.ui.main.GameCatDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 游戏分类数据适配
 */
public class GameCatPagerAdapter extends r {

    private List<GameCatEntity> categories = new ArrayList<>();

    public GameCatPagerAdapter(l fm) {
        super(fm);
    }

    public void setCategories(List<GameCatEntity> categories) {
        // Replaces the list and notifies the pager; existing fragments may be kept by the fragment
        // manager.
        this.categories = categories;
        c();
    }

    @Override
    public Fragment a(int position) {
        return GameCatDetailFragment.newInstance(categories.get(position));
    }

    @Override
    public int b() {
        return categories.size();
    }

    @Override
    public CharSequence c(int position) {
        return categories.get(position).title;
    }
}
