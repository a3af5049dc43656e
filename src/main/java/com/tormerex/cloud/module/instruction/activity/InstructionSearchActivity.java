package com.tormerex.cloud.module.instruction.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SearchActivity2;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.RedDotResult;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.instruction.Instruction;
import com.tormerex.cloud.db.RedDotDBHelper;
import com.tormerex.cloud.module.instruction.list.InstructionListFragment.SelectListener;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ListRequest;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.util.AppIntents;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.AudioView;
import com.tormerex.cloud.view.ImageGridView;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 指令搜索界面
 */
public class InstructionSearchActivity extends SearchActivity2<Instruction> implements SelectListener {

    private Instruction selectedInstruction;

    String startDate;//搜索--开始时间
    String endDate;//搜索--结束时间
    int bType;//搜索选择的类型

    private void deleteInstruction(final Instruction instruction) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("instructionId", instruction.Id);
        HttpUtil.request(mContext, "mInstruction/DeleteInstruction", params, new HttpResultHandler() {

            @Override
            protected void handStart() {
            }

            @Override
            protected void handFinish() {
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.show("指令已删除");
                // Removes by the same object that was long-pressed, then redraws. No progress is
                // shown, since handStart and handFinish do nothing.
                getList().remove(instruction);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSelect(Instruction instruction) {
        // Kept so onActivityResult knows which item to update.
        selectedInstruction = instruction;
    }

    @Override
    protected boolean showHeadBar() {
        return false;
    }

    @Override
    protected boolean startWithAnimation() {
        return false;
    }

    @Override
    protected boolean finishWithAnimation() {
        return false;
    }

    @Override
    protected SearchProxy<Instruction> createSearchProxy() {
        return new SearchProxy<Instruction>(this) {

            @Override
            protected Class<Instruction> getItemClass() {
                return Instruction.class;
            }

            @Override
            protected void bindItemData(ViewHolder holder, Object data, int position) {
                bindInstructionItem(holder, (Instruction) data, position);
            }

            @Override
            protected ViewTypeProvider<Instruction> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<>(R.layout.instruction_item_instruction_layout);
            }

            /**
             * 绑定指令列表的项
             *
             * @param holder
             * @param position
             */
            protected void bindInstructionItem(ViewHolder holder, final Instruction instruction, int position) {
                holder.setText2(R.id.tv_from, instruction.Creator.Name);
                holder.setText2(R.id.tv_to, instruction.Executor.Name);
                UserHeadView iv_from = (UserHeadView) holder.findView(R.id.iv_from);
                UserHeadView iv_to = (UserHeadView) holder.findView(R.id.iv_to);
                iv_from.setUser(instruction.Creator.Id, instruction.Creator.HeadIcon, instruction.Creator.Name);
                iv_to.setUser(instruction.Executor.Id, instruction.Executor.HeadIcon, instruction.Executor.Name);
                ImageView iv_type = (ImageView) holder.findView(R.id.iv_type);

                // Type 2 shows the sending icon only while Id is null. Types 1, 3 and 4 always
                // show their icon, and any other type hides it.
                if (instruction.Type == 2) {
                    if (instruction.Id != null) {
                        iv_type.setVisibility(View.GONE);
                    } else {//发送中
                        iv_type.setVisibility(View.VISIBLE);
                        iv_type.setBackgroundResource(R.drawable.ic_state_sending1);
                    }
                } else if (instruction.Type == 1) {//主办
                    iv_type.setVisibility(View.VISIBLE);
                    iv_type.setBackgroundResource(R.drawable.instruction_ic_zhuban_type);
                } else if (instruction.Type == 3) {//协办
                    iv_type.setVisibility(View.VISIBLE);
                    iv_type.setBackgroundResource(R.drawable.instruction_ic_xieban_type);
                } else if (instruction.Type == 4) {//抄送
                    iv_type.setVisibility(View.VISIBLE);
                    iv_type.setBackgroundResource(R.drawable.instruction_ic_copy_type);
                } else {
                    iv_type.setVisibility(View.GONE);
                }

                RedDotResult pointResult = RedDotDBHelper.getInstance().getResult("P100010000", -1, instruction.Id);
                TextView tv_im_count = (TextView) holder.findView(R.id.tv_im_count);
                TextView tv_at = (TextView) holder.findView(R.id.tv_at);
                View newView = holder.findView(R.id.newView);
                // No red-dot record hides all three markers.
                if (pointResult == null) {
                    tv_at.setVisibility(View.GONE);
                    newView.setVisibility(View.GONE);
                    tv_im_count.setVisibility(View.GONE);
                } else {
                    // The unread count and the "new" badge never show together. The badge appears
                    // only when there are no unread children and the item itself is unread.
                    if (pointResult.getUnreadChildCount() > 0) {//显示未读数,隐藏new角标
                        tv_im_count.setVisibility(View.VISIBLE);
                        tv_im_count.setText("" + pointResult.getUnreadChildCount());
                        newView.setVisibility(View.GONE);
                    } else {
                        tv_im_count.setVisibility(View.GONE);//不显示未读消息数
                        newView.setVisibility(pointResult.isRead() ? View.GONE : View.VISIBLE);//显示new角标
                    }
                    //是否有@我
                    tv_at.setVisibility(pointResult.getUnreadChildCount(4) > 0 && pointResult.getUnreadChildCount() > 0 ? View.VISIBLE : View.GONE);
                }

                holder.setText2(R.id.tv_creat_time, "开始时间：" + DateUtil.relativeTimeFromString(instruction.CreateTime));
                TextView tvFinishTime = (TextView) holder.findView(R.id.tv_finish_time);
                if (TextUtils.isEmpty(instruction.FinishTime)) {
                    tvFinishTime.setText("（未勾选完成时间）");
                    holder.setVisibility2(R.id.overdueView, View.GONE);
                } else {
                    long finishTime = DateUtil.parseToMillis(instruction.FinishTime, "yyyy-MM-dd HH:mm:ss");
                    tvFinishTime.setText(DateUtil.formatTime(finishTime, "yyyy-MM-dd HH:mm"));
                    // 是否过期
                    holder.setVisibility2(R.id.overdueView, instruction.Finished == 0 && finishTime <= TimeManager.getInstance().getServerTime() ? View.VISIBLE : View.GONE);
                }
                if (TextUtils.isEmpty(instruction.Content)) {
                    holder.setVisibility2(R.id.tv_content, View.GONE);
                } else {
                    holder.setVisibility2(R.id.tv_content, View.VISIBLE);
                    holder.setText2(R.id.tv_content, instruction.Content);
                }

                // Only RelationType 1 shows the linked item, which opens the opinion detail using
                // RelationId.
                if (instruction.RelationType == 1) {
                    holder.setVisibility2(R.id.bInfoLayout, View.VISIBLE);
                    holder.setVisibility2(R.id.bIconView, View.VISIBLE);
                    holder.setText2(R.id.bInfoView, instruction.ShareTitle);
                    holder.findView(R.id.bInfoLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = AppIntents.createActionIntent("OpinionDetailActivity");
                            intent.putExtra("id", instruction.RelationId);
                            jumpToActivity(intent);
                        }
                    });
                } else {
                    holder.setVisibility2(R.id.bInfoLayout, View.GONE);
                }

                //相关图片
                ImageGridView sgv_pic = (ImageGridView) holder.findView(R.id.sgv_pic);
                if (instruction.files != null && instruction.files.size() > 0) {//有图片
                    sgv_pic.setVisibility(View.VISIBLE);
                    sgv_pic.setPictures(instruction.files);
                } else {
                    sgv_pic.setVisibility(View.GONE);
                }

                //相关音频
                AudioView audioView = (AudioView) holder.findView(R.id.audioView);

                //相关附件
                LinearLayout ll_file = (LinearLayout) holder.findView(R.id.ll_file);
                ImageView iv_file_type = (ImageView) holder.findView(R.id.iv_file_type);

                final ArrayList<Sound> sounds = instruction.sounds;
                if (sounds != null && !sounds.isEmpty()) {
                    audioView.setVisibility(View.VISIBLE);
                    // Only the first sound is played. Any others are not shown.
                    audioView.setAudio(sounds.get(0).Url, sounds.get(0).Size);
                } else {
                    audioView.setVisibility(View.GONE);
                }

                ArrayList<CloudFile> cloudFiles = instruction.cloudFiles();
                if (cloudFiles != null && !cloudFiles.isEmpty()) {
                    ll_file.setVisibility(View.VISIBLE);
                    // Only the first cloud file is listed and opened.
                    final CloudFile file = cloudFiles.get(0);
                    holder.setText2(R.id.tv_file_name, file.name + "");
                    // size is scaled by 1024 as a long. For example, 3 gives 3072, and values
                    // above 2,097,151 would overflow an int.
                    holder.setText2(R.id.tv_file_size, FileUtils.formatFileSize(file.size * 1024L));
                    iv_file_type.setImageResource(FileIcons.getSmallIcon(file.sourcePath + ""));//设置文件icon
                    ll_file.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = AppIntents.createActionIntent("CloudFileShowActivity");
                            intent.putExtra("cloudFile", (Parcelable) file);
                            intent.putExtra("cloudFileType", CloudFileType.INSTRUCTION);//指令的文件
                            jumpToActivity(intent);
                        }
                    });
                } else {
                    ll_file.setVisibility(View.GONE);
                }
            }

            @Override
            protected PageRequest2<Instruction> initRefreshRequest() {
                // bType defaults to -1 when not passed. Start and end dates are read only for
                // bType 1 or 2.
                bType = getIntent().getIntExtra("bType", -1);
                if (bType == 1 || bType == 2) {
                    startDate = getIntent().getStringExtra("startDate");
                    endDate = getIntent().getStringExtra("endDate");
                }

                return new ListRequest<Instruction>(this, "mInstruction/GetInstructions", Instruction.class) {

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        params.put("kword", searchKeyword);
                        params.put("bType", bType + "");

                        String type = "100";
                        // A date-range search (bType 1 or 2) sends the dates and type "-1". Every
                        // other search sends type "100" and no dates.
                        if (bType == 1 || bType == 2) {
                            params.put("startDate", startDate);
                            params.put("endDate", endDate);
                            type = "-1";
                        }
                        params.put("type", type);
                    }
                };
            }

        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 169 must match the one passed to jumpToActivityForResult on item click.
        // Only the item opened last (selectedInstruction) gets the new finish time.
        if (requestCode == 169 && RESULT_OK == resultCode) {//从指令详情界面返回
            if (selectedInstruction != null) {
                String timeSetting = data.getStringExtra("timeSet");
                // An empty or missing "timeSet" leaves the item unchanged. Otherwise FinishTime is
                // edited in place and only the list is redrawn, with no reload.
                if (!TextUtils.isEmpty(timeSetting)) {
                    selectedInstruction.FinishTime = timeSetting;
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Version 5 is set before super.onCreate, so it is already in place for anything the base
        // setup requests from this endpoint.
        HttpUtil.putInterfaceVersion("mInstruction/GetInstructions", "5");//控制指令接口按5的版本进行请求
        super.onCreate(savedInstanceState);
        listView.setDivider(null);
        // 15 is scaled by screen density to get pixels, so density 2.0 gives a 30 px gap between
        // items.
        listView.setDividerHeight((int) (App.getInstance().getScreenDensity() * 15));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                LogManager.debug("onItemClick");
                if (obj instanceof Instruction) {
                    Instruction instruction = (Instruction) obj;
                    // An empty Id means the instruction is still being sent (shown with the
                    // sending icon), so it cannot be opened yet.
                    if (!TextUtils.isEmpty(instruction.Id)) {
                        ((TextView)view.findViewById(R.id.tv_im_count)).setVisibility(View.INVISIBLE);
                        Intent intent = new Intent(mContext, InstructionDetailActivity.class);
                        intent.putExtra("instruction", instruction);
                        jumpToActivityForResult(intent, 169);
                        selectedInstruction = instruction;
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Always returns true, which consumes the long press so the item click does not
                // also fire.
                final Instruction instruction = (Instruction) adapter.getItem(position);
                // Delete is offered only for instructions that have been sent and whose creator is
                // the current user.
                if (!TextUtils.isEmpty(instruction.Id) && TextUtils.equals(instruction.Creator.Id, App.getInstance().getLoginInfo().Id)) {
                    //自己创建的指令，可以刪除
                    DialogBuilderFactory.createBuilder(mContext).setMessage("是否删除此条指令？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteInstruction(instruction);
                        }
                    }).setNegativeButton("取消", null).show();
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back to version 6 on the way out, so other screens using this endpoint are not left on
        // 5.
        HttpUtil.putInterfaceVersion("mInstruction/GetInstructions", "6");//控制指令接口按6的版本进行请求
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Version 6 while this screen is not in front. onResume sets 5 again, so the two must stay
        // paired.
        HttpUtil.putInterfaceVersion("mInstruction/GetInstructions", "6");//控制指令接口按6的版本进行请求
    }

    @Override
    protected void onRedDotChanged(String Code, int dataType, int subType) {
        super.onRedDotChanged(Code, dataType, subType);
        // Uses the same code that bindInstructionItem looks up, so a change redraws the visible
        // markers without reloading.
        if (TextUtils.equals(Code, "P100010000")) {//指令红点变化
            if (dataType == -1 || dataType == 1 ||  dataType == 2) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores version 5, which onPause replaced with 6, so searches after returning to this
        // screen still use version 5.
        HttpUtil.putInterfaceVersion("mInstruction/GetInstructions", "5");//控制指令接口按5的版本进行请求
    }

}
