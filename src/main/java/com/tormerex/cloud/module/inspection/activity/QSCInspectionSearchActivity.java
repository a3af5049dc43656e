/*
 * Lets the user search inspection templates by keyword and act on the results. A committed
 * non-empty keyword is stored in `keyword` and sent by `loadTemplates`, whose response replaces
 * the shared `templates` list behind `TemplateAdapter`. The adapter colours each match of that
 * same keyword in the template name, shows a red-dot marker from `RedDotCache`, and opens a
 * per-row menu for copy and, for the creator only, delete. Tapping a row opens a use, detail or
 * edit screen depending on the template's flags. When the edit screen returns under request code
 * 510, the last keyword's search is reloaded.
 */
package com.tormerex.cloud.module.inspection.activity;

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

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.inspection.QSCTenantTemplate;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 搜索巡检模板
 */
public class QSCInspectionSearchActivity extends BaseActivity {

    /**
     * Switched between the error, empty-result and hidden states, with visibility kept opposite to
     * `listView` after each load.
     */
    private EmptyView emptyView;
    private SearchView searchView;
    private ListView listView;
    private TemplateAdapter adapter;

    /**
     * This same list instance is handed to the adapter and is never reassigned, so every clear/add
     * here followed by `notifyDataSetChanged` is what the list displays.
     */
    private List<QSCTenantTemplate> templates = new ArrayList<>();
    /**
     * Null until the first non-empty search. It is read both as the request parameter and as the
     * highlight pattern in `bindItemView`. Clearing the search box does not reset it.
     */
    private String keyword;

    @Override
    public CustomTheme initCustomTheme() {
        // The head bar is also themed PURPLE explicitly in `onCreate`, even though `showHeadBar`
        // returns false.
        return CustomTheme.PURPLE;
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_inspection_search);
        getHeadBar().applyCustomTheme(CustomTheme.PURPLE);

        emptyView = (EmptyView) findViewById(R.id.emptyView);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setClearCommit(true);
        searchView.setHint("\u641c\u7d22\u5de1\u68c0\u540d\u79f0/\u95e8\u5e97/\u521b\u5efa\u4eba");
        searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String key) {
                // A non-empty key is stored before `loadTemplates` runs, because the request and
                // the highlighting both read the field rather than the argument.
                if (!TextUtils.isEmpty(key)) {
                    keyword = key;
                    loadTemplates();
                } else {
                    // An empty key clears results locally without a request and hides the empty
                    // view. The list view's visibility is left as it was.
                    templates.clear();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        // `onEmptyCommit` closes this screen through `destroyCurrentActivity`, and
        // `isCommitEnabled` returns true unconditionally.
        searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {

            @Override
            public void onEmptyCommit() {
                destroyCurrentActivity();
            }

            @Override
            public boolean isCommitEnabled() {
                return true;
            }

            @Override
            public String getCommitText() {
                return "\u53d6\u6d88";
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        adapter = new TemplateAdapter(mContext, templates, R.layout.inspection_item_inspection_template);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's template object is fetched through the adapter. The null check skips
                // all routing and dot clearing when no item is found.
                final QSCTenantTemplate tenantTemplate = (QSCTenantTemplate) parent.getItemAtPosition(position);
                if (tenantTemplate != null) {
                    // Routing: when `IsEdit` is true, `modifyTemplate` runs for either `IsFree`
                    // value. Otherwise, `IsFree == 1` with `IsCopyPerson == 0` opens the
                    // add/modify screen in "use" mode with `tiPtype` 1. `IsFree == 1` with any
                    // other `IsCopyPerson`, or any `IsFree` other than 1, opens the detail screen
                    // with `tiPtype` 2. Example: `IsFree=1`, `IsEdit=false`, `IsCopyPerson=2` goes
                    // to the detail screen.
                    if (tenantTemplate.IsFree == 1) {//自由制
                        if (!tenantTemplate.IsEdit) {//使用
                            Intent intent;
                            if (tenantTemplate.IsCopyPerson == 0) {
                                intent = new Intent(mContext, QSCAddAndModifyInspectionActivity.class);
                                intent.putExtra("ModifyType", "use");
                                intent.putExtra("Id", tenantTemplate.Id);
                                intent.putExtra("Freedom", tenantTemplate.IsFree);
                                intent.putExtra("inspectionType", tenantTemplate.Type);
                                intent.putExtra("tiPtype", 1);
                            } else {
                                intent = new Intent(mContext, QSCInspectionTemManDetailActivity.class);
                                intent.putExtra("Id", tenantTemplate.Id);
                                intent.putExtra("tiPtype", 2);
                                intent.putExtra("inspectionType", tenantTemplate.Type);
                            }
                            jumpToActivity(intent);
                        } else {//编辑
                            modifyTemplate(tenantTemplate);
                        }
                    } else {//强制制
                        if (!tenantTemplate.IsEdit) {//使用
                            Intent intent = new Intent(mContext, QSCInspectionTemManDetailActivity.class);
                            intent.putExtra("Id", tenantTemplate.Id);
                            intent.putExtra("tiPtype", 2);
                            intent.putExtra("inspectionType", tenantTemplate.Type);
                            // This branch launches with plain `startActivity`, while the
                            // free-template branch uses `jumpToActivity`.
                            startActivity(intent);
                        } else {//编辑
                            modifyTemplate(tenantTemplate);
                        }
                    }
                    // Runs after every branch, so any tap clears the template's dot. The notify
                    // then rebinds rows so `bindItemView` hides the `v_new_message` marker.
                    RedDotCache.removeDot(DotType.USE_THE_QSCINSPECTION, tenantTemplate.Id);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadTemplates() {
        // Session parameters are copied in first, then `keyword` and `qsc=1` are added.
        // `handStart` and `handFinish` wrap the call in the progress dialog.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("keyword", keyword);
        params.putInt("qsc", 1);
        HttpUtil.request(mContext, "Inspection/GetTemplatesSearch", params, new ListResponseHandler<QSCTenantTemplate>(QSCTenantTemplate.class, false, false) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onError(ErrorInfo error, String errorMsg) {
                super.onError(error, errorMsg);
                // A retryable error offers a retry click that re-runs `loadTemplates` with
                // whatever `keyword` holds at click time. Any other error shows the server-error
                // state. Both paths then hide the list.
                if (error.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadTemplates();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<QSCTenantTemplate> tenantTemplates) {
                // Clearing first means a new search never merges with earlier results. A null or
                // empty response leaves the list empty and leads to the empty-result state below.
                templates.clear();
                if (tenantTemplates != null && tenantTemplates.size() > 0) {
                    templates.addAll(tenantTemplates);
                }
                adapter.notifyDataSetChanged();
                if (templates.size() == 0) {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Posts the template Id as `InspectionId` with `qsc=1`. On success the returned copy is
     * inserted at index 0, so it shows at the top of the current results without a reload, whether
     * or not its name contains the keyword.
     */
    private void copyTemplate(final QSCTenantTemplate template) {
        LogManager.debug("copyTemplate----" + template.Id);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("InspectionId", template.Id);
        params.putInt("qsc", 1);
        HttpUtil.request(mContext, "Inspection/CopyInspection", params, new ObjectResponseHandler<QSCTenantTemplate>(QSCTenantTemplate.class) {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(QSCTenantTemplate t) {
                ToastUtil.show("\u590d\u5236\u6210\u529f");
                templates.add(0, t);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Always opens in "modify" mode. `tiPtype` is 1 when `IsHQ` is true and 2 otherwise. Request
     * code 510 is what `onActivityResult` matches to trigger a reload.
     */
    private void modifyTemplate(QSCTenantTemplate template) {//跳修改界面
        Intent intent = new Intent(mContext, QSCAddAndModifyInspectionActivity.class);
        intent.putExtra("ModifyType", "modify");
        intent.putExtra("Id", template.Id);
        intent.putExtra("Freedom", template.IsFree);
        intent.putExtra("tiPtype", template.IsHQ ? 1 : 2);//区分 总部 1   部门 2
        intent.putExtra("inspectionType", template.Type);
        jumpToActivityForResult(intent, 510);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, but only once a non-empty keyword has been searched, so
        // returning before any search makes no request.
        if (requestCode == 510 && !TextUtils.isEmpty(keyword)) {
            loadTemplates();
        }
    }

    /**
     * Sends the Id as `TemplateId` without the `qsc` flag. The start and finish hooks are empty,
     * so no progress dialog appears while the delete runs.
     */
    private void deleteTemplate(final QSCTenantTemplate template) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("TemplateId", template.Id);
        HttpUtil.request(mContext, "Inspection/DeleteTemplate", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {

            }

            @Override
            protected void handStart() {

            }

            @Override
            public void onSuccess(String result) {
                // Shows the server's result text as the toast, then reloads the whole search
                // rather than removing the row locally.
                ToastUtil.show("" + result);
                loadTemplates();
            }
        });
    }

    /**
     * A non-static inner class, so rows can read the activity's `keyword` and call
     * `copyTemplate`/`deleteTemplate` directly. `bindData` only casts each item to
     * `QSCTenantTemplate`.
     */
    class TemplateAdapter extends BaseListAdapter {

        public TemplateAdapter(Context ctx, List<QSCTenantTemplate> datas, int layoutId) {
            super(ctx, datas, layoutId);
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            bindItemView(holder, (QSCTenantTemplate) item, position);
        }

        public void bindItemView(ViewHolder holder, final QSCTenantTemplate template, int position) {
            View v_new_mes = holder.findView(R.id.v_new_message);
            // The marker is visible while `RedDotCache` holds a `USE_THE_QSCINSPECTION` dot for
            // this Id. Row clicks remove it.
            v_new_mes.setVisibility(RedDotCache.containsDot(DotType.USE_THE_QSCINSPECTION, template.Id) ? View.VISIBLE : View.GONE);
            TextView tv_inspection = (TextView) holder.findView(R.id.tv_inspection);
            // highlight the search keyword as literal text
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            Matcher matcher = pattern.matcher(template.Name);
            SpannableStringBuilder style = new SpannableStringBuilder(template.Name);
            // Every non-overlapping match gets its own colour span over [start, end). Example:
            // keyword "ab" in name "abxab" spans 0–2 and 3–5. Keyword "a.b" matches only the
            // literal text "a.b", not "axb".
            while (matcher.find()) {
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#2eb3e8")), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                LogManager.debug("start----" + matcher.start() + "----end---" + matcher.end());
            }
            tv_inspection.setText(style);

            holder.setText2(R.id.tv_tenant, template.TenantName);
            // `CreateTime` is parsed with the full date-time pattern and displayed as month-day
            // only.
            holder.setText2(R.id.tv_date, DateUtil.convertDateFormat(template.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
            View iv_liansuo = holder.findView(R.id.iv_liansuo);
            LinearLayout ll_more = (LinearLayout) holder.findView(R.id.ll_more);
            View iv_frequency = holder.findView(R.id.iv_frequency);
            iv_frequency.setVisibility(View.VISIBLE);
            // `Frequency == 1` selects the day icon. Every other value, including 0, selects the
            // month icon.
            iv_frequency.setBackgroundResource(template.Frequency == 1 ? R.drawable.core_ic_day : R.drawable.core_ic_month);
            // `iv_liansuo` is shown only for `Type == 1`. The same `Type` is passed on as
            // `inspectionType` when a row is opened.
            if (template.Type == 1) {
                iv_liansuo.setVisibility(View.VISIBLE);
            } else {
                iv_liansuo.setVisibility(View.GONE);
            }
            ll_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder;
                    // The menu depends on whether the logged-in user's Id equals `CreatorId`. The
                    // creator gets three entries with delete at index 1; anyone else gets two. The
                    // switch cases map list positions to actions, so reordering an array requires
                    // changing its cases.
                    if (TextUtils.equals(App.getInstance().getLoginInfo().Id, template.CreatorId)) {
                        String[] str = {"\u590d\u5236", "\u5220\u9664", "\u53d6\u6d88"};
                        builder = DialogBuilderFactory.createBuilder(QSCInspectionSearchActivity.this).setItems(str, new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                                }
                            }
                        });
                    } else {
                        String[] str = {"\u590d\u5236", "\u53d6\u6d88"};
                        builder = DialogBuilderFactory.createBuilder(QSCInspectionSearchActivity.this).setItems(str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        copyTemplate(template);
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                    }
                    // `builder` is assigned in both branches, so it is never null here. The dialog
                    // is built fresh on each click.
                    builder.create().show();
                }
            });
        }
    }
}
