/*
 * Holds one option row's name text and check icon, found once in the inflated item layout so each
 * bind reuses them without searching again.
 */
package com.tormerex.cloud.module.honor.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.cloud.R;

class OptionViewHolder extends RecyclerView.ViewHolder {

	public final ImageView checkIcon;

	public final TextView nameText;

	public OptionViewHolder(View root) {
		super(root);
		nameText = (TextView) root.findViewById(R.id.tv_name);
		checkIcon = (ImageView) root.findViewById(R.id.iv_select);
	}
	
	
}
