/*
 * Lets the user invite phone-book contacts as colleagues. Once READ_CONTACTS is granted,
 * readPhoneContacts fills localContacts and phoneNumbers from the contacts provider, showContacts
 * copies and sorts them into showContacts for the list, and uploadContacts sends every number to
 * the server and marks the returned ones as registered. The rows in localContacts and showContacts
 * are the same objects, so changing a contact's flags and calling notifyDataSetChanged updates the
 * list without rebuilding it. ContactFilter narrows localContacts from the search box and feeds
 * its result back through showContacts. The alphabet bar scrolls to the first row of a letter
 * while a popup shows that letter for about a second.
 */
package com.tormerex.cloud.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.LocalContact;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.ContactComparator;
import com.tormerex.cloud.util.DensityUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.PinyinUtils;
import com.tormerex.cloud.util.SystemUtil;
import com.tormerex.cloud.view.AlphabetListView;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 添加手机通讯录中的联系人
 */
public class LocalContactActivity extends BaseActivity {
    /**
     * Tenant the invitation SMS is sent under; read from the launching intent in onCreate and sent
     * as targetTenantId by inviteContact.
     */
    private String tenantId;
    /**
     * Read from the intent in onCreate, but here it is only written to the log.
     */
    private String companyId;
    private ListView listView;
    private TextView sectionToastText;
    // 首字母浮动提示窗口
    private PopupWindow popupWindow;
    /**
     * Cleaned numbers in the order they were read, one per kept phone row, so a number stored
     * twice in the phone book appears twice; uploadContacts sends the whole list as a JSON array.
     */
    private List<String> phoneNumbers = new ArrayList<>();
    /**
     * Every contact kept by readPhoneContacts; the source for the first showContacts call and for
     * ContactFilter, which holds this same list object.
     */
    List<LocalContact> localContacts = new ArrayList<>();
    private BaseListAdapter adapter;
    /**
     * The list the adapter draws. showContacts clears and refills this same object instead of
     * replacing it, because the adapter and the header check in bindContact both keep this
     * reference.
     */
    private List<LocalContact> showContacts = new ArrayList<>();
    /**
     * Number of the contact most recently invited, set by inviteContact before its request.
     */
    private String selectedMobile;
    private SearchView searchView;
    private ContactFilter contactFilter;
    private ContactComparator comparator = new ContactComparator();
    private AlphabetListView alphabetListView;

    /**
     * 确定字母开头的成员位置 从0开始
     *
     * @param letter 字母
     * @return 位置
     */
    private int findContactPosition(List<LocalContact> contacts, String letter) {
        // 遍历每一个联系人
        for (int index = 0; index < contacts.size(); index++) {
            // 取分组用的首字母, 然后比较。 把所有的转小写
            String sortStr = contacts.get(index).SortKey.toLowerCase().trim();
            // Returns the first index whose sort key is the touched letter. That index is the
            // group's start only while showContacts keeps names with the same letter adjacent.
            if (TextUtils.equals(sortStr, letter.toLowerCase().trim())) {
                return index;
            }
        }
        // -1 means no row has that letter; the touch listener then leaves the scroll position
        // unchanged.
        return -1;
    }

    /**
     * Asks the server which of the read numbers belong to users. It must run after
     * readPhoneContacts, since it sends only what phoneNumbers holds at call time.
     */
    final void uploadContacts() {
        // With no numbers read, no request is sent and the loading dialog is closed here.
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            RequestParams params = new RequestParams(App.sessionParams);
            params.put("currentUserId", App.getInstance().getLoginInfo().Id);
            // The numbers travel as one JSON array string, e.g. ["13123456789","13987654321"].
            params.put("Mobiles", JsonUtils.toJson(phoneNumbers));
            HttpUtil.request(this, "YUserContact/GetUserContactListsByUserId", params, new ListResponseHandler<LocalContact>(LocalContact.class) {
                @Override
                protected void handFinish() {
                    super.handFinish();
                    closeMyDialog();
                }

                @Override
                public void onSuccess(final List<LocalContact> contacts) {
                    asyOperation(new OperationCallback() {

                        @Override
                        public void prepare() {
                            showMyDialog();
                        }

                        @Override
                        public void runInBackground() {
                            // Mobile-to-name map of the server's reply, so each local contact is
                            // checked with one lookup; if the reply holds the same mobile twice,
                            // the later name wins.
                            Map<String, String> map = new HashMap<>();
                            for (LocalContact contact : contacts) {
                                map.put(contact.Mobile, contact.Name);
                            }
                            // 已经是同事的本地人
                            for (LocalContact contact : localContacts) {
                                // A match replaces the phone-book name with the server's name and
                                // sets IsRegeist, which bindContact shows as a disabled 已注册
                                // button; contacts missing from the reply keep their flags.
                                if (map.containsKey(contact.Mobile)) {
                                    contact.Name = map.get(contact.Mobile);
                                    contact.IsRegeist = true;
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Runs after the background step, so the redraw sees the new names and
                            // flags.
                            adapter.notifyDataSetChanged();
                            closeMyDialog();
                        }

                    });
                }
            });
        } else {
            closeMyDialog();
        }
    }

    /**
     * Sends an invitation SMS for one contact under tenantId; on success the contact is marked
     * invited, so its row's button switches to the disabled 已邀请 state.
     */
    private void inviteContact(final LocalContact contact) {
        selectedMobile = contact.Mobile;
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("targetTenantId", tenantId);
        // The endpoint takes a list; here it holds only this contact's number.
        List<String> mobiles = new ArrayList<>();
        mobiles.add(selectedMobile);
        params.put("toMobiles", JsonUtils.toJson(mobiles));
        HttpUtil.request(mContext, "YUserContact/sendSMStoUsers", params, new HttpResultHandler() {
            @Override
            protected void handFinish() {
                closeMyDialog();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            public void onSuccess(String message) {
                ToastUtil.show(message);
                contact.IsInvited = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the displayed rows with a sorted copy of contacts. It is called once with all
     * contacts after reading, and again with each filter result. The adapter is built only on the
     * first call, while the letter listener and setAdapter are set again every time.
     */
    private void showContacts(List<LocalContact> contacts) {
        showContacts.clear();
        showContacts.addAll(contacts);
        // Sorting after every refill keeps filtered results in the same order as the full list.
        Collections.sort(showContacts, comparator);
        if (adapter == null) {
            adapter = new BaseListAdapter(this, showContacts, R.layout.item_local_contacts_layout) {

                // Fills one row. The button state is checked in the order registered, invited,
                // invitable, so a registered contact never shows an invite button even if it was
                // also marked invited.
                public void bindContact(ViewHolder holder, final LocalContact contact, int position) {
                    TextView tvPy = holder.findView(R.id.tv_pinyin);
                    TextView tvHead = holder.findView(R.id.tv_head);
                    TextView tvName = holder.findView(R.id.tv_name);
                    TextView tvPhone = holder.findView(R.id.tv_phone);
                    final Button bt_invite = holder.findView(R.id.bt_invite);
                    ImageView iv_type = holder.findView(R.id.iv_type);
                    tvHead.setText(contact.Name);
                    tvName.setText(contact.Name);
                    tvPhone.setText(contact.Mobile);
                    // The image level comes from SystemUtil.randomInt(11) on every bind and is not
                    // stored on the contact.
                    iv_type.setImageLevel(SystemUtil.randomInt(11));

                    // 首字母与上一项不同时显示分组标题
                    if (position == 0 || !TextUtils.equals(contact.SortKey.toLowerCase(), showContacts.get(position - 1).SortKey.toLowerCase())) {
                        // For sort keys a, a, B the header shows A on row 0, nothing on row 1 and
                        // B on row 2, since the comparison with the previous row ignores case.
                        tvPy.setText(contact.SortKey.toUpperCase());
                        tvPy.setVisibility(View.VISIBLE);
                    } else {
                        tvPy.setVisibility(View.GONE);
                    }
                    if (contact.IsRegeist) {
                        bt_invite.setText("已注册");
                        bt_invite.setEnabled(false);
                        bt_invite.setTextColor(getResources().getColor(R.color.defaultBlue));
                    } else {
                        if (contact.IsInvited) {
                            bt_invite.setText("已邀请");
                            bt_invite.setEnabled(false);
                            bt_invite.setTextColor(getResources().getColor(R.color.defaultTextColor_99));
                        } else {
                            bt_invite.setText("邀请");
                            bt_invite.setEnabled(true);
                            bt_invite.setTextColor(getResources().getColor(R.color.white));
                            // A listener is attached only in this branch, where the button is
                            // enabled.
                            bt_invite.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    inviteContact(contact);
                                }
                            });
                        }
                    }
                }

                @Override
                public void bindData(ViewHolder holder, Object contact, int position) {
                    // Adapter entry point; the cast relies on the adapter being given only
                    // showContacts.
                    bindContact(holder, (LocalContact) contact, position);
                }
            };
        }
        alphabetListView.setOnTouchingLetterChangedListener(new AlphabetListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Cancels the pending hide message first, so the popup stays up while the finger
                // moves across letters and closes one second after the last change.
                handler.removeMessages(1);
                sectionToastText.setText(s);
                // popupWindow
                // 显示在屏幕中央....
                popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessageDelayed(msg, 1000);
                int position = findContactPosition(showContacts, s);


                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    // 读取手机通讯录
    final synchronized void readPhoneContacts() {
        // Reads one row per phone number, not per person, so a contact with two numbers yields two
        // entries. Rows come ordered by display name, but showContacts sorts them again.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,};
        //        获取到内容解析器对象
        ContentResolver resolver = mContext.getContentResolver();
        // 得到游标
        Cursor phoneCursor = null;
        try {
            // A failed query leaves phoneCursor null, and the method then adds nothing.
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 遍历游标, 把每个联系人放入 LocalContact 集合
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (number != null) {
                    // Strips +86, then dashes, any other plus signs, commas and spaces; e.g. +86
                    // 131-2345-6789 becomes 13123456789. +86 is removed before the bare + so that
                    // the country code goes with it.
                    number = number.replace("+86", "").replace("-", "").replace("+", "").replace(",", "").replace(" ", "");
                    // 得到联系人名称
                    String username = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    // 错误的数据直接丢弃
                    if (username == null || username.length() <= 0 || number.length() > 11) {
                        // Rows without a name, or with more than 11 characters left after
                        // cleaning, reach neither phoneNumbers nor localContacts; shorter numbers
                        // are kept.
                        continue;
                    }
                    phoneNumbers.add(number);
                    LocalContact contact = new LocalContact(username, number);
                    // The first letter of the name from PinyinUtils becomes the sort and section
                    // key used by the list and the alphabet bar.
                    contact.SortKey = PinyinUtils.getFirstLetter(username);
                    localContacts.add(contact);
                    LogManager.debug("name            " + username + "           " + number);
                }
            }
            try {
                phoneCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新首字母显示提示框
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 移除popupWindow
            if (popupWindow != null && popupWindow.isShowing()) {
                // Any message dismisses the popup; the only messages posted are what=1 from the
                // letter listener.
                popupWindow.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contact);
        getHeadBar().setTitleText("添加通讯录同事");
        Intent targetData = getIntent();
        companyId = targetData.getStringExtra("companyId");
        tenantId = targetData.getStringExtra("tenantId");
        LogManager.debug("targetUserId---" + companyId);
        LogManager.debug("targetUserName---" + tenantId);
        alphabetListView = (AlphabetListView) findViewById(R.id.alpha_lv);
        listView = (ListView) findViewById(R.id.lv);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setHint("搜索联系人");
        // The popup content is inflated once and reused; sectionToastText is the label the letter
        // listener writes into.
        RelativeLayout noFriend = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.section_toast, null);
        sectionToastText = (TextView) noFriend.findViewById(R.id.section_toast_text);
        // 60 dp converted to pixels gives a square popup.
        int pxSize = DensityUtil.dpToPx(60, this);
        popupWindow = new PopupWindow(noFriend, pxSize, pxSize);
        popupWindow.setContentView(noFriend);
        // The filter holds localContacts itself, so contacts that readPhoneContacts adds later can
        // be searched without recreating it.
        contactFilter = new ContactFilter(localContacts);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String searchWord) {
                // Filtering runs off the main thread, and publishResults then rebuilds the list.
                contactFilter.filter(searchWord);
            }
        });

        requestPermission(100, new String[]{Manifest.permission.READ_CONTACTS}, "获取联系人需要使用读取联系人权限，请授予读取联系人权限", new SimplePermissionHandler() {
            @Override
            protected void onRequestSuccess(int requestCode) {
                super.onRequestSuccess(requestCode);
                // This dialog is closed by the upload request's handFinish, or by uploadContacts when no request is sent.
                showMyDialog();
                // Reading must come first, since showContacts and uploadContacts both use the
                // lists it fills.
                readPhoneContacts();
                showContacts(localContacts);
                uploadContacts();
            }

            @Override
            protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {
                // Without the permission nothing is read, the list stays empty and no upload is
                // made.
                ToastUtil.show("没有授予获取联系人的权限 无法获取联系人");
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a popup still showing from the letter bar so that its window does not outlive
        // the activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Search over the contact list: performFiltering builds the matches on Filter's worker thread,
     * and publishResults hands them to showContacts on the main thread.
     */
    class ContactFilter extends Filter {

        List<LocalContact> contacts;

        ContactFilter(List<LocalContact> contacts) {
            this.contacts = contacts;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<LocalContact> newContacts = new ArrayList<LocalContact>();
            // An empty query returns the full list object itself, which showContacts copies, so
            // the complete list comes back.
            if (TextUtils.isEmpty(constraint)) {
                synchronized (this) {
                    if (contacts != null) {
                        filterResults.values = contacts;
                    }
                }

            } else {
                LocalContact contact = null;
                synchronized (this) {
                    newContacts.clear();
                    if (contacts != null) {
                        Iterator<LocalContact> iterator = contacts.iterator();
                        while (iterator.hasNext()) {
                            contact = iterator.next();
                            // 通讯录中名字和联系方式都去匹配搜索对话
                            if ((contact.Name + contact.Mobile).contains(constraint.toString())) {
                                newContacts.add(contact);
                            }
                        }
                        filterResults.values = newContacts;
                    }
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            LogManager.debug("results.values--" + ((List<?>) results.values).size());
            LogManager.debug("showContacts===" + showContacts.size());
            showContacts((List<LocalContact>) results.values);
        }

    }
}
