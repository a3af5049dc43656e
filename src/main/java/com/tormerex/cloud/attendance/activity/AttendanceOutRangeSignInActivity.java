/*
 * Lets a user clock in from outside the allowed range. The launching intent supplies the clock
 * index, day, shift, time, GPS and address, and the user may add up to three pictures and a
 * remark. On confirm, any selected pictures are uploaded first and their URLs are sent with the
 * sign-in; with no pictures, the sign-in is sent directly. On success the activity returns
 * RESULT_OK and closes, or it broadcasts the sign-in action if it has already closed.
 */
package com.tormerex.cloud.attendance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.attendance.R;
import com.tormerex.cloud.attendance.constant.AttendanceConstant;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.fragment.SelectPicFragment;
import com.tormerex.cloud.http.RequestCallback2;
import com.tormerex.cloud.upload.ImageUploadType;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.HttpHelper;
import com.tormerex.cloud.utils.ImageOptions;
import com.tormerex.cloud.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

/** 范围外打卡 */
public class AttendanceOutRangeSignInActivity extends BaseActivity {
	private SelectPicFragment selectPicFragment;
	private ImageView addImage;
	private int index;//第几次打卡
	private String day, shift, gps;
	private long time;
	private String address;
	private EditText remarkEdit;
	
	@Override
	protected boolean showHeadBar() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_activity_out_range_signin_layout);
		initView();
	}
	
	private void initView() {
		Intent intent = getIntent();
		this.index = intent.getIntExtra("index", 0);
		this.day = intent.getStringExtra("day");
		this.shift = intent.getStringExtra("shift");
		// time defaults to 0 when absent; it is shown as HH:mm and sent as a full yyyy-MM-dd
		// HH:mm:ss timestamp.
		this.time = intent.getLongExtra("time", 0);
		this.gps = intent.getStringExtra("gps");
		this.address = intent.getStringExtra("address");
		
		addImage = (ImageView) findViewById(R.id.addView);
		selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.selectFragment);
		// A maximum of three pictures matches the Pic1 to Pic3 keys that submitSignIn can produce.
		selectPicFragment.setCameraVisible(false);
		selectPicFragment.setMaxCount(3);
		remarkEdit = (AppCompatEditText) findViewById(R.id.editView);
		remarkEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The watcher only shows a toast at 50 characters or more and does not shorten the
				// text.
				if (s.toString().length() >=50) {
					ToastUtil.show("已达到最大数字啦");
				}
			}
		});
		
		final TextView addressView = (TextView) findViewById(R.id.addressView);
		TextView timeView = (TextView) findViewById(R.id.timeView);
		TextView okView = (TextView) findViewById(R.id.okView);
		TextView cancelView = (TextView) findViewById(R.id.cancelView);
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyActivity(false);
			}
		});
		timeView.setText(DateUtils.format(time, "HH:mm"));
		if (TextUtils.isEmpty(address)) {
			// The fallback is stored back into address, so it is used both for display and as the
			// Location sent in submitSignIn.
			address = "未知";
		}
		addressView.setText(address);
		
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicFragment.openPicker();
			}
		});
		
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadAndSubmit();
			}
		});
	}
	
	private void submitSignIn(String day, int clockIndex, long time, String shiftId, String location, String gps, List<Image> images, String remark) {
		RequestParams params = new RequestParams(AppContext.baseUrl);
		// Every sign-in from this screen is sent with IsFieldLog set to 1.
		params.put("IsFieldLog", 1);
		params.put("ClockIndex", clockIndex);
		params.put("ClockTime", DateUtils.format(time, "yyyy-MM-dd HH:mm:ss"));
		params.put("Day", day);
		params.put("ShiftId", shiftId);
		// StoreId is taken from the current user's TenantId.
		params.put("StoreId", AppContext.getInstance().getCurrentUser().TenantId);
		params.put("Location", location);
		params.put("GPS", gps);
		params.put("Remark", remark);
		// Picture keys are numbered from 1, so two images give Pic1 and Pic2; with null or no
		// images, no picture keys are sent.
		if (images != null && images.size() > 0) {
			for (int i=0; i<images.size(); i++) {
				params.put("Pic" + (i+1) , images.get(i).Url);
			}
		}
		HttpHelper.post("AttendancesShift/SetSignInByUser", params, new RequestCallback2(true, true) {
			@Override
			protected void handStart() {
				showMyDialog();
			}
			
			@Override
			public void onSuccess(String result) {
				// setResult only reaches the caller while this activity is alive, so the broadcast
				// is the only way to notify once it has closed.
				if (isDestroy()) {
					//如果签到提交时页面已经关闭了，通知一下签到首页刷新
					AppContext.getInstance().sendBroadcast(new Intent(AttendanceConstant.SIGN_IN_ACTION));
				} else {
					setResult(RESULT_OK);
					destroyCurrentActivity();
				}
			}
			
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
		});
	}
	
	/** 如果有图片则先上传图片再提交 */
	private void uploadAndSubmit() {
		if (selectPicFragment.getSelectedImages().size() > 0) {
			// The dialog opens here because the upload runs before submitSignIn's own handStart;
			// if the upload fails, the dialog is closed directly.
			showMyDialog();
			ImageUploader.upload(ImageUploadType.attendance, selectPicFragment.getSelectedImages(), true, false, Bitmap.CompressFormat.JPEG, new ImageUploader.UploadCallback() {
				@Override
				public void onProgress(int progress, int total) {
				}
				
				@Override
				public void onUploadFinished(Map<String, Image> pathToImageMap, List<Image> successList, List<String> failList, List<String> uploadedList) {
					// A single failed picture stops the whole sign-in, so nothing is submitted and
					// the user has to confirm again.
					if (failList.size() > 0) {
						closeMyDialog();
						ToastUtil.show("图片上传失败,请检查网络并重新打卡");
					} else {
						submitSignIn(day, index, time, shift, address, gps, successList, remarkEdit.getText().toString());
						// The cache for the uploaded local paths is cleared right after the submit
						// request starts, not after it completes.
						ImageOptions.clearCache(pathToImageMap.keySet());
					}
				}
			});
		} else {
			submitSignIn(day, index, time, shift, address, gps, null, remarkEdit.getText().toString());
		}
	}
}
