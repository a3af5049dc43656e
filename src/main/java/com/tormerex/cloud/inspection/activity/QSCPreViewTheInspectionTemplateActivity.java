/*
 * Shows a read-only, swipeable preview of the inspection check points passed in the launching
 * Intent, with one page per point and each page listing that point's items. onCreate looks up the
 * views, then reads the "title" and "pointList" extras. showCheckPoints copies the points into
 * checkPoints and recomputes each point's total score. It builds the zoom pager adapter and its
 * page-change listener on the first call only. The listener keeps the "current of total" counter
 * in step with the visible page, and each page's items are shown through CheckPointItemAdapter.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.QSCInspectionCheckPoint;
import com.tormerex.cloud.bean.QSCInspectionCheckPointItem;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.view.zoom.ZoomItemHolder;
import com.tormerex.cloud.inspection.view.zoom.ZoomViewPager;
import com.tormerex.cloud.sortkey.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**QSC---预览巡检点*/
public class QSCPreViewTheInspectionTemplateActivity extends BaseActivity {
	private TextView countText;
	private ZoomViewPager pager;
	private TextView currentIndexText;
	/**
	 * The pager adapter holds this same list and bindItem reads from it by position, so
	 * showCheckPoints refills it in place rather than replacing it.
	 */
	private ArrayList<QSCInspectionCheckPoint> checkPoints = new ArrayList<>();
	private ZoomViewPager.ZoomPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_the_inspection_template);
		// initViews must run first, because showCheckPoints writes to countText and pager.
		initViews();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Appending "" means a missing title extra is shown as the text "null" instead of passing
		// null.
		getHeadBar().setTitleText(title + "");
		// Callers must supply the "pointList" extra, because showCheckPoints hands it straight to
		// addAll.
		ArrayList<QSCInspectionCheckPoint> oldCheckPoints = intent.getParcelableArrayListExtra("pointList");
		showCheckPoints(oldCheckPoints);
	}

	private void showCheckPoints(final ArrayList<QSCInspectionCheckPoint> oldCheckPoints) {
		checkPoints.clear();
		checkPoints.addAll(oldCheckPoints);
		// An empty list clears the counter; otherwise it starts on page 1, so three points read as
		// point 1 of 3.
		if (checkPoints.isEmpty()) {
			countText.setText("");
		} else {
			countText.setText("当前第1个巡检点/共" + checkPoints.size() + "个");
		}
		for (QSCInspectionCheckPoint point : checkPoints) {
			// TotalScore is overwritten only for points that have items, so points with null or
			// empty Items keep their incoming value; item scores of 5, 3 and 2 give 10.
			if (point.Items != null && point.Items.size() > 0) {
				point.TotalScore = 0;
				for (QSCInspectionCheckPointItem item : point.Items) {
					point.TotalScore += item.Score;
				}
			}
		}
		// The adapter and listener are created once; on later calls only checkPoints and the
		// counter text change here.
		if (pagerAdapter == null) {
			pagerAdapter = new ZoomViewPager.ZoomPagerAdapter<QSCInspectionCheckPoint>(QSCPreViewTheInspectionTemplateActivity.this, checkPoints, R.layout.item_for_zoom_preview_the_inspection) {

				@Override
				public void bindItem(int position, QSCInspectionCheckPoint t, View itemView) {
					final QSCInspectionCheckPoint point = checkPoints.get(position);
					TextView title = (TextView) itemView.findViewById(R.id.tv_check_title);
					TextView count = (TextView) itemView.findViewById(R.id.tv_count);
					RecyclerView dataRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
					dataRecyclerView.setLayoutManager(new LinearLayoutManager(QSCPreViewTheInspectionTemplateActivity.this));
					// A point without Items shows a zero item count and no list; otherwise the
					// count line uses the TotalScore computed above.
					if (point != null && point.Items != null) {
						count.setText("检查项(" + t.Items.size() + ")项,总分" + t.TotalScore + "分");
						CheckPointItemAdapter adapter = new CheckPointItemAdapter(point.Items);
						dataRecyclerView.setLayoutManager(new LinearLayoutManager(QSCPreViewTheInspectionTemplateActivity.this));
						dataRecyclerView.setAdapter(adapter);
					} else {
						count.setText("检查项(0)项");
					}
					title.setText("" + t.Name);

				}

				@Override
				public void setupItemViews(ZoomItemHolder holder, View oldItemView) {
					// Stores the page root and its test_layout container in the holder for
					// ZoomViewPager.
					RelativeLayout testLayout = (RelativeLayout) oldItemView.findViewById(R.id.test_layout);
					holder.itemView = oldItemView;
					holder.layout = testLayout;
				}
			};
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListenerDelegate(pager.new PageChangeDelegate(new ZoomViewPager.OnItemSelectedListener() {

				@Override
				public void onItemSelected(int current) {
					LogUtil.log("current----------" + current);
					// current is zero-based, so it is shifted by one for display.
					countText.setText("当前第" + (current + 1) + "个巡检点/共" + checkPoints.size() + "个");
				}
			}));
		}
	}

	private void initViews() {
		getHeadBar().setCustomTheme(
				CustomTheme.PURPLE);
		countText = (TextView) findViewById(R.id.tv_count);
		currentIndexText = (TextView) findViewById(R.id.tv_current);
		pager = (ZoomViewPager) findViewById(R.id.zoomViewPager);
	}

	/**
	 * Has a single view type and binds one check point item per row, showing its name, key-point
	 * icon and score.
	 */
	private class CheckPointItemAdapter extends RecyclerView.Adapter{
		private List<QSCInspectionCheckPointItem> items;
		public CheckPointItemAdapter(List<QSCInspectionCheckPointItem> items) {
			this.items=items;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createDetailHolder(parent, viewType);
		}

		public DetailViewHolder createDetailHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(QSCPreViewTheInspectionTemplateActivity.this).inflate(R.layout.item_qsc_inspection_tem_check_point_detail, parent, false);
			DetailViewHolder detailViewHolder = new DetailViewHolder(v);
			return detailViewHolder;
		}

		public void bindDetailHolder(DetailViewHolder detailHolder, final  int position) {
			QSCInspectionCheckPointItem item = items.get(position);
			detailHolder.itemView.setTag(item);
			if (item != null) {
				// The add, change and delete controls are hidden and the data row is shown, so
				// each row is display-only.
				detailHolder.addLayout.setVisibility(View.GONE);
				detailHolder.changeText.setVisibility(View.GONE);
				detailHolder.deleteText.setVisibility(View.GONE);
				detailHolder.dataLayout.setVisibility(View.VISIBLE);
				// Fresh layout params on every bind give the content text full width and wrapped
				// height.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				detailHolder.contentText.setLayoutParams(llp);
				detailHolder.contentText.setText("" + item.Name);
				// Only a KeyPoint value of 1 marks a key point; any other value gets the gray
				// circle.
				if (item.KeyPoint == 1) {
					detailHolder.typeImage.setImageResource(R.drawable.inspection_icon_qsc_key_point);
				} else {
					detailHolder.typeImage.setImageResource(R.drawable.inspection_circle_gray);
				}
				detailHolder.scoreText.setText(item.Score + "分");
			} else {
				// A null entry only logs, leaving the row's views as they were inflated or last
				// bound.
				LogUtil.log("position---------------null");
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindDetailHolder((DetailViewHolder)holder, position);
		}

		private class DetailViewHolder extends RecyclerView.ViewHolder {
			private LinearLayout addLayout;
			private LinearLayout dataLayout;
			private TextView deleteText;
			private TextView changeText;
			private TextView contentText;
			private TextView scoreText;
			private ImageView typeImage;

			public DetailViewHolder(View rootView) {
				super(rootView);
				addLayout = (LinearLayout) rootView.findViewById(R.id.ll_add);
				dataLayout = (LinearLayout) rootView.findViewById(R.id.ll_data);
				deleteText = (TextView) rootView.findViewById(R.id.tv_deldete);
				changeText = (TextView) rootView.findViewById(R.id.tv_change);
				contentText = (TextView) rootView.findViewById(R.id.tv_content);
				scoreText = (TextView) rootView.findViewById(R.id.tv_score);
				typeImage = (ImageView) rootView.findViewById(R.id.iv_type);
			}
		}
	}

	/**
	 * Returns the same PURPLE theme that initViews applies to the head bar.
	 */
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}
}
