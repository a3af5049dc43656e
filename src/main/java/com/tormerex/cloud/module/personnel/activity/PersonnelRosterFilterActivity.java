/*
 * Lets the user pick one employment state and one employee type and returns the choice to the
 * calling screen. The buttons are separate RadioButtons, not grouped, so the two listeners keep
 * one selection per group by unchecking the previous button. buttonIndex maps each button's
 * hashCode to the filter value that button stands for. OK returns the type, state and their labels
 * as RESULT_OK extras, and reset clears both groups to type -1 and state 0.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.CustomTheme;

/**
 * 花名册筛选界面
 */
public class PersonnelRosterFilterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    private View resetView;
    private View okView;
    /**
     * Slot 0 of both arrays stays null. State values 1–3 sit at the same index, while type values
     * 0–3 sit at index type + 1. An incoming state 0 or type -1 therefore lands on the null slot
     * and nothing is preselected.
     */
    private RadioButton[] stateButtons = new RadioButton[4];
    private RadioButton[] typeButtons = new RadioButton[5];
    private RadioButton selectedStateButton;
    private RadioButton selectedTypeButton;
    private int typeFilter;
    private int stateFilter;
    private String typeName;
    private String stateName;
    /**
     * State buttons map to their index i and type buttons to i - 1, e.g. typeButtons[2]
     * (checkBox22) means type 1.
     */
    private SparseIntArray buttonIndex = new SparseIntArray();

    private CompoundButton.OnCheckedChangeListener typeCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the check event is handled. Unchecking the previous button fires this listener
            // with false, which is ignored.
            if (isChecked) {
                if (selectedTypeButton != null) {
                    selectedTypeButton.setChecked(false);
                }
                selectedTypeButton = (RadioButton) buttonView;
                typeFilter = buttonIndex.get(selectedTypeButton.hashCode());
                typeName = ((RadioButton) buttonView).getText().toString();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener stateCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (selectedStateButton != null) {
                    selectedStateButton.setChecked(false);
                }
                selectedStateButton = (RadioButton) buttonView;
                stateFilter = buttonIndex.get(selectedStateButton.hashCode());
                stateName = ((RadioButton) buttonView).getText().toString();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_activity_roster_filter_layout);
        // Both values default to 0 when the launching Intent lacks the extras.
        typeFilter = getIntent().getIntExtra("type", 0);
        stateFilter = getIntent().getIntExtra("state", 0);
        stateButtons[1] = (RadioButton) findViewById(R.id.checkBox12);
        stateButtons[2] = (RadioButton) findViewById(R.id.checkBox11);
        stateButtons[3] = (RadioButton) findViewById(R.id.checkBox13);
        typeButtons[1] = (RadioButton) findViewById(R.id.checkBox21);
        typeButtons[2] = (RadioButton) findViewById(R.id.checkBox22);
        typeButtons[3] = (RadioButton) findViewById(R.id.checkBox23);
        typeButtons[4] = (RadioButton) findViewById(R.id.checkBox24);
        resetView = findViewById(R.id.resetView);
        okView = findViewById(R.id.okView);
        // Preselection runs before the listeners are attached below, so setChecked here fires no
        // listener and the labels are read directly.
        selectedStateButton = stateButtons[stateFilter];
        selectedTypeButton = typeButtons[typeFilter + 1];
        if (selectedStateButton != null) {
            selectedStateButton.setChecked(true);
            stateName = selectedStateButton.getText().toString();
        }
        if (selectedTypeButton != null) {
            selectedTypeButton.setChecked(true);
            typeName = selectedTypeButton.getText().toString();
        }
        // Both loops start at 1 to skip the empty slot 0.
        for (int i = 1; i < stateButtons.length; i++) {
            buttonIndex.put(stateButtons[i].hashCode(), i);
            stateButtons[i].setOnCheckedChangeListener(stateCheckListener);
        }
        for (int i = 1; i < typeButtons.length; i++) {
            buttonIndex.put(typeButtons[i].hashCode(), i - 1);
            typeButtons[i].setOnCheckedChangeListener(typeCheckListener);
        }
        resetView.setOnClickListener(this);
        okView.setOnClickListener(this);

        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setTitleText("花名册");
    }

    @Override
    public void onClick(View v) {
        if (v == okView) {
            Intent intent = new Intent();
            // If nothing was touched, the incoming values and the preselected labels are returned
            // unchanged.
            intent.putExtra("type", typeFilter);
            intent.putExtra("state", stateFilter);
            intent.putExtra("typeName", typeName);
            intent.putExtra("stateName", stateName);
            setResult(RESULT_OK, intent);
            destroyCurrentActivity();
        } else if (v == resetView) {
            // Type -1 means all types and state 0 means no state filter. The null names make the
            // roster drop them from its filter text.
            typeFilter = -1;
            stateFilter = 0;
            stateName = null;
            typeName = null;
            if (selectedStateButton != null) {
                selectedStateButton.setChecked(false);
                selectedStateButton = null;
            }
            if (selectedTypeButton != null) {
                selectedTypeButton.setChecked(false);
                selectedTypeButton = null;
            }
        }
    }
}
