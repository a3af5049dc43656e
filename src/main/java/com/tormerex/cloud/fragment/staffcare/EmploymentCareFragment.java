/*
 * Shows a paged list of staff records with upcoming birthdays or work anniversaries, and lets the
 * user send them greetings. Three radio buttons, kept mutually exclusive by hand, choose the type
 * code sent to Personnel/GetEmploymentCare, and an optional chosen organization adds a nodeId.
 * Each load also rewrites the radio labels with the server's counts. Each row's first button opens
 * a one-to-one chat and its second launches a team picker; both paths end in sendCongratulation,
 * which fetches greeting text before opening the chat. The row whose button was clicked is stored
 * in selectedItem, which the dialog callbacks and onActivityResult read later, so a click must
 * come before any of those results.
 */
package com.tormerex.cloud.fragment.staffcare;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.TeamListActivity;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.adapter.ViewTypeProvider;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.bean.personnel.Care;
import com.tormerex.cloud.bean.personnel.UserBaseInfo;
import com.tormerex.cloud.cache.UserCache;
import com.tormerex.cloud.fragment.BaseListFragment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.refresh.ConvertRequest;
import com.tormerex.cloud.refresh.ListPage;
import com.tormerex.cloud.refresh.PageRequest2;
import com.tormerex.cloud.refresh.RefreshConfig;
import com.tormerex.cloud.refresh.RefreshListConfig;
import com.tormerex.cloud.refresh.RefreshProxy;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Map;

/**
 * @describe 入职关怀
 */
public class EmploymentCareFragment extends BaseListFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RadioButton allRadio;
    private RadioButton birthdayRadio;
    private RadioButton anniversaryRadio;
    /**
     * The radio currently in force. It starts as allRadio in onViewCreated and decides the type
     * parameter of every request.
     */
    private RadioButton checkedRadio;

    private View orgFilterView;
    private TextView orgFilterText;

    /**
     * Organization picked through the filter screen; while it is null no nodeId is sent.
     */
    private OrgNode selectedOrg;
    /**
     * Row whose button was last clicked. The wish helpers and the team-picker results read it, so
     * it must be set before those run.
     */
    private Care.Item selectedItem;

    @Override
    protected RefreshProxy createPresenter() {
        return createCareListHelper();
    }

    /**
     * Builds the list page: the row binding, the refresh setup and the request that loads and
     * parses care records.
     */
    protected ListPage<Care.Item> createCareListHelper() {
        return new ListPage<Care.Item>((BaseActivity) getActivity()) {
            protected RefreshListConfig createListConfig() {
                // Uses RefreshMode.BOTH with the care screen layout as container and
                // view_include_empty_layout as the empty-state view inflated through the view
                // stub.
                return new RefreshListConfig(RefreshMode.BOTH, null, Care.Item.class, R.layout.personnel_activity_care_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
            }

            @Override
            protected void bindItemData(ViewHolder holder, Care.Item item, int position) {
                View ivRight = holder.findView(R.id.iv_right);
                ivRight.setVisibility(View.GONE);
                UserHeadView headView = (UserHeadView) holder.findView(R.id.headView);
                TextView nameView = (TextView) holder.findView(R.id.nameView);
                TextView orgView = (TextView) holder.findView(R.id.orgView);
                TextView positionView = (TextView) holder.findView(R.id.positionView);
                TextView dateView = (TextView) holder.findView(R.id.dateView);
                TextView tvBirthday = (TextView) holder.findView(R.id.tv_birthday);
                TextView statuView = (TextView) holder.findView(R.id.statuView);
                TextView remarkView = (TextView) holder.findView(R.id.remarkView);
                TextView button1View = (TextView) holder.findView(R.id.button1);
                TextView button2View = (TextView) holder.findView(R.id.button2);
                View buttonLine = holder.findView(R.id.buttonLayout);
                View lineView = holder.findView(R.id.lineView);//分割线
                headView.bindUser(item.Id, null, item.Name);
                nameView.setText(item.Name);
                // The department line joins tenant and org names through StringHelper.joinPath. An
                // empty result shows 未分配部门 (no department assigned), and a missing position shows
                // 未分配岗位 (no position assigned).
                String org = StringHelper.joinPath(item.TenantName, item.OrgName);
                orgView.setText(TextUtils.isEmpty(org) ? "未分配部门" : org);
                positionView.setText(TextUtils.isEmpty(item.Position) ? "未分配岗位" : item.Position);
                // Server timestamps in yyyy-MM-dd HH:mm:ss are cut down to the date part. An empty
                // conversion result shows 暂无 (none), and the birthday below is handled the same
                // way.
                String date = DateUtil.convertDateFormat(item.EntryDay, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                dateView.setText("入职日期：" + (TextUtils.isEmpty(date) ? "暂无" : date));
                String birthday = DateUtil.convertDateFormat(item.Birthday, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                tvBirthday.setText("生日：" + (TextUtils.isEmpty(birthday) ? "暂无" : birthday));
                // State 1, 2 and 3 map to the full-time, probation and pending-departure labels in
                // blue, green and red; any other value clears the text.
                if (item.State == 1) {
                    statuView.setText("正式");
                    statuView.setTextColor(getResources().getColor(R.color.defaultBlue2));
                } else if (item.State == 2) {
                    statuView.setText("试用");
                    statuView.setTextColor(getResources().getColor(R.color.defaultGreen));
                } else if (item.State == 3){
                    statuView.setText("待离职");
                    statuView.setTextColor(getResources().getColor(R.color.defaultRed));
                }else {
                    statuView.setText("");
                }

                LogManager.debug("----" + JsonUtils.toJson(item.Status));

                // Span starts stay 0 when their part is absent. The branch below relies on
                // birthdayColorSpanStart being 0 to mean there is no birthday part.
                int birthdayColorSpanStart = 0;
                int birthdayColor = 0;
                int annivesaryColorSpanStart = 0;
                int anniversaryColor = 0;
                boolean hasBirthday = false;
                boolean hasAnniversary = false;
                boolean isMe = false;
                if (item.Status != null && item.Status.size() > 0) {
                    StringBuilder remarkBuilder = new StringBuilder();
                    // The remark is built as "(" + parts + ")". Status code 4 adds the birthday
                    // notice and code 7 the anniversary notice, separated by a comma when both
                    // appear; these are the same codes sent as type by the birthday and
                    // anniversary filters.
                    remarkBuilder.append("(");

                    if (item.Status.contains("4")) {
                        hasBirthday = true;
                        remarkBuilder.append("生日即将到来");
                        // Records the index of the birthday text's last character: 1 for the
                        // bracket plus 6 characters, minus 1, gives 6.
                        birthdayColorSpanStart = remarkBuilder.length() - 1;
                        birthdayColor = getResources().getColor(R.color.defaultBlue2);
                    }

                    if (item.Status.contains("7")) {
                        hasAnniversary = true;
                        // The anniversary start is taken before the comma is added: 0 when it
                        // stands alone, 6 when it follows the birthday text.
                        int index = remarkBuilder.length() - 1;
                        if (remarkBuilder.length() > 1) {
                            remarkBuilder.append(",");
                        }
                        remarkBuilder.append("入职周年即将到来");
                        annivesaryColorSpanStart = index;
                        anniversaryColor = getResources().getColor(R.color.defaultGreen);
                    }

                    remarkBuilder.append(")");

                    // Span choice traced: anniversary only gives "(入职周年即将到来)", length 10, coloured
                    // 1..9. Birthday only gives length 8 with start 6, which equals 8-2, so 1..7
                    // is coloured. Both give length 17: birthday 1..7 and anniversary 8..16, which
                    // skips the comma at index 7.
                    SpannableString spannableString = new SpannableString(remarkBuilder);
                    if (birthdayColorSpanStart == 0) {
                        ForegroundColorSpan annivesaryColorSpan = new ForegroundColorSpan(anniversaryColor);
                        spannableString.setSpan(annivesaryColorSpan, annivesaryColorSpanStart + 1, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (birthdayColorSpanStart == spannableString.length() - 2) {
                        ForegroundColorSpan birthdayColorSpan = new ForegroundColorSpan(birthdayColor);
                        spannableString.setSpan(birthdayColorSpan, 1, birthdayColorSpanStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        ForegroundColorSpan birthdayColorSpan = new ForegroundColorSpan(birthdayColor);
                        spannableString.setSpan(birthdayColorSpan, 1, birthdayColorSpanStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan annivesaryColorSpan = new ForegroundColorSpan(anniversaryColor);
                        spannableString.setSpan(annivesaryColorSpan, annivesaryColorSpanStart + 2, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    remarkView.setText(spannableString);
                } else {
                    remarkView.setText("");
                }

                // Compares the row id with the logged-in user's id so the user is never offered
                // greetings to themselves.
                isMe = TextUtils.equals(item.Id, App.getInstance().getLoginInfo().Id);//判断是否是本人

                // Buttons and their divider show only for another person with at least one
                // upcoming event. Listeners are attached regardless; they read item.Status, which
                // is non-null whenever the buttons are visible.
                boolean hasButton = (hasBirthday || hasAnniversary) && (!isMe);
                lineView.setVisibility(hasButton ? View.VISIBLE : View.GONE);
                buttonLine.setVisibility(hasButton ? View.VISIBLE : View.GONE);

                // The first button greets in a one-to-one chat. With both events present, a dialog
                // asks which greeting to send, with index 0 being the birthday.
                button1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItem = item;
                        if (item.Status.contains("4") && item.Status.contains("7")) {
                            DialogBuilderFactory.createBuilder(getContext()).setItems(new String[]{"发送生日祝福", "发送入职周年祝福"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (i == 0) {
                                        sendBirthdayWish(item.Id);
                                    } else {
                                        sendAnniversaryWish(item.Id);
                                    }
                                }
                            }).show();
                        } else if (item.Status.contains("4")) {
                            sendBirthdayWish(item.Id);
                        } else if (item.Status.contains("7")) {
                            sendAnniversaryWish(item.Id);
                        }
                    }
                });

                // The second button works the same way but opens the team picker; its result (code
                // 400 for birthday, 500 for anniversary) sends the greeting to a group.
                button2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItem = item;
                        if (item.Status.contains("4") && item.Status.contains("7")) {
                            DialogBuilderFactory.createBuilder(getContext()).setItems(new String[]{"发送生日祝福", "发送入职周年祝福"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (i == 0) {
                                        chooseBirthdayTeam();
                                    } else {
                                        chooseAnniversaryTeam();
                                    }
                                }
                            }).show();
                        } else if (item.Status.contains("4")) {
                            chooseBirthdayTeam();
                        } else if (item.Status.contains("7")) {
                            chooseAnniversaryTeam();
                        }
                    }
                });
            }

            @Override
            protected ViewTypeProvider<Care.Item> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<Care.Item>(R.layout.personnel_item_care_layout);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createListConfig();
            }

            @Override
            protected PageRequest2<Care.Item> initRefreshRequest() {
                // Requests Personnel/GetEmploymentCare and converts the Care wrapper into the list
                // of rows.
                return new ConvertRequest<Care, Care.Item>(this, "Personnel/GetEmploymentCare", Care.class) {
                    @Override
                    protected ArrayList<Care.Item> parseResult(Care result) {
                        // Each load also refreshes the filter labels with the server counts; for
                        // example, ComingBirthday 3 gives 生日即将到来(3).
                        birthdayRadio.setText("生日即将到来(" + result.ComingBirthday + ")");
                        anniversaryRadio.setText("入职周年即将到来(" + result.ComingAnnual + ")");
                        return result.Records.Data;
                    }

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // Sends type 8 for all, 4 for birthdays and 7 for anniversaries, chosen by
                        // checkedRadio; nodeId is added only after an organization has been
                        // chosen.
                        if (checkedRadio == allRadio)
                            params.put("type", "8");
                        else if (checkedRadio == birthdayRadio) {
                            params.put("type", "4");
                        } else if (checkedRadio == anniversaryRadio) {
                            params.put("type", "7");
                        }

                        if (selectedOrg != null) {
                            params.put("nodeId", selectedOrg.Id);
                        }
                    }
                };
            }

            @Override
            public void onTotalCountUpdate(int totalCount) {
                super.onTotalCountUpdate(totalCount);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 300 carries a UserBaseInfo. Its name and entry day overwrite selectedItem in place,
        // OrgName goes into TenantName and Department into OrgName, and the list is redrawn
        // without a reload.
        if (requestCode == 300 && getActivity().RESULT_OK == resultCode) {
            UserBaseInfo userBaseInfo = (UserBaseInfo) data.getSerializableExtra("userInfo");
            selectedItem.Name = userBaseInfo.UserName;
            selectedItem.EntryDay = userBaseInfo.EntryDay;
            selectedItem.TenantName = userBaseInfo.OrgName;
            selectedItem.OrgName = userBaseInfo.Department;
            notifyDataChanged();
            return;
        }

        if (requestCode == 101 && resultCode == getActivity().RESULT_OK) {
            // Code 101 comes from the organization picker opened in onClick. The chosen node
            // becomes the nodeId filter, its name fills the filter label, and the list reloads.
            selectedOrg = (OrgNode) data.getSerializableExtra("selectOrg");
            orgFilterText.setText(selectedOrg.Name);
            refreshData();
            return;
        }

        //选择群组后发送生日祝福
        if (requestCode == 400 && resultCode == getActivity().RESULT_OK) {
            Team team = (Team) data.getSerializableExtra("team");
            // Type 1 is the birthday greeting and 2 the anniversary one, as the message text in
            // sendCongratulation shows; the picked team's id is the chat target.
            sendCongratulation(1, team.getId(), true, selectedItem.Name);
        }

        //选择群组后发送入职周年祝福
        if (requestCode == 500 && resultCode == getActivity().RESULT_OK) {
            Team team = (Team) data.getSerializableExtra("team");
            sendCongratulation(2, team.getId(), true, selectedItem.Name);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Radios are made exclusive by hand. Unchecking the previous one calls back here with
        // isChecked false, which is ignored, so only the newly checked radio reloads the list.
        if (isChecked) {
            //设置原来的为未选中状态
            checkedRadio.setChecked(false);
            //将当前的对象进行赋值
            checkedRadio = (RadioButton) buttonView;
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == orgFilterView) {
            // Opens the single-choice organization picker with type argument 3; its result arrives
            // as request code 101.
            Intent intent = OrganizationIntents.createTypedOrganizationIntent(getContext(), "选择组织门店部门", null, OrgExtra.newSingleChooseExtra(), 3);
            jumpToActivityForResult(intent, CustomTheme.BLUE2, 101);
        }
    }

    //获取祝福语后打开单聊或群聊
    private void sendCongratulation(final int type, final String id, final boolean group, final String name) {
        // Sends the greeting type with the session parameters to mStaffCare/GetImportDayCues and
        // uses the returned text as the message opening; for example, result R, name N and type 1
        // give "R 祝N生日快乐！". A group flag opens a team chat with that text, otherwise a one-to-one
        // chat.
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("type", type);
        HttpUtil.request(getContext(), "mStaffCare/GetImportDayCues", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String result) {
                if (group) {
                    NIMTool.startTeamChat((BaseActivity) getActivity(), id, result + " 祝" + name + (type == 1 ? "生日快乐！" : "入职周年快乐！"));
                } else {
                    NIMTool.startChat((BaseActivity) getActivity(), id, result + " 祝" + name + (type == 1 ? "生日快乐！" : "入职周年快乐！"));
                }
            }
        });
    }

    private void sendBirthdayWish(final String id) {
        // The one-to-one target id is passed through UserCache.normalizeId. The name comes from
        // selectedItem, which the button click has already set.
        sendCongratulation(1, UserCache.normalizeId(id), false, selectedItem.Name);
    }

    private void sendAnniversaryWish(final String id) {
        sendCongratulation(2, UserCache.normalizeId(id), false, selectedItem.Name);
    }

    private void chooseBirthdayTeam() {
        // Opens TeamListActivity in choose mode; the picked Team returns under the extra "team"
        // with request code 400.
        Intent intent = new Intent(getContext(), TeamListActivity.class);
        intent.putExtra("title", "选择群组");
        intent.putExtra("choose", true);
        jumpToActivityForResult(intent, CustomTheme.BLUE2, 400);
    }

    private void chooseAnniversaryTeam() {
        Intent intent = new Intent(getContext(), TeamListActivity.class);
        intent.putExtra("title", "选择群组");
        intent.putExtra("choose", true);
        // Same as the birthday picker, but request code 500 routes the result to the anniversary
        // greeting.
        jumpToActivityForResult(intent, CustomTheme.BLUE2, 500);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // allRadio starts as checkedRadio, so the first load asks for type 8. The organization
        // filter row starts hidden.
        checkedRadio = allRadio = (RadioButton) view.findViewById(R.id.checkBox1);
        birthdayRadio = (RadioButton) view.findViewById(R.id.checkBox2);
        anniversaryRadio = (RadioButton) view.findViewById(R.id.checkBox3);
        orgFilterView = view.findViewById(R.id.orgFilterView);
        orgFilterText = (TextView) view.findViewById(R.id.orgFilterTextView);
        orgFilterView.setOnClickListener(this);
        orgFilterView.setVisibility(View.GONE);
        allRadio.setOnCheckedChangeListener(this);
        birthdayRadio.setOnCheckedChangeListener(this);
        anniversaryRadio.setOnCheckedChangeListener(this);
        // Loads the first page only after the radios and listeners are ready, because the request
        // reads checkedRadio.
        refreshData();
    }
}
