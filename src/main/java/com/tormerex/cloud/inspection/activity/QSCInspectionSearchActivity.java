/*
 * Searches inspection templates on the server by keyword and lets the user open, edit, copy or
 * delete the results. Text committed in the search view is stored in keyword and sent with the
 * request. The reply replaces the templates list, which the adapter draws with each keyword match
 * highlighted. Tapping a row picks the edit, use or detail screen from the template's flags.
 * Returning from the editor re-runs the search, and the per-row menu copies a template (inserting
 * the result at the top) or deletes it and searches again.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.CommonAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.QSCTenantTemplate;
import com.tormerex.cloud.dot.DotManager;
import com.tormerex.cloud.http.ListRequestCallback;
import com.tormerex.cloud.http.ObjectRequestCallback;
import com.tormerex.cloud.http.StringRequestCallback;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtils;
import com.tormerex.cloud.utils.LogUtils;
import com.tormerex.cloud.utils.RequestUtils;
import com.tormerex.cloud.utils.ToastUtils;
import com.tormerex.cloud.view.SearchView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 巡检模板搜索页面
 */
public class QSCInspectionSearchActivity extends BaseActivity {

    private SearchView searchView;
    private ListView listView;
    private SearchResultAdapter adapter;
    /**
     * Last non-empty committed search text. It is sent by searchTemplates, used by the adapter for
     * highlighting, and checked in onActivityResult. Clearing the box does not reset it.
     */
    private String keyword;

    /**
     * Passed to the adapter when it is created. The code changes this list in place and then calls
     * notifyDataSetChanged, instead of giving the adapter a new list.
     */
    private List<QSCTenantTemplate> templates = new ArrayList<QSCTenantTemplate>();


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_inspection_search);
        getHeadBar().setCustomTheme(CustomTheme.PURPLE);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setClearCommit(true);
        searchView.setHint("搜索巡检名称/门店/创建人");
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String text) {
                // An empty commit, such as after clearing the box, empties the result list instead
                // of sending a request.
                if (!TextUtils.isEmpty(text)) {
                    keyword = text;
                    searchTemplates();
                } else {
                    templates.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // While the box is empty, the commit button shows a cancel label and closes this screen
        // instead of searching.
        searchView.setOnEmptyCommitController(new SearchView.OnEmptyCommitController() {
            @Override
            public boolean isCommitEnabled() {
                return true;
            }

            @Override
            public String getCommitText() {
                return "取消";
            }

            @Override
            public void onCommitClick() {
                destroyCurrentActivity();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        // The adapter is assigned here, after the search listener that uses it has been
        // registered. That listener only runs on a later commit, by which time this field is set.
        adapter = new SearchResultAdapter(mContext, templates, R.layout.item_inspection_template);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                QSCTenantTemplate template = (QSCTenantTemplate) parent.getItemAtPosition(position);
                if (template != null) {
                    // Example: IsFree 1, IsEdit false, IsCopyPerson 0 opens the editor in "use"
                    // mode with tiPtype 1. The same values with IsCopyPerson 1 open the detail
                    // screen with tiPtype 2.
                    if (template.IsFree == 1) {// 自由巡检
                        if (template.IsEdit) { // 可编辑
                            modifyTemplate(template);
                        } else if (template.IsCopyPerson == 0) {// 以使用方式打开
                            Intent it1 = new Intent(mContext, QSCAddAndModifyInspectionActivity.class);
                            it1.putExtra("ModifyType", "use");
                            it1.putExtra("Id", template.Id);
                            it1.putExtra("Freedom", template.IsFree);
                            it1.putExtra("inspectionType", template.Type);
                            it1.putExtra("tiPtype", 1);
                            jumpToActivity(it1);
                        } else  {// 进入详情
                            Intent it = new Intent(mContext, QSCInspectionTemManDetailActivity.class);
                            it.putExtra("Id", template.Id);
                            it.putExtra("tiPtype", 2);
                            it.putExtra("inspectionType", template.Type);
                            jumpToActivity(it);
                        }
                    } else {// 非自由巡检：可编辑则修改，否则进入详情
                        if (template.IsEdit) {
                            modifyTemplate(template);
                        } else {
                            Intent it = new Intent(mContext, QSCInspectionTemManDetailActivity.class);
                            it.putExtra("Id", template.Id);
                            it.putExtra("tiPtype", 2);
                            it.putExtra("inspectionType", template.Type);
                            startActivity(it);
                        }
                    }
                    // Clears this template's new-message dot, then redraws so the row's indicator
                    // in fillItem is hidden.
                    DotManager.clearDot(DotType.USE_THE_QSCINSPECTION, template.Id);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }


    /**
     * @Description 搜索模板
     */
    private void searchTemplates() {
        // Sends the shared base parameters plus the keyword and a qsc flag of 1. A progress dialog
        // is shown from request start to finish.
        RequestParams params = new RequestParams(App.baseParams);
        params.put("keyword", keyword);
        params.put("qsc", 1);
        RequestUtils.request(mContext, "Inspection/GetTemplatesSearch", params, new ListRequestCallback<QSCTenantTemplate>(QSCTenantTemplate.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            public void onResult(List<QSCTenantTemplate> list) {
                // Each reply replaces the whole list. A null or empty reply leaves the list empty
                // and shows a "no data found" toast.
                templates.clear();
                if (list != null && list.size() > 0) {
                    templates.addAll(list);
                } else {
                    ToastUtils.show("未搜索到相关数据");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * @Description 复制模板
     */
    private void copyTemplate(QSCTenantTemplate template) {
        LogUtils.log("copyTemplate----" + template.Id);
        RequestParams params = new RequestParams(App.baseParams);
        params.put("InspectionId", template.Id);
        params.put("qsc", 1);
        // The callback is built with QSCTenantTemplate.class, which is why onSuccess can cast its
        // result to that type.
        RequestUtils.request(mContext, "Inspection/CopyInspection", params, new ObjectRequestCallback(QSCTenantTemplate.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            public void handleCopied(QSCTenantTemplate newTemplate) {
                ToastUtils.show("复制成功");
                // Inserts the copy at index 0, so it appears at the top of the list without
                // another search.
                templates.add(0, newTemplate);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(Object result) {
                handleCopied((QSCTenantTemplate) result);
            }
        });
    }

    /**
     * @Description 修改模板
     */
    private void modifyTemplate(QSCTenantTemplate template) {
        Intent it = new Intent(mContext, QSCAddAndModifyInspectionActivity.class);
        it.putExtra("ModifyType", "modify");
        it.putExtra("Id", template.Id);
        it.putExtra("Freedom", template.IsFree);
        // Templates with IsHQ set open the editor with tiPtype 1, and all others with tiPtype 2.
        if (template.IsHQ) {
            it.putExtra("tiPtype", 1);
        } else {
            it.putExtra("tiPtype", 2);
        }
        it.putExtra("inspectionType", template.Type);
        // Request code 510 is the one onActivityResult checks to refresh the results.
        jumpToActivityForResult(it, 510);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return from the editor re-runs the last search,
        // as long as one has been made.
        if (requestCode == 510 && !TextUtils.isEmpty(keyword)) {
            searchTemplates();
        }
    }


    /**
     * @Description 删除检查模板
     */
    private void deleteTemplate(QSCTenantTemplate template) {
        RequestParams params = new RequestParams(App.baseParams);
        params.put("TemplateId", template.Id);
        // The start and finish hooks are empty, so no progress dialog is shown for a delete.
        RequestUtils.request(mContext, "Inspection/DeleteTemplate", params, new StringRequestCallback() {
            @Override
            public void onSuccess(String successMsg) {
                ToastUtils.show("" + successMsg);
                // Refreshes from the server with the current keyword, so the deleted row
                // disappears.
                searchTemplates();
            }

            @Override
            protected void handFinish() {
            }

            @Override
            protected void handStart() {
            }
        });
    }

    /**
     * Binds one template per row: the new-message dot, the name with keyword highlights, tenant,
     * short date, frequency and type icons, and the row's action menu.
     */
    class SearchResultAdapter extends CommonAdapter {

        public SearchResultAdapter(Context context, List<QSCTenantTemplate> data, int resource) {
            super(context, data, resource);
        }

        public void fillItem(ViewHolder holder, final QSCTenantTemplate template, int position) {
            View tv_new_message = holder.getView(R.id.v_new_message);
            // Rows are recycled, so visibility is set in both directions on every bind.
            tv_new_message.setVisibility(DotManager.hasDot(DotType.USE_THE_QSCINSPECTION, template.Id) ? View.VISIBLE : View.GONE);

            TextView tvName = (TextView) holder.getView(R.id.tv_inspection);
            // 关键字按字面匹配，用于高亮显示
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            Matcher matcher = pattern.matcher(template.Name);

            SpannableStringBuilder style = new SpannableStringBuilder(template.Name);
            // The pattern has no flags, so matching is case-sensitive. Each match gets its own
            // span. Example: keyword "ab" and name "abcab" colour characters 0–2 and 3–5.
            while (matcher.find()) {
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#2eb3e8")), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                LogUtils.log("start----" + matcher.start() + "----end---" + matcher.end());
            }
            tvName.setText(style);

            holder.setText(R.id.tv_tenant, template.TenantName);
            // Parses CreateTime with the full timestamp pattern and shows it with the month-day
            // pattern.
            holder.setText(R.id.tv_date, DateUtils.format(template.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
            View ivLiansuo = holder.getView(R.id.iv_liansuo);
            LinearLayout moreLayout = (LinearLayout) holder.getView(R.id.ll_more);
            final View ivFrequency = holder.getView(R.id.iv_frequency);
            // Frequency 1 shows the day icon, and any other value shows the month icon.
            ivFrequency.setVisibility(View.VISIBLE);
            if (template.Frequency == 1) {
                ivFrequency.setBackgroundResource(R.drawable.core_ic_day);
            } else {
                ivFrequency.setBackgroundResource(R.drawable.core_ic_month);
            }
            // The chain icon is shown only for Type 1. Any other type hides it.
            if (template.Type == 1) {
                ivLiansuo.setVisibility(View.VISIBLE);
            } else {
                ivLiansuo.setVisibility(View.GONE);
            }
            // A new listener is set on every bind, replacing the one on the recycled view, so the
            // click always acts on this row's template.
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the template's creator gets the delete option. TextUtils.equals also
                    // returns false when just one of the two ids is null.
                    if (TextUtils.equals(App.getInstance().getUser().Id, template.CreatorId)) {
                        final String[] items = {"复制", "删除", "取消"};
                        DialogUtils.getDialogBuilder(QSCInspectionSearchActivity.this)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Which is the index into items, so 0 copies, 1 deletes
                                        // and 2 dismisses. Reordering the array changes what each
                                        // choice does.
                                        switch (which) {
                                            case 0:
                                                copyTemplate(template);
                                                break;
                                            case 1:
                                                deleteTemplate(template);
                                                break;
                                            case 2:
                                                dialog.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).create().show();

                    } else {
                        final String[] items = {"复制", "取消"};
                        DialogUtils.getDialogBuilder(QSCInspectionSearchActivity.this)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // In this shorter list, index 1 is cancel, not delete.
                                        switch (which) {
                                            case 0:
                                                copyTemplate(template);
                                                break;
                                            case 1:
                                                dialog.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).create().show();
                    }
                }
            });
        }

        @Override
        public void bindData(ViewHolder holder, Object data, int position) {
            // Bridges CommonAdapter's untyped callback to the typed fillItem. Every item in this
            // adapter comes from the templates list.
            fillItem(holder, (QSCTenantTemplate) data, position);
        }
    }
}
