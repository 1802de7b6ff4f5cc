/*
 * Supplies one ViewPager page per banner. setBanners swaps the list and refreshes the pager,
 * instantiateItem inflates a page, loads the banner image through Glide with a placeholder and
 * attaches the page to the container, and destroyItem detaches it again. Taps on a banner image go
 * to the listener set through setOnItemClickListener, if one is present.
 */
package com.tormeren.community.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityMyBannerItemBean;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Starts as an empty list so getCount returns 0 before any banners are set.
     */
    private List<CommunityMyBannerItemBean> banners = new ArrayList<>();


    public void setBanners(List<CommunityMyBannerItemBean> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated view itself as the page key, so an identity check
        // is enough here.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final CommunityMyBannerItemBean item = banners.get(position);
        // Inflated with no parent because the view is added to the container explicitly before it
        // is returned.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.community_layout_home_banner, null);
        ImageView ivBanner = (ImageView) view.findViewById(R.id.iv_banner);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.community_recommend_bg_banner_place_holder);
        Glide.with(view)
                .applyDefaultRequestOptions(options)
                .load(item.getImage())
                .into(ivBanner);

        // item is captured separately for each page, so each page reports the banner it was built
        // from.
        ivBanner.setOnClickListener(v -> onBannerClick(item, v));

        container.addView(view);
        return view;
    }

    private void onBannerClick(CommunityMyBannerItemBean item, View v) {
        // Taps that arrive before a listener is set are ignored.
        if (this.listener != null) {
            this.listener.onItemClick(item);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }


    private BannerItemClickListener listener;

    public interface BannerItemClickListener {
        void onItemClick(CommunityMyBannerItemBean item);
    }

    public void setOnItemClickListener(BannerItemClickListener listener) {
        this.listener = listener;
    }

}
