/*
 * Maps a game's nav list to ViewPager tabs. Count and titles come straight from nav, and each page
 * is a new ArticleListFragment for the entry at that index.
 */
package com.tormeren.community.ui.detail;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tormeren.data.bean.CommunityGameCat;

public class GamePagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final CommunityGameCat gameCat;

    public GamePagerAdapter(Context context, FragmentManager fm, CommunityGameCat gameCat) {
        super(fm);
        this.context = context;
        this.gameCat = gameCat;
    }

    // page fragment for the given position
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
        return ArticleListFragment.newInstance(gameCat.nav.get(position));
    }

    // page count
    @Override
    public int getCount() {
        return gameCat.nav.size();
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        return gameCat.nav.get(position).name;
    }
}
