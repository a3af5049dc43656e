/*
 * Shows a pager of problem-focus pages for an inspection date range, and lets the user share the
 * current view or narrow the range it covers. onCreate fills the shared fields from one of three
 * sources: plain intent extras, a serialized attachment extra, or, when a "type" extra is present,
 * a JSON map held in InspectionDataHolder.Params. It then builds the head bar and the ViewPager;
 * that order matters because FocusPagerAdapter reads those fields when it counts and builds its
 * pages. The adapter creates each fragment only once and caches it in a field, and
 * onActivityResult later reuses those cached fragments. The static selectedIds list holds the
 * chosen range: it is sent to the range picker, written into both share payloads, and replaced
 * when the picker returns, which then triggers a refresh of every page.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ShareToContactsActivity;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionDataHolder;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.ShareConfig;
import com.tormerex.cloud.bean.ShareRecent;
import com.tormerex.cloud.im.attachment.InspectionNewProFocAttachment;
import com.tormerex.cloud.im.tool.NIMTool;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.constant.ProblemFocusTitles;
import com.tormerex.cloud.inspection.fragment.ProblemFocusImportantFragment;
import com.tormerex.cloud.inspection.fragment.ProblemFocusListFragment;
import com.tormerex.cloud.inspection.fragment.ProblemFocusSecondFragment;
import com.tormerex.cloud.inspection.fragment.ProblemFocusTypeFragment;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;
import com.tormerex.cloud.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspectionProblemFocusDetailActivity extends BaseActivity {

    private ViewPager viewPager;

    /**
     * When false, the adapter shows a single page, the one at position, and swipes never change
     * position.
     */
    private boolean canSwitch;
    /**
     * Index into the title arrays and into the page set, also shared as "Position"; for example, 3
     * picks the area page.
     */
    private int position;
    private boolean isHQ;
    private boolean isMultiTenant;
    /**
     * Starts as true. It is overwritten from the attachment or the params map, passed only to the
     * third page, and re-read from that page before a contact share.
     */
    private boolean importantType = true;
    private String userId;
    private String storeId;
    private String startDate;
    private String endDate;
    private String title;
    /**
     * The "type" extra. When it is non-empty, state comes from InspectionDataHolder.Params instead
     * of extras, and the range button is hidden.
     */
    private String indexType;

    private FocusPagerAdapter pagerAdapter;

    /**
     * Filled lazily by getItem and kept so that the share handler and onActivityResult can reach
     * the live page instances.
     */
    private ProblemFocusListFragment firstFragment;
    private ProblemFocusSecondFragment secondFragment;
    private ProblemFocusImportantFragment thirdFragment;
    private ProblemFocusTypeFragment areaFragment;
    private ProblemFocusTypeFragment brandFragment;

    /**
     * Non-null only when an attachment extra arrived; it locks the pager to one page and hides the
     * range button.
     */
    private InspectionNewProFocAttachment attachment;

    /**
     * Share payload. It is replaced by the parsed map in the params branch of onCreate; otherwise
     * it is filled only when the first dialog item is chosen.
     */
    private HashMap<String, String> params = new HashMap<>();

    public InspectionProblemFocusDetailActivity() {
        // Never true; only references the Predicate class
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    private void setupViewPager() {
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        pagerAdapter = new FocusPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 keeps every one of the up to five pages alive while swiping, so cached
        // fragments stay attached.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            // position follows the swipe only when switching is on. The title is looked up by
            // position, so a locked pager keeps its launch page's title.
            public void onPageSelected(int index) {
                if (canSwitch) {
                    position = index;
                }
                if (isMultiTenant) {
                    getHeadBar().setTitleText(ProblemFocusTitles.MULTI_TENANT_TITLES[position]);
                } else {
                    getHeadBar().setTitleText(ProblemFocusTitles.SINGLE_TENANT_TITLES[position]);
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }

        });
        // Jumps to the launch page only if that index exists. For example, position 4 on the
        // three-page single-tenant pager is skipped and page 0 stays shown.
        if (canSwitch && position < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(position);
        }
    }

    //要进行切换，可以通过下标获取不同的Fragment
    public class FocusPagerAdapter extends FragmentPagerAdapter {

        public FocusPagerAdapter(FragmentManager fm) {
            super(fm);
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public int getCount() {
            // Five pages for multi-tenant, three for single-tenant, one when locked. With position
            // 3 and canSwitch false, the count is 1 and getItem(0) returns the area page.
            return canSwitch ? (isMultiTenant ? 5 : 3) : 1;
        }

        @Override
        public Fragment getItem(int arg0) {
            Fragment fragment;
            // A locked pager maps its only index to position, so the one page shown is the
            // requested one.
            if (!canSwitch) arg0 = position;

            // Each page is built on first request only, so its argument bundle holds the field
            // values as they were then. Later calls return the same instance.
            if (arg0 == 0) {
                if (firstFragment == null) {
                    firstFragment = new ProblemFocusListFragment();
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("isHQ", isHQ);
                    arguments.putBoolean("isMultiTenant", isMultiTenant);
                    arguments.putString("userId", userId);
                    arguments.putString("storeId", storeId);
                    arguments.putString("startDate", startDate);
                    arguments.putString("endDate", endDate);
                    firstFragment.setArguments(arguments);
                }
                fragment = firstFragment;
            } else if (arg0 == 1) {
                if (secondFragment == null) {
                    secondFragment = new ProblemFocusSecondFragment();
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("isHQ", isHQ);
                    arguments.putBoolean("isMultiTenant", isMultiTenant);
                    arguments.putString("userId", userId);
                    arguments.putString("storeId", storeId);
                    arguments.putString("startDate", startDate);
                    arguments.putString("endDate", endDate);
                    secondFragment.setArguments(arguments);
                }
                fragment = secondFragment;
            } else if (arg0 == 2) {
                if (thirdFragment == null) {
                    thirdFragment = new ProblemFocusImportantFragment();
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("isHQ", isHQ);
                    arguments.putBoolean("isMultiTenant", isMultiTenant);
                    arguments.putString("userId", userId);
                    arguments.putString("storeId", storeId);
                    arguments.putString("startDate", startDate);
                    arguments.putString("endDate", endDate);
                    // Only the third page receives the ImportantType flag.
                    arguments.putBoolean("ImportantType", importantType);
                    thirdFragment.setArguments(arguments);
                }
                fragment = thirdFragment;
            } else if (arg0 == 3) {
                if (areaFragment == null) {
                    areaFragment = new ProblemFocusTypeFragment();
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("isHQ", isHQ);
                    arguments.putBoolean("isMultiTenant", isMultiTenant);
                    arguments.putString("userId", userId);
                    arguments.putString("storeId", storeId);
                    arguments.putString("startDate", startDate);
                    arguments.putString("endDate", endDate);
                    // The area and brand pages share one fragment class and differ only by this
                    // "type" argument.
                    arguments.putString("type", "area");
                    areaFragment.setArguments(arguments);
                }
                fragment = areaFragment;
            } else if (arg0 == 4) {
                if (brandFragment == null) {
                    brandFragment = new ProblemFocusTypeFragment();
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("isHQ", isHQ);
                    arguments.putBoolean("isMultiTenant", isMultiTenant);
                    arguments.putString("userId", userId);
                    arguments.putString("storeId", storeId);
                    arguments.putString("startDate", startDate);
                    arguments.putString("endDate", endDate);
                    arguments.putString("type", "brand");
                    brandFragment.setArguments(arguments);
                }
                fragment = brandFragment;
            } else {
                fragment = firstFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the method's own index parameter, not the position field.
            return isMultiTenant ? ProblemFocusTitles.MULTI_TENANT_TITLES[position] : ProblemFocusTitles.SINGLE_TENANT_TITLES[position];
        }

    }

    /**
     * The right2 button opens the share dialog, and the right button opens the range picker when
     * it is shown.
     */
    private void setupHeadBar() {
        getHeadBar().applyCustomTheme(getCustomTheme());
        final int purple = getResources().getColor(R.color.defaultPurple);
        getHeadBar().setRight2Icon(R.drawable.icon_headbar_share, purple);
        getHeadBar().setTitleText(title);
        getHeadBar().setRight2Visible(true);
        getHeadBar().setRight2Listener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v) {
                // Item index 0 leads to post creation with the params map, and index 1 leads to
                // the contact share flow.
                String[] items = { "公示栏", "交流" };
                DialogUtil.createDialogBuilder(InspectionProblemFocusDetailActivity.this).setTitle("分享到").setItems(items, new android.content.DialogInterface.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Predicate.class);
                        }
                    }

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // These keys are read back under the same names by the params
                                // branch of onCreate, so renaming one breaks reopening a shared
                                // view.
                                params.put("qsc", "1");
                                params.put("Position", position + "");
                                params.put("UserId", userId);
                                params.put("TenantId", storeId);
                                params.put("BeginTime", startDate);
                                params.put("EndTime", endDate);
                                // Booleans travel as "1" or "0", matching the
                                // TextUtils.equals(..., "1") checks on read.
                                params.put("IsHQ", isHQ ? "1" : "0");
                                params.put("Range", JsonUtil.toJson(selectedIds));
                                params.put("IsMultiTenant", isMultiTenant ? "1" : "0");
                                // If the third page was never built, "1" is used, matching
                                // importantType's default of true.
                                if (thirdFragment != null)
                                    params.put("ImportantType", thirdFragment.isImportantType() ? "1" : "0");
                                else
                                    params.put("ImportantType", "1");
                                Intent intent = new Intent(mContext, CreateInspectionPostsActivity.class);
                                // The whole map goes out as a JSON string, and a few entries are
                                // also sent as separate extras.
                                intent.putExtra("params", JsonUtil.toJson(params));
                                intent.putExtra("type", 9);
                                intent.putExtra("fcousType", position);
                                intent.putExtra("qsc", "1");
                                intent.putExtra("BeginTime", startDate);
                                intent.putExtra("ImportantType", params.get("ImportantType"));
                                intent.putExtra("EndTime", endDate);
                                intent.putExtra("from", "ProblemFocus");
                                jumpToActivity(intent);
                                dialog.dismiss();
                                dialog.dismiss();
                                break;
                            case 1:
                                shareToContacts();
                                dialog.dismiss();
                                break;
                        }
                    }
                }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Predicate.class);
                        }
                    }

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        // The range button appears only for a plain launch. Attachment and params views are fixed
        // to the range they were shared with.
        if (TextUtils.isEmpty(indexType) && attachment == null) {
            getHeadBar().setRightVisible(true);
            getHeadBar().setRightText("选择范围");
            getHeadBar().setRightListener(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SelectInspectionActivity.class);
                    // Sends a new empty list when nothing is chosen, otherwise the static list
                    // itself.
                    if (selectedIds.isEmpty()) {
                        intent.putStringArrayListExtra("selectIds", new ArrayList<String>());
                    } else {
                        intent.putStringArrayListExtra("selectIds", selectedIds);
                    }
                    intent.putExtra("type", isMultiTenant ? "store" : "inspection");
                    intent.putExtra("qsc", "1");
                    // Request code 420 is handled by the first branch of onActivityResult.
                    jumpToActivityForResult(intent, CustomTheme.PURPLE, 420);
                }
            });
        } else {
            getHeadBar().setRightVisible(false);
        }
    }

    /**
     * Static, so it outlives any one instance. onCreate clears it first, so an earlier screen's
     * range does not carry over.
     */
    public static ArrayList<String> selectedIds = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled picker or share leaves the range and state
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 420) {
                ArrayList<String> strings = data.getStringArrayListExtra("selectIds");
                // Clearing and refilling keeps the same list object that the rest of the code
                // refers to; a null result leaves the range empty.
                selectedIds.clear();
                if (strings != null) selectedIds.addAll(strings);
                // getItem returns the cached fragments, building any that were not yet requested,
                // so every page reloads with the new range. A locked pager refreshes only its
                // single page.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment f = pagerAdapter.getItem(i);
                    if (f == null) continue;

                    if (f instanceof ProblemFocusListFragment) {
                        ((ProblemFocusListFragment)f).refresh();
                    } else if (f instanceof ProblemFocusSecondFragment) {
                        ((ProblemFocusSecondFragment)f).refresh();
                    } else if (f instanceof ProblemFocusImportantFragment) {
                        ((ProblemFocusImportantFragment)f).refresh();
                    } else if (f instanceof ProblemFocusTypeFragment) {
                        ((ProblemFocusTypeFragment)f).refresh();
                    }
                }
            } else if (requestCode == 109) {
                // Takes the third page's current flag, so the message matches what is on screen.
                // Without that page, the stored field is sent.
                if(thirdFragment!=null){
                    importantType=thirdFragment.isImportantType();
                }
                // Dates are widened from the day format to the full timestamp format, and onCreate
                // narrows them back when it reads such an attachment. The range is sent as JSON
                // and the position as text.
                InspectionNewProFocAttachment attachment = new InspectionNewProFocAttachment(
                        DateUtils.convertFormat(startDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"),
                        DateUtils.convertFormat(endDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"),
                        importantType ? "1" : "0",
                        storeId, userId, isHQ ? "1" : "0", isMultiTenant ? "1" : "0", JsonUtil.toJson(selectedIds), position + "");
                // The chosen conversation comes back from the contact picker. The attachment
                // message goes first, then the optional text note if one was entered.
                ShareRecent recent = (ShareRecent)data.getSerializableExtra("recent");
                String shareMessage = data.getStringExtra("shareMessage");
                NIMTool.sendInspectionNewProFocMessage(recent.account, recent.sessionType, attachment);
                if (!TextUtils.isEmpty(shareMessage)) {
                    NIMTool.sendTextMessage(recent.account, recent.sessionType, shareMessage);
                }
                ToastUtil.show("消息已发送成功啦,可在交流中进行查看");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_problem_focus_layout);

        Intent intent = getIntent();
        indexType = intent.getStringExtra("type");
        // Reset before any branch adds to it, so the range holds only what this launch supplies.
        selectedIds.clear();
        if (TextUtils.isEmpty(indexType)) {
            canSwitch = intent.getBooleanExtra("canSwitch", false);
            isHQ = intent.getBooleanExtra("isHQ", false);
            isMultiTenant = intent.getBooleanExtra("isMultiTenant", false);
            title = intent.getStringExtra("title");
            position = intent.getIntExtra("position", 0);
            userId = intent.getStringExtra("userId");
            storeId = intent.getStringExtra("storeId");
            startDate = intent.getStringExtra("startDate");
            endDate = intent.getStringExtra("endDate");
            attachment = (InspectionNewProFocAttachment)intent.getSerializableExtra("attachment");

            // Attachment values override the plain extras. Switching is forced off and the title
            // is recomputed from the attachment's position.
            if (attachment != null) {
                canSwitch = false;
                isHQ = TextUtils.equals(attachment.getIsHQ(), "1");
                isMultiTenant = TextUtils.equals(attachment.getIsMultiTenant(), "1");
                importantType = TextUtils.equals(attachment.getImportantType(), "1");
                try {
                    // A position that cannot be parsed falls back to 0, the first page and its
                    // title.
                    position = Integer.parseInt(attachment.getPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                    position = 0;
                }
                if (isMultiTenant) {
                    title = ProblemFocusTitles.MULTI_TENANT_TITLES[position];
                } else {
                    title = ProblemFocusTitles.SINGLE_TENANT_TITLES[position];
                }
                startDate = DateUtils.convertFormat(attachment.getBeginTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                endDate = DateUtils.convertFormat(attachment.getEndTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                userId = attachment.getUserId();
                storeId = attachment.getTenantId();

                // The range is stored as a JSON list of ids. A null or empty list leaves
                // selectedIds empty.
                List<String> strings = JsonUtil.parseList(attachment.getRange(), String.class);
                if (strings != null && strings.size() > 0) {
                    selectedIds.addAll(strings);
                }
            }
        } else {
            // The params map is parsed from the JSON string held in InspectionDataHolder.Params.
            params = JsonUtil.fromJson(InspectionDataHolder.Params, new JsonType<HashMap<String, String>>() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }
            });
            // With no parsable map, the activity shows a toast and closes, and returns before the
            // head bar and pager are built.
            if (params == null) {
                ToastUtil.show("数据是空的！");
                destroyCurrentActivity();
                return;
            } else {
                // Like the attachment case, this view is locked to the single shared page, with
                // booleans decoded from "1" or "0".
                canSwitch = false;
                isHQ = TextUtils.equals(params.get("IsHQ"), "1");
                isMultiTenant = TextUtils.equals(params.get("IsMultiTenant"), "1");
                importantType = TextUtils.equals(params.get("ImportantType"), "1");
                startDate = params.get("BeginTime");
                endDate = params.get("EndTime");
                position = Integer.parseInt(params.get("Position"));
                if (isMultiTenant) {
                    title = ProblemFocusTitles.MULTI_TENANT_TITLES[position];
                } else {
                    title = ProblemFocusTitles.SINGLE_TENANT_TITLES[position];
                }
                userId = params.get("UserId");
                storeId = params.get("TenantId");
                List<String> tl = JsonUtil.parseList(params.get("Range"), String.class);
                if (tl != null) {
                    if (tl.size() > 0) {
                        selectedIds.addAll(tl);
                    }
                }
            }
        }
        LogUtil.log("canSwitch---" + canSwitch + "------IsMultiTenant----" + isMultiTenant + "------ImportantType----" + importantType);
        LogUtil.log("startDate---" + startDate + "------endDate----" + endDate);
        // Runs last, because both setup steps read the fields filled in above.
        setupHeadBar();
        setupViewPager();
    }

    /**
     * Request code 109 is handled by the second branch of onActivityResult, which sends the
     * message.
     */
    private void shareToContacts() {
        Intent intent = new Intent(this, ShareToContactsActivity.class);
        intent.putExtra("shareConfig", ShareConfig.build("发送给"));
        jumpToActivityForResult(intent, getCustomTheme(), 109);
    }

    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.PURPLE;
    }

}
