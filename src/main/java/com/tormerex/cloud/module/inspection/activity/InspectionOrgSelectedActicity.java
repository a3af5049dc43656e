/*
 * Shows the organizations passed in under the "selectOrgs" extra as a list the user can delete
 * from, and hands the edited list back to the caller. onCreate reads the list and sorts it by
 * category, then setupViews builds the head bar and the adapter over it. Each delete tap in
 * SelectedOrgAdapter removes a row from selectedOrgs and rewrites the count title. Leaving by the
 * confirm button or by back goes through onBackPressed, which returns selectedOrgs with RESULT_OK.
 */
package com.tormerex.cloud.module.inspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.inspection.PersonFocusOrg;
import com.tormerex.cloud.view.EmptyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InspectionOrgSelectedActicity extends BaseActivity {

    /**
     * Replaced in onCreate by the list from the intent; the adapter, the delete handler and the
     * returned result all use this field.
     */
    private ArrayList<PersonFocusOrg> selectedOrgs = new ArrayList<>();

    private ListView listView;
    private SelectedOrgAdapter adapter;
    private EmptyView emptyView;

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

    private void setupViews() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        getHeadBar().setLeftVisible(false);
        // The title shows the current count and is rewritten after every deletion. Confirm starts
        // disabled and is enabled once a row is deleted.
        getHeadBar().setTitleText("已选择数量：" + selectedOrgs.size());
        getHeadBar().setRightText("确认");
        getHeadBar().setRightVisible(true);
        getHeadBar().setRightEnable(false);
        // Confirm routes through onBackPressed, so confirm and the back key deliver the same
        // result.
        getHeadBar().setRightListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        // This must run after onCreate has assigned selectedOrgs; otherwise the adapter would be
        // built over the initial empty list.
        adapter = new SelectedOrgAdapter(mContext, selectedOrgs);
        listView.setAdapter(adapter);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        // The delete handler makes this view visible once the list becomes empty.
        emptyView.showEmptyResult();
    }

    /**
     * Every exit, including the system back key, returns RESULT_OK with the list as it now stands.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("selectOrgs", selectedOrgs);
        setResult(RESULT_OK, data);
        super.onBackPressed();
        // Pairs with the slide-in set in onCreate, so the screen leaves by sliding down.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the screen slides up from the bottom as it opens.
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_activity_org_selected_layout);
        // Precondition: the caller must put an ArrayList<PersonFocusOrg> under "selectOrgs",
        // because the loop and the sort below read it directly.
        selectedOrgs = (ArrayList<PersonFocusOrg>) getIntent().getSerializableExtra("selectOrgs");
        List<String> ids = new ArrayList<>();
        for (PersonFocusOrg personFocusOrg : selectedOrgs) {
            ids.add(personFocusOrg.Id);
        }
        // Sorts rows by ascending Catgory so each category sits together; for example, categories
        // 2,1,2 become 1,2,2. bindItem relies on this grouping to place its spacer.
        Collections.sort(selectedOrgs, new Comparator<PersonFocusOrg>() {
            @Override
            public int compare(PersonFocusOrg lhs, PersonFocusOrg rhs) {
                return compareByCategory(lhs, rhs);
            }

            public int compareByCategory(PersonFocusOrg lhs, PersonFocusOrg rhs) {
                return lhs.Catgory - rhs.Catgory;
            }
        });
        
        setupViews();
    }

    private class SelectedOrgAdapter extends BaseListAdapter {

        public SelectedOrgAdapter(Context context, List<PersonFocusOrg> items) {
            super(context, items, R.layout.inspection_item_org_selected_layout);
        }

        @Override
        public void bindData(ViewHolder holder, Object item, int position) {
            bindItem(holder, (PersonFocusOrg) item, position);
        }

        /**
         * Holds one icon per category, indexed by Catgory - 1: category 1 uses the first entry and
         * category 4 the last.
         */
        int[] iconIds = new int[]{R.drawable.ic_node_org, R.drawable.ic_node_store, R.drawable.ic_node_department, R.drawable.ic_node_brand};

        public void bindItem(ViewHolder holder, final PersonFocusOrg item, int position) {
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            nameView.setText(item.Name);
            // The spacer shows only on a category-2 row that directly follows a category-1 row.
            // For example, sorted categories 1,1,2,2 show it at position 2 only.
            holder.setVisibility2(R.id.spaceView, position > 0 && item.Catgory == 2 && ((PersonFocusOrg) getItem(position - 1)).Catgory == 1 ? View.VISIBLE : View.GONE);
            Drawable iconDrawable = null;
            // Categories outside 1..4 get a null drawable, which clears any icon left over on a
            // recycled row.
            if (item.Catgory > 0 && item.Catgory <= 4) {
                iconDrawable = getResources().getDrawable(iconIds[item.Catgory - 1]);
                iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
            }
            nameView.setCompoundDrawables(null, null, iconDrawable, null);
            holder.findView(R.id.deleteView).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the item from selectedOrgs (ArrayList.remove matches by equals)
                    // before redrawing and recounting.
                    selectedOrgs.remove(item);
                    notifyDataSetChanged();
                    getHeadBar().setTitleText("已选择数量：" + selectedOrgs.size());
                    getHeadBar().setRightEnable(true);
                    // Only the change to an empty list needs handling here; nothing on this screen
                    // hides the empty view again.
                    if (selectedOrgs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };
}
