/*
 * Shows the user's commission records as a month calendar and the goods sold on a chosen day, and
 * lets the user edit those goods' counts. onViewCreated fixes today's date strings and wires the
 * listeners, and onResume calls loadMonth, which fetches the month, stores it in monthCache under
 * its "yyyy-MM" key and draws it through showMonth. Tapping a day sets selectedDate and
 * clickStatu, which together decide whether loadDayGoods runs and whether the add button and goods
 * editing are offered. loadDayGoods fills cutGoods and goodsNumMap, and both the edit dialog's
 * submitGoodsNum and the add button send goodsNumMap to the server or to AddCommissionActivity.
 * The arrows move monthOffset between the month one year back and the current month, and use the
 * cache before fetching.
 */
package com.tormerex.cloud.module.wallet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.wallet.CommissionUpDate;
import com.tormerex.cloud.bean.wallet.CutGood;
import com.tormerex.cloud.bean.wallet.GoodsType;
import com.tormerex.cloud.bean.wallet.MyCommission;
import com.tormerex.cloud.bean.wallet.MyCommissionDay;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.wallet.adapter.CommissionCalendarAdapter;
import com.tormerex.cloud.module.wallet.activity.AddCommissionActivity;
import com.tormerex.cloud.module.wallet.activity.CommissionRangeTotalActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommissionListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shows the selected day, or the selected month after an arrow tap; tapping it shows or hides
     * the calendar panel together with the arrow icon.
     */
    private TextView dateText;
    private GridView monthGrid;
    private View leftLayout;
    private View rightLayout;
    private View operateLayout;
    private View listLayout;
    private GridView goodsGrid;

    /**
     * Built in onViewCreated as a subclass whose getSelectedPosition reads the selectedPosition
     * field, so changing that field and calling notifyDataSetChanged moves the highlighted cell.
     */
    private CommissionCalendarAdapter commissionAdapter;
    private EmptyView monthEmptyView, goodsEmptyView;

    private View arrowIcon;

    private View addView, totalLayout;
    private View showLayout;

    private TextView totalText;
    private BaseListAdapter<CutGood> goodsAdapter;

    /**
     * Captured once in onViewCreated; todayDate, todayMonth, lastYearMonth and every formatMonth
     * result are computed from it, so a date change while the screen stays open does not shift
     * them.
     */
    private long nowMillis;

    private String todayDate;// 例如 2016-06-06
    private String todayMonth;// 例如 2016-06
    private String lastYearMonth;// 需要和这个年月对比来确定左行是否可点击
    private String selectedMonth;// 选中的年月，初始化为todayMonth
    private String selectedDate;// 选中的日期，初始化为todayDate
    /**
     * The arrow visibility rules keep this between the offset of lastYearMonth and 0, because the
     * right arrow is hidden on todayMonth and the left arrow on lastYearMonth.
     */
    private int monthOffset = 0;// 例如 +1代表下个月
    /**
     * Status of today's cell, set when loadMonth succeeds for the current month; the right arrow
     * copies it back into clickStatu on returning to todayMonth.
     */
    private int currentStatu;
    /**
     * With the starting value 8, onResume shows addView, and taps on goods do not open the editor
     * until a day tap or loadMonth sets a new status.
     */
    private int clickStatu = 8;// 选中日期的状态
    /**
     * Reset to -1 on every month switch, so a day highlighted in one month is not carried into
     * another.
     */
    private int selectedPosition = -1; // 当前选中的位置

    /* 第一次进入的时候置true,加载网络数据后置false
     * 还有个就是选中当前日期时 记住原来的位置 */
    private boolean firstLoad = true;
    /**
     * Grid index of today, taken from the adapter on the first showMonth; restored when the right
     * arrow lands back on todayMonth.
     */
    private int savedPosition;

    /**
     * Flattened goods of selectedDate; showGoods binds the adapter to this same list on first use.
     */
    private List<CutGood> cutGoods = new ArrayList<>();
    /**
     * Maps a good's Id to its Num; loadDayGoods seeds it, submitGoodsNum overwrites one entry and
     * then sends every entry, and a day tap clears it so ids from another day are not sent with
     * this one.
     */
    private HashMap<String, Integer> goodsNumMap = new HashMap<>(); // 存储帮助修改的商品id

    /**
     * Filled only by a successful loadMonth; the arrows read from it before fetching, and
     * onDayChanged edits its entries in place.
     */
    private Map<String, List<MyCommission>> monthCache = new HashMap<>(); //存放数据集

    /**
     * Computes today's date strings from one timestamp, finds the views and wires the date, arrow,
     * total, add and grid listeners; the screen starts on the current month with selectedDate set
     * to today.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nowMillis = new Date().getTime();
        todayDate = DateUtil.formatTime(nowMillis, "yyyy-MM-dd");
        todayMonth = DateUtil.formatTime(nowMillis, "yyyy-MM");

        selectedDate = todayDate;

        // Month one year before today, e.g. 2016-06-06 gives 2015-06; the left arrow hides once
        // selectedMonth equals it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowMillis);
        calendar.add(Calendar.YEAR, -1);
        lastYearMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");

        dateText = (TextView) view.findViewById(R.id.tv_date);
        dateText.setText(todayDate);
        dateText.setOnClickListener(this);

        leftLayout = view.findViewById(R.id.ll_left);
        rightLayout = view.findViewById(R.id.ll_right);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        dateText.setOnClickListener(this);

        // The screen opens on the current month, so there is no next month to move to.
        rightLayout.setVisibility(View.INVISIBLE);
        leftLayout.setVisibility(View.VISIBLE);
        arrowIcon = (ImageView) view.findViewById(R.id.iv_show);
        selectedMonth = todayMonth; //默认显示当前月份
        monthEmptyView = (EmptyView) view.findViewById(R.id.emptyView1);
        goodsEmptyView = (EmptyView) view.findViewById(R.id.emptyView2);
        showLayout = view.findViewById(R.id.ll_show);
        operateLayout = view.findViewById(R.id.ll_operate);


        monthGrid = (GridView) view.findViewById(R.id.sgv_class);
        monthGrid.setLayout(7, DensityUtil.dp2px(baseActivity, 1f), DensityUtil.dp2px(baseActivity, 1f), 0);

        totalLayout = view.findViewById(R.id.ll_total);
        addView = view.findViewById(R.id.ll_add);

        totalLayout.setOnClickListener(this);
        addView.setOnClickListener(this);

        listLayout = view.findViewById(R.id.listLayout);
        totalText = (TextView) view.findViewById(R.id.tv_total_money);
        goodsGrid = (GridView) view.findViewById(R.id.slv_goods);
        goodsGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(GridView parent, View view, int position) {
                // Only a day with status 2 lets a good's count be edited; any other status ignores
                // the tap.
                if (2 == clickStatu) {
                    CutGood item = goodsAdapter.getItem(position); //获取当前点击item的内容
                    if (item != null) {
                        showEditNumDialog(item);
                    }
                }
            }
        });

        // Anonymous subclass so the adapter always asks this fragment for the selected cell
        // instead of keeping its own copy.
        commissionAdapter = new CommissionCalendarAdapter(getActivity(), nowMillis) {
            @Override
            public int getSelectedPosition() {
                return selectedPosition;
            }
        };

        //日历中日期的点击监听
        monthGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(GridView parent, View view, int position) {

                // Cells before getFirstDayOffset are ignored, as is any cell for which
                // getCommission returns null.
                int index = commissionAdapter.getFirstDayOffset();
                if (position < index) {
                    return;
                }
                listLayout.setVisibility(View.INVISIBLE);
                MyCommission myCommission = commissionAdapter.getCommission(position);
                if (myCommission != null) {

                    selectedPosition = position;
                    // Both are emptied before the new day loads, so counts from the previous day
                    // cannot be submitted or passed to the add screen with the new date.
                    goodsNumMap.clear();
                    cutGoods.clear();

                    selectedDate = myCommission.CurrentDate;
                    clickStatu = myCommission.Statu;
                    dateText.setText(selectedDate);


                    LogManager.debug("myCommission.CurrentDate" + myCommission.CurrentDate);
                    LogManager.debug("myCommission.Statu" + myCommission.Statu);

                    listLayout.setVisibility(View.GONE);
                    goodsEmptyView.setVisibility(View.GONE);
                    // Statuses 1 and 2 load the day's goods, with 2 also showing the add button
                    // and, through the goods grid listener, enabling edits; 3 shows a toast and
                    // hides add; 4 shows add without loading goods; 5 hides add; any other value
                    // leaves add as it was.
                    switch (clickStatu) {
                        case 1:
                            addView.setVisibility(View.INVISIBLE);
                            loadDayGoods(selectedDate);
                            break;
                        case 2:
                            addView.setVisibility(View.VISIBLE);
                            loadDayGoods(selectedDate);
                            break;
                        case 3:
                            //审核完成
                            ToastUtil.show("当日已完成审核,不能添加提成");
                            addView.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            addView.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            addView.setVisibility(View.INVISIBLE);
                            break;
                    }
                    // Redraws the calendar so the highlight follows the new selectedPosition.
                    commissionAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallet_fragment_commission_list_layout, null);
    }

    @Override
    public void onResume() {
        super.onResume(); //更新提成数据
        // When the stored flag read here is true, the month is fetched again on every resume,
        // bypassing monthCache, so changes made on other screens appear; the add button is then
        // set from clickStatu before the reply arrives.
        if (BaseApplication.getInstance().getBoolean(true, "my_resume", true)) {
            loadMonth(monthOffset, selectedMonth);
            // Statuses 1, 3 and 5 hide the add button and every other value shows it; the same
            // rule appears in the right-arrow branch and in loadMonth.
            if (clickStatu == 1 || clickStatu == 3 || clickStatu == 5) {
                addView.setVisibility(View.INVISIBLE);
            } else {
                addView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id: left arrow, right arrow, total, add and date each have a branch,
        // and any other id does nothing.
        int id = v.getId();
        int i = id;
        if (i != R.id.ll_left) {
            if (i != R.id.ll_right) {
                if (i != R.id.ll_total) {
                    if (i != R.id.ll_add) {
                        // Toggles the calendar panel and arrow icon together; a panel that is
                        // INVISIBLE matches neither check and stays as it is.
                        if (i == R.id.tv_date) {
                            //展开或收缩菜单
                            if (showLayout.getVisibility() == View.GONE) {
                                showLayout.setVisibility(View.VISIBLE);
                                arrowIcon.setVisibility(View.VISIBLE);
                            } else if (showLayout.getVisibility() == View.VISIBLE) {
                                showLayout.setVisibility(View.GONE);
                                arrowIcon.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // With counts on hand, they are sent as a list of CommissionUpDate under
                        // request code 2 and goodsNumMap is then cleared, so a second tap without
                        // reloading goes through the other branch; e.g. {"a":3,"b":1} sends two
                        // entries.
                        if (!goodsNumMap.isEmpty()) {
                            List<CommissionUpDate> list = new ArrayList<>();
                            //遍历数据
                            for (String key : goodsNumMap.keySet()) {
                                // The loop runs over goodsNumMap's own keys, so get never returns
                                // null here and the int unboxing holds.
                                list.add(new CommissionUpDate(key, (int) goodsNumMap.get(key)));
                            }
                            LogManager.debug("个数" + list.size());
                            Intent intent = new Intent(getActivity(), AddCommissionActivity.class);
                            intent.putExtra("list", (Serializable) list);
                            intent.putExtra("time", selectedDate);
                            intent.putExtra("clickStatu", clickStatu);
                            startActivityForResult(intent, 2);
                            goodsNumMap.clear();
                        } else {
                            Intent intent = new Intent(getActivity(), AddCommissionActivity.class);
                            intent.putExtra("time", selectedDate);
                            intent.putExtra("clickStatu", clickStatu);
                            startActivityForResult(intent, 1);
                        }
                    }
                } else {
                    // Opens the range total screen with type "my", through baseActivity rather
                    // than for a result.
                    Intent intent = new Intent(getActivity(), CommissionRangeTotalActivity.class);
                    intent.putExtra("type", "my");
                    baseActivity.jumpToActivity(intent);
                }
            } else {
                //下个月 monthOffset++
                addView.setVisibility(View.INVISIBLE);
                // Clears the goods shown for the old month; the adapter is null until showGoods
                // has run once.
                if (goodsAdapter != null) {
                    goodsAdapter.refreshData(new ArrayList<CutGood>()); //点击切换月份列表清空
                }
                selectedPosition = -1;

                // Pre-increment, so the offset changes before formatMonth uses it; e.g. from -1
                // the new offset is 0, which gives todayMonth.
                selectedMonth = formatMonth(++monthOffset);
                dateText.setText(selectedMonth + "");
                leftLayout.setVisibility(View.VISIBLE);
                // Returning to the current month restores today's cell, its status and its goods,
                // because the selection was dropped on leaving; other months keep the right arrow
                // and wait for a day tap.
                if (TextUtils.equals(selectedMonth, todayMonth)) {
                    rightLayout.setVisibility(View.INVISIBLE);
                    //如果是当前月份，改变选中条目位置。
                    selectedPosition = savedPosition;
                    clickStatu = currentStatu;
                    /**
                     * ===1或3或5  隐藏=== 显示  添加界面
                     */
                    if (clickStatu == 1 || clickStatu == 3 || clickStatu == 5) {
                        addView.setVisibility(View.INVISIBLE);
                    } else {
                        addView.setVisibility(View.VISIBLE);
                    }
                    // Moving into any other month leaves selectedDate on the day picked before,
                    // and only this branch resets it to today.
                    selectedDate = todayDate;
                    goodsNumMap.clear();
                    loadDayGoods(todayDate);
                } else {
                    rightLayout.setVisibility(View.VISIBLE);
                }
                // A cached month is drawn straight away with its panels shown; otherwise loadMonth
                // fetches it and shows the panels on success.
                List<MyCommission> list = monthCache.get(selectedMonth);

                LogManager.debug("monthOffset=======" + monthOffset);
                LogManager.debug("selectMonth=======" + selectedMonth);

                if (null == list) {
                    loadMonth(monthOffset, selectedMonth);
                    LogManager.debug("联网获取");
                } else {
                    listLayout.setVisibility(View.GONE);
                    monthEmptyView.setVisibility(View.GONE);
                    goodsEmptyView.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.VISIBLE);
                    showLayout.setVisibility(View.VISIBLE);
                    operateLayout.setVisibility(View.VISIBLE);
                    showMonth(monthOffset, list);
                    LogManager.debug("map获取");
                }
            }
        } else {
            //上个月 monthOffset --
            addView.setVisibility(View.INVISIBLE);
            // Same clearing as for the next month, so goods from the month being left do not stay
            // on screen.
            if (goodsAdapter != null) {
                goodsAdapter.refreshData(new ArrayList<CutGood>()); //点击切换月份列表清空
            }

            selectedPosition = -1;
            // Pre-decrement, e.g. from 0 to -1, which gives the previous calendar month.
            selectedMonth = formatMonth(--monthOffset);
            rightLayout.setVisibility(View.VISIBLE);
            dateText.setText(selectedMonth + "");
            // Reaching the month one year back hides the left arrow, e.g. offset -12 from 2016-06
            // gives 2015-06, equal to lastYearMonth; any other month shows it.
            if (TextUtils.equals(lastYearMonth, selectedMonth)) {
                leftLayout.setVisibility(View.INVISIBLE);
            } else {
                leftLayout.setVisibility(View.VISIBLE);
            }
            //获取内容
            List<MyCommission> list = monthCache.get(selectedMonth);

            LogManager.debug("monthOffset=======" + monthOffset);
            LogManager.debug("selectMonth=======" + selectedMonth);
            //如果数据为空则执行联网请求
            if (null == list) {
                // Months not yet cached are fetched from the server; loadMonth hides every panel
                // until the reply arrives.
                loadMonth(monthOffset, selectedMonth); //联网请求
                LogManager.debug("联网获取");
            } else {
                listLayout.setVisibility(View.GONE);
                monthEmptyView.setVisibility(View.GONE);
                goodsEmptyView.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.VISIBLE);
                showLayout.setVisibility(View.VISIBLE);
                operateLayout.setVisibility(View.VISIBLE);
                showMonth(monthOffset, list);
                LogManager.debug("map获取");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned status replaces clickStatu, or -1 if the extra is
        // absent; the bundle carries the "day" key that onDayChanged reads.
        if (resultCode == Activity.RESULT_OK) {
            // Any other result code leaves clickStatu and the cached months unchanged.
            clickStatu = data.getIntExtra("clickStatu", -1);
            int statu = clickStatu;
            Bundle bundle = new Bundle();
            bundle.putString("day", selectedDate);
            baseActivity.notifySometingChanged(2, bundle);
        }
    }

    /**
     * Adds the offset to nowMillis with Calendar, so years roll over, e.g. from 2016-03 an offset
     * of -6 gives 2015-09.
     */
    private String formatMonth(int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowMillis);
        calendar.add(Calendar.MONTH, monthOffset);
        return DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
    }


    /**
     * Fetches one month's records and, on success, caches them and draws the calendar; for the
     * current month it also syncs the status of selectedDate and loads its goods.
     */
    private void loadMonth(final int monthOffset, final String month) {

        // All panels are hidden first so the previous month's cells and goods are not shown while
        // the request runs.
        arrowIcon.setVisibility(View.GONE);
        showLayout.setVisibility(View.GONE);
        operateLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        monthEmptyView.setVisibility(View.GONE);
        goodsEmptyView.setVisibility(View.GONE);

        // Each request starts from App.sessionParams and adds the month as "yyyy-MM".
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("selectedMonth", month);
        HttpUtil.request(getActivity(), "MyWallet/GetCutInfoByMonth", params,
                new ListResponseHandler<MyCommission>(MyCommission.class, false, false) {

                    @Override
                    protected void handFinish() {
                        baseActivity.closeMyDialog();
                    }

                    @Override
                    protected void handStart() {
                        baseActivity.showMyDialog();
                    }

                    @Override
                    public void onError(ErrorInfo error, String msg) {
                        super.onError(error, msg);
                        // Retryable errors show a retry action on the month's empty view; other
                        // errors show the server error state, and in both cases the panels stay
                        // hidden.
                        if (error.isRetryable()) {
                            monthEmptyView.showNetError(true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadMonth(CommissionListFragment.this.monthOffset, month);
                                }
                            });
                        } else {
                            monthEmptyView.showServerError();
                        }
                        monthEmptyView.setVisibility(View.VISIBLE);
                    }

                    public void onSuccess(List<MyCommission> data) {
                        // A null list keeps the panels hidden and leaves monthCache without an
                        // entry, so the next visit to this month fetches it again.
                        if (data != null) {
                            arrowIcon.setVisibility(View.VISIBLE);
                            showLayout.setVisibility(View.VISIBLE);
                            operateLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                            monthCache.put(month, data);
                            showMonth(monthOffset, data);

                            //当前月份且选中日期在该月内时，同步选中日期的状态并加载当日商品
                            if (TextUtils.equals(todayMonth, month) && selectedDate.startsWith(month)) {
                                //遍历集合
                                for (MyCommission commission : data) {
                                    // Only reached for the current month when selectedDate lies in
                                    // it; the matching day's status becomes both currentStatu and
                                    // clickStatu, and its goods load. If no record matches,
                                    // nothing more happens.
                                    if (TextUtils.equals(commission.CurrentDate, selectedDate)) {

                                        currentStatu = commission.Statu;
                                        addView.setVisibility(currentStatu == 1 || currentStatu == 3 || currentStatu == 5 ? View.INVISIBLE : View.VISIBLE);
                                        clickStatu = currentStatu;
                                        loadDayGoods(selectedDate);

                                        break;
                                    }
                                }
                            }

                        }
                    }
                });
    }

    /**
     * Hands the records and offset to the adapter and sets it on the grid, which redraws the
     * calendar each time.
     */
    private void showMonth(int monthOffset, List<MyCommission> commissions) {

        if (commissions != null && commissions.size() >= 0) {
            commissionAdapter.setCommissions(monthOffset, commissions);
            // 第一次进入的时候所选中的日期设置为当前日期，之后是点击选中的日期
            if (firstLoad) {
                // Only the first render takes the adapter's own index, today's cell, as the
                // selection; later renders keep whatever selectedPosition holds, including -1
                // after a month switch.
                selectedPosition = commissionAdapter.getSelectedIndex();
                LogManager.debug("selectItem--------------" + selectedPosition);

                savedPosition = selectedPosition;

                firstLoad = false;
            }
            // The adapter is set again on every call, so the grid rebuilds from the new month's
            // records.
            monthGrid.setAdapter(commissionAdapter);
        }
    }

    /**
     * Dialog showing the good's name, amount, current count and unit, with an input for the new
     * count.
     */
    private void showEditNumDialog(final CutGood item) {
        android.view.LayoutInflater factory = getActivity().getLayoutInflater();
        final View view = factory.inflate(R.layout.wallet_dialog_change_mycommission_num, null);

        // The positive button gets a null listener here and a real one after show(), because
        // getButton returns the button only once the dialog is shown, and a listener set that way
        // does not close the dialog on its own.
        final androidx.appcompat.app.AlertDialog dialog = DialogBuilderFactory.createBuilder(getActivity()).setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        final EditText input = (EditText) view.findViewById(R.id.et_num);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView price = (TextView) view.findViewById(R.id.tv_price);
        TextView num = (TextView) view.findViewById(R.id.tv_num);
        TextView unit = (TextView) view.findViewById(R.id.tv_unit);
        name.setText(item.Name + "");
        price.setText(item.Amount + "元");
        num.setText(item.Num + item.Unit);
        unit.setText(item.Unit + "");

        //弹出软键盘
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Requests the soft keyboard once the dialog is on screen, so typing can start at
                // once.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String num = input.getText().toString().trim();
                // Empty input, or any text parseInt rejects such as "2.5", shows a toast and keeps
                // the dialog open.
                if (TextUtils.isEmpty(num)) {
                    ToastUtil.show("请输入数量");
                    return;
                }
                int number;
                try {
                    number = Integer.parseInt(num);
                } catch (NumberFormatException e) {
                    ToastUtil.show("请输入数量");
                    return;
                }
                // The new count is written into the shown item before submitting, so
                // submitGoodsNum and its local total read it from the item.
                dialog.dismiss();
                item.Num = number;
                submitGoodsNum(item);
            }
        });
    }

    /**
     * Fetches the goods sold on one day, sets the day's total text, and flattens the goods into
     * cutGoods or shows the empty state.
     */
    private void loadDayGoods(final String day) {
        // cutGoods is emptied before the request, and again when showDaySummary fills it, so only
        // the last load's goods are listed.
        cutGoods.clear();
        // Old goods and errors are hidden until this day's reply arrives.
        listLayout.setVisibility(View.GONE);
        goodsEmptyView.setVisibility(View.GONE);

        RequestParams params = new RequestParams(App.sessionParams);
        params.put("selectedDay", day);
        HttpUtil.request(getActivity(), "MyWallet/GetSaleGoodsInfoByDay", params,
                new ObjectResponseHandler(MyCommissionDay.class, false, false) {

                    @Override
                    protected void handFinish() {
                        baseActivity.closeMyDialog();
                    }

                    @Override
                    protected void handStart() {
                        baseActivity.showMyDialog();
                    }

                    @Override
                    public void onError(ErrorInfo error, String msg) {
                        super.onError(error, msg);
                        // The retry action repeats the request for the same day.
                        if (error.isRetryable()) {
                            goodsEmptyView.showNetError(true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadDayGoods(day);
                                }
                            });
                        } else {
                            goodsEmptyView.showServerError();
                        }
                        goodsEmptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The handler is built with MyCommissionDay.class, and the result is cast
                        // to it.
                        MyCommissionDay commissiionDay = (MyCommissionDay) data;
                        showDaySummary(commissiionDay);
                    }

                    public void showDaySummary(MyCommissionDay commissionDay) {
                        // The day's total comes from the server's Sum as it is.
                        String sum = commissionDay.Sum;
                        totalText.setText("今日总计:" + sum + "元");
                        final List<GoodsType> goodsTypes = commissionDay.GoodsTypes;
                        // A null or empty type list shows the empty result instead of the list.
                        if (goodsTypes != null && goodsTypes.size() > 0) {
                            final List<CutGood> loadedGoods = new ArrayList<>();
                            baseActivity.asyOperation(new BaseActivity.OperationCallback() {

                                @Override
                                public void runInBackground() {
                                    // Goods arrive grouped by type and are flattened into
                                    // loadedGoods, each tagged with its type name for the "Type Name"
                                    // label; onComplete moves them into cutGoods and seeds their
                                    // counts into goodsNumMap by id.
                                    for (GoodsType goodsType : goodsTypes) {
                                        String typeName = goodsType.TypeName;
                                        for (CutGood cutGood : goodsType.CutGoods) {
                                            cutGood.Type = typeName;
                                            loadedGoods.add(cutGood);
                                        }
                                    }
                                }

                                @Override
                                public void prepare() {

                                }

                                @Override
                                public void onComplete() {
                                    // Runs after the background flattening; put overwrites counts
                                    // for ids already in goodsNumMap, and ids not in this day's
                                    // goods stay in the map.
                                    cutGoods.clear();
                                    for (CutGood cutGood : loadedGoods) {
                                        cutGoods.add(cutGood);
                                        goodsNumMap.put(cutGood.Id, cutGood.Num);
                                    }
                                    listLayout.setVisibility(View.VISIBLE);
                                    showGoods(cutGoods);
                                }
                            });
                        } else {
                            goodsEmptyView.showEmptyResult();
                            goodsEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Builds the goods adapter on the first call and binds it to the list passed in; later calls
     * only hand the new list to refreshData.
     */
    private void showGoods(List<CutGood> cutGoods) {

        if (goodsAdapter == null) {
            goodsAdapter = new BaseListAdapter(getActivity(), cutGoods, R.layout.wallet_item_commison_layout) {
                public void bindGood(ViewHolder holder, CutGood cutGood, int position) {
                    /**
                     * 设置商品的种类和名称
                     */
                    holder.setText2(R.id.tv_name, cutGood.Type + " " + cutGood.Name);
                    // Each row reads "Type Name", then the amount with a yuan sign, then the count
                    // and unit, e.g. " 3 box".
                    holder.setText2(R.id.tv_price, " " + cutGood.Amount + "元");
                    holder.setText2(R.id.tv_num, " " + cutGood.Num + " " + cutGood.Unit);
                }

                @Override
                public void bindData(ViewHolder holder, Object data, int position) {
                    bindGood(holder, (CutGood) data, position);
                }
            };
            goodsGrid.setAdapter(goodsAdapter);
        } else {
            // Later loads refresh the existing adapter instead of creating a new one.
            goodsAdapter.refreshData(cutGoods); //刷新物品列表
        }
    }

    //当日商品新增或者修改
    private void submitGoodsNum(final CutGood cutGood) {
        LogManager.debug("hashMap大小=============" + goodsNumMap.size());
        // The edited good's new count replaces the old one under its Id.
        goodsNumMap.put(cutGood.Id, cutGood.Num); //key是商品的id value是商品的个数
        LogManager.debug("hashMap.has" + cutGood.Id + cutGood.Num);

        // Every id in goodsNumMap is sent, not just the edited one, so the request carries the
        // day's full set of counts as JSON.
        List<CommissionUpDate> list = new ArrayList<>();
        Set<String> listStrings = goodsNumMap.keySet();
        LogManager.debug("hashMap大小=============" + goodsNumMap.size());
        for (String s : listStrings) {
            list.add(new CommissionUpDate(s, goodsNumMap.get(s)));
            LogManager.debug("id=============" + s);
        }
        LogManager.debug("list大小=============" + list.size());

        String saleGoodsAndNum = JsonUtils.toJson(list);
        LogManager.debug("修改数量:::" + cutGood.Num);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("saleGoodsAndNums", saleGoodsAndNum);
        LogManager.debug("saleGoodsAndNum::::::" + saleGoodsAndNum);
        params.put("selectedDate", selectedDate);
        LogManager.debug("clickDate::::::" + selectedDate);

        HttpUtil.request(getActivity(), "MyWallet/AddSaleGoods", params, new HttpResultHandler(false, false) {

            // Redraws the goods and shows a local total before the reload; e.g. 2 of an item at
            // 3.5 and 1 at 4 give 11.0.
            public void onSuccess(String result) {
                goodsAdapter.refreshData(new ArrayList<CutGood>(cutGoods));
                float total = 0;
                for (CutGood cutGood : cutGoods) {
                    total += cutGood.Num * cutGood.Amount;
                }
                totalText.setText("今日总计:" + total);
                // The reload replaces the local total and list with what the server now holds for
                // selectedDate.
                loadDayGoods(selectedDate);
            }

            @Override
            protected void handStart() {
                baseActivity.showMyDialog();
            }

            @Override
            protected void handFinish() {
                baseActivity.closeMyDialog();
            }
        });

    }

    /**
     * Reads a "yyyy-MM-dd" day from the bundle, updates that day's status in the cached month off
     * the UI thread, then refreshes the screen if that month is on show.
     */
    public void onDayChanged(Bundle bundle) {
        final String day = bundle.getString("day");
        // The month key is derived from the day so the matching monthCache entry can be found.
        final String month = DateUtil.convertDateFormat(day, "yyyy-MM-dd", "yyyy-MM");
        if (day != null) {
            baseActivity.asyOperation(new BaseActivity.OperationCallback() {
                @Override
                public void runInBackground() {
                    // 更新Map数据集中数据
                    List<MyCommission> list = monthCache.get(month);
                    // Status rewrite for the matching cached day: 1 or 2 become 1, 3 or 4 become
                    // 3, 5 stays 5, and any other value becomes 1.
                    int worksheetStatu;
                    if (null != list) {
                        for (MyCommission get : list) {
                            if (TextUtils.equals(day, get.CurrentDate)) {
                                worksheetStatu = get.Statu;
                                if (worksheetStatu == 1 || worksheetStatu == 2) {
                                    get.Statu = 1;
                                } else if (worksheetStatu == 3 || worksheetStatu == 4) {
                                    get.Statu = 3;
                                } else if (worksheetStatu == 5) {
                                    get.Statu = 5;
                                } else {
                                    get.Statu = 1;
                                }
                            }
                        }
                    }
                }

                @Override
                public void prepare() {

                }

                @Override
                public void onComplete() {
                    // 刷新界面状态
                    if (TextUtils.equals(month, selectedMonth)) {
                        // Only the month on screen is redrawn; the cached records were changed in
                        // place, so the adapter shows the new status.
                        commissionAdapter.notifyDataSetChanged();
                        // When the changed day is the one selected, its status becomes 1 here and
                        // the add button hides, matching the rule used elsewhere.
                        if (TextUtils.equals(day, selectedDate)) {
                            clickStatu = 1;
                            addView.setVisibility(View.INVISIBLE);
                        }
                        // The selected day's goods are reloaded even when the changed day is
                        // another one in the same month.
                        loadDayGoods(selectedDate);
                    }
                }
            });
        }
    }
}
