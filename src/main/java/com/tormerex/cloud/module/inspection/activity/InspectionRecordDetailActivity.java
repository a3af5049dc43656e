/*
 * Shows one inspection result record passed in as an InspectionAttachment intent extra. onCreate
 * copies the attachment's ids into fields, binds the widgets, then loadDetail posts those ids to
 * the InspectionDetails endpoint. On success, showDetail fills the text views, the image grid and
 * the first sound clip. Without the attachment the screen closes before any view lookup or
 * request, and audio playback is stopped in onStop.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.inspection.InspectionDetailBean;
import com.tormerex.cloud.im.attachment.InspectionAttachment;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.AudioPlayer;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

public class InspectionRecordDetailActivity extends BaseActivity {
	private UserHeadView headView;
	private UserNameView userNameView;
	private TextView nameView, timeView, itemView, personView, resultView, recordView;
	private ImageGridView imageGridView;
	private AudioView audioView;
	/**
	 * Backing list for the image grid. showDetail appends the response images here and then hands
	 * the list to the grid.
	 */
	private List<Picture> pictures = new ArrayList<>();
	private int status;
	/**
	 * Ids copied from the attachment. commentId, pointId, itemId and qscType become the detail
	 * request parameters.
	 */
	private String tenantId, userId, itemId, commentId, pointId, qscType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection_activity_inspection_record_detail);

		// The "attachment" extra must hold an InspectionAttachment; any other serializable type
		// fails this cast with a ClassCastException.
		InspectionAttachment attachment = (InspectionAttachment) getIntent().getSerializableExtra("attachment");
		if (attachment != null) {
			status = attachment.getStatus();
			tenantId = attachment.getTenantId();
			itemId = attachment.getItemId();
			commentId = attachment.getcommentId();
			userId = App.getInstance().getLoginInfo().Id;
			pointId = attachment.getPointId();
			qscType = attachment.getQSCType();
			getHeadBar().applyCustomTheme(CustomTheme.PURPLE);
			// Views must be bound before loadDetail, because the response handler writes into
			// these view fields.
			initViews();
			loadDetail();
		} else {
			// With no attachment there is nothing to request, so the activity ends without binding
			// views.
			destroyCurrentActivity();
		}
	}

	private void loadDetail() {
		// Session parameters form the base, and the four record keys are added on top.
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("ItemResultsId", commentId);
		params.put("InspectionPointsId", pointId);
		params.put("InspectionPointItemsId", itemId);
		params.put("qsc", qscType);
		// handStart and handFinish show and close the blocking dialog around the request.
		HttpUtil.request(mContext, "Inspection/InspectionDetails", params, new ObjectResponseHandler(InspectionDetailBean.class) {
			@Override
			protected void handFinish() {
				closeMyDialog();
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			public void onSuccess(Object obj) {
				handleDetail((InspectionDetailBean) obj);
			}

			public void handleDetail(InspectionDetailBean bean) {
				// A null bean leaves every view as the layout defines it.
				if (bean != null) {
					showDetail(bean);
				}
			}
		});
	}

	private void showDetail(InspectionDetailBean bean) {
		getHeadBar().setTitleText(bean.InspectionName);
		headView.showHead(bean.UserId, bean.HeadImg, bean.UserName);
		userNameView.showName(bean.UserId, bean.UserName);
		timeView.setText(DateUtil.formatSmartDateDefault(bean.CreateTime));
		nameView.setText(bean.InspectionPointsName);
		itemView.setText(bean.InspectionPointItemsName);
		personView.setText(bean.DutyName);
		// A null or empty result shows a fixed placeholder text instead of a blank field.
		resultView.setText(TextUtils.isEmpty(bean.Results) ? "无" : bean.Results);

		// An empty Content keeps whatever text the layout gives the record view.
		if (!TextUtils.isEmpty(bean.Content))
			recordView.setText(bean.Content);
		// When the response has no Attachment, the grid and audio view keep their layout
		// visibility.
		if (bean.Attachment != null) {
			if (bean.Attachment.Imgs != null && bean.Attachment.Imgs.size() > 0) {
				// Images are appended to the field list, which is the list the grid receives.
				pictures.addAll(bean.Attachment.Imgs);
				imageGridView.setVisibility(View.VISIBLE);
				imageGridView.setPictures(pictures);
			} else {
				imageGridView.setVisibility(View.GONE);
			}
			showSounds(bean.Attachment.Sounds);
		}
	}

	private void showSounds(List<Sound> list) {
		// Only the first sound is shown; any further clips in the list are ignored.
		if (null != list && !list.isEmpty()) {
			audioView.setVisibility(View.VISIBLE);
			audioView.setAudio(list.get(0).Url, list.get(0).Size);
		} else {
			audioView.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		headView = (UserHeadView) findViewById(R.id.iv_head);
		userNameView = (UserNameView) findViewById(R.id.userName);
		nameView = (TextView) findViewById(R.id.tv_name);
		timeView = (TextView) findViewById(R.id.tv_time);
		itemView = (TextView) findViewById(R.id.tv_item);
		personView = (TextView) findViewById(R.id.tv_person);
		resultView = (TextView) findViewById(R.id.tv_result);
		recordView = (TextView) findViewById(R.id.tv_record);
		imageGridView = (ImageGridView) findViewById(R.id.gridView);
		audioView = (AudioView) findViewById(R.id.audioLayout);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the shared AudioPlayer once the screen is no longer visible, so a clip started
		// here does not keep playing.
		AudioPlayer.stop();
	}

	@Override
	public CustomTheme initCustomTheme() {
		// Same purple theme that onCreate applies to the head bar.
		return CustomTheme.PURPLE;
	}
}
