/*
 * Fetches inspection templates from the server and shows them in a pull-to-refresh list: the
 * headquarters list when the "type" argument is 1, otherwise the tenant list. Users can filter,
 * open, copy or delete them. onCreateView reads the arguments, wires the views in initViews and,
 * unless autoLoad is false, calls loadTemplates, which clears and refills the shared templates
 * list that the adapter renders. Taps open QSCAddAndModifyInspectionActivity in modify, preview or
 * use mode. The filter buttons, two broadcast actions, a successful delete and the empty view's
 * retry button all reload through loadTemplates.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.DotType;
import com.tormerex.cloud.bean.inspection.QSCTenantTemplate;
import com.tormerex.cloud.cache.RedDotCache;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.module.inspection.activity.QSCAddAndModifyInspectionActivity;
import com.tormerex.cloud.module.inspection.activity.QSCInspectionTemManActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.cloud.view.refresh.abslist.RefreshListContainer;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class InspectionTemplateFragment extends BaseFragment {
    /**
     * 企业模板--type=0 总部模板--type=1
     */
    private int type;
    /**
     * 是否拥有修改权限
     */
    private boolean canModify;
    /**
     * 是否为下拉刷新触发的加载
     */
    private boolean refreshing;
    private RadioGroup radioGroup;
    private RefreshListContainer refreshContainer;
    private EmptyView emptyView;
    private ListView listView;
    private TemplateAdapter adapter;
    /**
     * 筛选类型:-1 不筛选,0~3 分别对应 rb_all、rb_create、rb_inspect、rb_copy
     */
    private int filterType = -1;
    /**
     * The single list the adapter renders; loadTemplates clears and refills this same instance,
     * and getTemplates hands it out, so rows change only after a notifyDataSetChanged.
     */
    private ArrayList<QSCTenantTemplate> templates = new ArrayList<>();

    /**
     * 初始化布局
     */
    private void initViews(View convertView) {
        emptyView = (EmptyView) convertView.findViewById(R.id.emptyView);
        radioGroup = (RadioGroup) convertView.findViewById(R.id.rg);
        refreshContainer = (RefreshListContainer) convertView.findViewById(R.id.refreshLayout);
        listView = refreshContainer.getRefreshableView();
        refreshContainer.setMode(RefreshMode.TOP);
        // The adapter is built over templates itself, so editing that list and notifying is how
        // the screen updates; assigning a new list to the field would leave the adapter showing
        // the old one.
        adapter = new TemplateAdapter(baseActivity, templates, R.layout.inspection_item_inspection_template);
        listView.setAdapter(adapter);
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this load as swipe-triggered so handStart and handFinish in loadTemplates
                // skip the blocking dialog and stop the swipe spinner instead.
                refreshing = true;
                loadTemplates();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogManager.debug("type         " + type);
                // Items come from the adapter over templates; a null item ends the click with no
                // navigation and no red-dot change.
                QSCTenantTemplate t = (QSCTenantTemplate) parent.getItemAtPosition(position);
                if (t == null)
                    return;
                // Route by freedom, edit rights and role; for example a template with IsFree 1 and
                // IsEdit false, where the user is neither inspector nor copy person, opens in
                // "use" mode, while with IsEdit and canModify both true it opens the modify screen
                // whatever IsFree is.
                if (t.IsFree == 1) {
                    if (t.IsEdit && canModify) {
                        openModify(t);
                    } else {
                        // Inspectors and copy persons of a free template only preview it; everyone
                        // else falls through to the "use" mode below.
                        if (t.IsInspectionUser == 1 || t.IsCopyPerson == 1) {
                            Intent intent = new Intent(baseActivity, QSCAddAndModifyInspectionActivity.class);
                            intent.putExtra("ModifyType", "preview");
                            intent.putExtra("Freedom", t.IsFree);
                            intent.putExtra("Id", t.Id);
                            intent.putExtra("tiPtype", type);
                            intent.putExtra("inspectionType", t.Type);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(baseActivity, QSCAddAndModifyInspectionActivity.class);
                            intent.putExtra("ModifyType", "use");
                            intent.putExtra("Id", t.Id);
                            intent.putExtra("Freedom", t.IsFree);
                            intent.putExtra("tiPtype", type);
                            intent.putExtra("inspectionType", t.Type);
                            // Request code 516 separates this launch from the modify launch, which
                            // uses 510, for whoever handles the result.
                            startActivityForResult(intent, 516);
                        }
                    }
                } else {
                    // Non-free templates never open in "use" mode: the user either edits them or
                    // previews them.
                    Intent intent = null;
                    if (t.IsEdit && canModify) {
                        openModify(t);
                    } else {
                        intent = new Intent(baseActivity, QSCAddAndModifyInspectionActivity.class);
                        intent.putExtra("ModifyType", "preview");
                        intent.putExtra("Freedom", t.IsFree);
                        intent.putExtra("Id", t.Id);
                        intent.putExtra("tiPtype", type);
                        intent.putExtra("inspectionType", t.Type);

                        startActivity(intent);
                    }
                }
                // The red dot is cleared whichever branch ran above, and notifying the adapter
                // re-runs bindItem so the dot view hides at once.
                RedDotCache.removeDot(DotType.USE_THE_QSCINSPECTION, t.Id);
                adapter.notifyDataSetChanged();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button to the filter code sent as "Type" (all 0, created 1, inspect 2,
                // copy 3); an unknown id returns without reloading, and until a button is checked
                // filterType stays -1 and no filter is sent.
                if (checkedId == R.id.rb_all) {
                    filterType = 0;
                } else if (checkedId == R.id.rb_create) {
                    filterType = 1;
                } else if (checkedId == R.id.rb_inspect) {
                    filterType = 2;
                } else if (checkedId == R.id.rb_copy) {
                    filterType = 3;
                } else {
                    return;
                }
                loadTemplates();
            }
        });
    }

    /**
     * 接受广播
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions registered in toggleReceiver trigger a full reload; the intent's
            // contents are not read.
            loadTemplates();
        }
    };

    /**
     * 注册或注销广播
     */
    private void toggleReceiver(boolean start) {
        if (start) {
            // Both action strings must match what the senders broadcast, or the list will not
            // reload after a template changes elsewhere.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tormerex.dudu.action.qscInspectionDot");
            filter.addAction("com.tormerex.dudu.action.qscAddInspection");
            // Registered on the host activity rather than the fragment, so unregistering must use
            // that same activity.
            baseActivity.registerReceiver(refreshReceiver, filter);
        } else {
            baseActivity.unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * 复制模板
     */
    private void copyTemplate(final QSCTenantTemplate t) {
        LogManager.debug("copyTemplate----" + t.Id);
        // Starts from the shared session parameters and adds the template id and the qsc flag that
        // every request here sends.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("InspectionId", t.Id);
        params.putInt("qsc", 1);
        HttpUtil.request(baseActivity, "Inspection/CopyInspection", params, new ObjectResponseHandler(QSCTenantTemplate.class) {
            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            // On a non-null result, confirms with a toast and passes the new template to the host;
            // the cast requires the host to be QSCInspectionTemManActivity, otherwise it throws.
            public void onTemplateCopied(QSCTenantTemplate template) {
                if (template != null) {
                    ToastUtil.show("复制成功");
                    ((QSCInspectionTemManActivity) baseActivity).addTemplate(template);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // The response handler was built for QSCTenantTemplate, so the result is cast to
                // that type before use.
                onTemplateCopied((QSCTenantTemplate) result);
            }
        });
    }

    /**
     * 打开修改页面
     */
    private void openModify(QSCTenantTemplate t) {
        Intent intent = new Intent(baseActivity, QSCAddAndModifyInspectionActivity.class);
        intent.putExtra("ModifyType", "modify");
        intent.putExtra("Id", t.Id);
        intent.putExtra("tiPtype", type);
        intent.putExtra("Freedom", t.IsFree);
        intent.putExtra("inspectionType", t.Type);
        // Request code 510 marks a modify launch.
        startActivityForResult(intent, 510);
    }


    /**
     * 加载模板
     */
    public void loadTemplates() {
        // Old rows are cleared and shown as gone before the request starts, so a failed load
        // leaves the list empty and onError then shows its error view.
        templates.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams(App.sessionParams);
        // The Type filter is sent only once a filter button has set filterType off -1.
        if (filterType != -1) {
            params.putInt("Type", filterType);
        }
        String url;
        // Only type 1 selects the headquarters endpoint; 0 or any other value loads tenant
        // templates.
        if (type == 1) {
            url = "Inspection/GetHQTemplate";
        } else {
            url = "Inspection/GetTenantTemplates";
        }
        params.putInt("qsc", 1);
        HttpUtil.request(baseActivity, url, params, new ListResponseHandler<QSCTenantTemplate>(QSCTenantTemplate.class, false, false) {

            @Override
            protected void handStart() {
                // Swipe-triggered loads already show the swipe spinner, so only other loads show
                // the dialog.
                if (!refreshing) {
                    showMyDialog();
                }
            }

            @Override
            protected void handFinish() {
                if (!refreshing) {
                    closeMyDialog();
                } else {
                    // On a swipe load the spinner is stopped here, on success or failure.
                    refreshContainer.setRefreshing(false);
                }
            }

            @Override
            public void onError(ErrorInfo error, String tip) {
                // The base handler runs first; the error view is shown only when no templates are
                // listed. A retryable error offers a retry button that calls loadTemplates again;
                // any other error shows the server-error state.
                super.onError(error, tip);
                if (templates.size() == 0) {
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
                }
            }

            @Override
            public void onSuccess(List<QSCTenantTemplate> t) {
                // A null or empty response is treated the same as no templates: the list stays
                // empty and the empty-result view is shown below.
                if (t != null && t.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    templates.clear();
                    templates.addAll(t);
                } else {
                    templates.clear();
                }
                adapter.notifyDataSetChanged();
                if (templates.size() == 0) {
                    emptyView.showEmptyResult();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 删除模板
     */
    private void deleteTemplate(QSCTenantTemplate t) {
        // Deletes by TemplateId with no dialog, since handStart and handFinish do nothing.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("TemplateId", t.Id);
        params.putInt("qsc", 1);
        HttpUtil.request(baseActivity, "Inspection/DeleteTemplate", params, new HttpResultHandler() {
            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            @Override
            public void onSuccess(String s) {
                // The server's reply text is shown as the toast, and the list is reloaded so the
                // deleted row disappears; concatenating with "" turns a null reply into the text
                // "null".
                ToastUtil.show("" + s);
                loadTemplates();
            }
        });
    }

    /**
     * Binds each template to a row: its name, tenant, short date, red dot, frequency icon, liansuo
     * icon and a more button.
     */
    class TemplateAdapter extends BaseListAdapter {

        public TemplateAdapter(Context context, List<QSCTenantTemplate> list, int layoutResId) {
            super(context, list, layoutResId);
        }

        public void bindItem(ViewHolder holder, final QSCTenantTemplate template, int position) {
            holder.setText2(R.id.tv_inspection, template.Name);
            View dot = holder.findView(R.id.v_new_message);
            // The dot shows while RedDotCache holds this template's id under
            // USE_THE_QSCINSPECTION; clicking the row removes that entry.
            dot.setVisibility(RedDotCache.containsDot(DotType.USE_THE_QSCINSPECTION, template.Id) ? View.VISIBLE : View.GONE);
            holder.setText2(R.id.tv_tenant, template.TenantName);
            // CreateTime is expected in "yyyy-MM-dd HH:mm:ss" and is shown as month and day only
            // ("MM-dd").
            holder.setText2(R.id.tv_date, DateUtil.convertDateFormat(template.CreateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
            View liansuo = holder.findView(R.id.iv_liansuo);
            //频率
            View frequency = holder.findView(R.id.iv_frequency);
            frequency.setVisibility(View.VISIBLE);
            // Frequency 1 shows the day icon; any other value shows the month icon.
            frequency.setBackgroundResource(template.Frequency == 1 ? R.drawable.core_ic_day : R.drawable.core_ic_month);


            View more = holder.findView(R.id.view_more);
            // Only Type 1 shows the liansuo icon; every other type hides it.
            if (template.Type == 1) {//liansuo
                liansuo.setVisibility(View.VISIBLE);
            } else {
                liansuo.setVisibility(View.GONE);
            }

            // Without modify rights the more button is INVISIBLE rather than GONE, so it keeps its
            // space and the rows stay aligned.
            if (canModify) {
                more.setVisibility(View.VISIBLE);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder;
                        // Only the template's creator gets the delete option. The two menus differ
                        // in length, so each switch matches its own item positions: delete is
                        // index 1 in the three-item menu, and cancel is index 1 in the two-item
                        // menu.
                        if (TextUtils.equals(App.getInstance().getLoginInfo().Id, template.CreatorId)) {
                            builder = DialogBuilderFactory.createBuilder(baseActivity).setItems(new String[]{"复制", "删除", "取消"}, new DialogInterface.OnClickListener() {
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
                            builder = DialogBuilderFactory.createBuilder(baseActivity).setItems(new String[]{"复制", "取消"}, new DialogInterface.OnClickListener() {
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
                        builder.create().show();
                    }
                });
            } else {
                more.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            // Every adapter item is cast to QSCTenantTemplate, so the list passed in must hold
            // only that type.
            bindItem(holder, (QSCTenantTemplate) item, position);
        }

    }

    /**
     * 返回模板列表
     */
    public List<QSCTenantTemplate> getTemplates() {
        // Returns the live list rather than a copy; callers that change it should call refreshList
        // to redraw.
        return templates;
    }

    /* 刷新列表显示 */
    public void refreshList() {
        // Redraws after outside changes to templates and hides the empty view when rows exist; it
        // never shows the empty view.
        adapter.notifyDataSetChanged();
        if (templates.size() > 0)
            emptyView.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.inspection_fragment_qsc_inspection_template_manage_list, container, false);
        // Arguments must be present; a missing "type" gives 0 (tenant templates) and a missing
        // "canModify" gives false (read-only).
        type = getArguments().getInt("type");
        canModify = getArguments().getBoolean("canModify");
        initViews(convertView);
        // autoLoad defaults to true, so the first load happens here unless the caller passes false
        // and calls loadTemplates itself.
        if (getArguments().getBoolean("autoLoad", true)) {
            loadTemplates();
        }
        // Registered against the host activity on every view creation and unregistered in
        // onDestroyView; each register must be matched by exactly one unregister on the same activity,
        // or Android throws on unregister or reports a leaked receiver.
        toggleReceiver(true);
        return convertView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView, while baseActivity is still the activity that
        // registered the receiver.
        toggleReceiver(false);
        super.onDestroyView();
    }
}
