/*
 * Shows a read-only list of inspection summary comments passed in through the "summary" intent
 * extra. The screen title is the "title" extra followed by "总结". Each row binds the author, a
 * formatted time and a head image, plus optional text, images and audio. Each optional part is
 * hidden when it has no data.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionSummary;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;

import java.util.ArrayList;

public class QSCInspectionReportSummaryActivity extends BaseActivity {

	private ListView listView;
	private ArrayList<InspectionSummary> summaries;
	private BaseListAdapter<InspectionSummary> summaryAdapter;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_qsc_inspection_report_summary_layout);
		getHeadBar().applyCustomTheme(getCustomTheme());
		getHeadBar().setTitleText(getIntent().getStringExtra("title") + "总结");
		// The list arrives whole through the intent, and nothing else loads or changes it.
		summaries = (ArrayList<InspectionSummary>) getIntent().getSerializableExtra("summary");

		listView = (ListView) findViewById(R.id.listView);
		summaryAdapter = new BaseListAdapter<InspectionSummary>(mContext, summaries, R.layout.inspection_item_inspection_comment_layout) {

			public void bindData(ViewHolder holder, InspectionSummary item, int position) {
				// Binding is passed straight on to bindItem.
				bindItem(holder, item, position);
			};

			public void bindItem(ViewHolder holder, InspectionSummary item, int position) {
				holder.setText2(R.id.nameView, item.Name);
				holder.setText2(R.id.timeView, DateUtil.formatSmartDateDefault(item.CreateTime));
				((UserHeadView) holder.findView(R.id.headView)).setUser(item.UserId, item.UserHead, item.Name, true);
				// Empty or null content hides the text view. Setting visibility on both branches
				// keeps a recycled row from showing the previous item's text.
				if (TextUtils.isEmpty(item.Content)) {
					holder.setVisibility2(R.id.contentView, View.GONE);
				} else {
					holder.setVisibility2(R.id.contentView, View.VISIBLE);
					holder.setText2(R.id.contentView, item.Content);
				}
				ImageGridView gridView = (ImageGridView) holder.findView(R.id.gridView);
				// The image grid shows only when Imgs is non-null and holds at least one picture.
				if (item.Imgs != null && item.Imgs.size() > 0) {
					gridView.setVisibility(View.VISIBLE);
					gridView.setPictures(item.Imgs);
				} else {
					gridView.setVisibility(View.GONE);
				}
				AudioView audioView = (AudioView) holder.findView(R.id.audioLayout);
				ArrayList<Sound> sounds = item.Sounds;
				if (sounds == null || sounds.isEmpty()) {
					audioView.setVisibility(View.GONE);
				} else {
					audioView.setVisibility(View.VISIBLE);
					// Only the first sound is played: its URL and size. Any further entries in
					// Sounds are not shown.
					audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
				}
			};
		};

		listView.setAdapter(summaryAdapter);

	}

}
