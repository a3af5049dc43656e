/*
 * Edits one tenant's attendance check-in settings: office Wi-Fi access points (type 2) and GPS
 * locations (type 1), both held as SignInPoint objects. The starting points come from the
 * "setting" argument. Picking another organization reloads that tenant's points from the server.
 * Picker activities add Wi-Fi scan results directly, while a chosen map POI first goes through the
 * edit dialog. Two adapters render the shared lists wifiPoints and locationPoints, and each change
 * is followed by notifyDataSetChanged. Saving turns both lists into SignInPointUpdate records and
 * posts them; for the logged-in tenant, the host activity also receives the new lists.
 */
package com.tormerex.cloud.module.attendance.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.amap.api.services.core.PoiItem;
import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.SignInPointChooseActivity;
import com.tormerex.cloud.activity.WiFiChooseActivity;
import com.tormerex.cloud.adapter.BaseListAdapter;
import com.tormerex.cloud.adapter.ViewHolder;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.OrgNode;
import com.tormerex.cloud.bean.SignInPoint;
import com.tormerex.cloud.bean.SignInPointUpdate;
import com.tormerex.cloud.bean.organization.OrgExtra;
import com.tormerex.cloud.fragment.BaseFragment;
import com.tormerex.cloud.module.attendance.activity.AttendanceMainActivity;
import com.tormerex.cloud.module.organization.OrganizationIntents;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.view.EmptyView;
import com.tormerex.cloud.view.GridView;
import com.tormerex.core.app.DialogBuilderFactory;
import com.tormerex.core.toast.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A single onClick serves the four clickable views and picks a branch by comparing the clicked
 * view against the stored fields.
 */
public class WifiSettingFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * The fragment owns both lists and hands the same instances to the adapters, so an adapter
	 * shows changes once it is notified; onClick caps their combined size at 50.
	 */
	private ArrayList<SignInPoint> wifiPoints = new ArrayList<SignInPoint>();
	private ArrayList<SignInPoint> locationPoints = new ArrayList<SignInPoint>();
	
	private WifiAdapter wifiAdapter;
	private LocationAdapter locationAdapter;
	
	private WifiManager wifiManager;

	/**
	 * Next local id for points created here. It starts at 0 and is never reset, not even when
	 * setPoints or loadLocations replace the lists.
	 */
	private int idCounter;
	/**
	 * BSSID of the access point the device is connected to, or null when Wi-Fi is off or gives no
	 * info; each Wi-Fi row compares its wifimac against it.
	 */
	private String currentBssid;
	
	private TextView descView, orgView;
	private EmptyView emptyView;
	private Button saveButton;
	private GridView wifiListView, locationListView;
	private View addWifiLayout, addLocationLayout, orgLayout;
	
	/**
	 * Tenant whose points are shown and saved. It starts as the logged-in tenant and changes when
	 * the organization picker returns.
	 */
	private String tenantId;
	
	/**
	 * Must finish creating both adapters and descView before setPoints at its end, because
	 * setPoints notifies both adapters and writes the summary.
	 */
	private void initViews(View root) {
		
		// Using the application context keeps the WifiManager from referencing the activity.
		wifiManager = (WifiManager)baseActivity.getApplicationContext()
				.getSystemService(baseActivity.WIFI_SERVICE);
		
		descView = (TextView)root.findViewById(R.id.descView);
		wifiListView = (GridView)root.findViewById(R.id.wifiListView);
		addWifiLayout = root.findViewById(R.id.addWifiLayout);
		addWifiLayout.setOnClickListener(this);
		
		locationListView = (GridView) root.findViewById(R.id.listView);
		addLocationLayout = root.findViewById(R.id.addLocationLayout);
		addLocationLayout.setOnClickListener(this);
		
		saveButton = (Button)root.findViewById(R.id.button);
		saveButton.setOnClickListener(this);
		
		wifiAdapter = new WifiAdapter(baseActivity, wifiPoints);
		locationAdapter = new LocationAdapter(baseActivity, locationPoints);
		
		wifiListView.setAdapter(wifiAdapter);
		locationListView.setAdapter(locationAdapter);
		
		orgLayout = root.findViewById(R.id.orgLayout);
		orgView = (TextView)root.findViewById(R.id.orgView);
		orgLayout.setOnClickListener(this);
		
		tenantId = App.getInstance().getLoginInfo().TenantId;
		orgView.setText(App.getInstance().getLoginInfo().TenantName);
		
		emptyView = (EmptyView)root.findViewById(R.id.emptyView);
		
		// The argument must be present and hold a List of SignInPoint, because setPoints iterates
		// it directly.
		setPoints((List<SignInPoint>)getArguments().getSerializable("setting"));
	}
	
	/**
	 * Binds each Wi-Fi point to a row showing SSID, BSSID, a "connected" tip and a delete icon.
	 */
	public class WifiAdapter extends BaseListAdapter{

		public WifiAdapter(Context context, List<SignInPoint> data) {
			super(context, data, R.layout.attendance_item_wifi_setting);
		}
		
		public void bindWifiItem(ViewHolder root, final SignInPoint item, int position) {
			TextView nameView = (TextView) root.findView(R.id.tv_name);
			TextView idView = (TextView) root.findView(R.id.tv_id);
			TextView tip = (TextView) root.findView(R.id.tv_tip);
			ImageView iv_delete = (ImageView) root.findView(R.id.iv_delete);
			nameView.setText(item.wifiname);
			idView.setText(item.wifimac);
			// TextUtils.equals handles nulls, so the tip is visible only when the row's BSSID
			// equals currentBssid, which includes the case where both are null.
			tip.setVisibility(TextUtils.equals(currentBssid, item.wifimac)? View.VISIBLE:View.GONE);
			iv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The list changes only in the positive-button callback; the negative button
					// has no listener, so cancelling leaves the list as it was.
					DialogBuilderFactory.createBuilder(baseActivity).setMessage("确定要删除此办公Wi-Fi吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Iterator<SignInPoint> iterator = wifiPoints.iterator();
							while (iterator.hasNext()) {
								SignInPoint point = iterator.next();
								// Removes only the tapped entry, so other Wi-Fi entries that
								// share an SSID stay.
								if (point == item) {
									iterator.remove();
								}
							}
							wifiAdapter.notifyDataSetChanged();
						}
					}).setNegativeButton("取消", null).show();
				}
			});
		}

		@Override
		public void bindData(ViewHolder root, Object t, int position) {
			SignInPoint item = (SignInPoint) t;
			bindWifiItem(root, item, position);
		}
	}
	
	/**
	 * Binds each location point to a row with address name, detailed address and range; tapping
	 * the range area edits that point.
	 */
	public class LocationAdapter extends BaseListAdapter{

		public LocationAdapter(Context context, List<SignInPoint> dataSource) {
			super(context, dataSource, R.layout.attendance_item_location_setting);
		}
		
		public void bindLocationItem(ViewHolder root, final SignInPoint item, int position) {
			LinearLayout ll_range = (LinearLayout) root.findView(R.id.ll_range);
			TextView tv_address_simple = (TextView) root.findView(R.id.tv_address_simple);
			TextView tv_address_detail = (TextView) root.findView(R.id.tv_address_detail);
			ImageView iv_delete = (ImageView) root.findView(R.id.iv_delete);
			TextView tv_range = (TextView) root.findView(R.id.tv_range);
			iv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogBuilderFactory.createBuilder(baseActivity).setMessage("确定要删除此打卡地点吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Iterator<SignInPoint> iterator = locationPoints.iterator();
							while (iterator.hasNext()) {
								SignInPoint point = iterator.next();
								// Removes only the tapped point, so other points with the same
								// address name stay.
								if (point == item) {
									iterator.remove();
								}
							}
							locationAdapter.notifyDataSetChanged();
						}
					}).setNegativeButton("取消", null).show();
				}
			});
			ll_range.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the listed object itself, so a successful save in the dialog changes
					// it in place.
					showLocationEditDialog(item);
				}

			});
			tv_address_simple.setText(item.address);
			tv_address_detail.setText(item.detailedAddress);
			tv_range.setText(item.range);
		}

		@Override
		public void bindData(ViewHolder root, Object t, int position) {
			SignInPoint item = (SignInPoint) t;
			bindLocationItem(root, item, position);
		}
	}
	
	/**
	 * Serves both editing a listed point and adding a newly picked one. A new point enters
	 * locationPoints only after validation passes, so cancelling drops it.
	 */
	private void showLocationEditDialog(final SignInPoint item) {
		View locationView = LayoutInflater.from(baseActivity).inflate(R.layout.attendance_dialog_sign_in_setting, null);
		TextView tv_address_detail = (TextView)locationView.findViewById(R.id.tv_address_detail);
		final AppCompatEditText et_range = (AppCompatEditText)locationView.findViewById(R.id.et_range);
		final AppCompatEditText et_address = (AppCompatEditText)locationView.findViewById(R.id.et_address);
		et_range.setText(item.range);
		// Places the cursor after the prefilled text, and does the same for the address field
		// below.
		et_range.setSelection(et_range.getText().toString().length());
		et_address.setText(item.address);
		et_address.setSelection(et_address.getText().toString().length());
		tv_address_detail.setText("详细地址: " + item.detailedAddress);
		// Buttons are given null listeners and the dialog is shown here, because
		// AlertDialog.getButton returns the buttons only after show(). setCancelable(false) means
		// only the two buttons can close the dialog.
		final AlertDialog dialog = DialogBuilderFactory.createBuilder(baseActivity).setTitle("完善办公地址名称").setView(locationView).setCancelable(false).setPositiveButton("保存", null).setNegativeButton("取消", null).show();
		// Button listeners are replaced so the dialog stays open when validation fails
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run on the trimmed text, which is also what gets stored.
				if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
					ToastUtil.showToast("请输入地址名称");
					return;
				}
				if (TextUtils.isEmpty(et_range.getText().toString().trim())) {
					ToastUtil.showToast("请输入打卡有效范围");
					return;
				}
				item.address = et_address.getText().toString().trim();
				// createTime is reset on every successful save and formatted in the device's local
				// time zone.
				item.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				item.range = et_range.getText().toString().trim();
				LogManager.debug(item.toString());
				// An edited row's point is already in the list and is only updated. A point from
				// the POI picker is not in the list yet, so it is appended.
				if (!locationPoints.contains(item)) {
					locationPoints.add(item);
				}
				locationAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Clears currentBssid first so a value from an earlier connection cannot outlive a disconnect.
	 * Connection info is read only when Wi-Fi is enabled and its state is fully ENABLED. Any
	 * double quotes are stripped, and the Wi-Fi rows are redrawn so the tip follows the
	 * connection.
	 */
	private void updateConnectedWifi() {
		currentBssid = null;
		if (wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {  
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		    if (wifiInfo != null && wifiInfo.getBSSID() !=null) {  
		        currentBssid = wifiInfo.getBSSID().replaceAll("\"", "");
		    }  
		}
		
		// Null when called before onCreateView has built the adapters.
		if (wifiAdapter != null) {
			wifiAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Public entry that lets the host run the same refresh that onResume does.
	 */
	public void refreshWifiState() {
		updateConnectedWifi();
	}
	
	/**
	 * Sends locations first and then Wi-Fi entries. Local ids and createTime are not sent.
	 * Example: 2 locations and 1 Wi-Fi point give 3 updates in the order location, location,
	 * Wi-Fi.
	 */
	private void saveLocations() {
		List<SignInPointUpdate> pointUpdates = new ArrayList<>();
		for (SignInPoint location : locationPoints) {
			SignInPointUpdate signInPointUpdate = new SignInPointUpdate();
			signInPointUpdate.address = location.address;
			signInPointUpdate.detailedAddress = location.detailedAddress;
			// The server-side field is spelled Range, while the local field is range.
			signInPointUpdate.Range = location.range;
			signInPointUpdate.gps = location.gps;
			signInPointUpdate.type = 1;
			pointUpdates.add(signInPointUpdate);
			LogManager.debug(location.toString());
		}
		for (SignInPoint wifi : wifiPoints) {
			SignInPointUpdate signInPointUpdate = new SignInPointUpdate();
			signInPointUpdate.wifiname = wifi.wifiname;
			signInPointUpdate.wifimac = wifi.wifimac;
			// Wi-Fi entries carry no position, so gps is a fixed "0,0" and only name and BSSID
			// identify them.
			signInPointUpdate.gps = "0,0";
			signInPointUpdate.type = 2;
			pointUpdates.add(signInPointUpdate);
		}
		
		RequestParams params = new RequestParams(App.sessionParams);
		// The whole list goes as one JSON string inside a single form parameter; targetTenantId
		// picks the tenant to overwrite.
		params.put("Locations", JsonUtils.toJson(pointUpdates));
		params.put("targetTenantId", tenantId);
		HttpUtil.request(baseActivity, "Attendances/SetLocationsByTenant", params, new HttpResultHandler(){
			@Override
			protected void handStart() {
				showMyDialog();
			}
			@Override
			protected void handFinish() {
				closeMyDialog();
			}
			@Override
			public void onSuccess(String result) {
				ToastUtil.showToast("设置成功");
				// The host learns about the new points only when the saved tenant is the logged-in
				// one. The cast requires the host to be AttendanceMainActivity.
				if (TextUtils.equals(tenantId, App.getInstance().getLoginInfo().TenantId)) {
					AttendanceMainActivity attendanceMainActivity = (AttendanceMainActivity) baseActivity;
					attendanceMainActivity.updateSignInPoints(locationPoints, wifiPoints);
				}
			}
		});
	}
	
	/**
	 * Clears both lists and hides the save button so stale points from the previous tenant cannot
	 * be saved under the new tenantId; the button comes back only on a successful load.
	 */
	private void loadLocations() {
		wifiPoints.clear();
		locationPoints.clear();
		wifiAdapter.notifyDataSetChanged();
		locationAdapter.notifyDataSetChanged();
		saveButton.setVisibility(View.GONE);
		RequestParams params = new RequestParams(App.sessionParams);
		params.put("targetTenantId", tenantId);
		HttpUtil.request(App.getInstance(), "Attendances/GetLocationsByTenant", params, new ListResponseHandler<SignInPoint>(SignInPoint.class) {
			@Override
			public void onError(ErrorInfo error, String msg) {
				// A retryable error shows a retry action that hides the empty view and calls
				// loadLocations again; other errors show a server error with no retry. Either way
				// the empty view is then made visible.
				if (error.isRetryable()) {
					emptyView.showNetError(true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							emptyView.setVisibility(View.GONE);
							loadLocations();
						}
					});
				} else {
					emptyView.showServerError();
				}
				emptyView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(List<SignInPoint> model) {
				saveButton.setVisibility(View.VISIBLE);
				setPoints(model);
			}
		});
	}
	
	/**
	 * Sorts points by type and drops any point whose type is neither 1 nor 2. Example: types 1, 2,
	 * 2, 3 give one location and two Wi-Fi points, and the third type is ignored.
	 */
	public void setPoints(List<SignInPoint> points) {
		wifiPoints.clear();
		locationPoints.clear();
		for (SignInPoint point : points) {
			if (point.type == 1) {
				locationPoints.add(point);
			} else if (point.type == 2) {
				wifiPoints.add(point);
			}
		}
		wifiAdapter.notifyDataSetChanged();
		locationAdapter.notifyDataSetChanged();
		updateSummary();
	}
	
	private void updateSummary() {
		// The counts are refreshed only from setPoints, so adding or deleting points in this
		// screen leaves them unchanged.
		descView.setText("当前已设置办公Wi-Fi " + wifiPoints.size() + "个,  办公地点 " + locationPoints.size() + "个\n最多共支持50个打卡设置哦~");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that is cancelled or has no data is ignored for all three request codes.
		if (resultCode == baseActivity.RESULT_OK && data != null) {
			if (requestCode == 186) {
				ArrayList<ScanResult> wifiList = data.getParcelableArrayListExtra("wifi");
				if (wifiList != null) {
					// Each scan result becomes a type 2 point using the network's SSID and BSSID,
					// with its own local id.
					for (ScanResult result : wifiList) {
						LogManager.debug(result.toString());
						SignInPoint point = new SignInPoint();
						// Local ids are strings counted from 0 for each fragment instance. They
						// keep unsaved points apart under SignInPoint.equals, which compares ids.
						point.id = String.valueOf(idCounter++);
						point.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
						point.type = 2;
						point.wifiname = result.SSID;
						point.wifimac = result.BSSID;
						wifiPoints.add(point);
					}
					wifiAdapter.notifyDataSetChanged();
				}
			}
			else if (requestCode == 189) {
				// The POI point starts with a range of "500" and gps taken from
				// LatLonPoint.toString(), then goes to the edit dialog rather than straight into
				// the list.
				PoiItem item = data.getParcelableExtra("poiItem");
				SignInPoint point = new SignInPoint();
				point.id = String.valueOf(idCounter++);
				point.gps = item.getLatLonPoint().toString();
				point.address = item.getTitle();
				point.detailedAddress = item.getSnippet();
				point.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				point.type = 1;
				point.range = "500";
				showLocationEditDialog(point);
				
			} else if (requestCode == 19) {
				// Switches to the tenant picked in the organization chooser and reloads its points
				// from the server.
				OrgNode org = (OrgNode)data.getSerializableExtra("selectOrg");
				tenantId = org.Id;
				orgView.setText(org.Name);
				loadLocations();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == addWifiLayout) {
			// Blocks opening the picker when the combined total has reached 50.
			if ((wifiPoints.size() + locationPoints.size()) >= 50) {
				ToastUtil.showToast("最多共支持50个打卡设置哦~");
				return;
			}
			for (SignInPoint point : wifiPoints) {
				LogManager.debug(point.toString());
			}
			Intent intent = new Intent(baseActivity, WiFiChooseActivity.class);
			intent.putExtra("allWiFiList", wifiPoints);
			// Lets the picker return only as many networks as fit. Example: 10 Wi-Fi points and 5
			// locations give maxCount 35.
			intent.putExtra("maxCount", 50 - (wifiPoints.size() + locationPoints.size()));
			jumpToActivityForResult(intent, 186);
			
		} else if (v == addLocationLayout) {
			// The location picker returns one point, so the same 50 check is enough here.
			if ((wifiPoints.size() + locationPoints.size()) >= 50) {
				ToastUtil.showToast("最多共支持50个打卡设置哦~");
				return;
			}
			jumpToActivityForResult(SignInPointChooseActivity.class, CustomTheme.GREEN, 189);
		} else if (v == saveButton) {
			saveLocations();
		} else if (v == orgLayout) {
			Intent intent = OrganizationIntents.createTypedOrganizationIntent(baseActivity, "选择组织或门店", null, OrgExtra.newSingleChooseExtra(), 2);
			intent.putExtra("rootType", 1);
			// Uses the fragment's startActivityForResult so the result reaches this fragment's
			// onActivityResult under request code 19.
			startActivityForResult(intent, 19);
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.attendance_fragment_wifi_setting_layout, container, false);
        // Views, adapters and the initial points are all set up before the view is returned, so
        // the first layout already shows the argument's points.
        initViews(root);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the connected BSSID each time the fragment resumes, so the tip matches the
		// current connection when the user comes back.
		updateConnectedWifi();
	}
}
