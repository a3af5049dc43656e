/*
 * Displays the rules of one leave type. It takes the MyHoliday object that MyLeftHolidayActivity
 * puts in the intent under "holiday" and copies its unit, calculation, generation rule, remaining
 * rule, validity and balance into fixed text views. All of this happens once in onCreate, with no
 * network request.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.personnel.MyHoliday;
import com.tormerex.cloud.view.DotView;

public class MyHolidayRuleActivity extends BaseActivity {

    private MyHoliday holiday;
    private TextView unitView, calculationView, typeView, valueView, validView, leftView;
    private DotView dotView;

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_activity_my_holiday_rule_layout);
        // The extra must be present, because holiday is dereferenced on the next line; a missing
        // extra or one of another type fails before the layout is filled.
        holiday = (MyHoliday) getIntent().getSerializableExtra("holiday");
        getHeadBar().setTitleText(holiday.Name + "规则详情");
        getHeadBar().applyCustomTheme(getCustomTheme());
        unitView = (TextView) findViewById(R.id.unitView);
        calculationView = (TextView) findViewById(R.id.calculationView);
        typeView = (TextView) findViewById(R.id.typeView);
        valueView = (TextView) findViewById(R.id.valueView);
        validView = (TextView) findViewById(R.id.validView);
        leftView = (TextView) findViewById(R.id.leftView);
        dotView = (DotView) findViewById(R.id.dotView);

        unitView.setText("按" + holiday.Unit + "请假");
        calculationView.setText(holiday.Calculation);
        typeView.setText(holiday.GenerateRule);
        valueView.setText(holiday.LeftRule);
        validView.setText(holiday.ValidDate);
        // The balance line joins Name, LeftTime and Unit with no separator between the number and
        // the unit.
        leftView.setText(holiday.Name + "剩余" + holiday.LeftTime + holiday.Unit);
        // The dot always uses this one fixed ARGB colour, while the list rows cycle their dot
        // colour by position.
        dotView.setColor(0xffffa900);
    }

}
