/*
 * Shows a screen for confirming a sign-in, built from the gps, address and formatTime values
 * passed in the starting intent, where the user can add up to three photos and a note. On OK it
 * queues a SignInTask with the form data for background submission. It then hands the caller a
 * SignInRecord, built on the device, as a RESULT_OK result and closes. Cancel closes with no
 * result set. onCreate must inflate the layout before initViews runs, because initViews looks up
 * the views and the picture fragment.
 */
package com.tormerex.cloud.module.signin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.TimeManager;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.signin.SignInRecord;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.module.signin.submit.SignInTask;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**签到*/
public class SignInCreateActivity extends BaseActivity {

	/**
	 * Filled from intent extras in initViews; address is replaced with a placeholder when it is
	 * empty, and the placeholder is what gets shown and submitted.
	 */
	private String gps, address, formatTime;
	
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.YELLOW;
    }
    
    @Override
    protected boolean showStatusBar() {
    	return false;
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity_signin_create_layout);
        // initViews needs the layout in place, since every findViewById and the fragment lookup
        // depend on it.
        initViews();
    }

	@Override
    protected boolean showHeadBar() {
    	return false;
    }
	
	private SelectPicFragment picFragment;
	private AppCompatEditText editView;
	private void initViews() {
		gps = getIntent().getStringExtra("gps");
		address = getIntent().getStringExtra("address");
		formatTime = getIntent().getStringExtra("formatTime");
		ImageView addView = (ImageView)findViewById(R.id.addView);
		// The fragment is declared in the layout, so it is found by id rather than added here; its
		// own add button is hidden and the addView image opens the camera or album instead.
		picFragment = (SelectPicFragment)getSupportFragmentManager().findFragmentById(R.id.selectFragment);
		picFragment.setShowAdd(false);//不显示添加按钮
		picFragment.setMaxCount(3);
		
		editView = (AppCompatEditText)findViewById(R.id.editView);
		editView.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// This only warns once the note reaches 50 characters; nothing here trims or
				// blocks the text.
				if (s.toString().length() >= 50) {
					ToastUtil.showToast("已达到最大数字啦");
				}
			}
		});
		
		TextView addressView = (TextView)findViewById(R.id.addressView);
		TextView timeView = (TextView)findViewById(R.id.timeView);
		TextView okView = (TextView)findViewById(R.id.okView);
		TextView cancelView = (TextView)findViewById(R.id.cancelView);
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyActivity(false);
			}
		});
		
		// The incoming time is parsed as yyyy-MM-dd HH:mm:ss and only hours and minutes are shown,
		// so a time of 08:30:15 displays as 08:30.
		SpannableString timeString = new SpannableString("签到时间 : " + DateUtil.convertDateFormat(formatTime, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
		// Indices 0 to 6 cover the four label characters, the space and the colon, so only the
		// label is grey and the value keeps the default color.
		timeString.setSpan(new ForegroundColorSpan(0XFF999999), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		timeView.setText(timeString);
		
		if(TextUtils.isEmpty(address)) {
			address = "未知";
		}
		
		SpannableString addressString = new SpannableString("签到地点 : " + address);
		addressString.setSpan(new ForegroundColorSpan(0XFF999999), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		addressView.setText(addressString);
		
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picFragment.openCameraWithAlbum();
			}
		});
		
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The submitted time comes from TimeManager's best time at the moment of the tap,
				// not from the formatTime extra shown on screen.
				String sTime = DateUtil.formatTime(TimeManager.getInstance().getBestTime(), "yyyy-MM-dd HH:mm:ss");
				Map<String, String> params = new HashMap<String, String>();
				params.put("sTime", sTime);
				params.put("sType", "2");
				params.put("address", address);
				params.put("gps", gps);
				params.put("note", editView.getText().toString().trim());
				
				//准备图片数据
				ArrayList<SelectImage> selectedImages = picFragment.getSelectedImages();
				for (SelectImage selectImage : selectedImages) {
					// Each selected image carries the sign-in address before the list is
					// serialized into the images parameter.
					selectImage.attachInfo = address;//记录下地址
				}
				params.put("images", JsonUtils.toJson(picFragment.getSelectedImages()));
				
				//将数据提交至后台
				BackgroundTaskManager.addTask(new SignInTask("Attendances/SetSignInByUser", params));
				
				//返回
				Intent intent = new Intent();
				ArrayList<SelectImage> selectedImages2 = picFragment.getSelectedImages();

				SignInRecord signInRecord = new SignInRecord();
				// The record is built here rather than returned by the server, so it has an empty
				// id, and its pictures hold only local file paths as minPic.
				signInRecord.id = "";
				signInRecord.sTime = sTime;
				signInRecord.sType = 2;
				signInRecord.address = address;
				signInRecord.gps = gps;
				// Unlike the submitted note parameter, the note here is not trimmed.
				signInRecord.note = editView.getText().toString(); 
				signInRecord.pics = new ArrayList<SignInRecord.Pic>();
				if(selectedImages2 != null){
					for (SelectImage selectImage : selectedImages2) {
						SignInRecord.Pic pic2 = new SignInRecord.Pic();
						pic2.minPic = selectImage.path;
						signInRecord.pics.add(pic2);
					}
				}
				
				// The caller reads the record from the signInRecord extra, so putExtra needs
				// SignInRecord to be Parcelable or Serializable.
				intent.putExtra("signInRecord", signInRecord);
				setResult(Activity.RESULT_OK, intent);
				destroyActivity(false);
			}
		});
	}
	
}
