/*
 * Shows the organization's commission records as a month calendar. The user can step between
 * months, from twelve months before the start time up to the current month, pick a day to see its
 * goods, and confirm that day. Month lists come from "MyWallet/GetOrgCutInfo" and are cached per
 * yyyy-MM string. A day's goods come from "MyWallet/GetOrgCutInfoByDay" and are flattened into one
 * grid. The fields selectedMonth, monthOffset, selectedDay, selectedPosition and status hold the
 * current selection and are shared by the loaders, click handlers and resume logic. onViewCreated
 * must run first because it fills the views and dates that everything else reads.
 */
package com.tormerex.cloud.module.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.wallet.CutGood;
import com.tormerex.cloud.bean.wallet.GoodsType;
import com.tormerex.cloud.bean.wallet.MyCommission;
import com.tormerex.cloud.bean.wallet.MyCommissionDay;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.wallet.adapter.CommissionCalendarAdapter;
import com.tormerex.cloud.module.wallet.activity.ChangeCheckInfoActivity;
import com.tormerex.cloud.module.wallet.activity.CommissionRangeTotalActivity;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommissionRequestFragment extends BaseFragment implements View.OnClickListener{

    private TextView dateView;
    private View totalView, enterView, leftView, rightView;
    private TextView totalMoneyView;
    private EmptyView monthEmptyView, dayEmptyView;
    private GridView goodsGrid, monthGrid;
    private CommissionCalendarAdapter commissionAdapter;
    private BaseListAdapter<CutGood> goodsAdapter;
    /**
     * The list the goods grid shows; showGoods hands this same list to the adapter, and loadDay
     * and the calendar click clear it before new data arrives.
     */
    private List<CutGood> goods = new ArrayList<>();
    /**
     * Maps each good's Id to its Num; filled when a day's goods finish building and cleared when
     * another calendar day is tapped.
     */
    private HashMap<String, Integer> goodsNumMap = new HashMap<>();
    /**
     * Captured once in onViewCreated; today, currentMonth, minMonth and every monthAt offset are
     * computed from it, so stepping months stays anchored to that moment.
     */
    private long nowMillis;
    /**
     * monthOffset is months relative to the start month (0 = current, negative = past);
     * selectedPosition is the highlighted cell index, -1 meaning none; currentStatus is today's
     * record status as found by loadMonth; defaultPosition is the first bound selection, restored
     * on returning to the current month; status is the selected day's status and starts at 8 until
     * a record sets it.
     */
    private int monthOffset = 0, selectedPosition = -1, currentStatus, defaultPosition, status = 8;
    private View arrowView, showLayout, operateLayout, listLayout;
    /**
     * Keyed by "yyyy-MM" month strings; the month arrows rebind from here instead of requesting
     * again.
     */
    private Map<String, List<MyCommission>> commissionCache = new HashMap<>();
    /**
     * Days use "yyyy-MM-dd" and months use "yyyy-MM"; string comparisons between them, such as
     * startsWith and equals, depend on these formats.
     */
    private String today, selectedDay, currentMonth, selectedMonth, minMonth;
    /**
     * Set only until the first successful bind, so defaultPosition records the adapter's initial
     * selection exactly once.
     */
    private boolean firstLoad = true;

    /**
     * Shifts the start time by offset months and formats it as yyyy-MM; Calendar.add carries
     * across years, so offset -2 from a January start yields November of the previous year.
     */
    private String monthAt(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowMillis);
        c.add(Calendar.MONTH, offset);
        return DateUtil.formatTime(c.getTimeInMillis(), "yyyy-MM");
    }

    /**
     * 加载整月的提成信息
     *
     * @param month 格式yyyy-MM
     */
    private void loadMonth(final int pos, final String month) {
        // Hides every month and day section up front, so nothing from the previous month stays
        // visible until onSuccess or onError decides which parts to reveal.
        arrowView.setVisibility(View.GONE);
        showLayout.setVisibility(View.GONE);
        operateLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        monthEmptyView.setVisibility(View.GONE);
        dayEmptyView.setVisibility(View.GONE);
        // Starts from a copy built from the shared session parameters and adds the month for this
        // request only.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("selectedMonth", month);
        HttpUtil.request(getActivity(), "MyWallet/GetOrgCutInfo", params, new ListResponseHandler<MyCommission>(MyCommission.class, false, false) {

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
                // Retryable errors get a retry button that requests the same month string again;
                // any other error shows a server-error view instead.
                if (error.isRetryable()) {
                    monthEmptyView.showNetError(true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Passes the fragment's monthOffset at the moment of the tap together
                            // with the month captured by this request.
                            loadMonth(monthOffset, month);
                        }
                    });
                } else {
                    monthEmptyView.showServerError();
                }
                monthEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<MyCommission> result) {
                // A null result leaves all sections hidden as set at the start of loadMonth.
                if (result != null) {
                    arrowView.setVisibility(View.VISIBLE);
                    showLayout.setVisibility(View.VISIBLE);
                    operateLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    // Caches the month so later arrow navigation to it rebinds from memory;
                    // onResume and confirm still call loadMonth and overwrite the entry.
                    commissionCache.put(month, result);
                    bindMonthData(pos, result);
                    // Only while the current month is shown and the selected day lies in it: the
                    // matching record's status becomes both currentStatus and status, and that
                    // day's goods are loaded. If no record matches, no day is loaded.
                    if (TextUtils.equals(currentMonth, month) && selectedDay.startsWith(month)) {
                        for (MyCommission commission : result) {
                            if (TextUtils.equals(commission.CurrentDate, selectedDay)) {
                                currentStatus = commission.Statu;
                                enterView.setVisibility(currentStatus == 0 ? View.VISIBLE : View.INVISIBLE);
                                status = currentStatus;
                                loadDay(selectedDay);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Hands the list and offset to the calendar adapter. On the first call it copies the adapter's
     * selected index into selectedPosition and defaultPosition. Setting the adapter again makes
     * the grid rebuild its cells.
     */
    private void bindMonthData(int pos, List<MyCommission> result) {
        if (result == null || result.size() < 0) {
            return;
        }
        commissionAdapter.setCommissions(pos, result);
        if (firstLoad) {
            selectedPosition = commissionAdapter.getSelectedIndex();
            firstLoad = false;
            defaultPosition = selectedPosition;
        }
        monthGrid.setAdapter(commissionAdapter);
    }


    /**
     * Clears the shown goods and hides the list and empty view, then requests the given
     * "yyyy-MM-dd" day. The result is either flattened into the grid or reported through
     * dayEmptyView.
     */
    private void loadDay(final String date) {
        goods.clear();
        listLayout.setVisibility(View.GONE);
        dayEmptyView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("selectedDay", date);
        HttpUtil.request(getActivity(), "MyWallet/GetOrgCutInfoByDay", params, new ObjectResponseHandler(MyCommissionDay.class, false, false) {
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
                if (error.isRetryable()) {
                    // Retryable failures offer a retry for the same date; other failures show a
                    // server error.
                    dayEmptyView.showNetError(true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadDay(date);
                        }
                    });
                } else {
                    dayEmptyView.showServerError();
                }
                dayEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object result) {
                handleDay((MyCommissionDay) result);
            }

            // Shows the day's Sum as the total. If there is at least one goods type, it builds a
            // flat goods list; with no types, or a null list, it shows the empty-result view
            // instead.
            public void handleDay(MyCommissionDay result) {
                String sum = result.Sum;
                totalMoneyView.setText("今日总计:" + sum + "元");
                final List<GoodsType> goodsTypes = result.GoodsTypes;
                if (goodsTypes != null && goodsTypes.size() > 0) {
                    // Built as a separate list in runInBackground and copied into goods only in
                    // onComplete, so the list the grid shows is not changed while it is still
                    // being built.
                    final List<CutGood> dayGoods = new ArrayList<>();
                    baseActivity.asyOperation(new BaseActivity.OperationCallback() {

                        @Override
                        public void runInBackground() {
                            for (GoodsType goodsType : goodsTypes) {
                                String typeName = goodsType.TypeName;
                                for (CutGood good : goodsType.CutGoods) {
                                    // Stamps each good with its group's TypeName so bindGood can
                                    // print "Type Name" without the grouping.
                                    good.Type = typeName;
                                    dayGoods.add(good);
                                }
                            }
                        }

                        @Override
                        public void prepare() {
                        }

                        @Override
                        public void onComplete() {
                            // The list is shown only after the background pass has built the goods.
                            for (CutGood good : dayGoods) {
                                goodsNumMap.put(good.Id, good.Num);
                            }
                            goods.clear();
                            goods.addAll(dayGoods);
                            listLayout.setVisibility(View.VISIBLE);
                            showGoods(goods);
                        }
                    });
                } else {
                    dayEmptyView.showEmptyResult();
                    dayEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The first call creates the adapter over the given list with wallet_item_commison_layout and
     * attaches it to goodsGrid; later calls reuse that adapter through refreshData.
     */
    private void showGoods(List<CutGood> goods) {
        if (goodsAdapter == null) {
            goodsAdapter = new BaseListAdapter(getActivity(), goods, R.layout.wallet_item_commison_layout) {

                @Override
                public void bindData(ViewHolder holder, Object item, int position) {
                    bindGood(holder, (CutGood) item, position);
                }


                public void bindGood(ViewHolder holder, CutGood item, int position) {
                    // For example, a good with Type "A", Name "B", Amount 5, Num 2 and Unit "kg"
                    // shows "A B", " 5元" and " 2 kg".
                    holder.setText2(R.id.tv_name, item.Type + " " + item.Name);
                    holder.setText2(R.id.tv_price, " " + item.Amount + "元");
                    holder.setText2(R.id.tv_num, " " + item.Num + " " + item.Unit);
                }
            };
            goodsGrid.setAdapter(goodsAdapter);
        } else {
            goodsAdapter.refreshData(goods);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; views are looked up later in onViewCreated.
        return inflater.inflate(R.layout.wallet_fragment_commission_requests_layout, null);
    }

    /**
     * Reads a "yyyy-MM-dd" day from the bundle and derives its month, for example "yyyy-MM-dd"
     * becoming "yyyy-MM". It sets Statu to 0 on the cached records for that day. If that month is
     * on screen the calendar is redrawn, and if the day is also the selected one, status and the
     * confirm view are updated and its goods reloaded.
     */
    public void refreshDayStatus(Bundle bundle) {
        final String day = bundle.getString("day");
        final String month = DateUtil.convertDateFormat(day, "yyyy-MM-dd", "yyyy-MM");
        if (day != null) {
            baseActivity.asyOperation(new BaseActivity.OperationCallback() {

                @Override
                public void runInBackground() {
                    // Only cached months are updated; a month not yet loaded is left for loadMonth
                    // to fetch later.
                    List<MyCommission> datas = commissionCache.get(month);
                    if (datas != null) {
                        for (MyCommission commission : datas) {
                            if (TextUtils.equals(day, commission.CurrentDate)) {
                                LogManager.debug("设置为已审");
                                commission.Statu = 0;
                            }
                        }
                    }
                }

                @Override
                public void prepare() {
                }

                @Override
                public void onComplete() {
                    if (TextUtils.equals(month, selectedMonth)) {
                        commissionAdapter.notifyDataSetChanged();
                        if (TextUtils.equals(day, selectedDay)) {
                            status = 0;
                            enterView.setVisibility(View.VISIBLE);
                            loadDay(selectedDay);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the application flag "depart_resume", default true; when it is false, resuming
        // neither reloads the month nor touches the confirm view.
        boolean canResume = BaseApplication.getApplication().getBoolean(true, "depart_resume", true);
        if (canResume) {
            // Reloads the shown month on every resume so changes made in other screens appear. The
            // confirm view is then shown for any status except 1, including the initial 8.
            loadMonth(monthOffset, selectedMonth);
            enterView.setVisibility(status == 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fixes the reference time; all date strings below derive from this single value.
        nowMillis = new Date().getTime();
        today = DateUtil.formatTime(nowMillis, "yyyy-MM-dd");
        currentMonth = DateUtil.formatTime(nowMillis, "yyyy-MM");
        selectedDay = today;
        // 最早可查看的月份为一年前
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nowMillis);
        calendar.add(Calendar.YEAR, -1);
        // The left arrow hides when selectedMonth equals this string, so reaching offset -12 stops
        // backward navigation.
        minMonth = DateUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM");

        dateView = (TextView) view.findViewById(R.id.tv_date);
        dateView.setText(today);
        dateView.setOnClickListener(this);
        leftView = view.findViewById(R.id.ll_left);
        rightView = view.findViewById(R.id.ll_right);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        // The view starts on the current month, so there is no later month to step to and only the
        // left arrow shows.
        rightView.setVisibility(View.INVISIBLE);
        leftView.setVisibility(View.VISIBLE);
        arrowView = (ImageView) view.findViewById(R.id.iv_show);
        selectedMonth = currentMonth;

        monthEmptyView = (EmptyView) view.findViewById(R.id.emptyView1);
        dayEmptyView = (EmptyView) view.findViewById(R.id.emptyView2);
        showLayout = view.findViewById(R.id.ll_show);
        operateLayout = view.findViewById(R.id.ll_operate);
        monthGrid = (GridView) view.findViewById(R.id.sgv_class);
        // Seven columns, one per weekday, with 1dp spacing converted to pixels.
        monthGrid.setLayout(7, DensityUtil.dip2px(baseActivity, 1.0F), DensityUtil.dip2px(baseActivity, 1.0F), 0);
        totalView = view.findViewById(R.id.ll_total);
        enterView = view.findViewById(R.id.ll_enter);
        totalView.setOnClickListener(this);
        enterView.setOnClickListener(this);
        listLayout = view.findViewById(R.id.listLayout);
        totalMoneyView = (TextView) view.findViewById(R.id.tv_total_money);
        goodsGrid = (GridView) view.findViewById(R.id.slv_goods);
        // Tapping a good opens ChangeCheckInfoActivity with the selected day, its status and the
        // good's Id.
        goodsGrid.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(GridView parent, View view, int position) {
                CutGood good = goodsAdapter.getItem(position);
                if (good != null) {
                    Intent intent = new Intent(getActivity(), ChangeCheckInfoActivity.class);
                    intent.putExtra("clickDate", selectedDay);
                    intent.putExtra("clickStatu", status);
                    intent.putExtra("goodsId", good.Id);
                    baseActivity.jumpToActivity(intent);
                }
            }
        });

        // 月类表的点击
        commissionAdapter = new CommissionCalendarAdapter(getActivity(), nowMillis) {

            // Makes the adapter highlight whatever index the fragment last stored; callers change
            // selectedPosition and then redraw the grid.
            @Override
            public int getSelectedPosition() {//当前天所选日期所在的下标
                return selectedPosition;
            }
        };
        monthGrid.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(GridView parent, View view, int position) {
                // Cells before getFirstDayOffset() are padding before the month's first day; if it
                // returns 3, taps on positions 0 to 2 return here.
                if (position < commissionAdapter.getFirstDayOffset()) {
                    return;
                }
                listLayout.setVisibility(View.INVISIBLE);
                MyCommission myCommission = commissionAdapter.getCommission(position);//根据点击的下标来判断对应月份的日期中是否有商务通数据
                // Cells without a record only hide the goods list; the selection stays where it
                // was.
                if (myCommission != null) {
                    selectedPosition = position;
                    goodsNumMap.clear();
                    goods.clear();
                    LogManager.debug("myCommission.CurrentDate" + myCommission.CurrentDate);
                    selectedDay = myCommission.CurrentDate;
                    status = myCommission.Statu;
                    listLayout.setVisibility(View.GONE);
                    dayEmptyView.setVisibility(View.GONE);
                    // 点击的是当前日期之前的，可点击，可进入
                    if (DateUtil.isBeforeWithPattern(selectedDay, today, "yyyy-MM-dd") || TextUtils.equals(selectedDay, today)) {
                        if (status == 0) {
                            enterView.setVisibility(View.VISIBLE);
                        } else {
                            enterView.setVisibility(View.INVISIBLE);
                        }
                        loadDay(myCommission.CurrentDate);
                    } else {// 点击为未来日期，隐藏确认按钮和列表
                        listLayout.setVisibility(View.INVISIBLE);
                        enterView.setVisibility(View.INVISIBLE);
                    }
                    // Redraws the calendar so the highlight moves to the new selectedPosition.
                    commissionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.ll_total://查看合计
                Intent intent = new Intent(getActivity(), CommissionRangeTotalActivity.class);
                intent.putExtra("type", "depart");
                baseActivity.jumpToActivity(intent);
                break;
            case R.id.ll_enter://确认
                // Sends the selected day to "MyWallet/ConfirmAll".
                RequestParams params = new RequestParams(App.sessionParams);
                params.put("selectedDay", selectedDay);
                LogManager.debug("clickDate" + selectedDay);
                HttpUtil.request(getActivity(), "MyWallet/ConfirmAll", params, new HttpResultHandler() {

                    @Override
                    protected void handFinish() {
                        baseActivity.closeMyDialog();
                    }

                    @Override
                    protected void handStart() {
                        baseActivity.showMyDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        ToastUtil.show("确认完成");
                        // After success the month is reloaded and the local status becomes 1,
                        // which hides the confirm view. The host activity is notified with code 1
                        // and a "day" bundle, the same key refreshDayStatus reads.
                        loadMonth(monthOffset, selectedMonth);
                        status = 1;
                        enterView.setVisibility(View.INVISIBLE);
                        Bundle bundle = new Bundle();
                        bundle.putString("day", selectedDay);
                        baseActivity.notifySometingChanged(1, bundle);
                    }
                });
                break;
            case R.id.ll_right://下一个月
                // Clears the shown goods and selection, moves one month forward and updates the
                // title before deciding on arrows and data.
                enterView.setVisibility(View.INVISIBLE);
                if (goodsAdapter != null) {
                    goodsAdapter.refreshData(new ArrayList<CutGood>());
                }
                selectedPosition = -1;
                selectedMonth = monthAt(++monthOffset);
                dateView.setText("" + selectedMonth);
                leftView.setVisibility(View.VISIBLE);
                // For example, stepping from offset -1 to 0 reaches currentMonth. The right arrow
                // hides, the first-load selection, today and today's status are restored, and
                // today's goods reload.
                if (TextUtils.equals(selectedMonth, currentMonth)) {
                    rightView.setVisibility(View.INVISIBLE);
                    selectedPosition = defaultPosition;
                    selectedDay = today;
                    status = currentStatus;
                    if (status == 1) {
                        enterView.setVisibility(View.INVISIBLE);
                    } else {
                        enterView.setVisibility(View.VISIBLE);
                    }
                    loadDay(today);
                } else {
                    rightView.setVisibility(View.VISIBLE);
                }

                // A cache hit reveals the month sections and rebinds directly, as loadMonth's
                // onSuccess would; a miss requests the month from the server.
                List<MyCommission> entities = commissionCache.get(selectedMonth);
                LogManager.debug("monthOffset=======" + monthOffset);
                LogManager.debug("selectMonth=======" + selectedMonth);
                if (entities == null) {
                    loadMonth(monthOffset, selectedMonth);
                    LogManager.debug("联网获取");
                } else {
                    listLayout.setVisibility(View.GONE);
                    monthEmptyView.setVisibility(View.GONE);
                    dayEmptyView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    showLayout.setVisibility(View.VISIBLE);
                    operateLayout.setVisibility(View.VISIBLE);
                    bindMonthData(monthOffset, entities);
                    LogManager.debug("map获取");
                }
                break;
            case R.id.ll_left://上一个月
                // Mirrors the next-month branch but moves one month back; the right arrow always
                // becomes visible because a later month now exists.
                enterView.setVisibility(View.INVISIBLE);
                if (goodsAdapter != null) {
                    goodsAdapter.refreshData(new ArrayList<CutGood>());
                }
                selectedPosition = -1;
                selectedMonth = monthAt(--monthOffset);
                rightView.setVisibility(View.VISIBLE);
                dateView.setText("" + selectedMonth);
                // For example, at offset -12 the month equals minMonth and the left arrow hides.
                if (TextUtils.equals(minMonth, selectedMonth)) {
                    leftView.setVisibility(View.INVISIBLE);
                } else {
                    leftView.setVisibility(View.VISIBLE);
                }
                List<MyCommission> entityList = commissionCache.get(selectedMonth);
                LogManager.debug("monthOffset=======" + monthOffset);
                LogManager.debug("selectMonth=======" + selectedMonth);
                if (entityList == null) {
                    loadMonth(monthOffset, selectedMonth);
                    LogManager.debug("联网获取");
                } else {
                    listLayout.setVisibility(View.GONE);
                    monthEmptyView.setVisibility(View.GONE);
                    dayEmptyView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    showLayout.setVisibility(View.VISIBLE);
                    operateLayout.setVisibility(View.VISIBLE);
                    bindMonthData(monthOffset, entityList);
                    LogManager.debug("map获取");
                }
                break;
            case R.id.tv_date:
                // Toggles the calendar and its arrow together; an INVISIBLE calendar matches
                // neither branch and is left unchanged.
                if (showLayout.getVisibility() == View.GONE) {
                    showLayout.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                } else if (showLayout.getVisibility() == View.VISIBLE) {
                    showLayout.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
