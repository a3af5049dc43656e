/*
 * Shows a paged list of employees with an upcoming birthday or work anniversary and lets the user
 * send them greetings. Three radio buttons and an organisation picker set the filter. Each change
 * stores the choice in checkedRadio or selectedOrg and calls startRefreshing, and the
 * ConvertRequest built in createCareList reads those fields into the "type" and "nodeId"
 * parameters. Each row offers a direct chat or a group chat. The group path goes through
 * TeamListActivity and comes back through onActivityResult, which is why the tapped row is kept in
 * selectedItem and its name survives recreation in selectedName.
 */
package com.tormerex.cloud.module.personnel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.RefreshListActivity;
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
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.StringHelper;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.view.refresh.RefreshMode;
import com.tormerex.core.app.DialogBuilderFactory;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Map;

public class PersonnelCareActivity extends RefreshListActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * checkedRadio always points at the one button currently checked; onCheckedChanged unchecks
     * the previous button by hand and moves this reference.
     */
    private RadioButton allRadio, birthdayRadio, annualRadio, checkedRadio;
    private View orgFilterView;
    private TextView orgFilterTextView;
    /**
     * This stays null until an organisation is picked; after that, every request adds its Id as
     * nodeId.
     */
    private OrgNode selectedOrg;
    /**
     * Holds the row last tapped or last used for a greeting; onActivityResult edits it in place,
     * and the greetings take its Name.
     */
    private Care.Item selectedItem;
    /**
     * Set only from the saved state, and used only as the greeting name when selectedItem was lost
     * with the old instance.
     */
    private String selectedName;

    @Override
    protected boolean darkStatusBar() {
        return false;
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.BLUE2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedName = savedInstanceState.getString("selectedName");
        }
        getHeadBar().setTitleText("员工关怀");
        getHeadBar().applyCustomTheme(getCustomTheme());

        // A "type" extra of 4 or 7 preselects the birthday or anniversary filter, the same codes
        // the rows test in Status; any other value keeps the all filter.
        int type = getIntent().getIntExtra("type", 0);

        allRadio = (RadioButton) findViewById(R.id.checkBox1);
        birthdayRadio = (RadioButton) findViewById(R.id.checkBox2);
        annualRadio = (RadioButton) findViewById(R.id.checkBox3);
        checkedRadio = allRadio;
        orgFilterView = findViewById(R.id.orgFilterView);
        orgFilterTextView = (TextView) findViewById(R.id.orgFilterTextView);

        orgFilterView.setOnClickListener(this);
        allRadio.setOnCheckedChangeListener(this);
        birthdayRadio.setOnCheckedChangeListener(this);
        annualRadio.setOnCheckedChangeListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PersonnelUserInfoActivity.class);
                selectedItem = (Care.Item) getList().get(position);
                intent.putExtra("userId", selectedItem.Id);
                // Request code 300 routes the result to the in-place row update in
                // onActivityResult.
                jumpToActivityForResult(intent, 300);
            }
        });
        RadioButton defaultRadio = null;
        switch (type) {
            case 4:
                defaultRadio = birthdayRadio;
                break;
            case 7:
                defaultRadio = annualRadio;
                break;
        }
        // Checking a default radio fires onCheckedChanged, which unchecks allRadio and starts the
        // refresh itself. startRefreshing is therefore called here only when no default was
        // chosen; calling it in both branches would start a second refresh.
        if (defaultRadio != null) {
            defaultRadio.setChecked(true);
        } else {
            startRefreshing();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the name is kept, because that is all the group-greeting results under codes 400
        // and 500 need.
        if (selectedItem != null) {
            outState.putString("selectedName", selectedItem.Name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the edited user's fields into the row in place and redraws, without reloading the
        // list. After recreation selectedItem is gone and the list reloads from the server instead.
        if (requestCode == 300 && resultCode == RESULT_OK && selectedItem != null) {
            UserBaseInfo baseInfo = (UserBaseInfo) data.getSerializableExtra("userInfo");
            selectedItem.Name = baseInfo.UserName;
            selectedItem.EntryDay = baseInfo.EntryDay;
            selectedItem.TenantName = baseInfo.OrgName;
            selectedItem.OrgName = baseInfo.Department;
            notifyDataSetChanged();
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // Code 101 is the organisation picker: the chosen node replaces the filter, and its
            // name is shown before the list reloads.
            selectedOrg = (OrgNode) data.getSerializableExtra("selectOrg");
            orgFilterTextView.setText(selectedOrg.Name);
            startRefreshing();
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            // Codes 400 and 500 return the group picked in TeamListActivity for a birthday
            // greeting (cue type 1) or an anniversary greeting (cue type 2). The name comes from
            // selectedItem, or from selectedName when the activity was recreated in between.
            Team team = (Team) data.getSerializableExtra("team");
            sendTeamBlessing(1, team.getId(), true, selectedItem != null ? selectedItem.Name : selectedName);
        } else if (requestCode == 500 && resultCode == RESULT_OK) {
            Team team = (Team) data.getSerializableExtra("team");
            sendTeamBlessing(2, team.getId(), true, selectedItem != null ? selectedItem.Name : selectedName);
        }
    }

    protected ListPage<Care.Item> createCareList() {
        return new ListPage(this) {

            protected RefreshListConfig createRefreshConfig() {
                // Sets up refresh in both directions for paging and parses rows as Care.Item.
                // Unlike the holiday list, this config also names the activity layout and its
                // refresh-layout and view-stub ids.
                return new RefreshListConfig(RefreshMode.BOTH, null, Care.Item.class, R.layout.personnel_activity_care_layout, R.id.refreshLayout, R.id.viewStub, R.layout.view_include_empty_layout);
            }

            protected void bindCare(ViewHolder vh, final Care.Item item, int position) {
                UserHeadView headView = (UserHeadView) vh.findView(R.id.headView);
                TextView nameView = (TextView) vh.findView(R.id.nameView);
                TextView orgView = (TextView) vh.findView(R.id.orgView);
                TextView positionView = (TextView) vh.findView(R.id.positionView);
                TextView dateView = (TextView) vh.findView(R.id.dateView);
                TextView birthday = (TextView) vh.findView(R.id.tv_birthday);
                TextView statuView = (TextView) vh.findView(R.id.statuView);
                TextView remarkView = (TextView) vh.findView(R.id.remarkView);
                TextView button1 = (TextView) vh.findView(R.id.button1);
                TextView button2 = (TextView) vh.findView(R.id.button2);
                View buttonsView = vh.findView(R.id.buttonLayout);
                View lineView = vh.findView(R.id.lineView);

                headView.setUserInfo(item.Id, null, item.Name);
                nameView.setText(item.Name);
                // joinPath combines the tenant and department names; an empty result shows the
                // unassigned-department text, as an empty Position does for the post.
                String orgName = StringHelper.joinPath(item.TenantName, item.OrgName);
                orgView.setText(TextUtils.isEmpty(orgName) ? "未分配部门" : orgName);
                positionView.setText(TextUtils.isEmpty(item.Position) ? "未分配岗位" : item.Position);
                // Entry and birth dates arrive as full timestamps and are cut to the date part;
                // whenever the conversion yields an empty string, a placeholder is shown instead.
                String date = DateUtil.convertDateFormat(item.EntryDay, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                dateView.setText("入职日期：" + (TextUtils.isEmpty(date) ? "暂无" : date));

                String birtadata = DateUtil.convertDateFormat(item.Birthday, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                birthday.setText("生日：" + (TextUtils.isEmpty(birtadata) ? "暂无" : birtadata));

                // States 1, 2 and 3 each get a label and colour; any other state only clears the
                // text.
                if (item.State == 1) {
                    statuView.setText("正式");
                    statuView.setTextColor(PersonnelCareActivity.this.getResources().getColor(R.color.defaultBlue2));
                } else if (item.State == 2) {
                    statuView.setText("试用");
                    statuView.setTextColor(PersonnelCareActivity.this.getResources().getColor(R.color.defaultGreen));
                } else if (item.State == 3) {
                    statuView.setText("待离职");
                    statuView.setTextColor(PersonnelCareActivity.this.getResources().getColor(R.color.defaultRed));
                } else {
                    statuView.setText("");
                }

                boolean birthdayCome = false, annualDayCome = false;
                LogManager.debug("----" + JsonUtils.toJson(item.Status));
                // Builds the remark as bracketed text. The birthday part appears when Status holds
                // "4" and is coloured blue; the anniversary part appears when it holds "7" and is
                // coloured green. A null or empty Status clears the remark.
                if (item.Status != null && item.Status.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("(");
                    int blueColor = 0, greenColor = 0;
                    if (item.Status.contains("4")) {
                        sb.append("生日即将到来");
                        blueColor = PersonnelCareActivity.this.getResources().getColor(R.color.defaultBlue2);
                        birthdayCome = true;
                    }
                    // index of the last character of the birthday part, 0 when it is absent
                    int divideIndex = sb.length() - 1;
                    if (item.Status.contains("7")) {
                        // The comma is added only when the birthday part is already there, since
                        // sb then holds more than the opening bracket.
                        if (sb.length() > 1) {
                            sb.append(",");
                        }
                        sb.append("入职周年即将到来");
                        greenColor = PersonnelCareActivity.this.getResources().getColor(R.color.defaultGreen);
                        annualDayCome = true;
                    }
                    sb.append(")");
                    SpannableString content = new SpannableString(sb);
                    // Span ends are exclusive. Anniversary only gives length 10 with divideIndex
                    // 0, so green covers 1 to 9. Birthday only gives length 8 with divideIndex 6,
                    // which is 8 minus 2, so blue covers 1 to 7. Both give length 17: blue covers
                    // 1 to 7, the comma sits at 7, green covers 8 to 16, and the brackets stay
                    // uncoloured.
                    if (divideIndex == 0) {
                        content.setSpan(new ForegroundColorSpan(greenColor), divideIndex + 1, content.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (divideIndex == content.length() - 2) {
                        content.setSpan(new ForegroundColorSpan(blueColor), 1, divideIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        content.setSpan(new ForegroundColorSpan(blueColor), 1, divideIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content.setSpan(new ForegroundColorSpan(greenColor), divideIndex + 2, content.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    remarkView.setText(content);
                } else {
                    remarkView.setText("");
                }

                // The buttons show only on rows with an upcoming event, and never on the logged-in
                // user's own row.
                boolean show = (birthdayCome || annualDayCome) && !TextUtils.equals(item.Id, App.getInstance().getLoginInfo().Id);
                lineView.setVisibility(show ? View.VISIBLE : View.GONE);
                buttonsView.setVisibility(show ? View.VISIBLE : View.GONE);
                // Listeners are set again on every bind and capture this row's item, so a reused
                // view acts on the item bound to it last.
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before acting so that sendBirthdayBlessing or
                        // sendAnniversaryBlessing, and any later group result, read this row's
                        // name.
                        selectedItem = item;
                        if (item.Status.contains("4") && item.Status.contains("7")) {
                            // With both events pending, a dialog asks which greeting to send:
                            // index 0 is the birthday, any other index the anniversary.
                            DialogBuilderFactory.createBuilder(PersonnelCareActivity.this.mContext).setItems(new String[]{"发送生日祝福", "发送入职周年祝福"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        sendBirthdayBlessing(item.Id);
                                    } else {
                                        sendAnniversaryBlessing(item.Id);
                                    }
                                }
                            }).show();
                        } else if (item.Status.contains("4")) {
                            sendBirthdayBlessing(item.Id);
                        } else if (item.Status.contains("7")) {
                            sendAnniversaryBlessing(item.Id);
                        }
                    }
                });
                // This button follows the same choice but picks a group chat first instead of
                // messaging the employee directly.
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItem = item;
                        if (item.Status.contains("4") && item.Status.contains("7")) {
                            DialogBuilderFactory.createBuilder(PersonnelCareActivity.this.mContext).setItems(new String[]{"发送生日祝福", "发送入职周年祝福"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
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
            protected void bindItemData(ViewHolder vh, Object item, int position) {
                bindCare(vh, (Care.Item) item, position);
            }

            @Override
            protected ViewTypeProvider<Care.Item> initItemLayoutProvider() {
                return new ViewTypeProvider.FixedViewTypeProvider<Care.Item>(R.layout.personnel_item_care_layout);
            }

            @Override
            protected RefreshConfig initRefreshConfig() {
                return createRefreshConfig();
            }

            @Override
            protected PageRequest2<Care.Item> initRefreshRequest() {
                return new ConvertRequest<Care, Care.Item>(this, "Personnel/GetEmploymentCare", Care.class) {

                    @Override
                    protected void initRequestParams(Map<String, String> params) {
                        super.initRequestParams(params);
                        // Maps the checked radio to the request type: 8 for all, 4 for birthday
                        // and 7 for anniversary, the last two matching the Status codes tested in
                        // bindCare.
                        if (checkedRadio == allRadio) {
                            params.put("type", "8");
                        } else if (checkedRadio == birthdayRadio) {
                            params.put("type", "4");
                        } else if (checkedRadio == annualRadio) {
                            params.put("type", "7");
                        }
                        if (selectedOrg != null) {
                            params.put("nodeId", selectedOrg.Id);
                        }
                    }

                    @Override
                    protected ArrayList<Care.Item> parseResult(Care data) {
                        birthdayRadio.setText("生日即将到来(" + data.ComingBirthday + ")");
                        annualRadio.setText("入职周年即将到来(" + data.ComingAnnual + ")");
                        return data.Records.Data;
                    }
                };
            }

            @Override
            public void onTotalCountUpdate(int totalCount) {
                super.onTotalCountUpdate(totalCount);
            }
        };
    }

    /**
     * The direct path: the row's Id is normalised with UserCache and greeting type 1 goes to a
     * one-to-one chat. The name is read from selectedItem, so the click handler must set it first.
     */
    private void sendBirthdayBlessing(String userId) {
        sendTeamBlessing(1, UserCache.normalizeId(userId), false, selectedItem.Name);
    }

    /**
     * Opens TeamListActivity in choose mode; the picked group comes back under code 400 and
     * becomes a birthday greeting in onActivityResult.
     */
    private void chooseBirthdayTeam() {
        Intent intent = new Intent(mContext, TeamListActivity.class);
        intent.putExtra("title", "选择群组");
        intent.putExtra("choose", true);
        jumpToActivityForResult(intent, getCustomTheme(), 400);
    }

    /**
     * Same as the birthday path, but with greeting type 2.
     */
    private void sendAnniversaryBlessing(String userId) {
        sendTeamBlessing(2, UserCache.normalizeId(userId), false, selectedItem.Name);
    }

    /**
     * Same as chooseBirthdayTeam, but returns under code 500, which onActivityResult turns into an
     * anniversary greeting.
     */
    private void chooseAnniversaryTeam() {
        Intent intent = new Intent(mContext, TeamListActivity.class);
        intent.putExtra("title", "选择群组");
        intent.putExtra("choose", true);
        jumpToActivityForResult(intent, getCustomTheme(), 500);
    }

    /**
     * Fetches the greeting text for cueType from "mStaffCare/GetImportDayCues", then opens a chat
     * with the message prefilled: the returned text, a space, then a wish naming userName that
     * matches the cue type. When sendTeam is true, target is a team id and a group chat opens;
     * otherwise target is a normalised user id and a one-to-one chat opens. Only onSuccess is
     * overridden here.
     */
    private void sendTeamBlessing(final int cueType, final String target, final boolean sendTeam, final String userName) {
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("type", cueType);
        HttpUtil.request(this, "mStaffCare/GetImportDayCues", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String data) {
                if (sendTeam) {
                    NIMTool.startTeamChat(PersonnelCareActivity.this.mContext, target, data + " 祝" + userName + (cueType == 1 ? "生日快乐！" : "入职周年快乐！"));
                } else {
                    NIMTool.startChat(PersonnelCareActivity.this.mContext, target, data + " 祝" + userName + (cueType == 1 ? "生日快乐！" : "入职周年快乐！"));
                }
            }
        });
    }

    @Override
    protected RefreshProxy createRefreshProxy() {
        return createCareList();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button acts. Unchecking the previous one fires this listener
        // again with isChecked false, which is ignored; then the filter switches and the list
        // reloads.
        if (isChecked) {
            checkedRadio.setChecked(false);
            checkedRadio = (RadioButton) buttonView;
            startRefreshing();
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the organisation chooser in single-choose mode; the result comes back under code
        // 101.
        if (v == orgFilterView) {
            Intent intent = OrganizationIntents.createTypedOrganizationIntent(mContext, "选择组织门店部门", null, OrgExtra.newSingleChooseExtra(), 3);
            jumpToActivityForResult(intent, getCustomTheme(), 101);
        }
    }
}
