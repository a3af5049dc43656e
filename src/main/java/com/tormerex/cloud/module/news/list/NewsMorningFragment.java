/*
 * Shows DuduMorning banners in a ViewPager that loops without end: with two or more items the
 * adapter reports Integer.MAX_VALUE pages, and every page index is reduced modulo the list size to
 * pick an item and a dot. Type -1 shows a whole list with page dots. Any other type keeps the dots
 * hidden and appends only the first item of each list passed to setMornings. Page views and dots
 * are reused through spare lists, and tapping a banner opens DuduMorningActivity with the type and
 * the item's list index.
 */
package com.tormerex.cloud.module.news.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.DuduMorning;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.news.activity.DuduMorningActivity;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsMorningFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ViewPager bannerPager;
    private LinearLayout dotContainer;
    private BannerPagerAdapter pagerAdapter;
    /**
     * type stays 0 until setType is called, and it must be set before onCreateView for the dot
     * visibility to follow it.
     */
    private int type;
    /**
     * mornings starts empty so getCount and rebuildDots work before any data arrives; with type -1
     * it becomes the caller's own list.
     */
    private List<DuduMorning> mornings = new ArrayList<>();
    private List<DotView2> dots = new ArrayList<>();
    private List<DotView2> recycledDots = new ArrayList<>();

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment_morning, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View root) {
        this.bannerPager = (ViewPager) root.findViewById(R.id.vp_banner);
        this.dotContainer = (LinearLayout) root.findViewById(R.id.ll_dot);
        // Page dots are shown only for type -1.
        if (this.type == -1) {
            this.dotContainer.setVisibility(View.VISIBLE);
        } else {
            this.dotContainer.setVisibility(View.GONE);
        }
        rebuildDots();
        this.pagerAdapter = new BannerPagerAdapter();
        this.bannerPager.setAdapter(this.pagerAdapter);
        this.bannerPager.addOnPageChangeListener(this);
        // Start far from zero so the banner can be swiped in both directions
        this.bannerPager.setCurrentItem(this.mornings.size() * 3000);
    }

    public void refresh() {
        this.pagerAdapter.notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMornings(List<DuduMorning> newsBanners) {
        if (this.type == -1) {
            this.mornings = newsBanners;
        } else {
            // Each call with another type adds exactly one banner, newsBanners.get(0).
            this.mornings.add(newsBanners.get(0));
        }
        // The adapter and pager exist only after onCreateView; before that the data is just stored
        // for initViews to use.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
        if (newsBanners.size() > 0 && this.bannerPager != null) {
            this.bannerPager.setCurrentItem(this.mornings.size() * 3000);
        }
        if (this.pagerAdapter != null) {
            // rebuildDots uses dotContainer and bannerPager, so it runs only once initViews has
            // set them.
            rebuildDots();
        }
    }

    /**
     * Old dots are moved to the recycle list before new ones are built. Dots are made only when
     * there are two or more items. An empty list hides the pager as INVISIBLE.
     */
    private void rebuildDots() {
        this.recycledDots.addAll(this.dots);
        this.dots.clear();
        this.dotContainer.removeAllViews();
        if (this.mornings.size() > 0) {
            this.bannerPager.setVisibility(View.VISIBLE);
            if (this.mornings.size() > 1) {
                // Each dot is 5dp square with half its width as left and right margin, so 10px
                // dots end up 10px apart.
                int width = DensityUtil.dpToPx(5.0f, getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.setMargins(width / 2, 0, width / 2, 0);
                for (DuduMorning news : this.mornings) {
                    DotView2 dot = this.recycledDots.isEmpty() ? new DotView2(getActivity()) : this.recycledDots.remove(0);
                    this.dots.add(dot);
                    this.dotContainer.addView(dot, lp);
                }
                int position = this.bannerPager.getCurrentItem();
                // For example, page 9001 with 3 items selects dot 1.
                highlightDot(position % this.mornings.size());
                return;
            }
            return;
        }
        this.bannerPager.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects the dot at index and clears the rest; an index past the end clears all of them.
     */
    private void highlightDot(int index) {
        for (int i = 0; i < this.dots.size(); i++) {
            this.dots.get(i).setSelected(i == index);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Uses the same modulo mapping as the adapter, so the selected dot matches the shown
        // banner.
        highlightDot(position % this.mornings.size());
    }

    private class DotView2 extends View {
        public DotView2(Context context) {
            super(context);
            setBackgroundResource(R.drawable.dot_n);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        /**
         * activeViews holds the attached pages so notifyDataSetChanged can rebind them;
         * recycledViews holds detached pages for instantiateItem to reuse.
         */
        private List<BannerImageView> activeViews = new ArrayList<>();
        private List<BannerImageView> recycledViews = new ArrayList<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            BannerImageView view = (BannerImageView) object;
            container.removeView(view);
            this.activeViews.remove(view);
            this.recycledViews.add(view);
        }

        @Override
        public int getCount() {
            if (NewsMorningFragment.this.mornings == null || NewsMorningFragment.this.mornings.size() == 0) {
                return 0;
            }
            if (NewsMorningFragment.this.mornings.size() == 1) {
                return 1;
            }
            // Several banners loop endlessly
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DuduMorning news = NewsMorningFragment.this.mornings.get(position % NewsMorningFragment.this.mornings.size());
            // A reused view keeps its old image until bind loads a different item.
            BannerImageView view = this.recycledViews.isEmpty() ? new BannerImageView(NewsMorningFragment.this.getActivity()) : this.recycledViews.remove(0);
            view.bind(position, news);
            container.addView(view, 0);
            this.activeViews.add(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (NewsMorningFragment.this.mornings.size() > 0) {
                for (int i = 0; i < this.activeViews.size(); i++) {
                    BannerImageView view = this.activeViews.get(i);
                    int position = view.position;
                    this.activeViews.get(i).bind(position, NewsMorningFragment.this.mornings.get(position % NewsMorningFragment.this.mornings.size()));
                }
            }
        }
    }

    private class BannerImageView extends AppCompatImageView implements View.OnClickListener {
        private DuduMorning morning;
        private int position;

        public BannerImageView(Context context) {
            super(context);
            setScaleType(ImageView.ScaleType.FIT_XY);
            setClickable(true);
            setFocusable(true);
            setOnClickListener(this);
        }

        public void bind(int position, DuduMorning morning) {
            this.position = position;
            // The image is loaded again only when the item object changes, and the options depend
            // on whether the view already shows a drawable.
            if (morning != null && this.morning != morning) {
                this.morning = morning;
                ImageLoader.getInstance().displayImage(morning.BunnerUrl, this, getDrawable() == null ? BitmapUtils.coverOptions() : BitmapUtils.coverFailImageOptions());
            }
        }

        @Override
        public void onClick(View v) {
            if (this.morning != null) {
                Intent intent = new Intent(getContext(), DuduMorningActivity.class);
                intent.putExtra("type", NewsMorningFragment.this.type);
                // For example, page 9002 with 3 items sends index 2; 1012 is the request code
                // given to jumpToActivityForResult.
                intent.putExtra("position", this.position % NewsMorningFragment.this.mornings.size());
                NewsMorningFragment.this.baseActivity.jumpToActivityForResult(intent, 1012);
                return;
            }
            LogManager.debug("无跳转！");
        }
    }
}
