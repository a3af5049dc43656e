/*
 * Lets the user pick organizations and stores from a tree, one level at a time, and hands the
 * chosen ids to a FilterListener. setRootOrg needs the views built by onCreateView; it indexes the
 * whole tree and shows the root's children. Drilling into an org pushes it onto orgStack and adds
 * a breadcrumb tab, and picking an earlier tab pops back to that level. The adapter, the search
 * filter and showChildren share currentOrgs and selectedIds, and each selection change redraws the
 * list and calls refreshSelection to update the store count, whose label opens a review screen
 * whose result replaces the selection.
 */
package com.tormerex.cloud.module.inspection.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.ItemAdapter;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.inspection.PersonFocusOrg;
import com.tormerex.cloud.filter.ListFilter;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.inspection.activity.InspectionOrgSelectedActicity;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonFocusFilterFragment extends BaseFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private TextView selectedCountView;
    private TextView clearView;
    private TextView okView;
    private SearchView searchView;
    private OrgAdapter adapter;
    private ListFilter<PersonFocusOrg> orgFilter;

    private String separator = "/";
    private PersonFocusOrg rootOrg;
    /**
     * Every org in the tree keyed by Id, filled by indexOrg; refreshSelection looks each selected
     * id up here, so selected ids must come from the indexed tree.
     */
    private Map<String, PersonFocusOrg> orgMap = new HashMap<>();
    /**
     * Ids the user has picked, at any level of the tree, not just the one shown.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Ids of the orgs on the level now shown, compared with selectedIds by the leading "all" row.
     */
    private ArrayList<String> levelIds = new ArrayList<>();
    /**
     * Breadcrumb path from the root to the level now shown; entry i belongs to tab i, and
     * onTabSelected trims both together.
     */
    private ArrayList<PersonFocusOrg> orgStack = new ArrayList<>();
    /**
     * Rows of the current level, shared by the adapter and the filter; index 0 is null whenever
     * the level has any children.
     */
    private ArrayList<PersonFocusOrg> currentOrgs = new ArrayList<>();
    private FilterListener listener;

    /**
     * Counts stores, not selected ids: an org with Catgory 2 counts as one store, any other adds
     * the size of its StoreIds. Example: one selected store plus a region whose StoreIds holds 3
     * ids shows 4. With nothing selected the label is not clickable.
     */
    private void refreshSelection() {
        int selectedCount = selectedIds.size();
        if (selectedCount == 0) {
            selectedCountView.setOnClickListener(null);
            selectedCountView.setText("已选择：0个门店");
        } else {
            int count = 0;
            // Snapshot of the selected orgs for the review screen, built at the time of this call.
            final ArrayList<PersonFocusOrg> selectOrgs = new ArrayList<>();
            for (String id : selectedIds) {
                PersonFocusOrg org = orgMap.get(id);
                if (org.Catgory == 2) {
                    count++;
                } else {
                    count += org.StoreIds.size();
                }
                selectOrgs.add(org);
            }
            selectedCountView.setText("已选择：" + count + "个门店");
            selectedCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(baseActivity, InspectionOrgSelectedActicity.class);
                    intent.putExtra("selectOrgs", selectOrgs);
                    // Request code 300 must match the check in onActivityResult.
                    jumpToActivityForResult(intent, 300);
                }
            });
        }
    }

    private void initViews(View view) {
        selectedCountView = (TextView) view.findViewById(R.id.checkTextView);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        clearView = (TextView) view.findViewById(R.id.clearView);
        okView = (TextView) view.findViewById(R.id.okView);
        clearView.setOnClickListener(this);
        okView.setOnClickListener(this);
        view.setOnClickListener(this);

        // Corner radius of 10dp, converted to pixels with the screen density.
        float radius = 10 * App.getInstance().getScreenDensity();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(0xFFFFFFFF);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the bottom-left corner of clearView is rounded; okView below rounds
        // only its bottom-right.
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});
        clearView.setBackgroundDrawable(drawable);

        drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(getResources().getColor(R.color.defaultPurple));
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, 0, 0});
        okView.setBackgroundDrawable(drawable);

        tabLayout = (TabLayout) view.findViewById(R.id.tabView);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        adapter = new OrgAdapter(baseActivity, currentOrgs);
        // The null "all" row fails matches, so it drops out of any filtered list.
        orgFilter = new ListFilter<PersonFocusOrg>(currentOrgs) {
            @Override
            protected boolean matches(PersonFocusOrg data, CharSequence keyword) {
                if (data == null || TextUtils.isEmpty(data.Name)) {
                    return false;
                }
                return data.Name.contains(keyword);
            }

            @Override
            protected void onFiltered(CharSequence keyword, List<PersonFocusOrg> filteredList) {
                adapter.refreshData(filteredList);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        recyclerView.setAdapter(adapter);

        searchView.setSearchMode(SearchView.SearchMode.TEXT_CHANGED);
        searchView.setHint("搜索...");
        searchView.setSearchBackground(R.drawable.corner_10_eb);
        int margin = (int) (5 * App.getInstance().getScreenDensity());
        // The 36 and 5 are dp values scaled to pixels by the screen density.
        searchView.setContentLayout((int) (App.getInstance().getScreenDensity() * 36), margin, margin, margin, margin);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                orgFilter.filter(keyword);
            }
        });
    }

    /**
     * Posted rather than run inline, so the scroll happens after the current click handling that
     * added the tab has finished.
     */
    private void scrollToLastTab() {
        post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setScrollPosition(tabLayout.getTabCount() - 1, 0, true);
            }
        });
    }

    /**
     * Replaces the shown rows with the direct children of parent and records their ids in
     * levelIds. Example: children A and B give rows [null, A, B] and levelIds [A.Id, B.Id]; a
     * parent without children gives no rows at all, not even the "all" row.
     */
    private void showChildren(PersonFocusOrg parent) {
        levelIds.clear();
        currentOrgs.clear();
        if (parent.Children != null) {
            currentOrgs.addAll(parent.Children);
            for (PersonFocusOrg org : currentOrgs) {
                levelIds.add(org.Id);
            }
        }
        // a leading null entry is shown as the "all" row
        if (currentOrgs.size() > 0) {
            currentOrgs.add(0, null);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks the tree depth-first and fills each org's lists bottom-up: ChildrenIds holds direct
     * children, AllChildrenIds every descendant, StoreIds every Catgory 2 descendant. A child is
     * indexed before its lists are merged into the parent, so they are complete when read.
     * Example: region R with store S1 and district D holding stores S2 and S3 gets StoreIds [S1,
     * S2, S3] and AllChildrenIds [S1, D, S2, S3]. A duplicate Id overwrites the earlier orgMap
     * entry.
     */
    private void indexOrg(PersonFocusOrg org) {
        orgMap.put(org.Id, org);
        org.StoreIds = new ArrayList<>();
        org.ChildrenIds = new ArrayList<>();
        org.AllChildrenIds = new ArrayList<>();
        if (org.Children != null) {
            for (PersonFocusOrg child : org.Children) {
                indexOrg(child);
                org.ChildrenIds.add(child.Id);
                org.AllChildrenIds.add(child.Id);
                org.AllChildrenIds.addAll(child.AllChildrenIds);
                if (child.Catgory == 2) {
                    org.StoreIds.add(child.Id);
                } else {
                    org.StoreIds.addAll(child.StoreIds);
                }
            }
        }
    }

    /**
     * Must be called after onCreateView, because it uses tabLayout. The root tab is added and
     * selected before this fragment registers as tab listener, so that first selection never
     * reaches onTabSelected and its arrow is hidden here instead.
     */
    public void setRootOrg(PersonFocusOrg rootOrg) {
        this.rootOrg = rootOrg;
        orgStack.add(rootOrg);
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.organization_view_tab_layout).setText(orgStack.get(0).Name);
        tabLayout.addTab(tab, true);
        ((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(tabLayout.getTabTextColors());
        tab.getCustomView().findViewById(R.id.arrowView).setVisibility(View.GONE);
        tabLayout.addOnTabSelectedListener(this);
        indexOrg(rootOrg);
        showChildren(rootOrg);
    }

    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces, rather than merges, the selection with the orgs returned under the same
        // "selectOrgs" key.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            selectedIds.clear();
            List<PersonFocusOrg> filterOrgs = (List<PersonFocusOrg>) data.getSerializableExtra("selectOrgs");
            for (PersonFocusOrg org : filterOrgs) {
                selectedIds.add(org.Id);
            }
            adapter.notifyDataSetChanged();
            refreshSelection();
        }
    }

    /**
     * Besides the two buttons, the fragment's root view is registered too, so a tap on it
     * dismisses the filter.
     */
    @Override
    public void onClick(View v) {
        if (v == clearView) {
            selectedIds.clear();
            adapter.notifyDataSetChanged();
            refreshSelection();
        } else if (v == okView) {
            if (listener != null) {
                // Passes the live selectedIds list itself, not a copy.
                listener.onConfirm(selectedIds);
            }
        } else {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inspection_fragment_person_focus_filter_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Pops orgStack and every tab after the chosen one, keeping both the same length. Example:
     * with tabs Root > A > B and Root chosen (index 0), B and A are removed and the root's
     * children are shown. When a drill-down adds a new last tab, nothing is popped.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        while (orgStack.size() > index + 1) {
            orgStack.remove(orgStack.size() - 1);
            tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
        }
        tab.getCustomView().findViewById(R.id.arrowView).setVisibility(View.GONE);
        showChildren(orgStack.get(orgStack.size() - 1));
    }

    /**
     * The arrow after a tab shows only while that tab is not selected, marking that deeper levels
     * follow it.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        view.findViewById(R.id.arrowView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private class OrgAdapter extends ItemAdapter {
        /**
         * Indexed by Catgory - 1, so only Catgory 1 to 4 get an icon.
         */
        int[] iconIds = new int[]{R.drawable.ic_node_org, R.drawable.ic_node_store, R.drawable.ic_node_department, R.drawable.ic_node_brand};
        int purpleColor = getResources().getColor(R.color.defaultPurple);

        public OrgAdapter(Context context, List<PersonFocusOrg> data) {
            super(context, data, new ViewTypeProvider.FixedViewTypeProvider(R.layout.inspection_item_organization_layout));
        }

        public void bindItem(int position, ViewHolder<PersonFocusOrg> holder, final PersonFocusOrg data) {
            TextView nameView = (TextView) holder.getView(R.id.nameView);
            CheckBox checkView = (CheckBox) holder.getView(R.id.checkView);
            TextView levelView = (TextView) holder.getView(R.id.levelView);
            if (data == null) {
                nameView.setText("全部");
                // Checked only when every id of this level is selected.
                checkView.setChecked(selectedIds.containsAll(levelIds));
                levelView.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the whole level is already selected this clears every selection,
                        // including picks on other levels; otherwise the selection becomes exactly
                        // this level's ids.
                        if (selectedIds.containsAll(levelIds)) {
                            selectedIds.clear();
                        } else {
                            selectedIds.clear();
                            selectedIds.addAll(levelIds);
                        }
                        notifyDataSetChanged();
                        refreshSelection();
                    }
                });
            } else {
                // Counts selected direct children to show "Name(selected/total)", for example
                // "East(2/5)" with the bracket part tinted purple; with none selected it shows
                // "East(5)".
                int selectedCount = 0;
                for (String id : data.ChildrenIds) {
                    if (selectedIds.contains(id)) {
                        selectedCount++;
                    }
                }
                if (selectedCount > 0) {
                    String text = data.Name + "(" + selectedCount + "/" + data.ChildrenIds.size() + ")";
                    SpannableString str = new SpannableString(text);
                    // lastIndexOf finds the counter's brackets even when the name itself contains
                    // brackets.
                    str.setSpan(new ForegroundColorSpan(purpleColor), text.lastIndexOf("("), text.lastIndexOf(")") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameView.setText(str);
                } else {
                    nameView.setText(data.Name + "(" + data.ChildrenIds.size() + ")");
                }

                checkView.setChecked(selectedIds.contains(data.Id));
                Drawable iconDrawable = null;
                if (data.Catgory > 0 && data.Catgory <= 4) {
                    iconDrawable = getResources().getDrawable(iconIds[data.Catgory - 1]);
                    iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
                }
                nameView.setCompoundDrawables(null, null, iconDrawable, null);

                // Takes the right-hand compound drawable of levelView as a BitmapDrawable and
                // tints it purple on every bind.
                BitmapDrawable levelViewDrawable = (BitmapDrawable) levelView.getCompoundDrawables()[2];
                levelViewDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.defaultPurple), PorterDuff.Mode.SRC_IN));
                if (data.Children == null || data.Children.size() <= 0) {
                    levelView.setVisibility(View.INVISIBLE);
                } else {
                    // A selected org covers its whole subtree, so drilling into it is disabled and
                    // the arrow dimmed.
                    if (selectedIds.contains(data.Id)) {
                        levelView.setAlpha(0.5f);
                        levelView.setOnClickListener(null);
                    } else {
                        levelView.setAlpha(1f);
                        levelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Pushed before the tab is added, since addTab(tab, true) fires
                                // onTabSelected at once and that reads the top of orgStack.
                                orgStack.add(data);
                                TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.organization_view_tab_layout).setText(data.Name);
                                tabLayout.addTab(tab, true);
                                ((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(tabLayout.getTabTextColors());
                                scrollToLastTab();
                                showChildren(data);
                            }
                        });
                    }
                    levelView.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting an org drops all its descendants from the selection, so
                        // refreshSelection does not count the same stores twice; deselecting
                        // removes only the org itself.
                        if (selectedIds.contains(data.Id)) {
                            selectedIds.remove(data.Id);
                        } else {
                            selectedIds.add(data.Id);
                            selectedIds.removeAll(data.AllChildrenIds);
                        }
                        notifyDataSetChanged();
                        refreshSelection();
                    }
                });
            }
        }

        /**
         * Bridges the untyped ItemAdapter callback to bindItem; items are PersonFocusOrg entries
         * or the null "all" row.
         */
        @Override
        public void updateView(int position, ViewHolder holder, Object data) {
            bindItem(position, holder, (PersonFocusOrg) data);
        }
    }

    /**
     * 筛选
     */
    public interface FilterListener {
        /**
         * 确定
         */
        void onConfirm(ArrayList<String> selectedOrgIds);

        /**
         * 取消
         */
        void onDismiss();
    }
}
