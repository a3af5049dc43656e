/*
 * Lists a header row followed by one row per CommonModel, so item i sits at position i + 1. In
 * single-select mode it tracks one selected position, where 0 is the header and -1 is none. In
 * multi-select mode it keeps an Id-to-Name map, and clicking the header adds every item. Every
 * click refreshes all rows and reports the clicked model to the listener, or null for the header.
 */
package com.tormerex.cloud.module.honor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CommonModel;
import com.tormerex.cloud.view.TintedDrawable;

import java.util.HashMap;
import java.util.List;

class DateOptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {

	private Context context;
	private List<CommonModel> items;
	private OnOptionSelectListener selectListener;
	
	/**
	 * Starts at 0 so the "不限" header is selected initially.
	 */
	private int selectedIndex = 0;
	/**
	 * Multi-select state keyed by item Id, with the Name as value.
	 */
	private HashMap<String, String> selectedIds = new HashMap<>();
	private boolean multiSelect = false;

	public DateOptionAdapter(Context context, List<CommonModel> items, boolean multiSelect) {
		this.context = context;
		this.items = items;
		this.multiSelect = multiSelect;
	}

	private Drawable createCheckDrawable() {
		TintedDrawable check = new TintedDrawable(context, R.drawable.ic_filter_check);
		check.setBounds(0, 0, check.getIntrinsicWidth(), check.getIntrinsicHeight());
		check.setTintColor(Color.parseColor("#fff75e46"));
		return check;
	}

	@Override
	public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.honor_item_store_choose, parent, false);
		OptionViewHolder holder = new OptionViewHolder(itemView);
		return holder;
	}
	
	public void clearSelection() {
		selectedIndex = -1;
		notifyDataSetChanged();
	}

	public void setOnOptionSelectListener(OnOptionSelectListener listener) {
		this.selectListener = listener;
	}

	@Override
	public void onBindViewHolder(final OptionViewHolder holder, final int position) {
		// View type -1 is position 0, the header. Every other row is type 1.
		int type = holder.getItemViewType();
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's model is read from the view tag, which onBindViewHolder sets to null
				// for the header.
				CommonModel model = (CommonModel) v.getTag();
				if (multiSelect) {
					if (model == null) {
						// Clicking the header in multi-select mode adds every item and never
						// removes any.
						for (CommonModel option : items) 
							selectedIds.put(option.Id, option.Name);
					}else {
						if (selectedIds.containsKey(model.Id)) 
							selectedIds.remove(model.Id);
						else
							selectedIds.put(model.Id, model.Name);
					}
				}else {
					// The bound position is captured, but because every click calls
					// notifyDataSetChanged, all rows rebind with fresh positions.
					selectedIndex = position;
				}
				notifyDataSetChanged();
				if (selectListener != null) 
					selectListener.onOptionSelected(model);
			}
		});
		// A new tinted check drawable is built on every bind.
		holder.checkIcon.setImageDrawable(createCheckDrawable());
		if (type == -1) {
			if (multiSelect) {
				holder.nameText.setText("全部");
				holder.itemView.setTag(null);
				// Checked only when the map holds as many entries as there are items, so with no
				// items the header never shows checked.
				holder.checkIcon.setVisibility(!selectedIds.isEmpty() && selectedIds.size() == items.size() ? View.VISIBLE : View.INVISIBLE);
				holder.nameText.setSelected(!selectedIds.isEmpty() && selectedIds.size() == items.size());
			}else {
				holder.nameText.setText("不限");
				holder.itemView.setTag(null);
				holder.checkIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
				holder.nameText.setSelected(selectedIndex == position);
			}
		}else {
			// Shifts by one because position 0 is the header.
			CommonModel item = items.get(position - 1);
			holder.nameText.setText(item.Name);
			if (multiSelect) {
				holder.checkIcon.setVisibility(selectedIds.containsKey(item.Id) ? View.VISIBLE : View.INVISIBLE);
				holder.nameText.setSelected(selectedIds.containsKey(item.Id));
			}else {
				holder.checkIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
				holder.nameText.setSelected(selectedIndex == position);
			}
			holder.itemView.setTag(item);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	@Override
	public int getItemCount() {
		// One extra row for the header, so an empty list still shows one row.
		return items.size() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (position == 0) 
			return -1;
		else
			return 1;
	}
	
	interface OnOptionSelectListener {
		void onOptionSelected(CommonModel model);
	}
}
