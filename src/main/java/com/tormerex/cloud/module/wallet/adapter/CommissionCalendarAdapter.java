/*
 * Draws a month calendar whose day cells show each day's commission review status. The caller
 * gives a start time, then setCommissions supplies one MyCommission per day, indexed by day minus
 * one, along with a type that is passed with the kept calendar to the base class. drawDay styles
 * each cell from its day's Statu and from whether it is the cell that subclasses report through
 * getSelectedPosition.
 */
package com.tormerex.cloud.module.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.CalendarAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.wallet.MyCommission;

import java.util.Calendar;
import java.util.List;

public abstract class CommissionCalendarAdapter extends CalendarAdapter {

    private Context context;
    private Calendar calendar;
    private List<MyCommission> commissions;

    public CommissionCalendarAdapter(Context context, long time) {
        super(context, R.layout.wallet_item_calendar_layout, 1, 0);
        this.context = context;
        // The Calendar is kept because setCommissions hands it to the base class again on every
        // update.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        setCurrentDate(calendar);
    }

    public void setCommissions(int type, List<MyCommission> commissions) {
        this.commissions = commissions;
        setDateWithOffset(calendar, type);
    }

    /**
     * Runs for each grid cell. Cells outside the month are hidden, and each day cell takes its
     * colours and labels from the entry at day - 1.
     */
    @Override
    public void drawDay(ViewHolder viewHolder, Calendar c, int position, int firstDayOffset, int days, boolean currentMonth) {
        TextView tvDay = (TextView) viewHolder.findView(R.id.tv_day);
        LinearLayout layout = (LinearLayout) viewHolder.findView(R.id.ll_main);
        TextView tvStausName = (TextView) viewHolder.findView(R.id.tv_status);
        TextView textView = (TextView) viewHolder.findView(R.id.tv_statu_name);
        int day = c.get(Calendar.DAY_OF_MONTH);
        tvDay.setText(day + "");
        // Gray day text is set first, so a reused cell starts from the default before the branches
        // below recolour it.
        tvDay.setTextColor(context.getResources().getColor(R.color.gray_text));

        // Day cells occupy positions firstDayOffset through firstDayOffset + days - 1. Example:
        // offset 3 and 30 days show positions 3 to 32, and positions 2 and 33 are hidden.
        if (position < days + firstDayOffset && position >= firstDayOffset) {
            layout.setVisibility(View.VISIBLE);
            // Needs at least day entries. With 28 entries, days 29 to 31 get only the day number.
            if (commissions.size() >= day) {
                MyCommission myCommission = commissions.get(day - 1);
                // The selected cell shows its status as a background colour and a visible label in
                // white text. Statu 0 and 2 share one style, and so do -1, 3, 4 and 5. Any other
                // Statu leaves the background as it was.
                if (getSelectedPosition() == position) {
                    switch (myCommission.Statu) {
                        case 0:
                        case 2:
                            layout.setBackgroundColor(context.getResources().getColor(R.color.statu_red));
                            textView.setVisibility(View.VISIBLE);
                            textView.setText("未审");
                            break;
                        case 1:
                            layout.setBackgroundColor(context.getResources().getColor(R.color.statu_green));
                            textView.setVisibility(View.VISIBLE);
                            textView.setText("已审");
                            break;
                        case -1:
                        case 3:
                        case 4:
                        case 5:
                            layout.setBackgroundColor(context.getResources().getColor(R.color.click_day));
                            textView.setVisibility(View.INVISIBLE);
                            break;

                    }
                    tvStausName.setVisibility(View.INVISIBLE);
                    tvDay.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    // Unselected cells mark status with the dot drawable and keep the label
                    // hidden, though its text is still updated.
                    textView.setVisibility(View.INVISIBLE);
                    // currentMonth gives a gray filled cell with white text, otherwise the cell is
                    // transparent with gray text. The label texts differ between the two cases.
                    if (currentMonth) {
                        layout.setBackgroundColor(context.getResources().getColor(R.color.gray_text));
                        tvDay.setTextColor(context.getResources().getColor(R.color.bg_white));
                        switch (myCommission.Statu) {
                            case 0:
                            case 2:
                                tvStausName.setVisibility(View.VISIBLE);
                                tvStausName.setBackgroundResource(R.drawable.new_message);
                                textView.setText("未审");
                                break;
                            case 1:
                                tvStausName.setVisibility(View.VISIBLE);
                                tvStausName.setBackgroundResource(R.drawable.dot_d);
                                textView.setText("已审");
                                break;
                            case -1:
                            case 3:
                            case 4:
                            case 5:
                                tvStausName.setVisibility(View.INVISIBLE);
                                textView.setText("");
                                break;
                        }
                    } else {
                        layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        tvDay.setTextColor(context.getResources().getColor(R.color.gray_text));
                        switch (myCommission.Statu) {
                            case 0:
                            case 2:
                                tvStausName.setVisibility(View.VISIBLE);
                                tvStausName.setBackgroundResource(R.drawable.new_message);
                                textView.setText("未核");
                                break;
                            case 1:
                                tvStausName.setVisibility(View.VISIBLE);
                                tvStausName.setBackgroundResource(R.drawable.dot_d);
                                textView.setText("已核");
                                break;
                            case -1:
                            case 3:
                            case 4:
                            case 5:
                                tvStausName.setVisibility(View.INVISIBLE);
                                textView.setText("");
                                break;
                        }
                    }

                }
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取点击选中的位置
     */
    public abstract int getSelectedPosition();


    /**
     * Maps a grid position to a list index by subtracting firstDayOffset. Example: offset 3 and
     * position 3 give index 0. Positions before the offset or past the list end return null.
     */
    public MyCommission getCommission(int position) {
        if (position < getFirstDayOffset() || position - getFirstDayOffset() >= commissions.size())
            return null;
        MyCommission commission = commissions.get(position - getFirstDayOffset());
        return commission;
    }

}
