/*
 * Hosts an InstructionListFragment with a search bar on top: each committed keyword goes to the
 * fragment's search. The fragment reports the instruction in use through setInstruction. When
 * request 169 returns, the list is either refreshed or has that instruction's finish time patched
 * in place. A red-dot change for one module also redraws the list.
 */
package com.tormerex.cloud.instruction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.bean.Instruction;
import com.tormerex.cloud.instruction.R;
import com.tormerex.cloud.instruction.fragment.InstructionListFragment;
import com.tormerex.cloud.view.SearchView;

public class InstructionSearchActivity extends BaseActivity implements InstructionListFragment.InstructionCallback{
	private SearchView searchView;
	private InstructionListFragment instructionFragment;
	private Instruction instruction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_activity_instruction_search_layout);
		instructionFragment = new InstructionListFragment();
		Bundle arg = new Bundle();
		// The fragment reads this "type" argument.
		arg.putInt("type", 100);
		instructionFragment.setArguments(arg);
		instructionFragment.setInstructionCallback(this);
		addFragment(R.id.contentLayout, instructionFragment);
		searchView = (SearchView) findViewById(R.id.searchView);
		// When the search text is empty, the commit button stays enabled and closes the screen
		// instead of searching.
		searchView.setOnEmptyCommitController(new SearchView.EmptyCommitController() {
			@Override
			public boolean isCommitEnabled() {
				return true;
			}
			@Override
			public String getCommitText() {
				return "取消";
			}
			@Override
			public void onCommitClick() {
				destroyCurrentActivity();
			}
		});
		searchView.setSearchMode(SearchView.SearchMode.TEXT_COMMIT);
		searchView.setOnSearchListener(new SearchView.SearchListener() {
			@Override
			public void onSearch(String keyword) {
				instructionFragment.search(keyword);
			}
		});
	}
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	@Override
	public void setInstruction(Instruction instruction) {
		this.instruction = instruction;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs a remembered instruction. Without one, a returned result is ignored.
		if (requestCode == 169 && RESULT_OK == resultCode && instruction != null) {
			// A state change refreshes the whole list. Otherwise, only a non-empty "timeSet" value
			// is written into FinishTime and the list is redrawn without reloading.
			if (data.getBooleanExtra("stateChanged", false)) {
				instructionFragment.autoRefresh(false, false);
			} else {
				String time = data.getStringExtra("timeSet");
				if (!TextUtils.isEmpty(time)) {
					instruction.FinishTime = time;
					instructionFragment.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	protected void onRedDotChanged(String moduleId, int oldCount, int newCount) {
		super.onRedDotChanged(moduleId, oldCount, newCount);
		// Redraws only for this module id, and only when the old count was -1, 1 or 2.
		if (TextUtils.equals("P100010000", moduleId) && (oldCount == -1 || oldCount == 1 || oldCount == 2)) {
			if(instructionFragment != null) instructionFragment.notifyDataSetChanged();
		}
	}
}
