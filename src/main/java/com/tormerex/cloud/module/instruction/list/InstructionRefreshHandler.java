package com.tormerex.cloud.module.instruction.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.bean.instruction.Instruction6;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;

import java.util.ArrayList;
import java.util.List;

class InstructionRefreshHandler extends ListPage {
	final InstructionListFragment fragment;
	String startDate;
	String endDate;

	/** The fragment whose handler is being built: the base constructor calls the hooks below before this.fragment is set. */
	private static InstructionListFragment building;

	InstructionRefreshHandler(InstructionListFragment fragment, BaseActivity baseActivity) {
		super(building(fragment, baseActivity));
		this.fragment = fragment;
	}

	private static BaseActivity building(InstructionListFragment fragment, BaseActivity baseActivity) {
		building = fragment;
		return baseActivity;
	}

	public RefreshListConfig createRefreshConfig() {
		InstructionListFragment fragment = this.fragment != null ? this.fragment : building;
		fragment.listType = fragment.getArguments().getInt("type", -1);
		fragment.redDotType = fragment.getArguments().getInt("redDotType", -1);
		CacheStore.CacheKey cacheKey = null;
		if (fragment.listType == 8) {
			cacheKey = CacheStore.CacheKey.INSTRUCTION_BEFORE;
		} else if (fragment.listType == 9) {
			cacheKey = CacheStore.CacheKey.INSTRUCTION_AFTER;
		}

		return new RefreshListConfig(RefreshMode.BOTH, cacheKey != null ? cacheKey.getKey() : null, Instruction.class,
				R.layout.instruction_fragment_instruction_layout, R.id.refreshLayout, R.id.viewStub, 0);
	}

	protected void renderItem(com.tormerex.cloud.adapter.ViewHolder holder, Instruction item, int position) {
		Instruction instruction = item;
		holder.setText2(R.id.tv_from, instruction.Creator.Name);
		holder.setText2(R.id.tv_to, instruction.Executor.Name);

		UserHeadView fromView = (UserHeadView) holder.findView(R.id.iv_from);
		UserHeadView toView = (UserHeadView) holder.findView(R.id.iv_to);

		fromView.setUser(instruction.Creator.Id, instruction.Creator.HeadIcon, instruction.Creator.Name);
		toView.setUser(instruction.Executor.Id, instruction.Executor.HeadIcon, instruction.Executor.Name);
		ImageView typeView = (ImageView) holder.findView(R.id.iv_type);
		if (instruction.Type == 2) {
			if (instruction.Id != null) {
				typeView.setVisibility(ImageView.GONE);
			} else {
				typeView.setVisibility(ImageView.VISIBLE);
				typeView.setBackgroundResource(R.drawable.ic_state_sending1);
			}
		} else if (instruction.Type == 1) {
			typeView.setVisibility(ImageView.VISIBLE);
			typeView.setBackgroundResource(R.drawable.instruction_ic_zhuban_type);
		} else if (instruction.Type == 3) {
			typeView.setVisibility(ImageView.VISIBLE);
			typeView.setBackgroundResource(R.drawable.instruction_ic_xieban_type);
		} else if (instruction.Type == 4) {
			typeView.setVisibility(ImageView.VISIBLE);
			typeView.setBackgroundResource(R.drawable.instruction_ic_copy_type);
		} else {
			typeView.setVisibility(ImageView.GONE);
		}

		LogManager.warn("XYZ:redDotType=" + fragment.redDotType);
		RedDotResult redDotResult = RedDotDBHelper.getInstance().getResult("P100010000",
				fragment.redDotType, instruction.Id);

		TextView redDot = (TextView) holder.findView(R.id.tv_im_count);
		TextView atFlag = (TextView) holder.findView(R.id.tv_at);
		View newView = holder.findView(R.id.newView);
		if (redDotResult == null) {
			atFlag.setVisibility(View.GONE);
			newView.setVisibility(View.GONE);
			redDot.setVisibility(View.GONE);
		} else {
			if (redDotResult.getUnreadChildCount() > 0) {
				redDot.setVisibility(View.VISIBLE);
				redDot.setText("" + redDotResult.getUnreadChildCount());
				newView.setVisibility(View.GONE);
			} else {
				redDot.setVisibility(View.GONE);
				newView.setVisibility(redDotResult.isRead() ? View.GONE : View.VISIBLE);
			}
			// 优化逻辑：总数为0是不显示@提示
			atFlag.setVisibility(redDotResult.getUnreadChildCount(4) > 0
					&& redDotResult.getUnreadChildCount() > 0 ? View.VISIBLE : View.GONE);
		}

		holder.setText2(R.id.tv_creat_time, "开始时间：" + DateUtil.relativeTimeFromString(instruction.CreateTime));

		TextView finishText = (TextView) holder.findView(R.id.tv_finish_time);

		if (TextUtils.isEmpty(instruction.FinishTime)) {
			finishText.setText("（未勾选完成时间）");
			holder.setVisibility2(R.id.overdueView, View.GONE);
		} else {
			long finishTime = DateUtil.parseToMillis(instruction.FinishTime, "yyyy-MM-dd HH:mm:ss");
			finishText.setText(DateUtil.formatTime(finishTime, "yyyy-MM-dd HH:mm"));
			holder.setVisibility2(R.id.overdueView,
					instruction.Finished == 0 && finishTime <= TimeManager.getInstance().getServerTime() ? View.VISIBLE
							: View.GONE);
		}

		if (TextUtils.isEmpty(instruction.Content)) {
			holder.setVisibility2(R.id.tv_content, View.GONE);
		} else {
			holder.setVisibility2(R.id.tv_content, View.VISIBLE);
			holder.setText2(R.id.tv_content, instruction.Content);
		}

		// 关联的决策
		if (item.RelationType == 1) { // 决策
			holder.setVisibility2(R.id.bInfoLayout, View.VISIBLE);
			holder.setVisibility2(R.id.bIconView, View.VISIBLE);
			holder.setText2(R.id.bInfoView, item.ShareTitle);
			holder.findView(R.id.bInfoLayout).setOnClickListener(new OpinionDetailClickListener(this, item));
		} else {
			holder.setVisibility2(R.id.bInfoLayout, View.GONE);
		}

		// 图片
		ImageGridView pictureView = (ImageGridView) holder.findView(R.id.sgv_pic);
		if (item.files != null && item.files.size() > 0) {
			pictureView.setVisibility(View.VISIBLE);
			pictureView.setPictures(item.files);
		} else {
			pictureView.setVisibility(View.GONE);
		}

		// 音频
		AudioView audioView = (AudioView) holder.findView(R.id.audioView);
		LinearLayout ll_file = (LinearLayout) holder.findView(R.id.ll_file);
		ImageView iv_file_type = (ImageView) holder.findView(R.id.iv_file_type);
		ArrayList<Sound> soundList = item.sounds;
		if (soundList != null && !soundList.isEmpty()) {
			audioView.setVisibility(View.VISIBLE);
			audioView.setAudio(soundList.get(0).Url, soundList.get(0).Size);
		} else {
			audioView.setVisibility(View.GONE);
		}
		// 显示文件布局
		ArrayList<CloudFile> cloudFiles = item.cloudFiles();
		if (cloudFiles != null && !cloudFiles.isEmpty()) {
			ll_file.setVisibility(View.VISIBLE);
			CloudFile cloudFile = cloudFiles.get(0);
			holder.setText2(R.id.tv_file_name, cloudFile.name + "");
			holder.setText2(R.id.tv_file_size, FileUtils.formatFileSize(cloudFile.size * 1024l));
			iv_file_type.setImageResource(FileIcons.getSmallIcon(cloudFile.sourcePath + ""));
			ll_file.setOnClickListener(new CloudFileClickListener(this, cloudFile));// 文件展示
		} else {
			ll_file.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindItemData(com.tormerex.cloud.adapter.ViewHolder holder, Object item, int position) {
		renderItem(holder, (Instruction) item, position);
	}

	@Override
	protected ViewTypeProvider<Instruction> initItemLayoutProvider() {
		return new ViewTypeProvider.FixedViewTypeProvider<Instruction>(R.layout.instruction_item_instruction_layout);
	}

	@Override
	public RefreshConfig initRefreshConfig() {
		return createRefreshConfig();
	}

	@Override
	protected PageRequest2<Instruction> initRefreshRequest() {
		InstructionListFragment fragment = this.fragment != null ? this.fragment : building;
		fragment.businessType = fragment.getArguments().getInt("bType", -1);
		if (fragment.businessType == 1 || fragment.businessType == 2) {
            startDate = fragment.getArguments().getString("startDate");
            endDate = fragment.getArguments().getString("endDate");
        }
		return new InstructionRequest(this, this, "mInstruction/GetInstructions", Instruction6.class);
	}

	@Override
	protected void onLoadLocalCache(List items) {
		super.onLoadLocalCache(items);
		fragment.loadLocalInstructions(items);
	}

	@Override
	protected boolean onLoadResult(int code, ArrayList items, ArrayList allItems) {
		if ((code == 1 && (allItems == null || allItems.isEmpty())) || fragment.businessType > 0) { // 列表没数据时
			fragment.clearDotView.setVisibility(View.GONE);
		} else {
			fragment.clearDotView.setVisibility(View.VISIBLE);
		}
		
		if (code == 1) {
			if (fragment.listType == 8) {
				fragment.loadLocalInstructions(allItems);
			}
		}
		
		LogManager.warn("XYZ:回调 instruction=" + fragment.instructionResult);
		if (this.fragment.totalCountListener != null && fragment.instructionResult != null) {
			fragment.totalCountListener.onTotalCount(fragment.instructionResult.TotalRowCount + "");
		}
		return super.onLoadResult(code, items, allItems);
	}
}
