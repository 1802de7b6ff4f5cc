/*
 * Shows a swipeable row of banner images, one page per entry, and reports taps to whoever
 * registered a listener. setBanners swaps the list and refreshes the pager. instantiateItem builds
 * each page by inflating a layout, loading the entry's pic into it with Glide over a placeholder,
 * and adding it to the container. destroyItem removes that same view again, because the page view
 * itself is the key the pager holds.
 */
package com.tormeren.main.ui.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tormeren.data.bean.BannerAndTopNewsAndNotice;
import com.tormeren.main.R;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Starts empty so getCount is 0 before setBanners is called; setBanners must not pass null,
     * since getCount calls size on this list.
     */
    private List<BannerAndTopNewsAndNotice.BannerBean> banners = new ArrayList<>();
    private OnItemClickListener  listener;

    public void setBanners(List<BannerAndTopNewsAndNotice.BannerBean> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final BannerAndTopNewsAndNotice.BannerBean banner = banners.get(position);
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.main_layout_home_banner, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_banner);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.main_bg_banner_place_holder);
        Glide.with(itemView).applyDefaultRequestOptions(options).load(banner.pic).into(imageView);
        // The lambda captures this position's banner, so a tap reports the entry the page was
        // built from.
        imageView.setOnClickListener(v -> onBannerClick(banner, v));
        container.addView(itemView);
        return itemView;
    }

    private void onBannerClick(BannerAndTopNewsAndNotice.BannerBean banner, View v) {
        if (listener != null) {
            listener.onItemClick(banner);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(BannerAndTopNewsAndNotice.BannerBean bean);
    }
}
