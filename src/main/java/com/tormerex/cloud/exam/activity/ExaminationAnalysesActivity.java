/*
 * Shows exam pass-rate analyses for a tenant, grouped by exam paper, in an expandable list where
 * each child row is one tenant's result for that paper. onCreate picks the target tenant, either
 * from the logged-in user or from an ExamAttachment extra, then sets up the head bar and the list.
 * loadAnalyses fetches a flat list of details, buckets them by PapersId into detailsByPapers, and
 * turns each bucket into one ExaminationAnalysesBean in analysesList. AnalysesAdapter reads
 * analysesList directly, so the list must be filled before notifyDataSetChanged is called. Tapping
 * a child row whose State is 1 opens ExaminationAnalysesDetailActivity with that row's tenant and
 * paper.
 */
package com.tormerex.cloud.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.BaseExpandableAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.bean.ExaminationAnalysesBean;
import com.tormerex.cloud.bean.ExaminationAnalysesDetail;
import com.tormerex.cloud.exam.R;
import com.tormerex.cloud.im.attachment.ExamAttachment;
import com.tormerex.cloud.http.ListResponseHandler;
import com.tormerex.cloud.util.HttpHelper;
import com.tormerex.cloud.util.LogUtil;
import com.tormerex.cloud.view.ScrollExpandListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 试卷结果分析页面
 */
public class ExaminationAnalysesActivity extends BaseActivity{


	/**
	 * Tenant sent as targetTenantId; starts as the logged-in user's tenant and is replaced by the
	 * attachment's Id when one is present.
	 */
	private String tenantId;
	private String papersId;
	private AnalysesAdapter adapter;

	private String tenantName;
	private ExamAttachment attachment;

	/**
	 * Group data, one bean per paper; the adapter holds this same list instance, so the load
	 * callback only has to append to it and notify.
	 */
	public List<ExaminationAnalysesBean> analysesList = new ArrayList<ExaminationAnalysesBean>();
	private ScrollExpandListView expandListView;
	/**
	 * Buckets of details keyed by PapersId, built in the load callback and then turned into the
	 * group beans.
	 */
	private Map<String, List<ExaminationAnalysesDetail>> detailsByPapers = new HashMap<String, List<ExaminationAnalysesDetail>>();

	private void setupHeadBar() {
		getHeadBar().setRightVisible(false);
		getHeadBar().setTitleText("分析");
	}

	private void initListView() {
		LogUtil.log("总店=-=============");
		expandListView = (ScrollExpandListView)findViewById(R.id.expandListView);
		// The adapter is created on the empty analysesList before loadAnalyses runs, so the
		// response callback always has an adapter to notify.
		adapter = new AnalysesAdapter(mContext, analysesList, R.layout.exam_item_exam_analyses_hq_parent, R.layout.exam_item_exam_analyses_tenant);
		expandListView.setAdapter(adapter);
		expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				//是否可以跳转 1 已考核    2 未考核
				//当State 为 1  的时候 才可以
				if(analysesList != null && analysesList.get(groupPosition) != null &&
						analysesList.get(groupPosition).TenantList != null &&
						analysesList.get(groupPosition).TenantList.size() > 0){
					// Only State 1 opens the detail screen; any other state leaves the tap with no
					// effect.
					if(analysesList.get(groupPosition).TenantList.get(childPosition).State == 1){
						ExaminationAnalysesDetail bean = analysesList.get(groupPosition).TenantList
								.get(childPosition);
						Intent intent = new Intent(ExaminationAnalysesActivity.this, ExaminationAnalysesDetailActivity.class);
						// These extra keys are the ones ExaminationAnalysesDetailActivity reads;
						// no targetUserId is sent, so the detail screen gets it only from an
						// attachment.
						intent.putExtra("targetTenantId", bean.TenantId);
						intent.putExtra("papersId", bean.PapersId);
						intent.putExtra("tenantName", bean.TenantName);
						intent.putExtra("papersName", bean.PapersName);
						jumpToActivity(intent);
					}
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
		loadAnalyses();
	}

	private void loadAnalyses() {
		// Starts from a copy of the shared base parameters and adds only the target tenant.
		RequestParams params = new RequestParams(AppContext.baseParams);
		params.put("targetTenantId", tenantId);
		HttpHelper.request(ExaminationAnalysesActivity.this, "mExam/GetAnalyseByHqTenant", params, new ListResponseHandler<ExaminationAnalysesDetail>(ExaminationAnalysesDetail.class) {
			@Override
			protected void handStart() {
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			@Override
			public void onListSuccess(List<ExaminationAnalysesDetail> list) {
				if(list != null){

					// 按试卷分组
					for (ExaminationAnalysesDetail bean : list) {
						String papersId = bean.PapersId;
						// The first detail seen for a paper creates its bucket. Later details with
						// the same PapersId are appended, so every bucket holds at least one item.
						if(!detailsByPapers.containsKey(papersId)){
							detailsByPapers.put(papersId, new ArrayList<ExaminationAnalysesDetail>());
						}
						List<ExaminationAnalysesDetail> l = detailsByPapers.get(papersId);
						l.add(bean);
					}

					// Group order follows HashMap iteration, not the order in the response.
					Iterator<Entry<String, List<ExaminationAnalysesDetail>>> it = detailsByPapers.entrySet().iterator();
					while (it.hasNext()){
						ExaminationAnalysesBean analyseBean = new ExaminationAnalysesBean();
						Entry<String, List<ExaminationAnalysesDetail>> entry = it.next();
						String id = entry.getKey();
						List<ExaminationAnalysesDetail> value = entry.getValue();
						// get(0) cannot fail, because a bucket is only created just before its
						// first add. The group title is the first detail's paper name.
						analyseBean.Name = value.get(0).PapersName;
						analyseBean.TenantList = value;
						analyseBean.PapersId = id;
						analysesList.add(analyseBean);
					}
					// Refreshes the list only after every group has been appended.
					adapter.notifyDataSetChanged();
				}
			}
		});	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_examination_hq_analyses);
		// These defaults cover the case where no attachment is passed.
		tenantId = AppContext.getInstance().getUser().TenantId;
		papersId = AppContext.getInstance().getUser().Id;
		tenantName = AppContext.getInstance().getUser().TenantName;

		attachment = (ExamAttachment) getIntent().getSerializableExtra("attachment");
		// An attachment overrides all three defaults together.
		if(attachment != null){
			tenantId = attachment.Id;
			papersId = attachment.SubId;
			tenantName = attachment.Title;
		}

		setupHeadBar();
		// Runs after the fields are set, because initListView starts the request that uses
		// tenantId.
		initListView();
	}


	class AnalysesAdapter extends BaseExpandableAdapter{
		public AnalysesAdapter(Context context, List<ExaminationAnalysesBean> list, int groupResId,
				int childResId) {
			super(context, list, groupResId, childResId);
		}
		@Override
		public int getChildrenCount(int groupPosition) {	
			// A missing group or a null or empty TenantList counts as zero children, so such a
			// group expands to nothing.
			if(items != null && items.get(groupPosition) != null &&
					((ExaminationAnalysesBean)items.get(groupPosition)).TenantList != null &&
							((ExaminationAnalysesBean)items.get(groupPosition)).TenantList.size() > 0 ){
				return ((ExaminationAnalysesBean)items.get(groupPosition)).TenantList.size();
			}
			return 0;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getDetail(groupPosition, childPosition);
		}

		public ExaminationAnalysesDetail getDetail(int groupPosition,int childPosition){
			if(items != null && items.get(groupPosition) != null &&
					((ExaminationAnalysesBean)items.get(groupPosition)).TenantList != null &&
					((ExaminationAnalysesBean)items.get(groupPosition)).TenantList.size() > 0 ){
				// Returns null for a group without tenants; bindChildView skips null items.
				return ((ExaminationAnalysesBean)items.get(groupPosition)).TenantList.get(childPosition);	
			}
			return null;
		}
		@Override
		public void bindGroupView(ViewHolder holder, Object item, int groupPosition, boolean isExpanded) {
			bindGroupView(holder, (ExaminationAnalysesBean) item, groupPosition, isExpanded);
		}
		@Override
		public void bindChildView(ViewHolder holder, Object item, int groupPosition, int childPosition) {
			bindChildView(holder, (ExaminationAnalysesDetail) item, groupPosition, childPosition);
		}
		public void bindGroupView(ViewHolder holder, ExaminationAnalysesBean item, int groupPosition,boolean isExpanded) {
			TextView tv_examName  = (TextView) holder.getView(R.id.tv_examName);
			TextView button = (TextView) holder.getView(R.id.button);
			if(item != null){
				tv_examName.setText(item.Name);
				// The button only reflects the current expanded state; it has no click handler
				// here.
				if(isExpanded){
					button.setText("收起");
				}else {
					button.setText("展开");
				}

			}
		}
		public void bindChildView(ViewHolder holder,
				ExaminationAnalysesDetail item, int groupPosition,
				int childPosition) {
			if(item != null){

				TextView tv_tenantName  = (TextView) holder.getView(R.id.tv_tenantName);
				TextView tv_Count  = (TextView) holder.getView(R.id.tv_Count);
				TextView tv_PassRateNum  = (TextView) holder.getView(R.id.tv_PassRateNum);
				TextView tv_PassRateName  = (TextView) holder.getView(R.id.tv_PassRateName);
				ImageView iv_right  = (ImageView) holder.getView(R.id.iv_right);

				// State 2 marks a tenant that has not taken the exam. Count, label and arrow are
				// hidden, and the rate field shows the not-taken text instead.
				if(item.State == 2){
					tv_Count.setVisibility(View.GONE);
					tv_PassRateName.setVisibility(View.GONE);
					iv_right.setVisibility(View.GONE);
					tv_PassRateNum.setText("未考");
				}else{
					// The views hidden for State 2 are made visible again here, so a reused row
					// shows them when a tenant has been examined.
					iv_right.setVisibility(View.VISIBLE);
					tv_Count.setVisibility(View.VISIBLE);
					tv_PassRateName.setVisibility(View.VISIBLE);
					// For example, PassRate 85 gives "85%". The span covers indices 0..2, so "85"
					// is drawn at 24dp and the trailing "%" keeps the default size.
					String passRateStr = item.PassRate+"%";
					SpannableStringBuilder ssb4 = new SpannableStringBuilder(passRateStr);
					AbsoluteSizeSpan aSpan4 = new AbsoluteSizeSpan(24, true);
					ssb4.setSpan(aSpan4, 0,passRateStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_PassRateNum.setText(ssb4);

					tv_Count.setText("共考核"+item.ExamUserCount+"人次");
				}

				tv_tenantName.setText(item.TenantName);
			}
		}

	}

}
