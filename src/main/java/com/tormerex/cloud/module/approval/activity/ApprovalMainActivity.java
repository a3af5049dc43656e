/*
 * Drives the approval home screen: a header with a help link and a management button, three entry
 * tiles with red-dot badges, and a grid of approval templates that can be filtered by class and
 * sorted. The grid is first filled from the templates that ApprovalClassHelper already holds.
 * loadIndexInfo then fetches the index from the server, hands it to
 * ApprovalClassHelper.saveIndexInfo and rebuilds the grid, keeping the class chosen in the filter
 * popup (selectedClassId) and the sort state (sortApplied). The filter popup reads its classes
 * from the same helper and replaces the grid contents directly. Badge counts are read from
 * RedDotDBHelper under the id "P100270000" and refreshed whenever onRedDotChanged reports a change
 * for that id.
 */
package com.tormerex.cloud.module.approval.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.R;
import com.tormerex.cloud.module.approval.helper.ApprovalClassHelper;
import com.tormerex.cloud.bean.approval.ApprovalClassBean;
import com.tormerex.cloud.bean.approval.ApprovalMainBean;
import com.tormerex.cloud.bean.approval.ApprovalTemplateIntro;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.view.FilterTabLayout;
import com.tormerex.cloud.view.GridView;
import com.tormerex.cloud.view.HeadBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * mainBean holds the last successful index response; the help link and the to-do tile read it, so
 * both do nothing until a response has arrived.
 */
@SuppressWarnings({"unchecked", "NullableProblems", "ConstantConditions", "SpellCheckingInspection", "UnnecessaryLocalVariable"})
/*
* 审批主页面
*
* */
public class ApprovalMainActivity extends BaseActivity {

    private HeadBar headBar;
    private RelativeLayout approvalLayout;
    private RelativeLayout sendLayout;
    private RelativeLayout copyLayout;
    private TextView approvalBadge;
    private TextView sendBadge;
    private TextView copyBadge;
    private View guideView;
    private GridView listView;
    // The adapter is built on the templates list itself, so any code that clears or refills
    // templates must call notifyDataSetChanged afterwards.
    private BaseListAdapter<ApprovalTemplateIntro> adapter;
    private ApprovalMainBean mainBean;
    private FilterTabLayout filterTab;
    private LinearLayout topLayout;
    // Backing list of the grid. It is padded with empty ApprovalTemplateIntro entries, which have
    // no Id, so its size is a multiple of three. bindData hides these entries and item clicks
    // ignore them. For example, 7 templates give 7 % 3 == 1, so two blanks are added and the list
    // holds 9.
    private List<ApprovalTemplateIntro> templates = new ArrayList<>();
    // Class chosen in the filter popup. It starts at ApprovalClassBean.All, meaning no class
    // filter. setupFilterList compares it to mark the checked row, and bindIndex uses it to pick
    // which template list to show.
    private String selectedClassId = ApprovalClassBean.All;;
    // Set once the sort tab has been used, so reloaded templates are sorted the same way.
    private boolean sortApplied;

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns trigger a reload; a cancelled return leaves the grid as it is.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 744) {
                // 返回刷新含有模板的信息
                loadIndexInfo();
            } else if (requestCode == 219) {
                boolean isChangeUsed = data.getBooleanExtra("isChangeUsed", false);
                if (isChangeUsed) {
                    loadIndexInfo();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_approval_main);
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.applyCustomTheme(CustomTheme.YELLOW);
        headBar.setTitleText("审批");
        // The help icon is drawn to the right of the title. setCompoundDrawables uses the
        // drawable's existing bounds, so they are set to its minimum size first; without this the
        // icon would not show.
        Drawable right = mContext.getResources().getDrawable(R.drawable.icon_help);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        headBar.getTitleView().setCompoundDrawables(null, null, right, null);
        headBar.setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title tap opens the introduction page only once the index has loaded and
                // carries a non-empty NoteUrl; otherwise the tap is ignored.
                if (mainBean != null && !TextUtils.isEmpty(mainBean.NoteUrl)) {
                    Intent intent = new Intent(ApprovalMainActivity.this, WebViewActivity.class);
                    intent.putExtra("url", mainBean.NoteUrl);
                    intent.putExtra("title", "审批介绍");
                    intent.putExtra("right", false);
                    jumpToActivity(intent, getCustomTheme());
                }
            }
        });
        headBar.setRightVisible(true);
        headBar.setRightText("管理");
        headBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This request code matches the 219 branch in onActivityResult.
                jumpToActivityForResult(AddApprovalTemplateActivity.class, 219);
            }
        });
        initViews();
    }

    // The adapter is assigned before the initial fill and before loadIndexInfo, because the
    // response handler and the sort tab both notify it.
    private void initViews() {
        listView = (GridView) findViewById(R.id.listView);
        approvalLayout = (RelativeLayout) findViewById(R.id.approvalView);
        sendLayout = (RelativeLayout) findViewById(R.id.sendView);
        copyLayout = (RelativeLayout) findViewById(R.id.copyView);
        approvalBadge = (TextView) findViewById(R.id.approvalView_new);
        sendBadge = (TextView) findViewById(R.id.sendView_new);
        copyBadge = (TextView) findViewById(R.id.copyView_new);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        filterTab = (FilterTabLayout) findViewById(R.id.filterTab);
        filterTab.setTabStyle(new FilterTabLayout.TabStyle(14.0f, getResources().getColor(R.color.defaultTextColor_66), getResources().getColor(getCustomTheme().getColorId())));
        // Tab 0 opens a popup whose view holds filterListView, and its title is replaced by the
        // chosen class name. Tab 1 is a plain text tab that toggles the sort order.
        filterTab.addViewTab("全部", true, getLayoutInflater().inflate(R.layout.approval_filter_popup_view, null));
        filterTab.addTextTab("最新优先", false);
        filterTab.setTabListener(new FilterTabLayout.TabListener() {
            @Override
            public void onTabOpen(int index, PopupWindow popupWindow) {
                LogManager.debug("onPopupCreate------>" + index);
                ListView filterList = (ListView) popupWindow.getContentView().findViewById(R.id.filterListView);
                setupFilterList(filterList);
                filterTab.setPopupOffsetY(-topLayout.getHeight());
            }

            @Override
            public boolean onTabClick(int index, boolean isCheck) {
                LogManager.debug("onTabSelected------>" + index);
                // Index 0 is the filter tab, which works through its popup rather than sorting.
                if (index != 0) {
                    // 升降序
                    ApprovalTemplateIntro.IsNewSort = !isCheck;
                    sortApplied = true;
                    LogManager.debug("onTabSelected-----" + !isCheck);
                    Collections.sort(templates);
                    adapter.notifyDataSetChanged();
                }
                // The returned value is the same inverted state that was given to IsNewSort.
                return !isCheck;
            }

            @Override
            public boolean onTabPrepare(int index, PopupWindow popupWindow) {
                LogManager.debug("onPopupShow------>" + filterTab.getHeight());
                // topLayout is hidden while the popup is open and restored in onTabClose or after
                // a class is chosen.
                topLayout.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onTabClose(int index, PopupWindow popupWindow) {
                topLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
        guideView = findViewById(R.id.guideView);
        // The guide overlay is shown until it is tapped once. The tap stores isFirstComeApproval
        // as false, so the overlay stays hidden on later visits.
        if (App.getInstance().getBoolean(true, "isFirstComeApproval", true)) {
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guideView.setVisibility(View.GONE);
                    App.getInstance().putBoolean(true, "isFirstComeApproval", false);
                }
            });
        } else {
            guideView.setVisibility(View.GONE);
        }
        approvalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The to-do tile passes the pending and done counts from mainBean as extras, so
                // before the index loads the tap does nothing.
                if (mainBean != null) {
                    Intent intent = new Intent(mContext, ApprovalToDoActivity.class);
                    intent.putExtra("UnApprovalCount", mainBean.UnApprovalCount);
                    intent.putExtra("ApprovaledCount", mainBean.ApprovaledCount);
                    jumpToActivity(intent);
                }
            }
        });
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MySendApprovalActivity.class);
                jumpToActivity(intent);
            }
        });
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ApprovalCopyToMeSearchActivity.class);
                jumpToActivity(intent);
            }
        });

        adapter = new BaseListAdapter<ApprovalTemplateIntro>(mContext, templates, R.layout.approval_item_approval_main_list_layout) {

            @Override
            public void bindData(ViewHolder holder, ApprovalTemplateIntro item, int position) {
                ImageView iconView = (ImageView) holder.findView(R.id.iv);
                // Padding cells have no Id. Their icon and name use INVISIBLE rather than GONE so
                // the cell keeps its size and the grid rows stay aligned.
                if (item == null || TextUtils.isEmpty(item.Id)) {
                    iconView.setVisibility(View.INVISIBLE);
                    holder.findView(R.id.tv_name).setVisibility(View.INVISIBLE);
                    holder.findView(R.id.view_tip).setVisibility(View.GONE);
                    return;
                }
                iconView.setVisibility(View.VISIBLE);
                // An empty or failing iconUrl shows the generic approval icon. RGB_565 stores 2
                // bytes per pixel instead of 4, halving memory for the icons.
                ImageLoader.getInstance().displayImage(item.iconUrl, iconView, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .showImageForEmptyUri(R.drawable.approval_icon_universal)
                        .showImageOnFail(R.drawable.approval_icon_universal)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build());
                holder.setText2(R.id.tv_name, item.Name);
                holder.findView(R.id.tv_name).setVisibility(View.VISIBLE);

                // Type 2 and type 1 get different tag drawables, and any other type hides the tag.
                // Each branch sets visibility explicitly because the item views are reused.
                if (item.Type == 2) {
                    holder.findView(R.id.view_tip).setVisibility(View.VISIBLE);
                    holder.findView(R.id.view_tip).setBackgroundResource(R.drawable.approval_tip_hq);
                } else if (item.Type == 1) {
                    holder.findView(R.id.view_tip).setVisibility(View.VISIBLE);
                    holder.findView(R.id.view_tip).setBackgroundResource(R.drawable.approval_tip_system);
                } else {
                    holder.findView(R.id.view_tip).setVisibility(View.GONE);
                }
            }
        };

        listView.setLayout(3, 1, 1, 0xffdddddd);
        listView.setAdapter(adapter);
        // The grid is seeded with the templates the helper already holds, so it shows content
        // before the network call returns. The same padding rule is applied as in the other fills.
        List<ApprovalTemplateIntro> tmpTemplates = ApprovalClassHelper.getTemplates();
        if (tmpTemplates != null && !tmpTemplates.isEmpty()) {
            templates.clear();
            templates.addAll(tmpTemplates);
            if (templates.size() % 3 == 1) {
                templates.add(new ApprovalTemplateIntro());
                templates.add(new ApprovalTemplateIntro());
            } else if (templates.size() % 3 == 2) {
                templates.add(new ApprovalTemplateIntro());
            }
        }
        adapter.notifyDataSetChanged();
        loadIndexInfo();

        listView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(GridView listView, View view, int position) {
                // position indexes templates including the padding entries; those blanks are
                // skipped here.
                ApprovalTemplateIntro item = templates.get(position);
                if (item == null || TextUtils.isEmpty(item.Id)) {
                    return;
                }
                Intent intent = new Intent(mContext, ApprovalCreateActivity.class);
                intent.putExtra("Id", item.Id);
                intent.putExtra("title", item.Name);
                jumpToActivity(intent);
            }
        });
        // Badges are read from the local red-dot store once at start and later refreshed through
        // onRedDotChanged.
        refreshApprovalBadge();
        refreshSendBadge();
        refreshCopyBadge();
    }

    // A fresh adapter is built from getClassList(true) each time the popup opens, so rows and
    // counts reflect whatever the helper returns at that moment.
    private void setupFilterList(ListView filterList) {
        filterList.setAdapter(new BaseListAdapter<ApprovalClassBean>(getBaseContext(), ApprovalClassHelper.getClassList(true), R.layout.approval_item_filter_view) {
            @Override
            public void bindData(ViewHolder holder, final ApprovalClassBean item, int position) {
                final View checkView = holder.findView(R.id.checkView);
                final TextView nameText = (TextView) holder.findView(R.id.tv_text);
                final TextView countText = (TextView) holder.findView(R.id.tv_count);
                nameText.setText(item.ClassName);
                // The first row shows no count; every other row shows its class count.
                if (position == 0) {
                    countText.setText("");
                } else {
                    countText.setText(item.count + "");
                }
                if (TextUtils.equals(item.ClassId, selectedClassId)) {
                    // 已经选中的
                    checkView.setVisibility(View.VISIBLE);
                    countText.setSelected(true);
                    nameText.setSelected(true);
                } else {
                    nameText.setSelected(false);
                    countText.setSelected(false);
                    checkView.setVisibility(View.INVISIBLE);
                }
                // A row tap stores the class, replaces templates with that class's templateIntros
                // (padded as elsewhere), renames tab 0, closes the popup and shows topLayout
                // again. Other rows' check marks are not cleared here, because the popup closes
                // and its list is rebuilt on the next open. The new list is not re-sorted here.
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedClassId = item.ClassId;
                        checkView.setVisibility(View.VISIBLE);
                        countText.setSelected(true);
                        nameText.setSelected(true);
                        templates.clear();
                        // A class with null templateIntros leaves the grid empty.
                        if (item.templateIntros != null) {
                            templates.addAll(item.templateIntros);
                            if (templates.size() % 3 == 1) {
                                templates.add(new ApprovalTemplateIntro());
                                templates.add(new ApprovalTemplateIntro());
                            } else if (templates.size() % 3 == 2) {
                                templates.add(new ApprovalTemplateIntro());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        filterTab.getTab(0).setTitle(item.ClassName);
                        filterTab.dismissPopup();
                        topLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * 刷新抄送的角标
     */
    private void refreshCopyBadge() {
        // Item 4 is the copy-to-me count. A count of zero or less hides the badge and clears its
        // text.
        int count = RedDotDBHelper.getInstance().getCount("P100270000", 4);
        if (count > 0) {
            copyBadge.setText(count + "");
            copyBadge.setVisibility(View.VISIBLE);
        } else {
            copyBadge.setText("");
            copyBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新我发起的角标
     */
    private void refreshSendBadge() {
        // Item 3 is the count for approvals the user started; it follows the same show-or-hide
        // rule as the other badges.
        int count = RedDotDBHelper.getInstance().getCount("P100270000", 3);
        if (count > 0) {
            sendBadge.setText(count + "");
            sendBadge.setVisibility(View.VISIBLE);
        } else {
            sendBadge.setText("");
            sendBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新待我审批角标
     */
    private void refreshApprovalBadge() {
        // The approval tile badge sums items 1 and 2. For example, 3 pending plus 2 done gives a
        // badge of "5".
        int no = RedDotDBHelper.getInstance().getCount("P100270000", 1);
        int yes = RedDotDBHelper.getInstance().getCount("P100270000", 2);
        int count = no + yes;
        if (count > 0) {
            approvalBadge.setText(count + "");
            approvalBadge.setVisibility(View.VISIBLE);
        } else {
            approvalBadge.setText("");
            approvalBadge.setVisibility(View.GONE);
        }
    }

    // Does nothing when no network is available, and the grid keeps its current contents. The
    // request sends the session parameters, and a loading dialog is shown from handStart until
    // handFinish.
    private void loadIndexInfo() {
        if (SystemUtil.isNetworkAvailable(mContext)) {
            App.getInstance();
            Map<String, String> map = App.sessionParams;
            RequestParams params = new RequestParams(map);
            HttpUtil.request(mContext, "mApproval/GetApprovalIndexInfo", params, new ObjectResponseHandler<ApprovalMainBean>(ApprovalMainBean.class) {
                @Override
                protected void handStart() {
                    showMyDialog();
                }

                @Override
                protected void handFinish() {
                    closeMyDialog();
                }

                @Override
                public void onSuccess(ApprovalMainBean bean) {
                    bindIndex(bean);
                }

                private void bindIndex(ApprovalMainBean bean) {
                    // A null response leaves mainBean and the grid unchanged.
                    if (bean == null) {
                        return;
                    }
                    mainBean = bean;
                    // The response is saved before the class lookup below, which reads its class
                    // list from the same helper.
                    ApprovalClassHelper.saveIndexInfo(bean);
                    // The grid is rebuilt from the response, keeping the class selected in the
                    // filter popup and the sort state.
                    List<ApprovalTemplateIntro> source = bean.Templates;
                    // When a class is selected, that class's list is used. If the class is not in
                    // the new class list, source stays bean.Templates and the grid shows all
                    // templates.
                    if (!TextUtils.equals(selectedClassId, ApprovalClassBean.All)) {
                        for (ApprovalClassBean classBean : ApprovalClassHelper.getClassList(true)) {
                            if (TextUtils.equals(classBean.ClassId, selectedClassId)) {
                                source = classBean.templateIntros;
                                break;
                            }
                        }
                    }
                    templates.clear();
                    if (source != null) {
                        templates.addAll(source);
                        if (templates.size() % 3 == 1) {
                            templates.add(new ApprovalTemplateIntro());
                            templates.add(new ApprovalTemplateIntro());
                        } else if (templates.size() % 3 == 2) {
                            templates.add(new ApprovalTemplateIntro());
                        }
                    }
                    // Sorting is applied only after the sort tab has been used; until then the
                    // server's order is kept.
                    if (sortApplied) {
                        Collections.sort(templates);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    // Items 1 and 2 refresh the approval badge, 3 the send badge and 4 the copy badge, while -1
    // refreshes all three. Other ids and items are ignored. Each badge reads its total again from
    // RedDotDBHelper.
    @Override
    protected void onRedDotChanged(String id, int item, int count) {
        super.onRedDotChanged(id, item, count);
        if (TextUtils.equals(id, "P100270000")) {
            switch (item) {
                case 1://待我审批
                case 2://我已审批
                    refreshApprovalBadge();
                    break;
                case 3://发起
                    refreshSendBadge();
                    break;
                case 4://抄送
                    refreshCopyBadge();
                    break;
                case -1://没指定item
                    refreshApprovalBadge();
                    refreshSendBadge();
                    refreshCopyBadge();
                    break;
            }
        }
    }

}
