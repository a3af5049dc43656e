/*
 * Shows the current user's approval templates in two lists, those in use and those not in use, and
 * moves a template between the lists once the server accepts a show or hide request. On create,
 * the views and both adapters are built, then the full list is fetched and split by each item's
 * IsUsed flag. The adapters are built over usedTemplates and unusedTemplates themselves, so every
 * change edits those lists and is followed by notifyDataSetChanged. Any successful move sets
 * hasChanged, which onBackPressed returns to the caller as the isChangeUsed result extra.
 */
package com.tormerex.cloud.approval.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.bean.ApprovalTemplateIntro;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.http.ListCallback;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.view.ScrollListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the used and unused approval templates and lets the user show or hide them.
 */
public class AddApprovalTemplateActivity extends com.tormerex.cloud.activity.BaseActivity {

	private ScrollListView usedListView;

	private ScrollListView unusedListView;

	/**
	 * Given to usedAdapter at construction and only edited in place, never reassigned, so the
	 * adapter keeps seeing the current contents.
	 */
	private List<ApprovalTemplateIntro> usedTemplates = new ArrayList<>();

	private List<ApprovalTemplateIntro> unusedTemplates = new ArrayList<>();

	private CommonAdapter<ApprovalTemplateIntro> usedAdapter;

	private CommonAdapter<ApprovalTemplateIntro> unusedAdapter;

	/**
	 * Becomes true after any successful use or unuse request and is never reset, so showing a
	 * template and then hiding it again still reports a change.
	 */
	private boolean hasChanged;

	@Override
	public CustomTheme initCustomTheme() {

		return CustomTheme.YELLOW;
	}

	/**
	 * Always finishes with RESULT_OK; isChangeUsed tells the caller whether the lists were
	 * altered, and setResult has to run before super.onBackPressed finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		LogUtil.log("isChange----detail" + hasChanged);
		intent.putExtra("isChangeUsed", hasChanged);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_add_approval_template);
		initViews();

	}

	private void initViews() {
		getHeadBar().applyTheme(CustomTheme.YELLOW);
		getHeadBar().setTitleText("管理审批模板");
		// The head bar's back button goes through onBackPressed, so it returns the same result as
		// the system back key.
		getHeadBar().setLeftListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		usedListView = (ScrollListView) findViewById(R.id.listView1);
		unusedListView = (ScrollListView) findViewById(R.id.listView2);

		// Rows of the used list carry a hide action that calls unuseTemplate for that row's
		// template.
		usedAdapter = new CommonAdapter<ApprovalTemplateIntro>(mContext, usedTemplates,
				R.layout.approval_item_approval_main_list_item) {
			@Override
			public void bindData(ViewHolder holder, ApprovalTemplateIntro o, int position) {
				fillItem(holder, o, position);
			}

			public void fillItem(ViewHolder holder, final ApprovalTemplateIntro intro, final int position) {
				ImageView icon = holder.getView(R.id.iv);
				ImageLoader.getInstance().displayImage(intro.iconUrl, icon, new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
						.showImageForEmptyUri(com.tormerex.cloud.approval.R.drawable.approval_icon_universal)
						.showImageOnFail(com.tormerex.cloud.approval.R.drawable.approval_icon_universal)
						.bitmapConfig(Bitmap.Config.RGB_565).build());

				holder.setText(R.id.tv_name, intro.Name);
				holder.setText(R.id.tv_info, intro.Desc);
				// Type 2 and Type 1 get different tip badges, and any other Type sets the badge to
				// GONE, so every bind decides the badge's visibility.
				if (intro.Type == 2) {
					holder.getView(R.id.view_tip).setVisibility(View.VISIBLE);
					holder.getView(R.id.view_tip)
							.setBackgroundResource(com.tormerex.cloud.approval.R.drawable.approval_tip_hq);
				} else if (intro.Type == 1) {
					holder.getView(R.id.view_tip).setVisibility(View.VISIBLE);
					holder.getView(R.id.view_tip)
							.setBackgroundResource(com.tormerex.cloud.approval.R.drawable.approval_tip_system);
				} else {
					holder.getView(R.id.view_tip).setVisibility(View.GONE);
				}

				// The shared row layout's action view is styled here as the hide button, in a
				// muted text colour.
				TextView actionView = holder.getView(R.id.createView);
				actionView.setBackgroundResource(R.drawable.approval_hide_btn);
				actionView.setText("隐藏");
				actionView.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
				actionView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						unuseTemplate(intro);
					}
				});
			}

		};
		usedListView.setAdapter(usedAdapter);

		// The same row layout as the used list, but the action view becomes a show button that
		// calls useTemplate.
		unusedAdapter = new CommonAdapter<ApprovalTemplateIntro>(mContext, unusedTemplates,
				R.layout.approval_item_approval_main_list_item) {
			@Override
			public void bindData(ViewHolder holder, ApprovalTemplateIntro o, int position) {
				fillItem(holder, o, position);
			}

			public void fillItem(ViewHolder holder, final ApprovalTemplateIntro intro, final int position) {
				ImageView icon = holder.getView(R.id.iv);
				ImageLoader.getInstance().displayImage(intro.iconUrl, icon, new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
						.showImageForEmptyUri(com.tormerex.cloud.approval.R.drawable.approval_icon_universal)
						.showImageOnFail(com.tormerex.cloud.approval.R.drawable.approval_icon_universal)
						.bitmapConfig(Bitmap.Config.RGB_565).build());

				holder.setText(R.id.tv_name, intro.Name);
				holder.setText(R.id.tv_info, intro.Desc);
				if (intro.Type == 2) {
					holder.getView(R.id.view_tip).setVisibility(View.VISIBLE);
					holder.getView(R.id.view_tip)
							.setBackgroundResource(com.tormerex.cloud.approval.R.drawable.approval_tip_hq);
				} else if (intro.Type == 1) {
					holder.getView(R.id.view_tip).setVisibility(View.VISIBLE);
					holder.getView(R.id.view_tip)
							.setBackgroundResource(com.tormerex.cloud.approval.R.drawable.approval_tip_system);
				} else {
					holder.getView(R.id.view_tip).setVisibility(View.GONE);
				}

				TextView actionView = holder.getView(R.id.createView);
				actionView.setBackgroundResource(R.drawable.approval_show_btn);
				actionView.setText("显示");
				actionView.setTextColor(getResources().getColor(R.color.default_text_color));
				actionView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						useTemplate(intro);
					}
				});
			}

		};
		unusedListView.setAdapter(unusedAdapter);
		// Loading starts only after both adapters exist, because the load's onComplete calls
		// notifyDataSetChanged on each of them.
		loadApprovalList();
	}

	/**
	 * Sends the template's Id along with the app's base parameters to enable it; on success the
	 * template moves from the unused list to the used list.
	 */
	private void useTemplate(final ApprovalTemplateIntro template) {
		AppContext.getInstance();
		Map<String, String> params = AppContext.baseParams;
		RequestParams requestParams = new RequestParams(params);
		requestParams.put("templateId", template.Id);
		HttpHelper.request(mContext, "mApproval/UseSystemTemplate", requestParams, new RequestCallback2() {
			@Override
			public void onSuccess(String response) {
				// Setting the flag on the template object keeps IsUsed in line with the list it
				// now belongs to.
				template.IsUsed = true;
				// Matches by Id with TextUtils.equals rather than by object identity, so a
				// template built from a separate response is still found.
				for (int i = 0; i < unusedTemplates.size(); i++) {
					if (TextUtils.equals(template.Id, unusedTemplates.get(i).Id)) {
						unusedTemplates.remove(i);
					}
				}
				// The template is added at the end, so it appears last in the used list until the
				// next full load.
				usedTemplates.add(template);
				usedAdapter.notifyDataSetChanged();
				unusedAdapter.notifyDataSetChanged();
				hasChanged = true;
			}

			// A progress dialog is shown while the request is in flight and closed when it
			// finishes.
			@Override
			protected void handStart() {

				showMyDialog();
			}

			@Override
			protected void handFinish() {

				closeMyDialog();
			}
		});
	}

	/**
	 * Fetches every template for the user and divides them between the used and unused lists.
	 */
	private void loadApprovalList() {
		AppContext.getInstance();
		Map<String, String> params = AppContext.baseParams;
		RequestParams requestParams = new RequestParams(params);
		HttpHelper.request(mContext, "mApproval/GetMyApprovalList", requestParams,
				new ListCallback<ApprovalTemplateIntro>(ApprovalTemplateIntro.class) {

					@Override
					public void onResult(List<ApprovalTemplateIntro> beans) {
						// A null result leaves both lists untouched; a non-null list, even an
						// empty one, clears both first so repeated loads do not duplicate rows.
						// For example, three beans with IsUsed true, false, true give two used
						// rows and one unused row.
						if (beans != null) {
							unusedTemplates.clear();
							usedTemplates.clear();
							for (ApprovalTemplateIntro intro : beans) {
								if (intro.IsUsed) {
									usedTemplates.add(intro);
								} else {
									unusedTemplates.add(intro);
								}
							}
						}

					}

					@Override
					protected void handStart() {

						showMyDialog();
					}

					@Override
					protected void handFinish() {

						closeMyDialog();
					}

					// onResult only changes the lists; the adapters are refreshed here on
					// completion.
					@Override
					public void onComplete() {
						usedAdapter.notifyDataSetChanged();
						unusedAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Mirrors useTemplate: it disables the template on the server and, on success, moves it from
	 * the used list to the unused list.
	 */
	private void unuseTemplate(final ApprovalTemplateIntro template) {
		AppContext.getInstance();
		Map<String, String> params = AppContext.baseParams;
		RequestParams requestParams = new RequestParams(params);
		requestParams.put("templateId", template.Id);
		HttpHelper.request(mContext, "mApproval/UnUseSystemTemplate", requestParams, new RequestCallback2() {
			@Override
			public void onSuccess(String response) {
				template.IsUsed = false;
				for (int i = 0; i < usedTemplates.size(); i++) {
					if (TextUtils.equals(template.Id, usedTemplates.get(i).Id)) {
						usedTemplates.remove(i);
					}
				}
				// The hidden template is added at the end of the unused list.
				unusedTemplates.add(template);
				usedAdapter.notifyDataSetChanged();
				unusedAdapter.notifyDataSetChanged();
				hasChanged = true;
			}

			@Override
			protected void handStart() {

				showMyDialog();
			}

			@Override
			protected void handFinish() {

				closeMyDialog();
			}
		});
	}

}
