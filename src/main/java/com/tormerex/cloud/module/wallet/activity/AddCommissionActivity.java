/*
 * Lets the user pick goods and quantities to add as sales commission for one date, then submits
 * them. onCreate reads the date and any earlier picks from the intent, builds the views, then
 * fetches that date's goods, grouped by type, into goodsTypes. The expandable list and the search
 * filter both read goodsTypes. Checking a good opens a quantity dialog that writes Num into the
 * shared CutGood, and checkedMap and selectedGoods, both keyed by good Id, keep the picks across
 * filtering and row reuse. The head bar's right button sends every pick plus the passed-in entries
 * and returns RESULT_OK on success.
 */
package com.tormerex.cloud.module.wallet.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.wallet.CommissionUpDate;
import com.tormerex.cloud.bean.wallet.CutGood;
import com.tormerex.cloud.bean.wallet.GoodsType;
import com.tormerex.cloud.bean.wallet.MyCommissionDay;
import com.tormerex.cloud.module.wallet.view.IphoneTreeView;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddCommissionActivity extends BaseActivity {

    private SearchView searchView;
    private EmptyView emptyView;
    private IphoneTreeView treeView;
    private GoodsTypeAdapter adapter;
    /**
     * Check state per good Id, read back by getChildView so a reused row shows its own good's
     * state, not that of the row it showed before.
     */
    private HashMap<String, Boolean> checkedMap = new HashMap<>();
    /**
     * Picked goods by Id. These are the same CutGood objects the list shows, so the quantity set
     * in the dialog is what gets submitted.
     */
    private HashMap<String, CutGood> selectedGoods = new HashMap<>();
    /**
     * Filled by loadGoods and handed by reference to GoodsFilter, so the filter always searches
     * the latest load without being rebuilt.
     */
    private List<GoodsType> goodsTypes = new ArrayList<>();
    private String selectedDate;
    /**
     * Entries picked earlier, passed in as "list". They are added to the request but never shown
     * in the list.
     */
    private List<CommissionUpDate> commissionUpdates;
    /**
     * Last quantity parsed by the number dialog.
     */
    private int pickedNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity_add_commission);
        Intent intent = getIntent();
        commissionUpdates = (List<CommissionUpDate>) intent.getSerializableExtra("list");
        selectedDate = intent.getStringExtra("time");
        if (commissionUpdates != null) {
            LogManager.debug("list------" + commissionUpdates.size());
        }
        // The views must exist before loadGoods, because its callbacks report results through
        // treeView, emptyView and searchView.
        initViews();
        loadGoods();
    }

    private void initViews() {
        getHeadBar().setRightText("确定");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no new picks nothing is sent, even if commissionUpdates came in non-empty.
                // The user gets a toast instead.
                if (selectedGoods.size() > 0) {
                    List<CommissionUpDate> upDateList = new ArrayList<>();
                    for (String key : selectedGoods.keySet()) {
                        // Each pick becomes one Id-and-quantity pair, using the Num the dialog
                        // stored on the good.
                        upDateList.add(new CommissionUpDate(key, selectedGoods.get(key).Num));
                    }
                    //添加已添加的选中的商品
                    if (commissionUpdates != null && commissionUpdates.size() != 0) {
                        upDateList.addAll(commissionUpdates);
                    }
                    // The whole list goes as one JSON string in saleGoodsAndNums, together with
                    // selectedDate.
                    String sendList = JsonUtils.toJson(upDateList);
                    LogManager.debug("个数:" + upDateList.size());
                    RequestParams params = new RequestParams(App.sessionParams);
                    params.put("saleGoodsAndNums", sendList.toString());
                    LogManager.debug("saleGoodsAndNum::::::" + sendList.toString());
                    params.put("selectedDate", selectedDate);
                    LogManager.debug("clickDate::::::" + selectedDate);
                    HttpUtil.request(mContext, "MyWallet/AddSaleGoods", params, new HttpResultHandler(true, true) {
                        @Override
                        protected void handStart() {
                            showMyDialog();
                        }

                        @Override
                        protected void handFinish() {
                            closeMyDialog();
                        }

                        @Override
                        public void onSuccess(String s) {
                            Intent intent = new Intent();
                            // The caller gets clickStatu 2 with RESULT_OK, and then this screen
                            // closes.
                            intent.putExtra("clickStatu", 2);
                            setResult(RESULT_OK, intent);
                            destroyCurrentActivity();
                        }
                    });
                } else {
                    ToastUtil.show("未增加提成");
                }
            }
        });
        getHeadBar().setTitleText(selectedDate + "新增提成");
        treeView = findViewById(R.id.iphone_tree_view);
        // The filter is bound to goodsTypes itself, so later searches see each load that clears
        // and refills it.
        final GoodsFilter filter = new GoodsFilter(goodsTypes);
        emptyView = findViewById(R.id.emptyView);
        searchView = findViewById(R.id.searchView);
        // Each edit of the search text runs the filter, whose result comes back through showGoods.
        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setClearCommit(true);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String s) {
                filter.filter(s);
            }
        });
        // The pinned header uses the group row layout, so bindGroupHeader fills the same
        // group_name and online_count views. The built-in indicator is turned off because
        // getGroupView sets its own group_indicator image.
        treeView.setHeaderView(LayoutInflater.from(this).inflate(R.layout.wallet_item_cut_group_layout, treeView, false));
        treeView.setGroupIndicator(null);
    }

    private void loadGoods() {
        RequestParams params = new RequestParams(App.sessionParams);
        LogManager.debug("clickDate" + selectedDate);
        // The list request names this parameter selectedDay, while the submit request uses
        // selectedDate.
        params.put("selectedDay", selectedDate);
        HttpUtil.request(this, "MyWallet/GetSaleGoods", params, new ObjectResponseHandler(MyCommissionDay.class, false, false) {
            public void onDayLoaded(MyCommissionDay day) {
                LogManager.debug("MyCommissionDay-----" + day);
                // A null day leaves the current list and views as they are.
                if (day != null) {
                    goodsTypes.clear();
                    // A missing GoodsTypes shows the empty result.
                    if (day.GoodsTypes != null) {
                        goodsTypes.addAll(day.GoodsTypes);
                    }
                    showGoods(goodsTypes, false);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, String result) {
                super.onError(errorInfo, result);
                // Retryable errors offer a retry that hides the empty view and calls loadGoods
                // again. Other errors show a server error with no retry. In both cases the empty
                // view is made visible.
                if (errorInfo.isRetryable()) {
                    emptyView.showNetError(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emptyView.setVisibility(View.GONE);
                            loadGoods();
                        }
                    });
                } else {
                    emptyView.showServerError();
                }
                emptyView.setVisibility(emptyView.VISIBLE);
            }

            @Override
            public void onSuccess(Object o) {
                // The handler was built for MyCommissionDay, so the result is cast to it.
                onDayLoaded((MyCommissionDay) o);
            }
        });
    }

    /**
     * Shows either the tree or the empty view. isFilter tells a search with no hits apart from a
     * date with no goods.
     */
    private void showGoods(List<GoodsType> goods, boolean isFilter) {
        if (goods == null || goods.size() <= 0) {
            treeView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // After a search the box stays visible so the query can be changed. With no goods at
            // all there is nothing to search, so the box is hidden.
            if (isFilter) {
                emptyView.showSearchEmpty();
                searchView.setVisibility(View.VISIBLE);
            } else {
                emptyView.showEmptyResult();
                searchView.setVisibility(View.GONE);
            }
        } else {
            treeView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The adapter is created once and afterwards only given new lists.
            if (adapter == null) {
                adapter = new GoodsTypeAdapter(goods);
                treeView.setAdapter(adapter);
            } else {
                adapter.setGroups(goods);
            }
        }
    }

    /**
     * Builds a filtered copy of the group tree in which each group keeps only the goods whose name
     * contains the query.
     */
    class GoodsFilter extends Filter {
        List<GoodsType> sources;

        GoodsFilter(List<GoodsType> goodsTypes) {
            sources = goodsTypes;
        }

        /**
         * Per the Filter contract this runs on a worker thread, and publishResults then delivers
         * the result on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            List<GoodsType> goodsTypes = new ArrayList<>();
            // An empty query returns the full source list itself, not a copy.
            if (TextUtils.isEmpty(charSequence)) {
                synchronized (this) {
                    if (null != sources) {
                        results.values = sources;
                    }
                }
            } else {
                synchronized (this) {
                    goodsTypes.clear();
                    if (sources != null && !sources.isEmpty()) {
                        for (GoodsType goodsType : sources) {
                            // The new GoodsType holds only matches, but the CutGood objects are
                            // shared, so check state and Num set in a filtered view belong to the
                            // originals.
                            GoodsType type = new GoodsType();
                            List<CutGood> Type = new ArrayList<>();
                            List<CutGood> contract = goodsType.CutGoods;
                            if (contract != null && contract.size() > 0) {
                                Type.clear();
                                for (CutGood member : contract) {
                                    // Case-sensitive substring match on Name. Example: query "ab"
                                    // keeps "abc" and "cab" but not "Abc".
                                    if (member.Name.contains(charSequence.toString())) {
                                        Type.add(member);
                                        type.CutGoods = Type;
                                    }
                                }
                            }
                            // Groups with no match are left out, so every group in the result has
                            // a non-empty CutGoods. Only TypeName is copied across.
                            if (Type.size() > 0) {
                                type.TypeName = goodsType.TypeName;
                                goodsTypes.add(type);
                            }
                        }
                        // If sources is null or empty, results.values stays null, which showGoods
                        // treats as no hits.
                        results.values = goodsTypes;
                    }
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            LogManager.debug("results.values--" + (List<GoodsType>) filterResults.values);
            // Results are always marked as filter output, so an empty outcome shows the
            // search-empty view, even for a cleared query.
            showGoods((List<GoodsType>) filterResults.values, true);
        }
    }

    /**
     * Asks for the quantity of one checked good and writes it to cutGood.Num. Cancel or 0 unchecks
     * the box, and the row's listener then drops the good from selectedGoods.
     */
    private void showNumDialog(final CheckBox checkBox, final CutGood cutGood) {
        //加载一个新的界面可编辑
        View view = getLayoutInflater().inflate(R.layout.wallet_dialog_pick_mycommission_num, null);
        // The dialog is not cancelable, so it closes only through its buttons. The positive button
        // gets its real listener after show().
        final AlertDialog cutDialog = DialogBuilderFactory.createBuilder(this).setCancelable(false).setView(view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        checkBox.setChecked(false);
                    }
                }).setPositiveButton("确定", null).create();
        TextView nameView = view.findViewById(R.id.tv_name);
        TextView priceView = view.findViewById(R.id.tv_price);
        final EditText numEditText = view.findViewById(R.id.et_num);
        numEditText.setFocusable(true);
        // Starts at 1 with the cursor after it.
        numEditText.setText("1");
        numEditText.setSelection(numEditText.getText().toString().length());
        TextView unitView = view.findViewById(R.id.tv_unit);
        nameView.setText(cutGood.Name + "");
        priceView.setText(cutGood.Amount + "元");
        unitView.setText(cutGood.Unit + "");
        //设置显示软键盘
        cutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The keyboard is requested in onShow, once the edit field is on screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(numEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        cutDialog.show();
        // The positive button exists only after show(). Replacing its click listener keeps the
        // dialog open on invalid input, so the dialog is closed explicitly with dismiss below.
        cutDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newNum = numEditText.getText().toString().trim();
                if (TextUtils.isEmpty(newNum)) {
                    ToastUtil.show("请输入数量");
                } else {
                    // Text that isn't a valid int is refused like empty input.
                    try {
                        pickedNum = Integer.parseInt(newNum);
                    } catch (NumberFormatException e) {
                        ToastUtil.show("请输入数量");
                        return;
                    }
                    // 0 means no pick. Unchecking fires the row listener, which sets Num to 0 and
                    // removes the good from selectedGoods.
                    if (pickedNum == 0) {
                        checkBox.setChecked(false);
                    } else {
                        LogManager.debug("newNUm" + pickedNum);
                        cutGood.Num = pickedNum;
                        LogManager.debug("cutGoods" + cutGood.Name + cutGood.Num);
                    }
                    // Redraws the rows so the new quantity appears in the good's numView.
                    adapter.notifyDataSetChanged();
                    cutDialog.dismiss();
                }

            }
        });
    }

    /**
     * Feeds the expandable tree, with goods types as groups and their goods as children. It also
     * answers the tree view's header-state and group-state calls.
     */
    public class GoodsTypeAdapter extends BaseExpandableListAdapter implements IphoneTreeView.ExpandableTreeAdapter {
        private LayoutInflater inflater;
        /**
         * Per-group state stored by setGroupState, keyed by group position. Groups never set read
         * as 0.
         */
        private SparseArray<Integer> groupStates;
        private List<GoodsType> groups;

        public GoodsTypeAdapter(List<GoodsType> groups) {
            this.groups = groups;
            groupStates = new SparseArray<>();
            inflater = LayoutInflater.from(AddCommissionActivity.this);
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).CutGoods.get(childPosition);
        }


        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).CutGoods.size();
        }


        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }


        @Override
        public int getGroupCount() {
            return groups.size();
        }


        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wallet_item_cut_group_layout, null);
            }
            TextView groupName = convertView.findViewById(R.id.group_name);
            groupName.setText(groups.get(groupPosition).TypeName);
            imageView = convertView.findViewById(R.id.group_indicator);
            TextView onlineCount = convertView.findViewById(R.id.online_count);
            // The count is the group's child count, which in a filtered list is its number of
            // matches.
            onlineCount.setText(getChildrenCount(groupPosition) + "");
            imageView.setBackgroundResource(isExpanded ? R.drawable.is_showing : R.drawable.no_showing);
            return convertView;
        }


        @Override
        public boolean hasStableIds() {
            return true;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.wallet_item_cut_child_layout, parent, false);
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.priceView = convertView.findViewById(R.id.tv_price);
                holder.numView = convertView.findViewById(R.id.tv_num);
                holder.checkBox = convertView.findViewById(R.id.cb);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // The Id and the CutGood are captured as finals, so the listener below acts on this
            // row's good even after the row view is reused.
            final String goodsId = groups.get(groupPosition).CutGoods.get(childPosition).Id;
            final CutGood currentGood = groups.get(groupPosition).CutGoods.get(childPosition);
            final ChildViewHolder holder1 = holder;
            holder.nameView.setText(groups.get(groupPosition).CutGoods.get(childPosition).Name);
            holder.priceView.setText(groups.get(groupPosition).CutGoods.get(childPosition).Amount + "元");
            // Shows the quantity followed by the unit, for example Num 3 and Unit "kg" give "3kg".
            // numView is hidden while Num is 0.
            holder.numView.setText(groups.get(groupPosition).CutGoods.get(childPosition).Num + groups.get(groupPosition).CutGoods.get(childPosition).Unit);
            if (groups.get(groupPosition).CutGoods.get(childPosition).Num == 0) {
                holder.numView.setVisibility(View.INVISIBLE);
            } else {
                holder.numView.setVisibility(View.VISIBLE);
            }
            // The listener is replaced before the box is set from checkedMap. Any callback that
            // setChecked triggers then acts on this row's good, not on the good the reused view
            // showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkedMap.put(goodsId, b);
                    if (b) {
                        // A box restored to checked while binding fires this again. The
                        // containsKey guard stops that from reopening the dialog for a good
                        // already picked.
                        if (!selectedGoods.containsKey(goodsId)) {
                            // The dialog does not block, so the text set next shows Num as it is
                            // now, and the chosen quantity appears after the dialog's
                            // notifyDataSetChanged. The good joins selectedGoods at once, before a
                            // quantity is confirmed.
                            showNumDialog(holder1.checkBox, groups.get(groupPosition).CutGoods.get(childPosition));
                            holder1.numView.setText(groups.get(groupPosition).CutGoods.get(childPosition).Num + groups.get(groupPosition).CutGoods.get(childPosition).Unit);
                            LogManager.debug("cutGoods" + groups.get(groupPosition).CutGoods.get(childPosition).Name + groups.get(groupPosition).CutGoods.get(childPosition).Num);
                            holder1.numView.setVisibility(View.VISIBLE);
                            selectedGoods.put(goodsId, currentGood);
                        }
                    } else {
                        // Unchecking clears the quantity and drops the pick.
                        currentGood.Num = 0;
                        holder1.numView.setVisibility(View.INVISIBLE);
                        selectedGoods.remove(goodsId);
                    }
                }
            });
            // Goods never touched show unchecked.
            if (!checkedMap.containsKey(goodsId)) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(checkedMap.get(goodsId));
            }
            return convertView;
        }

        /**
         * Returns 2 when childPosition is the group's last child, 0 for a collapsed group's own
         * row (childPosition -1), and 1 otherwise. Example: in a group of 4 goods, childPosition 3
         * gives 2 and childPosition 1 gives 1. A group with no children gives 2 for -1.
         */
        @Override
        public int getHeaderState(int groupPosition, int childPosition) {
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                return 2;
            } else if (childPosition == -1 && !treeView.isGroupExpanded(groupPosition)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void bindGroupHeader(View convertView, int groupPosition, int childPosition, int alpha) {
            TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
            groupName.setText(groups.get(groupPosition).TypeName);
            TextView onlineCount = (TextView) convertView.findViewById(R.id.online_count);
            onlineCount.setText(getChildrenCount(groupPosition) + "");
        }

        /**
         * Swaps the whole list reference for both fresh loads and filter results. groupStates
         * stays keyed by position across swaps.
         */
        public void setGroups(List<GoodsType> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupState(int groupPosition) {
            return groupStates.get(groupPosition, 0);
        }

        @Override
        public void setGroupState(int groupPosition, int state) {
            groupStates.put(groupPosition, state);
        }

        private class ChildViewHolder {
            public TextView nameView;
            public TextView priceView;
            public TextView numView;
            public CheckBox checkBox;
        }
    }

}
