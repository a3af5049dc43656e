/*
 * Shows three filter rows (all, qualified, unqualified), each with an icon, a label and a count,
 * and reports the chosen row to an OnFilterChangedListener as an integer code. updateCounts always
 * stores the counts in fields but writes them to the text views only once those views exist.
 * initViews repeats the call, so counts set before the view was built still appear. Tapping a row
 * shows its icon, colors its texts with the theme purple, resets the other two rows, and sends 0,
 * 1 or 2. Tapping the separate view sends -1 and leaves the highlight unchanged.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.util.LogManager;

/**
 * <pre>
 *     desc   : 门店选择，筛选
 * </pre>
 */
public class InspectionStoreFilterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Clickable row for the all filter; allIcon, allLabel and allCount sit inside it.
     */
    private LinearLayout allLayout2;
    //全部
    private TextView allCount;
    private TextView allLabel;
    private ImageView allIcon;
    //合格
    private TextView okCount;
    private TextView okLabel;
    private ImageView okIcon;
    private LinearLayout okLayout;
    //不合格
    private TextView noCount;
    private TextView noLabel;
    private ImageView noIcon;
    private LinearLayout noLayout;
    /**
     * The last counts passed to updateCounts, kept until the views exist so that initViews can
     * show them.
     */
    private int allNum;
    private int okNum;
    private int noNum;
    /**
     * Receives filter codes from onClick; while it is null, taps only change the highlight.
     */
    private OnFilterChangedListener listener;

    private void initViews(View root) {
        allLayout2 = (LinearLayout) root.findViewById(R.id.ll_all);
        allIcon = (ImageView) root.findViewById(R.id.iv_all);
        allLabel = (TextView) root.findViewById(R.id.tv_all);
        allCount = (TextView) root.findViewById(R.id.tv_all_num);

        okLayout = (LinearLayout) root.findViewById(R.id.ll_ok);
        okIcon = (ImageView) root.findViewById(R.id.iv_ok);
        okLabel = (TextView) root.findViewById(R.id.tv_ok);
        okCount = (TextView) root.findViewById(R.id.tv_ok_num);

        noLayout = (LinearLayout) root.findViewById(R.id.ll_no);
        noIcon = (ImageView) root.findViewById(R.id.iv_no);
        noLabel = (TextView) root.findViewById(R.id.tv_no);
        noCount = (TextView) root.findViewById(R.id.tv_no_num);

        // A separate view whose tap reports -1 instead of a status filter.
        View view = root.findViewById(R.id.view);
        allLayout2.setOnClickListener(this);
        okLayout.setOnClickListener(this);
        noLayout.setOnClickListener(this);
        view.setOnClickListener(this);
        // Shows counts that updateCounts may have received before onCreateView, when the text
        // views were still null.
        updateCounts(allNum, okNum, noNum);
    }

    /**
     * Can be called before the view is built, because each text view is updated only when found.
     * Example: updateCounts(10, 7, 3) shows 10, 7 and 3 at once, or at initViews if it was called
     * earlier.
     */
    public void updateCounts(int all, int ok, int no) {
        LogManager.debug("tv_all_num------" + allCount + "all----" + all + "---ok--" + ok + "---no--" + no);
        allNum = all;
        okNum = ok;
        noNum = no;
        if (allCount != null) {
            allCount.setText(allNum + "");
        }
        if (okCount != null) {
            okCount.setText(okNum + "");
        }
        if (noCount != null) {
            noCount.setText(noNum + "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied;
        // initViews then wires up the root.
        View root = inflater.inflate(R.layout.inspection_fragment_qsc_inspection_store_select, null);
        initViews(root);
        return root;
    }

    public void setListener(OnFilterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each row branch makes its own icon visible and its texts purple, hides the other two
        // icons and resets their texts to fixed hex colors, then reports 0 for all, 1 for
        // qualified or 2 for unqualified.
        if (v.getId() == R.id.ll_all) {
            allIcon.setVisibility(View.VISIBLE);
            allLabel.setTextColor(getResources().getColor(R.color.defaultPurple));
            allCount.setTextColor(getResources().getColor(R.color.defaultPurple));
            okIcon.setVisibility(View.INVISIBLE);
            okLabel.setTextColor(Color.parseColor("#333333"));
            okCount.setTextColor(Color.parseColor("#999999"));
            noIcon.setVisibility(View.INVISIBLE);
            noLabel.setTextColor(Color.parseColor("#333333"));
            noCount.setTextColor(Color.parseColor("#999999"));
            if (listener != null) {
                listener.onFilterChanged(0);
            }
        } else if (v.getId() == R.id.ll_ok) {
            okIcon.setVisibility(View.VISIBLE);
            okLabel.setTextColor(getResources().getColor(R.color.defaultPurple));
            okCount.setTextColor(getResources().getColor(R.color.defaultPurple));
            allIcon.setVisibility(View.INVISIBLE);
            allLabel.setTextColor(Color.parseColor("#333333"));
            allCount.setTextColor(Color.parseColor("#333333"));
            noIcon.setVisibility(View.INVISIBLE);
            noLabel.setTextColor(Color.parseColor("#333333"));
            noCount.setTextColor(Color.parseColor("#999999"));
            if (listener != null) {
                listener.onFilterChanged(1);
            }
        } else if (v.getId() == R.id.ll_no) {
            noIcon.setVisibility(View.VISIBLE);
            noLabel.setTextColor(getResources().getColor(R.color.defaultPurple));
            noCount.setTextColor(getResources().getColor(R.color.defaultPurple));
            allIcon.setVisibility(View.INVISIBLE);
            allLabel.setTextColor(Color.parseColor("#333333"));
            allCount.setTextColor(Color.parseColor("#333333"));
            okIcon.setVisibility(View.INVISIBLE);
            okLabel.setTextColor(Color.parseColor("#333333"));
            okCount.setTextColor(Color.parseColor("#999999"));
            if (listener != null) {
                listener.onFilterChanged(2);
            }
        } else if (v.getId() == R.id.view) {
            if (listener != null) {
                listener.onFilterChanged(-1);
            }
        }
    }

    /**
     * Receives 0, 1 or 2 for the chosen status row, or -1 for a tap on the separate view.
     */
    public interface OnFilterChangedListener {
        void onFilterChanged(int filter);
    }
}
