/*
 * Promotion screen that shows the user's invite code and three collapsible sections. Each of the
 * three header rows toggles its own extra layout between VISIBLE and GONE when tapped. The header
 * text background swaps between the is_showing and no_showing drawables to match. The fragment
 * itself is the single click listener, and it tells the rows apart by view id.
 */
package com.tormerex.cloud.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;

public class EnterprisePromotionFragment extends BaseFragment implements View.OnClickListener {
	private TextView codeText, oneText, twoText, threeText;
	private LinearLayout oneLayout, twoLayout, threeLayout, extraOneLayout, extraTwoLayout, extraThreeLayout;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_enterprise_promotion, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first, since bindClickListeners uses the layout fields that it
		// assigns.
		initViews(view);
		bindClickListeners();
	}

	private void bindClickListeners() {
		oneLayout.setOnClickListener(this);
		twoLayout.setOnClickListener(this);
		threeLayout.setOnClickListener(this);
	}

	private void initViews(View view) {
		codeText = (TextView) view.findViewById(R.id.tv_code);
		// The code is DD followed by the login name; for example, a login name of 1234 shows
		// DD1234.
		codeText.setText("DD" + App.getInstance().getLoginInfo().LoginName);

		oneText = (TextView) view.findViewById(R.id.tv_one);
		twoText = (TextView) view.findViewById(R.id.tv_two);
		threeText = (TextView) view.findViewById(R.id.tv_three);
		oneLayout = (LinearLayout) view.findViewById(R.id.ll_one);
		twoLayout = (LinearLayout) view.findViewById(R.id.ll_two);
		threeLayout = (LinearLayout) view.findViewById(R.id.ll_three);
		extraOneLayout = (LinearLayout) view.findViewById(R.id.ll_extra_one);
		extraTwoLayout = (LinearLayout) view.findViewById(R.id.ll_extra_two);
		extraThreeLayout = (LinearLayout) view.findViewById(R.id.ll_extra_three);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// ll_one is handled in the else branch, ll_two and ll_three are matched inside, and any
		// other id leaves everything unchanged.
		if (id != R.id.ll_one) {
			if (id == R.id.ll_three) {
				// Each toggle treats anything other than VISIBLE as collapsed, so the first tap
				// opens a section unless the layout starts it visible, and the header background
				// then switches to match.
				if (extraThreeLayout.getVisibility() == View.VISIBLE) {
					extraThreeLayout.setVisibility(View.GONE);
					threeText.setBackgroundResource(R.drawable.no_showing);
				} else {
					extraThreeLayout.setVisibility(View.VISIBLE);
					threeText.setBackgroundResource(R.drawable.is_showing);
				}
			} else if (id == R.id.ll_two) {
				if (extraTwoLayout.getVisibility() == View.VISIBLE) {
					extraTwoLayout.setVisibility(View.GONE);
					twoText.setBackgroundResource(R.drawable.no_showing);
				} else {
					extraTwoLayout.setVisibility(View.VISIBLE);
					twoText.setBackgroundResource(R.drawable.is_showing);
				}
			}
		} else {
			if (extraOneLayout.getVisibility() == View.VISIBLE) {
				extraOneLayout.setVisibility(View.GONE);
				oneText.setBackgroundResource(R.drawable.no_showing);
			} else {
				extraOneLayout.setVisibility(View.VISIBLE);
				oneText.setBackgroundResource(R.drawable.is_showing);
			}
		}
	}

}
