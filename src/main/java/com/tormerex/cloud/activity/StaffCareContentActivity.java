/*
 * Shows a staff-care greeting as read-only text, and the "type" extra selects the birthday or
 * anniversary variant. Each variant sets its own title and header image, and shows one snow view
 * that is registered with the sensor manager. The lifecycle methods repeat the same type check, so
 * only the visible view is paused, resumed and unregistered. Any other type shows just the text,
 * with both snow views hidden.
 */
package com.tormerex.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormerex.cloud.R;
import com.tormerex.cloud.view.SnowBirView;
import com.tormerex.cloud.view.SnowEntView;

/**员工关怀内容显示*/
public class StaffCareContentActivity extends BaseActivity {
	private EditText contentEdit;
	private SensorManager sensorManager;
	private ImageView titleImage;
	private String type;
	private SnowBirView birSnowView;
	private SnowEntView entSnowView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hope_content);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		contentEdit = (EditText) findViewById(R.id.et_content);
		// Disabling the EditText makes the greeting read-only.
		contentEdit.setEnabled(false);
		titleImage = (ImageView) findViewById(R.id.iv_title);
		birSnowView = (SnowBirView) findViewById(R.id.showView1);
		entSnowView = (SnowEntView) findViewById(R.id.showView2);
		birSnowView.setVisibility(View.GONE);
		entSnowView.setVisibility(View.GONE);
		Intent intent = getIntent();
		String content = intent.getStringExtra("hopecontent");
		type = intent.getStringExtra("type");
		// Appending "" turns a missing "hopecontent" extra into the text "null" instead of passing
		// null.
		contentEdit.setText(content + "");
		//1301为生日祝福，1401为入职周年祝福
		if (TextUtils.equals(type, "1301")) {
	    	birSnowView.registerSensor(sensorManager);
	    	birSnowView.setNumSnows(3);
	    	birSnowView.setVisibility(View.VISIBLE);
			getHeadBar().setTitleText("我的生日祝福");
			titleImage.setBackgroundResource(R.drawable.care_title_bir);
		} else if (TextUtils.equals(type, "1401")) {
	    	entSnowView.registerSensor(sensorManager);
	    	entSnowView.setNumSnows(3);
	    	entSnowView.setVisibility(View.VISIBLE);
			getHeadBar().setTitleText("我的入职周年祝福");
			titleImage.setBackgroundResource(R.drawable.care_title_ent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The type check matches onCreate, so each unregisterSensor pairs with the registerSensor
		// of the same view; other types registered nothing and skip this.
		if (TextUtils.equals(type, "1301")) {
			birSnowView.unregisterSensor(sensorManager);
		} else if (TextUtils.equals(type, "1401")) {
			entSnowView.unregisterSensor(sensorManager);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only the snow view that onCreate made visible is paused, and onResume restarts that same
		// view.
		if (TextUtils.equals(type, "1301")) {
			birSnowView.pause();
		} else if (TextUtils.equals(type, "1401")) {
			entSnowView.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (TextUtils.equals(type, "1301")) {
			birSnowView.resume();
		} else if (TextUtils.equals(type, "1401")) {
			entSnowView.resume();
		}
	}
}
