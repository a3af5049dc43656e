package com.tormerex.cloud.module.foundation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.CloudFileShowActivity;
import com.tormerex.cloud.activity.WebViewActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.CloudFileType;
import com.tormerex.cloud.bean.FileFormat;
import com.tormerex.cloud.bean.foundation.FoundationCommonFile;
import com.tormerex.cloud.module.foundation.cache.UnreadTracker;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.BitmapUtils;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.DebugLog;
import com.tormerex.cloud.util.FileIcons;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.PinyinUtils;
import com.tormerex.cloud.view.HeadBar;
import com.tormerex.core.app.BaseApplication;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.RadioButton;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FoundationUpgradeItemActivity extends BaseActivity{
    private ListView listView;
    private BaseListAdapter<FoundationCommonFile.CommonItem> adapter;

    private String itemCode;
    private String typeString;
    private String title;
    private String parentId;
    private String leftTitle;
    private String filePath;

    private List<FoundationCommonFile.CommonItem> items = new ArrayList<>();
    private List<FoundationCommonFile.CommonItem> allItems=new ArrayList<>();//存放原始数据


    private void loadFiles(){
        // 当传递进来的数据不为空，存储数据，不再从网络请求
        if(TextUtils.isEmpty(getIntent().getStringExtra("ParentId"))&&!TextUtils.isEmpty(getIntent().getStringExtra("otherFiles"))){
            String fileJsonStr=getIntent().getStringExtra("otherFiles");
            ArrayList<FoundationCommonFile.CommonItem> fileList = JsonUtils.toArray(fileJsonStr, FoundationCommonFile.CommonItem.class);
            if (fileList!=null){
                displayItems(fileList);
                allItems = fileList;
            }
            return;
        }
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("ParentId", parentId);
        HttpUtil.request(this, "mCloudDiskByTenant/GetConfigByTenant", params, new ObjectResponseHandler(FoundationCommonFile.class) {
            @Override
            public void onSuccess(Object resultObject) {
                handleFiles((FoundationCommonFile) resultObject);
            }
            public void handleFiles(FoundationCommonFile foundationCommonFile){
                if(foundationCommonFile!=null){
                    List<FoundationCommonFile.CommonItem> fileList = foundationCommonFile.files;
                    allItems=foundationCommonFile.files;//请求未排序的数据
                    UnreadTracker.syncUnreadFiles(filePath, fileList);
                    if (fileList != null) {
                        displayItems(fileList);
                    }
                }
            }
            @Override
            protected void handStart() {
                showMyDialog();
            }
            @Override
            protected void handFinish() {
                closeMyDialog();

            }
        });
    }

    private void openItem(final FoundationCommonFile.CommonItem item){
        if(item.ModelType==1){
            Intent it = new Intent(FoundationUpgradeItemActivity.this,FoundationUpgradeItemActivity.class);
            it.putExtra("title",item.Name);
            it.putExtra("left",""+title);
            it.putExtra("ParentId",""+item.Id);
            it.putExtra("filePath",TextUtils.isEmpty(filePath) ? item.Id : (filePath + "/" + item.Id));
            jumpToActivity(it);
        }else{
            item.unread=false;
            UnreadTracker.removeUnreadFile(TextUtils.isEmpty(filePath) ? item.Id : (filePath + "/" + item.Id));
            Intent intent = new Intent(mContext, CloudFileShowActivity.class);
            FileFormat format = FileFormat.getFileFormat(item.SourcePath);
            /* 图片是否支持浏览 */
            if (format != null && format.supportOpenByImage()) {
                ArrayList<CloudFile> imageFiles = new ArrayList<>();
                FileFormat formatForOpen = null;
                //判断是否能作为图片打开
                for (FoundationCommonFile.CommonItem mCommonItem : items) {
                    if (mCommonItem.ModelType == 0&&!TextUtils.equals(mCommonItem.IsCode,"1")) {
                        formatForOpen = FileFormat.getFileFormat(mCommonItem.SourcePath);
                        if(formatForOpen!=null && formatForOpen.supportOpenByImage()) {
                            CloudFile cloudFile = new CloudFile();
                            cloudFile.Id = mCommonItem.Id;
                            cloudFile.name = mCommonItem.Name;
                            cloudFile.extension = mCommonItem.Extension;
                            cloudFile.size = mCommonItem.Size;
                            cloudFile.sourcePath = mCommonItem.SourcePath;
                            cloudFile.canCollect = mCommonItem.HasAllowForwarding == 1;
                            //转换时间格式
                            cloudFile.CreateTime = DateUtil.convertDateFormat(mCommonItem.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                            imageFiles.add(cloudFile);
                            if(mCommonItem ==item){
                                intent.putExtra("position", imageFiles.size() - 1);
                            }
                        }
                    }
                    
                }
                intent.putExtra("imageFiles", imageFiles);
            } else {
                CloudFile cloudFile = new CloudFile();
                cloudFile.Id = item.Id;
                cloudFile.name = item.Name;
                cloudFile.extension = item.Extension;
                cloudFile.size = item.Size;
                cloudFile.sourcePath = item.SourcePath;
                cloudFile.canCollect = item.HasAllowForwarding == 1;
                //转换时间格式
                cloudFile.CreateTime = DateUtil.convertDateFormat(item.CreateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                intent.putExtra("cloudFile", (Parcelable) cloudFile);
                LogManager.debug("cloudFile.Id            "+cloudFile.Id);
                LogManager.debug("cloudFile.name            "+cloudFile.name);
                LogManager.debug("cloudFile.extension            "+cloudFile.extension);
                LogManager.debug("cloudFile.size            "+cloudFile.size);
                LogManager.debug("cloudFile.sourcePath            "+cloudFile.sourcePath);
                LogManager.debug("cloudFile.CreateTime            "+cloudFile.CreateTime);
            }

            intent.putExtra("typeString", typeString);
            intent.putExtra("forward", false);
            intent.putExtra("cloudFileType", CloudFileType.FOUNDATION);
            jumpToActivityForResult(intent, 168);
        }
    }

    /**
     * 处理点击查看事件
     */
    private void handleItemClick(final FoundationCommonFile.CommonItem item, boolean tip) {
        if (item.ModelType == 0 && tip) {//ModelType等于0代表是文件
            DialogBuilderFactory.createBuilder(this)
                    .setItems(new String[]{"查看", item.IsMarked == 1 ? "标记未学" : "标记已学"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                handleItemClick(item, false);
                            } else {
                                toggleReadMarker(item);
                            }
                        }
                    }).show();
        } else if (TextUtils.equals(item.IsCode, "1")) {
            UnreadTracker.removeUnreadFilePath(TextUtils.isEmpty(filePath) ? item.Id : filePath +"/"+ item.Id);
            refreshReadStatus();
            View v = LayoutInflater.from(this).inflate(R.layout.view_share_dialog_layout, null);
            ImageView iconView = v.findViewById(R.id.iconView);
            TextView infoView = v.findViewById(R.id.infoView);
            final EditText inputView = v.findViewById(R.id.inputView);
            infoView.setText(item.Name);
            if (item.ModelType == 1) {
                if (TextUtils.isEmpty(item.SourcePath)) {
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.file_folder_share, iconView, BitmapUtils.coverOptions());
                } else {
                    ImageLoader.getInstance().displayImage(item.SourcePath, iconView, BitmapUtils.coverOptions());
                }
            } else {
                iconView.setImageResource(FileIcons.getIcon(item.Name + item.Extension));
            }
            inputView.setHint("请输入密码");
            DialogBuilderFactory.createBuilder(FoundationUpgradeItemActivity.this).setTitle("密码输入").setView(v).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                        ToastUtil.show("请输入密码");
                        return;
                    }
                    RequestParams params1 = new RequestParams(App.sessionParams);
                    params1.put("Id", item.Id);
                    params1.put("pwd", inputView.getText().toString());
                    HttpUtil.request("mCloudDiskByTenant/PasswordIsCorrect", params1, new HttpResultHandler() {
                        @Override
                        public void onSuccess(String data) {
                            if (TextUtils.equals("密码正确", data)) {
                                item.IsCode = "3";
                                openItem(item);
                            } else {
                                ToastUtil.show(data);
                            }
                        }

                        @Override
                        protected void handStart() {
                            showMyDialog();
                        }

                        @Override
                        protected void handFinish() {
                            closeMyDialog();

                        }

                        @Override
                        public void onError(ErrorInfo error, String msg) {
                            super.onError(error, msg);
                            ToastUtil.show((msg));
                        }
                    });
                }
            }).create().show();
        } else {
            //默认点击查看
            openItem(item);
        }
    }

    /**
     * 更新三角的状态
     * @param button 要更新状态的按钮
     * @param tag 升序 降序
     */
    private void updateSortIcon(RadioButton button, String tag) {
        Drawable drawable;
        if (TextUtils.equals("asc", tag)) {//升序
            drawable = getResources().getDrawable(R.drawable.foundation_sort_up2);
        } else if (TextUtils.equals("des", tag)) {//降序
            drawable = getResources().getDrawable(R.drawable.foundation_sort_down2);
        } else {
            drawable = getResources().getDrawable(R.drawable.foundation_sort_unselect2);
        }

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(null, null, drawable, null);
    }


    private void displayItems(List<FoundationCommonFile.CommonItem> items){
        this.items.clear();
        if (items != null && items.isEmpty()==false) {
            this.items.addAll(items);
            Collections.sort(this.items, new Comparator<FoundationCommonFile.CommonItem>() {

                public int compare(FoundationCommonFile.CommonItem it1, FoundationCommonFile.CommonItem it2) {
                    // 文件夹排在文件前面
                    if (it1.ModelType == it2.ModelType) {
                        // 未读的排到已读的前面
                        if (it1.unread == null) {
                            it1.unread = UnreadTracker.hasUnreadFile(TextUtils.isEmpty(filePath) ? it1.Id : filePath + "/" + it1.Id, it1.ModelType);
                        }
                        if (it2.unread == null) {
                            it2.unread = UnreadTracker.hasUnreadFile(TextUtils.isEmpty(filePath) ? it2.Id : filePath + "/" + it2.Id, it2.ModelType);
                        }
                        if (it1.unread == it2.unread) {
                            return 0;
                        }
                        return it1.unread==true ? -1 : 1;
                    } else {
                        return it2.ModelType - it1.ModelType;
                    }
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundation_activity_foundation_upgrade_layout);
        Intent intent =getIntent();
        itemCode =intent.getStringExtra("ItemCode");
        typeString = intent.getStringExtra("typeString");
        final String appUrl = intent.getStringExtra("AppUrl");
        title = intent.getStringExtra("title");
        leftTitle = intent.getStringExtra("left");
        parentId =intent.getStringExtra("ParentId");
        filePath = intent.getStringExtra("filePath");

        LogManager.debug("appUrl"+appUrl+"  filePath="+filePath);
        if(TextUtils.equals("CLOUDDISKXSSL", itemCode) || TextUtils.equals("CLOUDDISKQYAL", itemCode)){
            if (BaseApplication.getInstance().getBoolean(true, itemCode, true)) {
                if(TextUtils.equals("CLOUDDISKQYAL",itemCode)){
                    getGuideView().setBackgroundResource(R.drawable.foundation_company_tip);
                }else if(TextUtils.equals("CLOUDDISKXSSL",itemCode)){
                    getGuideView().setBackgroundResource(R.drawable.foundation_need_tip);
                }
                getGuideView().show();

                BaseApplication.getInstance().putBoolean(true, itemCode, false);
            }
            Drawable drawable;
            drawable=mContext.getResources().getDrawable(R.drawable.blue_tip);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            getHeadBar().getTitleView().setCompoundDrawables(null, null, drawable, null);
            getHeadBar().setTitleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(FoundationUpgradeItemActivity.this,WebViewActivity.class);
                    intent.putExtra("url",appUrl);
                    intent.putExtra("title",title);
                    intent.putExtra("right",false);
                    FoundationUpgradeItemActivity.this.jumpToActivity(intent, getCustomTheme());
                }
            });
        }

        HeadBar headBar = getHeadBar();


        headBar.setTitleText("" + title);

        headBar.setRightText("刷新");
        headBar.setRightIcon(R.drawable.shuaxin);
        headBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFiles();
            }
        });
        headBar.setRightVisible(true);
        if(TextUtils.isEmpty(leftTitle)&&TextUtils.isEmpty(leftTitle)){
            headBar.setLeftText("返回");
        }else{
            headBar.setLeftText("" + (leftTitle.length() >= 5 ? leftTitle.substring(0, 4) + "..." : leftTitle));//长度小于5时显示完整数据
        }
        
        listView = (ListView) findViewById(R.id.recycle);
        adapter = new BaseListAdapter(FoundationUpgradeItemActivity.this, items, R.layout.foundation_item_activity_foundation_upgrade_layout) {
            public void bindItem(ViewHolder holder, FoundationCommonFile.CommonItem itemData, int position) {
                View vNewMessage = holder.findView(R.id.v_new_message);
                ImageView iv_cover = (ImageView) holder.findView(R.id.iv_cover);
                ImageView iv_coverkey = (ImageView) holder.findView(R.id.iv_cover_key);
                TextView tv_name = (TextView) holder.findView(R.id.tv_name);
                RelativeLayout rl_ilteLayout = (RelativeLayout) holder.findView(R.id.rl_item);
                TextView tv_number = (TextView) holder.findView(R.id.tv_number);
                ImageView iv_tip = (ImageView) holder.findView(R.id.iv_tip);
                TextView tvFileSize=(TextView) holder.findView(R.id.tv_size);
                boolean unread = UnreadTracker.hasUnreadFile(TextUtils.isEmpty(filePath) ? itemData.Id : filePath + "/" + itemData.Id, itemData.ModelType);
                if (itemData.unread == null) {
                    itemData.unread = unread;
                }
                vNewMessage.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);

                if (itemData.ModelType != 1) {
                    iv_cover.setImageResource(FileIcons.getIcon(itemData.Name + itemData.Extension));
                    if(TextUtils.equals("1",itemData.IsCode)){
                        iv_coverkey.setBackgroundResource(R.drawable.foundation_file_key);
                        iv_coverkey.setVisibility(View.VISIBLE);
                    }else if(TextUtils.equals("3",itemData.IsCode)){
                        iv_coverkey.setBackgroundResource(R.drawable.foundation_file_open);
                        iv_coverkey.setVisibility(View.VISIBLE);
                    }else {
                        iv_coverkey.setVisibility(View.GONE);
                    }
                } else {
                    iv_cover.setImageResource(TextUtils.equals("1",itemData.IsCode)?R.drawable.foundation_key_file_ic_folder:TextUtils.equals("3",itemData.IsCode)?R.drawable.foundation_open_file_ic_folder:R.drawable.file_ic_folder);
                    iv_coverkey.setVisibility(View.GONE);
                }
                tv_number.setText(itemData.Count+"项");
                tvFileSize.setText(""+ FileUtil.formatFileSize(1024*itemData.Size));
                if (itemData.ModelType == 1) {
                    tv_name.setText("" + itemData.Name);
                    rl_ilteLayout.setVisibility(View.GONE);
                    tv_number.setVisibility(View.VISIBLE);
                } else {
                    tv_name.setText(itemData.Name+itemData.Extension);
                    rl_ilteLayout.setVisibility(View.VISIBLE);
                    tv_number.setVisibility(View.GONE);
                    iv_tip.setVisibility(itemData.IsMarked==1?View.VISIBLE:View.GONE);
                }
            }

            @Override
            public void bindData(ViewHolder holder, Object itemData, int position) {
                bindItem(holder, (FoundationCommonFile.CommonItem) itemData, position);
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FoundationCommonFile.CommonItem item = (FoundationCommonFile.CommonItem) parent.getItemAtPosition(position);
                handleItemClick(item, true);
            }
        });
        listView.setAdapter(adapter);
        loadFiles();//开启请求数据
        initSortButtons();//初始化排序按钮
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 168 && RESULT_OK == resultCode) {
            refreshReadStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshReadStatus();
    }

    private void refreshReadStatus() {
        for (FoundationCommonFile.CommonItem itemData : items) {
            itemData.unread = UnreadTracker.hasUnreadFile(TextUtils.isEmpty(filePath) ? itemData.Id : filePath + "/" + itemData.Id, itemData.ModelType);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 标记已学或未学
     */
    private void toggleReadMarker(final FoundationCommonFile.CommonItem item) {
        final int nextValue = item.IsMarked == 0 ? 1 : 0;
        RequestParams params = new RequestParams(App.sessionParams);
        params.put("fileId", item.Id);
        params.putInt("read", nextValue);

        HttpUtil.request(FoundationUpgradeItemActivity.this, "mCloudDiskByTenant/SetFileReadMarker", params, new HttpResultHandler() {
            @Override
            public void onSuccess(String data) {
                ToastUtil.show(data);
                item.IsMarked = nextValue;
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void handStart() {
                showMyDialog();
            }

            @Override
            protected void handFinish() {
                closeMyDialog();
            }
        });
    }


    @Override
    protected boolean showGuideView() {
        return true;
    }


    /**
     * 按名称排序
     *
     * @param orderList 要排序list
     * @param tag       true=升序 false=降序
     */

    private void sortByName(List orderList, final boolean tag) {
        if (orderList != null && orderList.size() > 0) {
            Collections.sort(orderList, new Comparator() {
                public int compare(Object obj0, Object obj1) {
                    if (obj0 instanceof FoundationCommonFile.CommonItem && obj1 instanceof FoundationCommonFile.CommonItem) {

                        FoundationCommonFile.CommonItem item0 = (FoundationCommonFile.CommonItem) obj0;
                        FoundationCommonFile.CommonItem item1 = (FoundationCommonFile.CommonItem) obj1;

                        int tem0 = PinyinUtils.toPinyin(item0.Name).compareTo(PinyinUtils.toPinyin(item1.Name));

                        if (tag) {
                            return tem0;
                        } else {
                            return -tem0;
                        }

                    } else {
                        throw new ClassCastException("不能转换类型");
                    }

                }
            });
            DebugLog.print("LYForder", "LYF:orderByName " + tag + "================================");
            for (int i = 0; i < orderList.size(); i++) {
                DebugLog.print("LYForder", ((FoundationCommonFile.CommonItem)orderList.get(i)).Name);
            }

        } else {
            LogManager.warn("LYF orderByName error:List is null");
        }

    }

    /**
     * 按时间顺序排列
     *
     * @param tag       true=升序 false=降序
     */

    private void sortByTime(List orderList, final boolean tag) {
        if (orderList != null && orderList.size() > 0) {
            Collections.sort(orderList, new Comparator() {
                public int compare(Object obj0, Object obj1) {

                    if (obj0 instanceof FoundationCommonFile.CommonItem && obj1 instanceof FoundationCommonFile.CommonItem) {
                        FoundationCommonFile.CommonItem item0 = (FoundationCommonFile.CommonItem) obj0;
                        FoundationCommonFile.CommonItem item1 = (FoundationCommonFile.CommonItem) obj1;

                        int tem = item0.CreateTime.compareTo(item1.CreateTime);

                        if (tag) {
                            return tem;
                        } else {
                            return -tem;
                        }
                    } else {
                        throw new ClassCastException("不能转换类型");
                    }

                }
            });
            DebugLog.print("LYForder", "LYF:orderByTime " + tag + "===========================");
            for (int i = 0; i < orderList.size(); i++) {
                DebugLog.print("LYForder", ((FoundationCommonFile.CommonItem)orderList.get(i)).Name+"====="+((FoundationCommonFile.CommonItem)orderList.get(i)).CreateTime);
            }
        } else {
            LogManager.warn("LYF orderByTime error:List is null");
        }
    }


    /**
     * 实现3个RadioButton的排序功能
     */
    private void initSortButtons() {
        RadioGroup rgOrder = (RadioGroup) findViewById(R.id.rg_order);
        RadioButton defaultRadioButton = (RadioButton) findViewById(R.id.rg_orderDefault);
        final RadioButton nameRadioButton = (RadioButton) findViewById(R.id.rg_orderName);
        final RadioButton timeRadioButton=(RadioButton)findViewById(R.id.rg_orderTime);

        //设置默认按钮的状态
        defaultRadioButton.setChecked(true);
        rgOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rg_orderDefault){
                    updateSortIcon(nameRadioButton, "");
                    updateSortIcon(timeRadioButton, "");
                }
                if (checkedId == R.id.rg_orderName) {
                    updateSortIcon(timeRadioButton, "");

                }

                if (checkedId == R.id.rg_orderTime) {
                    updateSortIcon(nameRadioButton, "");
                }
            }
        });

        defaultRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allItems != null) {
                    showItemList(allItems);//显示列表
                }
            }
        });

        nameRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = nameRadioButton.getTag().toString();
                updateSortIcon(nameRadioButton, tag);
                ToastUtil.show("按名称 " + tag);     //给出提示信息
                List<FoundationCommonFile.CommonItem> sortedItems = allItems != null ? new ArrayList<>(allItems) : null;
                if (TextUtils.equals(tag, "asc")) {
                    tag = "des";
                    sortByName(sortedItems, true);
                } else {
                    tag = "asc";
                    sortByName(sortedItems, false);
                }
                nameRadioButton.setTag(tag);//更新tag值
                if (sortedItems != null) {
                    showItemList(sortedItems);//显示按名称排序列表
                }

            }
        });

        timeRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = timeRadioButton.getTag().toString();

                updateSortIcon(timeRadioButton, tag);
                ToastUtil.show("按时间" + tag);
                List<FoundationCommonFile.CommonItem> sortedItems = allItems != null ? new ArrayList<>(allItems) : null;
                if (TextUtils.equals("asc", tag)) {
                    tag = "des";
                    sortByTime(sortedItems, true);
                } else {
                    tag = "asc";
                    sortByTime(sortedItems, false);
                }
                timeRadioButton.setTag(tag);
                if (sortedItems != null) {
                    showItemList(sortedItems);//显示按时间排序列表
                }

            }
        });
    }

    private void showItemList(List items){
        displayItems(items);
    }

}
