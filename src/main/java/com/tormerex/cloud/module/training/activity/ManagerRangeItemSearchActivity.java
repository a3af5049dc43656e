/*
 * Lets the user pick one Item from a list handed over in the launching Intent and searched on the
 * device. The proxy reads the preselected id and the list from the Intent, filters that list on
 * each load and draws each row as a name with a check box. Tapping an unselected row returns its
 * id as the "itemId" extra with RESULT_OK and closes the screen.
 */
package com.tormerex.cloud.module.training.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.bean.Item;
import com.tormerex.cloud.refresh.AsyncPageRequest;
import com.tormerex.cloud.refresh.PageRequest2;

import java.util.ArrayList;
import java.util.List;

public class ManagerRangeItemSearchActivity extends SearchActivity2<Item> {

    /**
     * Id of the chosen item, seeded from the "selectId" extra; null or empty leaves every row
     * unchecked.
     */
    String selectedId;
    List<Item> items;

    @Override
    protected SearchActivity2<Item>.SearchProxy<Item> createSearchProxy() {
        selectedId=getIntent().getStringExtra("selectId");
        items= (List<Item>) getIntent().getSerializableExtra("items");
        return new SearchProxy<Item>(this) {

            // Box of the row shown as selected, kept so a later tap can uncheck it directly
            // without rebinding the list.
            CheckBox selectedBox;
            ArrayList<Item> filteredItems=new ArrayList<Item>();

            @Override
            protected Class<Item> getItemClass() {
                return Item.class;
            }

            protected void renderItem(ViewHolder holder, final Item item, int position) {

                holder.setText2(R.id.nameView, item.Name);
                final CheckBox box = (CheckBox) holder.findView(R.id.checkView);
                box.setChecked(TextUtils.isEmpty(selectedId) ? false : TextUtils.equals(selectedId, item.Id));
                    /* 记录上次选择的区域啊 */
                if (selectedBox == box && !box.isChecked()) {
                    selectedBox = null;
                } else if (box.isChecked()) {
                    selectedBox = box;
                }
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a different item moves the check mark and returns that item;
                        // tapping the item that is already selected only clears the selection and
                        // keeps the screen open.
                        if (selectedId == null || !TextUtils.equals(selectedId, item.Id)) {
                            selectedId = item.Id;
                            if (selectedBox != null) {
                                selectedBox.setChecked(false);
                            }
                            box.setChecked(true);
                            selectedBox = box;

                            Intent data = new Intent();
                            data.putExtra("itemId",selectedId);
                            setResult(RESULT_OK,data);
                            destroyCurrentActivity();
                        } else {
                            selectedId = null;
                            box.setChecked(false);
                        }
                    }
                });
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object data, int position) {
                renderItem(holder, (Item) data, position);
            }

            @Override
            protected ViewTypeProvider<Item> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<Item>(R.layout.training_item_select_layout);
            }

            @Override
            protected PageRequest2<Item> initRefreshRequest() {
                return new AsyncPageRequest<Item>(this) {
                    @Override
                    protected ArrayList<Item> loadData(Context context, int startPage, int rowCount) {
                        // The result list is cleared and reused on each load, and the paging
                        // arguments are ignored, so every match arrives at once. Matching is a
                        // case-sensitive substring test on Name: keyword "ab" matches "cab" but
                        // not "Ab", and items without a name are skipped.
                        filteredItems.clear();
                        for (Item item : items) {
                            if (item.Name!=null && item.Name.contains(searchKeyword)){
                                filteredItems.add(item);
                            }
                        }
                        return filteredItems;
                    }
                };
            }

        };
    }

}
