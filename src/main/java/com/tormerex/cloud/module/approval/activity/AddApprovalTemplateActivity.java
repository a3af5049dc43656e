/*
 * Lets the user move approval templates between a used group and an unused group. On create it
 * fetches the list from mApproval/GetMyApprovalList and splits it by IsUsed into two lists, each
 * backing a grid adapter. If there is nothing to show, or the request fails, an empty or error
 * view appears instead. Each row's button sends UseSystemTemplate or UnUseSystemTemplate for that
 * template. On success the item moves between the lists locally and the changed flag is set. On
 * back, the flag is returned to the caller as a result extra.
 */
package com.tormerex.cloud.module.approval.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.approval.ApprovalTemplateIntro;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddApprovalTemplateActivity extends BaseActivity{
	/**
	 * usedGrid displays usedTemplates and unusedGrid displays unusedTemplates, through the two
	 * adapters below.
	 */
	private GridView usedGrid, unusedGrid;
	
	/**
	 * Each adapter receives its list at construction. The code only changes those lists in place,
	 * by clear, add and remove, and then calls notifyDataSetChanged, so the lists must not be
	 * reassigned.
	 */
	private BaseListAdapter<ApprovalTemplateIntro> usedAdapter, unusedAdapter;

	private List<ApprovalTemplateIntro> usedTemplates = new ArrayList<ApprovalTemplateIntro>(),
										unusedTemplates = new ArrayList<ApprovalTemplateIntro>();
	
	/**
	 * Starts false and becomes true after any successful use or unuse request. Nothing resets it,
	 * so once true it stays true until the activity finishes.
	 */
	private boolean changed;
	/**
	 * After a load finishes, detailLayout and emptyView are switched so only one of them is
	 * visible, depending on the result.
	 */
	private View detailLayout;
	private EmptyView emptyView;
	
	/**
	 * Must run after setContentView because it looks up views. It builds both adapters before
	 * calling loadTemplates, so the load callback always has adapters to notify.
	 */
	private void initView11() {
		getHeadBar().applyCustomTheme(CustomTheme.YELLOW);
		getHeadBar().setTitleText("\u7ba1\u7406\u5ba1\u6279\u6a21\u677f");
		getHeadBar().setLeftListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		detailLayout = findViewById(R.id.detailLayout);
		emptyView = (EmptyView)findViewById(R.id.emptyView);
		
		usedGrid = (GridView) findViewById(R.id.listView1);
		unusedGrid = (GridView) findViewById(R.id.listView2);
		
		// Both grids get identical layout settings, with a 0.5dp value converted to pixels for the
		// current screen density.
		usedGrid.setLayout(1, DensityUtil.dip2px(this, 0.5f), 0, 0xffdddddd);
		unusedGrid.setLayout(1, DensityUtil.dip2px(this, 0.5f), 0, 0xffdddddd);
		
		usedAdapter = new BaseListAdapter<ApprovalTemplateIntro>(mContext, usedTemplates, R.layout.approval_item_approval_main_list_item) {
			@Override
			public void bindData(ViewHolder holder, final ApprovalTemplateIntro template, int position) {
				ImageView iv = (ImageView) holder.findView(R.id.iv);
				ImageLoader.getInstance().displayImage(template.iconUrl, iv, new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.drawable.approval_icon_universal)
						.showImageOnFail(R.drawable.approval_icon_universal).bitmapConfig(Bitmap.Config.RGB_565).build());
				holder.setText2(R.id.tv_name, template.Name);
				holder.setText2(R.id.tv_info, template.Desc);
				// Type 2 and Type 1 choose different tip badges, and any other Type hides the
				// badge. Every branch sets visibility, so a row's badge always follows its own
				// template.
				if (template.Type == 2) {
					holder.findView(R.id.view_tip).setVisibility(View.VISIBLE);
					holder.findView(R.id.view_tip).setBackgroundResource(R.drawable.approval_tip_hq);
				}else if(template.Type == 1){
					holder.findView(R.id.view_tip).setVisibility(View.VISIBLE);
					holder.findView(R.id.view_tip).setBackgroundResource(R.drawable.approval_tip_system);
				}else{
					holder.findView(R.id.view_tip).setVisibility(View.GONE);
				}
				TextView createView = (TextView) holder.findView(R.id.createView);
				createView.setBackgroundResource(R.drawable.approval_hide_btn);
				createView.setText("\u9690\u85cf");
				createView.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
				// In the used grid the button sends the row's template to unuseTemplate.
				createView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						unuseTemplate(template);
					}
				});
			}
		};
		usedGrid.setAdapter(usedAdapter);
		
		// Same row binding as the used adapter. Only the button background, label, text colour and
		// action differ, and here the button calls useTemplate.
		unusedAdapter = new BaseListAdapter<ApprovalTemplateIntro>(mContext, unusedTemplates, R.layout.approval_item_approval_main_list_item) {
			@Override
			public void bindData(ViewHolder holder, final ApprovalTemplateIntro template, int position) {
				ImageView iv = (ImageView) holder.findView(R.id.iv);
				ImageLoader.getInstance().displayImage(template.iconUrl, iv, new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.drawable.approval_icon_universal)
						.showImageOnFail(R.drawable.approval_icon_universal).bitmapConfig(Bitmap.Config.RGB_565).build());
				holder.setText2(R.id.tv_name, template.Name);
				holder.setText2(R.id.tv_info, template.Desc);
				if (template.Type == 2) {
					holder.findView(R.id.view_tip).setVisibility(View.VISIBLE);
					holder.findView(R.id.view_tip).setBackgroundResource(R.drawable.approval_tip_hq);
				}else if(template.Type == 1){
					holder.findView(R.id.view_tip).setVisibility(View.VISIBLE);
					holder.findView(R.id.view_tip).setBackgroundResource(R.drawable.approval_tip_system);
				}else{
					holder.findView(R.id.view_tip).setVisibility(View.GONE);
				}
				TextView createView = (TextView) holder.findView(R.id.createView);
				createView.setBackgroundResource(R.drawable.approval_show_btn);
				createView.setText("\u663e\u793a");
				createView.setTextColor(getResources().getColor(R.color.default_text_color));
				
				createView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						useTemplate(template);
					}
				});
			}
		};
		unusedGrid.setAdapter(unusedAdapter);
		// Starts the first fetch once both grids and adapters exist.
		loadTemplates();
	}
	
	/**
	 * Sends only the template Id with the session parameters. Local lists change only in
	 * onSuccess, so a failed request leaves both groups as they were and changed untouched.
	 */
	private void useTemplate(final ApprovalTemplateIntro tmpl) {
		App.getInstance();
		Map<String, String> sessionParams = App.sessionParams;
		RequestParams params = new RequestParams(sessionParams);
		params.put("templateId", tmpl.Id);
		HttpUtil.request(mContext, "mApproval/UseSystemTemplate", params, new HttpResultHandler() {
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String t) {
				tmpl.IsUsed = true;
				// Entries are matched by Id rather than by object identity when removing the
				// template from the unused list.
				for (int i = 0; i < unusedTemplates.size(); i++) {
					if(TextUtils.equals(tmpl.Id, unusedTemplates.get(i).Id)){
						unusedTemplates.remove(i);
					}
				}
				// The moved template is appended to the end of the used list. Its position only
				// follows server order again after a reload.
				usedTemplates.add(tmpl);
				usedAdapter.notifyDataSetChanged();
				unusedAdapter.notifyDataSetChanged();
				changed = true;
			}
		});
	}
	
	/**
	 * Sends only the session parameters. It is called from initView11 and again from the retry
	 * button on a network error.
	 */
	private void loadTemplates() {
		App.getInstance();
		Map<String, String> sessionParams = App.sessionParams;
		RequestParams params = new RequestParams(sessionParams);
		HttpUtil.request(mContext, "mApproval/GetMyApprovalList", params, new ListResponseHandler<ApprovalTemplateIntro>(ApprovalTemplateIntro.class, false, false) {
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			@Override
			public void onError(ErrorInfo error, String msg) {
				super.onError(error, msg);
				// Retryable errors show a network-error view whose button hides the empty view and
				// calls loadTemplates again. Other errors show a server-error view with no retry.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadTemplates();
						}
					});
				}else {
					emptyView.showServerError();
				}
				// On either kind of error the grid container is hidden and the empty view shown.
				emptyView.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void onSuccess(List<ApprovalTemplateIntro> t) {
				// Both lists are cleared first, so a reload after a retry does not duplicate rows.
				// Each template lands in exactly one list by IsUsed. For example, five templates
				// with two marked IsUsed give two used and three unused.
				unusedTemplates.clear();
				usedTemplates.clear();
				for (ApprovalTemplateIntro tmpl : t) {
					if (tmpl.IsUsed) {
						usedTemplates.add(tmpl);
					}else {
						unusedTemplates.add(tmpl);
					}
				}
				// When both groups are empty, the empty-result view replaces the container and the
				// method returns without notifying the adapters.
				if(usedAdapter.isEmpty() && unusedAdapter.isEmpty()){
					emptyView.setVisibility(View.VISIBLE);
					detailLayout.setVisibility(View.GONE);
					emptyView.showEmptyResult();
					return;
				}else {
					detailLayout.setVisibility(View.VISIBLE);
					usedAdapter.notifyDataSetChanged();
					unusedAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Mirror of useTemplate. Only onSuccess changes state: it clears IsUsed, removes the template
	 * from the used list by Id, appends it to the unused list and sets changed.
	 */
	private void unuseTemplate(final ApprovalTemplateIntro tmpl) {
		App.getInstance();
		Map<String, String> sessionParams = App.sessionParams;
		RequestParams params = new RequestParams(sessionParams);
		params.put("templateId", tmpl.Id);
		HttpUtil.request(mContext, "mApproval/UnUseSystemTemplate", params, new HttpResultHandler() {
			
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			
			@Override
			public void onSuccess(String t) {
				tmpl.IsUsed = false;
				for (int i = 0; i < usedTemplates.size(); i++) {
					if(TextUtils.equals(tmpl.Id, usedTemplates.get(i).Id)){
						usedTemplates.remove(i);
					}
				}
				// Appended to the end of the unused list, like the reverse move in useTemplate.
				unusedTemplates.add(tmpl);
				usedAdapter.notifyDataSetChanged();
				unusedAdapter.notifyDataSetChanged();
				changed = true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView11, which looks up views in it.
		setContentView(R.layout.approval_activity_add_approval_template);
		
		initView11();
	}
	
	/**
	 * The yellow theme matches the one initView11 applies to the head bar.
	 */
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		LogManager.debug("isChange----detail" + changed);
		intent.putExtra("isChangeUsed", changed);
		// The result is always OK, and the "isChangeUsed" extra carries
		// whether any toggle succeeded. It must be set before super.onBackPressed finishes the
		// activity.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
}
