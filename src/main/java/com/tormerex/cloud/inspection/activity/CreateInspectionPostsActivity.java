/*
 * Composes and publishes a notice in the inspection module. onCreate picks one of two modes. When
 * a "params" extra is present, it reads the type and source from the intent and may prefill the
 * text; otherwise it loads a saved draft from DataCache. initView wires the head bar, the picture
 * fragment, the type radio group and the reminder picker. It then restores the draft, or hides the
 * type and picture controls when postType is 4 or more. Publishing builds a local InspectionForum,
 * queues the request and returns the forum as the activity result. Going back without a source
 * saves the input under the same cache key that a successful publish clears.
 */
package com.tormerex.cloud.inspection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.data.AccountUtil;
import com.tormerex.cloud.data.DataCache;
import com.tormerex.cloud.bean.AtUser;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.InspectionForum;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.inspection.R;
import com.tormerex.cloud.inspection.task.InspectionPostsTask;
import com.tormerex.cloud.net.task.RequestManager;
import com.tormerex.cloud.sortkey.DateUtils;
import com.tormerex.cloud.sortkey.NetworkUtil;
import com.tormerex.cloud.sortkey.JsonUtil;
import com.tormerex.cloud.sortkey.LogUtil;
import com.tormerex.cloud.sortkey.ToastUtil;
import com.tormerex.cloud.view.MaxLengthFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 巡店模块创建公示
 *
 */
public class CreateInspectionPostsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	
	/**
	 * Checking a button here sets postType to 1, 2 or 3 through onCheckedChanged; it is hidden
	 * when postType is 4 or more.
	 */
	private RadioGroup typeGroup;
	
	/**发表公示内容*/
	private AppCompatEditText contentEdit;
	/**@人的内容*/
	private TextView userText;
	/**照片容器*/
	private RelativeLayout picContainer;
	/**选择照片控件*/
	private ImageView pictureView;
	/**
	 * Shown only while the fragment reports at least one selected picture, when the add-picture
	 * image is hidden.
	 */
	private LinearLayout picLayout;
	/**选择类型布局*/
	private LinearLayout typeLayout;
	/**选择图片Fragment*/
	private SelectPicFragment picFragment;
	/**选择提醒人*/
	private LinearLayout warnLayout;
	/**存储用户选择的图片*/
	private ArrayList<SelectImage> selectedImages = new ArrayList<SelectImage>();
    /**@用户的集合**/ 
	private List<SimpleUser> selectedUsers= new ArrayList<SimpleUser>();
	/**设置当前需要@人的数据**/
	private ArrayList<String> selectedUserIds = new ArrayList<String>();
	/**公示类型*/
	private int postType = -1;
	/**
	 * Read from the "fcousType" extra only for the ProblemFocus source and otherwise stays 0; a
	 * value of 2 makes submitPost also send the ImportantType extra.
	 */
	private int focusType;
	/**
	 * Sent unchanged as Params; whether the intent carries it decides between share mode and draft
	 * mode in onCreate.
	 */
	private String params;
	/**
	 * Holds the prefilled share text until publish, when it is replaced by the trimmed text of
	 * contentEdit.
	 */
	private String content;
	/**
	 * Loaded only in draft mode; its keys match those written by onBackPressed: Content, Type,
	 * Params, atUserIds, atUserText and images.
	 */
	private HashMap<String, String> draft;
	/**
	 * An empty source enables both draft restore in initView and draft saving in onBackPressed.
	 */
	private String fromSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_qsc_inspection_posts);
		Intent intent = getIntent();
		params = intent.getStringExtra("params");
		if(!TextUtils.isEmpty(params)){
			// Defaults to 0 when the "type" extra is missing, so a share opened without it is no
			// longer -1 and passes the type check on publish.
			postType = intent.getIntExtra("type", 0);
			fromSource = intent.getStringExtra("from");
			if(TextUtils.equals("ProblemFocus", fromSource)){
				focusType = intent.getIntExtra("fcousType", 0);
				String beginTime = intent.getStringExtra("BeginTime");
				String endTime = intent.getStringExtra("EndTime");
				// Both dates are reformatted from yyyy-MM-dd to yyyy.MM.dd and joined with "-"
				// before the fixed report sentence.
				content = DateUtils.reformat(beginTime, "yyyy-MM-dd", "yyyy.MM.dd") + "-"+
						DateUtils.reformat(endTime,"yyyy-MM-dd", "yyyy.MM.dd") +"期间的问题总结报告！问题的背后是利润，快去看看吧！";
			}else if(TextUtils.equals("StoreReport", fromSource)){
				content = AppContext.getInstance().getCurrentUser().UserName+ "专门为您分享了巡店报告，快去看看还存在哪些问题吧！";
			}else if(TextUtils.equals("InspectionReport", fromSource)){
				content = AppContext.getInstance().getCurrentUser().UserName+ "专门为您分享了巡检报告，快去看看还存在哪些问题吧！";
			}else if(TextUtils.equals("RectifyAnalysis", fromSource)){
				content = "问题是越来越少呢？还是越来越多？看看就知道！";
			}else if(TextUtils.equals("TendencyAnalysis", fromSource)){
				content = "出现问题不可怕，关键是有没有整改，快去看看整改情况吧！";
			}
		}else {
			draft = (HashMap<String, String>) DataCache.load(DataCache.CacheKey.CREATEINSPECTIONPOST, new JsonType<HashMap<String,String>>(){});
		}
		initView();
	}
	
	private void initView() {
		getHeadBar().setTheme(CustomTheme.PURPLE);
		getHeadBar().setTitleText("发布公示");
		getHeadBar().setRightText("发布");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty content is reported before a missing type, so only one toast shows per
				// tap.
				content = contentEdit.getText().toString().trim();
				if(TextUtils.isEmpty(content)){
					ToastUtil.show("公示内容不能为空！");
				}else if(postType==-1){
					ToastUtil.show("请选择类别");
				}
				else {
					// The image list is taken from the fragment here at publish time, and in onBackPressed for the draft.
					selectedImages = picFragment.getSelectedImages();
					submitPost();
				}
			}
		});
		getHeadBar().setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		contentEdit = (AppCompatEditText) findViewById(R.id.et_content);
		picContainer = (RelativeLayout) findViewById(R.id.rl_pic);
		pictureView = (ImageView) findViewById(R.id.iv_picture);
		picLayout = (LinearLayout) findViewById(R.id.ll_pic);
		typeLayout = (LinearLayout) findViewById(R.id.ll_select_type);
		picFragment =  (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_select_pic);
		picFragment.setEditable(true);
		warnLayout = (LinearLayout) findViewById(R.id.ll_warn);
		userText = (TextView)findViewById(R.id.tv_user);
		typeGroup = (RadioGroup)findViewById(R.id.rg);
		typeGroup.setOnCheckedChangeListener(this);
		// 设置最大的输入长度,超过长度会做提示
		contentEdit.setFilters(new InputFilter[] { new MaxLengthFilter(2000 + 1, "公示内容不能超过2000字！") });
		pictureView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				picFragment.choosePicture();//调用选择图片模块的处理方法
			}
		});
		picFragment.setSelectPicListener(new SelectPicFragment.SelectPicListener(){
			@Override
			public void onPicSelectChanged(SelectPicFragment fragment, int selectCount, boolean unlimit) {
				// The add-picture image and the picture layout swap visibility, so exactly one of
				// them shows at a time.
				pictureView.setVisibility(selectCount>0?View.GONE:View.VISIBLE);
				picLayout.setVisibility(selectCount>0?View.VISIBLE:View.GONE);
			}
		});
		// In draft mode fromSource is never set, so this check only guards against restoring a
		// draft over a share.
		if(draft!=null && TextUtils.isEmpty(fromSource)){
			if(null != draft.get("Content")){
				contentEdit.setText(draft.get("Content"));
				contentEdit.setSelection(draft.get("Content").length());
			}
			if(!TextUtils.isEmpty(draft.get("atUserText"))){
				userText.setText(draft.get("atUserText"));
			}
			selectedUserIds = JsonUtil.parseList(draft.get("atUserIds"), String.class);
			ArrayList<SelectImage> images = JsonUtil.parseList(draft.get("images"), SelectImage.class);
			if(null != images){
				picFragment.setImages(images);
			}
			// Types "1" to "3" are restored by checking the radio button, which sets postType
			// through onCheckedChanged. Any other value is parsed directly: a draft saved before
			// choosing a type stores "-1" and stays unselected. A draft saved with a share type of
			// "5" gets postType 5 and its content back, so the check below hides the selectors.
			String type = draft.get("Type");
			if(null != type){
				if(type.equals("1")){
					typeGroup.check(R.id.biaoyang);
				}else if(type.equals("2")){
					typeGroup.check(R.id.question);
				}else if(type.equals("3")){
					typeGroup.check(R.id.jianyi);
				}else{
					postType=Integer.parseInt(type);
					content = draft.get("Content");
				}
			}
			// Restores the Params saved with the draft, so a restored share type keeps its
			// payload.
			params = draft.get("Params");
		}
		// Share types show only the text; type and picture selection are hidden, so only the text
		// and reminders can change.
		if (postType>=4) {
			contentEdit.setText(content);
			contentEdit.setSelection(contentEdit.getText().length());
			typeGroup.setVisibility(View.GONE);
			picLayout.setVisibility(View.GONE);
			typeLayout.setVisibility(View.GONE);
		}
		
		warnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CreateInspectionPostsActivity.this, ContactsActivity.class);
				intent.putExtra("choose", true);
				intent.putExtra("hideSelf", true);
				intent.putExtra("title", "选择提醒人");
				intent.putExtra("requestId", true);
				intent.putStringArrayListExtra("selectIds", selectedUserIds);
				// Request code 359 is matched in onActivityResult; passing selectedUserIds lets
				// the picker show the current choice.
				jumpToActivityForResult(intent, getCustomTheme(), 359);
			}
		});
	
	}
	
	/** 发布公示 */
	private  void submitPost() {
		// Without a network only a toast appears; the screen stays open and the draft is kept.
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("IsQSC", "1");
			map.put("Content", content);
			map.put("Type", postType+"");
			map.put("fcousType", focusType+"");
			map.put("Params", params);

			LogUtil.log("selectIds---" + JsonUtil.toJson(selectedUserIds));
			map.put("atUserIds", JsonUtil.toJson(selectedUserIds));

			map.put("images", JsonUtil.toJson(selectedImages));
			// ImportantType is added only for focusType 2, which is possible only when the source
			// is ProblemFocus.
			if(focusType==2){
				map.put("ImportantType", getIntent().getStringExtra("ImportantType"));
			}
			InspectionForum buildInspectionForum = buildInspectionForum();
			// The same forum object is sent inside the request as localObject and returned to the
			// caller as the result extra.
			map.put("localObject", JsonUtil.toJson(buildInspectionForum));
			RequestManager.enqueue(new InspectionPostsTask("BBS/CreateBBS", map));
			Intent data = new Intent();
			data.putExtra("InspectionForum", buildInspectionForum);
			setResult(RESULT_OK ,data);
			// Clears the draft so the next plain notice opens empty.
			DataCache.save(DataCache.CacheKey.CREATEINSPECTIONPOST,null);
			destroyCurrentActivity();
		} else {
			ToastUtil.show("请检查网络");
		}
	}
	/**
	 * 创建一个公示对象
	 */
	private InspectionForum buildInspectionForum() {
		InspectionForum forum = new InspectionForum();
		List<Picture> pictures = new ArrayList<Picture>();
		if(selectedImages!=null && !selectedImages.isEmpty()){
			for (SelectImage selectImage : selectedImages) {
				Picture picture = new Picture();
				picture.minPicUrl = "file://"+selectImage.path;
				picture.PicUrl = "file://"+selectImage.path;
				pictures.add(picture);
			}
		}
		ArrayList<AtUser> atUsers = new ArrayList<AtUser>();
		if(selectedUserIds!=null&& selectedUserIds.size()>0){
			for(int k = 0; k<selectedUserIds.size();k++){
				// If an id has no matching user, an empty AtUser is still added, so the list
				// length always equals the number of selected ids.
				SimpleUser simpleUser = AccountUtil.getUserById(selectedUserIds.get(k));
				AtUser atuser = new AtUser();
				if(simpleUser!=null){
					atuser.Id = simpleUser.Id;
					atuser.Name = simpleUser.UserName;
				}
				atUsers.add(atuser);
			}
		}
		forum.Content = content;
		forum.ReplyCount = 0;
		forum.Type = postType;
		// CreateTime and LastTime read the clock separately and could differ if a second passes
		// between the calls.
		forum.CreateTime = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		forum.LastTime = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		forum.Params = params;
		forum.PositionName = AppContext.getInstance().getCurrentUser().UserPosition;
		forum.TenantName = AppContext.getInstance().getCurrentUser().TenantName;
		forum.UserId = AppContext.getInstance().getCurrentUser().Id;
		forum.UserName = AppContext.getInstance().getCurrentUser().UserName;
		forum.UserUrl = AppContext.getInstance().getCurrentUser().HeadIco;
		forum.Imgs = pictures;
		forum.AtUsers = atUsers;
		return forum;
	}
	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.PURPLE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			if (requestCode == 359) {// 选择提醒人回调
				// The picker's result replaces the whole id list rather than adding to it.
				selectedUserIds = data.getStringArrayListExtra("selectIds");// 返回结果，具体有用户id组成
				selectedUsers.clear();
				selectedUsers.addAll(AccountUtil.getUsersByIds(selectedUserIds));// 更新用户
				String name = "";
				// For example, five users show as the first three names followed by 等5人, while one
				// or two users are listed by name only.
				if(selectedUsers!=null&& selectedUsers.size()>0){
					if(selectedUsers.size()==1){//只有一个人
						name = selectedUsers.get(0).UserName+"";
					}else if(selectedUsers.size()==2){//只有两个人
						name = selectedUsers.get(0).UserName+","+selectedUsers.get(1).UserName;
					}else{//超过两个人
						name = selectedUsers.get(0).UserName+","+selectedUsers.get(1).UserName+","+selectedUsers.get(2).UserName+"等"+selectedUsers.size()+"人";
					}
				}
				userText.setText(name);
			} 
		}
		// The base class is called for every result, including cancelled ones and other request
		// codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Shares are never saved as drafts; every plain notice is saved on back, even with nothing
		// entered.
		if(TextUtils.isEmpty(fromSource)){
			Map<String, String> map = new HashMap<String, String>();
			map.put("Content", contentEdit.getText().toString().trim());
			map.put("Type", postType+"");
			map.put("Params", params);

			LogUtil.log("selectIds---" + JsonUtil.toJson(selectedUserIds));
			map.put("atUserIds", JsonUtil.toJson(selectedUserIds));
			map.put("atUserText", userText.getText().toString());

			// Images are read from the fragment here because selectedImages is only refreshed when
			// publishing.
			map.put("images", JsonUtil.toJson(picFragment.getSelectedImages()));
			DataCache.save(DataCache.CacheKey.CREATEINSPECTIONPOST,map);
		}
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The radio button ids map to types 1, 2 and 3, matching the type strings restored from
		// the draft in initView.
		if(checkedId == R.id.biaoyang){
			postType = 1;
		}else if(checkedId == R.id.question){
			postType = 2;
		}else if(checkedId == R.id.jianyi){
			postType = 3;
		}
	}

}
