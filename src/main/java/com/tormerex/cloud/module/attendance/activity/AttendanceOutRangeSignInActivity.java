/*
 * Lets a user record an attendance clock-in outside the normal range, with an optional remark and
 * photos. initView reads the day, shift, index, time, GPS and address from the launching Intent
 * into fields and wires the buttons. The OK button runs signIn, which uploads any selected photos
 * first and only then calls submitSignIn with their URLs; with no photos it submits directly. On
 * success the caller gets RESULT_OK, or, if this screen is already destroyed, a broadcast
 * announces the sign-in instead.
 */
package com.tormerex.cloud.module.attendance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.cache.DeviceIdHelper;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.module.attendance.constants.AttendanceConstants;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.view.SimpleTextWatcher;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

public class AttendanceOutRangeSignInActivity extends BaseActivity{
	
	/**
	 * Sign-in context copied from the launching Intent in initView and sent by submitSignIn;
	 * clockTime and clockIndex default to 0 when their extras are missing.
	 */
	private String day;
	private String shift;
	private String gps;
	private String address;
	private long clockTime;
	private int clockIndex;
	
	private ImageView addImageView;   //添加照片图标
	private EditText remarkView;   //签到备注
	
	private SelectPicFragment selectPicFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_out_range_signin_layout);
		initView();
	}
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	@Override
	protected boolean showStatusBar() {
		return false;
	}

	private void initView() {
		Intent intent = getIntent();
		clockIndex = intent.getIntExtra("index", 0);
		day = intent.getStringExtra("day");
		shift = intent.getStringExtra("shift");
		clockTime = intent.getLongExtra("time", 0L);
		gps = intent.getStringExtra("gps");
		address = intent.getStringExtra("address");
		
		addImageView = (ImageView) findViewById(R.id.addView);
		selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.selectFragment);
		// The fragment's own add tile is hidden because addImageView opens the camera or album
		// instead; the count limit set here bounds how many Pic fields submitSignIn can send.
		selectPicFragment.setShowAdd(false);
		selectPicFragment.setMaxCount(3);
		remarkView = (AppCompatEditText) findViewById(R.id.editView);
		
		remarkView.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// This listener only warns at 50 or more characters; it does not cut the text, so
				// the remark is sent as it stands.
				if (s.toString().length() >= 50)
					ToastUtil.showToast("已达到最大数字啦");
			}
		});
		
		TextView addressView = (TextView) findViewById(R.id.addressView);
		TextView timeView = (TextView) findViewById(R.id.timeView);
		TextView okView = (TextView) findViewById(R.id.okView);
		TextView cancelView = (TextView) findViewById(R.id.cancelView);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyActivity(false);
			}
		});
		
		SpannableString ss = new SpannableString("打卡时间 : "+DateUtil.formatTime(clockTime, "HH:mm"));
		// Greys the label prefix (characters 0 to 6) so only the value after it keeps the default
		// colour; the address line below uses the same span.
		ss.setSpan(new ForegroundColorSpan(0xFF999999), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		timeView.setText(ss);
		// A missing address is replaced here with the placeholder, and that placeholder is also
		// what signIn attaches to photos and submitSignIn sends as Location.
		if (TextUtils.isEmpty(address))
			address = "未知";
		ss = new SpannableString("打卡地点 : "+address);
		ss.setSpan(new ForegroundColorSpan(0xFF999999), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		addressView.setText(ss);
		
		addImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicFragment.openCameraWithAlbum();
			}
		});
		
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//提交签到
				signIn();
			}
		});
	}

	
	
	/**
	 * Builds the sign-in request on top of the shared session parameters and posts it; images may
	 * be null or empty, in which case no Pic fields are sent. Each uploaded image's Url becomes a
	 * numbered field, so three images give Pic1, Pic2 and Pic3. IsFieldLog is always 1 from this
	 * screen.
	 */
	private void submitSignIn(String day,int clockIndex,long clockTime,String shift,String address,String gps,List<Image> images,String remark){
		RequestParams params = new RequestParams(App.sessionParams);
		params.putInt("IsFieldLog", 1);
		params.putInt("ClockIndex", clockIndex);//签到次数
		// Unlike the HH:mm text shown in initView, the request carries the full date and seconds.
		params.put("ClockTime", DateUtil.formatTime(clockTime, "yyyy-MM-dd HH:mm:ss"));//签到时间
		params.put("Day", day);//Day属性
        params.put("ShiftId", shift);//班次id
        params.put("StoreId", App.getInstance().getLoginInfo().TenantId);  //租户
        params.put("Location", address);  //定位地址
        params.put("GPS", gps);  
        params.put("Remark", remark);//备注
        if(images != null && images.size() > 0){
        	for(int i = 0;i < images.size();i++)
        		params.put("Pic" + (i+ 1), images.get(i).Url);
        }
        params.put("Code", DeviceIdHelper.getDeviceId2(this));
        // Read from the Intent at submit time rather than in initView, and 0 when the launcher did
        // not pass it.
        params.putInt("IsWorkOverTime",getIntent().getIntExtra("IsWorkOverTime", 0));
        HttpUtil.request("AttendancesShift/SetSignInByUser", params,new HttpResultHandler(true, true) {
        	
        	@Override
        	public void onSuccess(String data) {
        		// If the screen was closed while the request ran, it can no longer finish with a
        		// result, so a broadcast tells other listeners that the sign-in succeeded.
        		if(isDestroy()){
        			App.getInstance().sendBroadcast(new Intent(AttendanceConstants.signinSuccessAction));
        		}else{
        			setResult(RESULT_OK);
        			destroyCurrentActivity();
        		}
        	}
        	
        	@Override
        	protected void handFinish() {
        		// handStart and handFinish tie the loading dialog to the request; when photos were
        		// uploaded first, signIn already opened the dialog before the upload began.
        		closeMyDialog();
        	}
        	
        	@Override
        	protected void handStart() {
        		showMyDialog();
        	}
		});
	}
	
	private void signIn(){
		// Photos must finish uploading before the request is sent, because submitSignIn needs
		// their returned URLs.
		if(selectPicFragment.getSelectedImages().size() > 0){
			showMyDialog();
			for(SelectImage image : selectPicFragment.getSelectedImages())
				image.attachInfo = address;
			ImageUploader.upload(UploadModule.Attendance, selectPicFragment.getSelectedImages(), true, Bitmap.CompressFormat.JPEG, new ImageUploader.UploadListener() {
				
				@Override
				public void onResult(Map<String, Image> allResults, List<Image> results, List<String> errorMessages, List<String> originPaths) {
					// Any failed photo aborts the whole sign-in: nothing is submitted and the user
					// is asked to retry, so a partial photo set is never sent.
					if (errorMessages.size() > 0) {
						closeMyDialog();
						ToastUtil.showToast("图片上传失败,请检查网络并重新打卡");
					} else {
						submitSignIn(day, clockIndex, clockTime, shift, address, gps, results, remarkView.getText().toString());
						// The keys of allResults are registered with FileUtils as temp files once
						// the request has been started.
						FileUtils.addTempFiles(allResults.keySet());
					}
					
				}
				
				@Override
				public void onProgress(int current, int total) {
					
				}
			});
		}else{
			submitSignIn(day, clockIndex, clockTime, shift, address, gps, null, remarkView.getText().toString());
		}
	}
}
