package com.tormerex.cloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.bean.Banner;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.net.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The work tab's banners (Login/GetBanners, kept in UserCache): one page each; a banner with a target
 * opens it in WebViewActivity.
 */
public class BannerFragment extends BaseFragment {

	private ViewPager viewPager;
	private final List<Banner> banners = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewPager = new ViewPager(inflater.getContext());
		viewPager.setAdapter(new BannerAdapter());
		refreshBanners();
		return viewPager;
	}

	public void refreshBanners() {
		banners.clear();
		List<Banner> cached = UserCache.getBanners();
		if (cached != null) {
			banners.addAll(cached);
		}
		if (viewPager != null) {
			viewPager.getAdapter().notifyDataSetChanged();
		}
	}

	public int getBannerCount() {
		return banners.size();
	}

	/** A relative address (the server's own files) is read from the server. */
	static String absoluteUrl(String url) {
		if (TextUtils.isEmpty(url) || url.startsWith("http")) {
			return url;
		}
		return HttpUtil.getBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
	}

	private void openBanner(Banner banner) {
		if (TextUtils.isEmpty(banner.TargetUrl)) {
			return;
		}
		Intent intent = new Intent(getContext(), WebViewActivity.class);
		// 内部链接只有后缀
		intent.putExtra("url", banner.BannerType == 1 ? HttpUtil.getStaticBaseUrl() + banner.TargetUrl : banner.TargetUrl);
		intent.putExtra("title", banner.TargetTitle);
		jumpToActivity(intent);
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Banner banner = banners.get(position);
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(absoluteUrl(banner.PicUrl), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openBanner(banner);
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
