/*
 * Shows the users the current user follows, both as avatar markers on an AMap map and as a
 * horizontal list below it. onCreate sets up the views and map, then loadUserLocations fetches the
 * server's location list into gpsInfos, which backs the list adapter. When the request finishes,
 * showUsersOnMap builds a marker for every entry that has a GPS value and moves the camera to the
 * last such point. The add button opens a user chooser; the picked users are deduplicated, posted
 * to the server, and the list is then reloaded. The markers map, keyed by user id, links list rows
 * to their markers.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.LocationManager;
import com.tormerex.cloud.bean.AttentionUser;
import com.tormerex.cloud.bean.UserEntry;
import com.tormerex.cloud.bean.UserGpsInfo;
import com.tormerex.cloud.module.organization.ContactsIntents;
import com.tormerex.cloud.net.ListResponseHandler;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.cloud.view.UserHeadView;
import com.tormerex.cloud.net.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnMapLoadedListener so that onMapLoaded can set the first camera position once the
 * map is ready.
 */
public class MapForAttentionUsersActivity extends BaseActivity implements AMap.OnMapLoadedListener {

	private MapView mapView;
	private AMap aMap;
	private TextView addButton;
	private RecyclerView recyclerView;
	private LayoutInflater inflater;
	private LocationAdapter adapter;
	private TextView countText;
	private LinearLayout noDataLayout;
	/**
	 * Comma-joined ids and names built in addAttentionUsers, with a comma after every entry (for
	 * example "a,b,"); both are emptied before building and again after a successful post.
	 */
	private StringBuilder userIds = new StringBuilder();
	private StringBuilder userNames = new StringBuilder();
	/**
	 * Keyed by UserId: loadHeadMarker skips users already present here, and list taps look up
	 * their marker here.
	 */
	private Map<String, Marker> markers = new HashMap<>();
	/**
	 * Backs the adapter's count and rows; it is cleared at the start of every load.
	 */
	private List<UserGpsInfo> gpsInfos = new ArrayList<UserGpsInfo>();
	private ArrayList<AttentionUser> selectedUsers = new ArrayList<AttentionUser>();
	/**
	 * Passed to the user chooser; it collects the UserId of every entry from every successful
	 * load.
	 */
	private ArrayList<String> idList = new ArrayList<>();
	/**
	 * 44dp converted to pixels in onCreate, used only as the fallback marker size in
	 * captureViewBitmap.
	 */
	private int iconWidth;
	private int iconHeight;

	/**
	 * Renders a view to a bitmap for use as a marker icon: an UNSPECIFIED measure lets the view
	 * take its natural size, and it is laid out at the origin and drawn through the drawing cache.
	 * If measure or layout throws, the root and its R.id.iv child are forced into an iconWidth by
	 * iconHeight box instead.
	 */
	private Bitmap captureViewBitmap(View view) {
		view.setDrawingCacheEnabled(true);
		try {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		} catch (Exception e) {
			view.layout(0, 0, iconWidth, iconHeight);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.layout(0, 0, iconWidth, iconHeight);
			e.printStackTrace();
		}
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * The list is cleared and redrawn before the request, so old rows disappear at once; onSuccess
	 * only appends, and handFinish decides which views to show.
	 */
	private void loadUserLocations() {
		gpsInfos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		RequestParams params = new RequestParams(App.sessionParams);
		HttpUtil.request(mContext, "mLocation/GetUserLocations", params, new ListResponseHandler<UserGpsInfo>(UserGpsInfo.class) {

			@Override
			public void onSuccess(List<UserGpsInfo> t) {
				gpsInfos.addAll(t);
				for (UserGpsInfo gpsInfo : t) {
					idList.add(gpsInfo.UserId);
				}
				LogManager.debug("idList.size()" + idList.size());
			}

			@Override
			protected void handStart() {
				showMyDialog();
			}

			@Override
			protected void handFinish() {
				closeMyDialog();
				// Checks gpsInfos rather than the response, so an empty answer, or one that never
				// reached onSuccess, shows the no-data layout. With three entries the header reads
				// "关注的人(3)".
				if (gpsInfos != null && gpsInfos.size() > 0) {
					countText.setText("关注的人(" + gpsInfos.size() + ")");
					noDataLayout.setVisibility(View.GONE);
					// 展示所有添加的关注人
					showUsersOnMap(gpsInfos);
					// 刷新下方 adapter
					refreshAdapter();
				} else {
					countText.setText("关注的人");
					noDataLayout.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	private void initViews(Bundle savedInstanceState) {

		addButton = (TextView) findViewById(R.id.tv_add);
		countText = (TextView) findViewById(R.id.tv_num);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);

		recyclerView = (RecyclerView) findViewById(R.id.recycle);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MapForAttentionUsersActivity.this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		inflater = LayoutInflater.from(mContext);

		mapView = (MapView) findViewById(R.id.mapview);
		// MapView needs its own onCreate before getMap is used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setScaleControlsEnabled(true);
		// Tilt and rotate gestures are off, so the camera always has zero bearing and tilt, as do
		// the CameraPositions built below.
		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		aMap.setOnMapLoadedListener(this);
		addButton.setOnClickListener(new View.OnClickListener() {
			/*
			 * 添加关注的人
			 */
			@Override
			public void onClick(View v) {
				selectedUsers.clear();
				// Request code 33 is the one onActivityResult checks for; selectedUsers is cleared
				// first so it will hold only this pick.
				Intent intent = ContactsIntents.createFullUserChooseIntent(mContext, "选择关注的人", true, false, true, null, null, idList, 0, Integer.MAX_VALUE);
				startActivityForResult(intent, 33);
			}
		});
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				marker.showInfoWindow();
				// Returning true marks the click as handled, so the listener only opens the info
				// window.
				return true;
			}
		});
		// Called last, because its finish handler uses countText, noDataLayout and the recycler
		// view set up above.
		loadUserLocations();
	}

	/**
	 * Skips users who already have a marker or have no GPS. The marker is added only in the avatar
	 * load callback, so the captured bitmap already shows the loaded head.
	 */
	private void loadHeadMarker(final UserGpsInfo info) {
		if (!markers.containsKey(info.UserId) && !TextUtils.isEmpty(info.GPS)) {
			final LinearLayout headView = (LinearLayout) inflater.inflate(R.layout.map_head, null);
			final UserHeadView head = (UserHeadView) headView.findViewById(R.id.iv);
			//加载头像
			head.loadUserHead(info.UserId, info.UserHeadAddress,info.UserName, new UserHeadView.UserHeadClickListener() {
				@Override
				public void onComplete() {
					addMarker(info, headView);
				}
			});
		}
	}

	private void addMarker(UserGpsInfo info, View headView) {
		// GPS holds two comma-separated numbers, with the first used as latitude and the second as
		// longitude: "31.2,121.5" becomes LatLng(31.2, 121.5).
		String[] xy = info.GPS.split(",");
		LatLng ltLng = new LatLng(Double.valueOf(xy[0]), Double.valueOf(xy[1]));
		MarkerOptions otMarkerOptions = new MarkerOptions();
		BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(captureViewBitmap(headView));
		otMarkerOptions.position(ltLng).title(info.TenantName)
			.snippet(info.UserName + "\n" + info.DateTime)
			.icon(descriptor).anchor(0.5f, 0.5f).zIndex(5);

		Marker marker = aMap.addMarker(otMarkerOptions);
		markers.put(info.UserId, marker);
		// The marker keeps its UserGpsInfo as its attached object.
		marker.setObject(info);
	}

	/**
	 * Reads gpsInfos directly, so any change to that list needs a notify call before the rows
	 * update.
	 */
	private class LocationAdapter extends RecyclerView.Adapter<UserViewHolder> {
		private OnItemClickListener listener;

		private void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemView(parent, viewType);
		}

		@Override
		public int getItemCount() {
			return gpsInfos.size();
		}

		@Override
		public void onBindViewHolder(UserViewHolder holder, int position) {
			bindItemView(holder, position);
		}

		public UserViewHolder createItemView(ViewGroup parent, int viewType) {

			View v = inflater.inflate(R.layout.item_location_important_tip, null);
			UserViewHolder holder = new UserViewHolder(v);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The row's tag is reset in bindItemView, so a recycled row reports the
						// UserGpsInfo it currently shows.
						listener.onItemClick(v, v.getTag());
					}
				}
			});
			return holder;
		}

		public void bindItemView(final UserViewHolder holder, int position) {
			holder.itemView.setTag(gpsInfos.get(position));
			holder.nameText.setText(gpsInfos.get(position).UserName);
			holder.headView.setUserHead(gpsInfos.get(position).UserId, gpsInfos.get(position).UserHeadAddress, gpsInfos.get(position).UserName);
			// Turning off the head's own clicks leaves taps to the row's listener.
			holder.headView.setClickable(false);
		}
	}

	private interface OnItemClickListener {
		void onItemClick(View v, Object obj);
	}

	private class UserViewHolder extends RecyclerView.ViewHolder {
		private TextView nameText;
		private UserHeadView headView;

		public UserViewHolder(View v) {
			super(v);
			nameText = (TextView) v.findViewById(R.id.tv_name);
			headView = (UserHeadView) v.findViewById(R.id.iv_head);
		}
	}

	/**
	 * The first non-empty load creates the adapter and its click handler; later loads only notify
	 * it.
	 */
	private void refreshAdapter() {
		if (gpsInfos == null || gpsInfos.isEmpty()) {
			return;
		}
		if (adapter == null) {
			adapter = new LocationAdapter();
			adapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View v, Object obj) {
					if (obj != null) {
						UserGpsInfo bean = (UserGpsInfo) obj;
						Marker marker = markers.get(bean.UserId);
						if (marker != null) {
							// Zooms to level 16 on the marker, raises it above overlapping markers
							// and opens its window. A user with no GPS, or whose avatar has not
							// finished loading, has no marker yet and gets a toast.
							aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), 16, 0, 0)));
							marker.setToTop();
							marker.showInfoWindow();
						} else {
							ToastUtil.show("暂无位置信息");
						}
					}
				}
			});
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 点选添加的关注的人 提交服务器
	private void addAttentionUsers(final List<AttentionUser> users) {
		LogManager.debug(users.size() + "个人");
		removeDuplicateUsers(users);
		asyOperation(new OperationCallback() {

			@Override
			public void onComplete() {
				RequestParams params = new RequestParams(App.sessionParams);
				params.put("attentionUserIds", userIds.toString());
				LogManager.debug("userIds@@@@@@@@@@@@@@@@@@" + userIds.toString());
				LogManager.debug("userNames@@@@@@@@@@@@@@@@@@" + userNames.toString());
				HttpUtil.request(mContext, "mAttention/AddAttentionUsers", params, new HttpResultHandler() {

					@Override
					protected void handFinish() {
						closeMyDialog();
					}

					@Override
					protected void handStart() {
						showMyDialog();
					}

					@Override
					public void onSuccess(String n) {
						ToastUtil.show("关注成功");
						// After the server accepts, the selection and both strings are reset, and
						// the locations are reloaded so the new users appear.
						selectedUsers.clear();
						userIds.delete(0, userIds.length());
						userNames.delete(0, userNames.length());
						LogManager.debug("users" + selectedUsers.size());
						loadUserLocations();
					}
				});
			}

			@Override
			public void runInBackground() {
				userIds.delete(0, userIds.length());
				userNames.delete(0, userNames.length());
				for (AttentionUser user : users) {
					userIds.append(user.getUserId() + ",");
					userNames.append(user.getUserName() + ",");
				}
				LogManager.debug("关注的人 ID----------" + userIds.toString());
				LogManager.debug("关注的人 Name----------" + userNames.toString());
			}

			@Override
			public void prepare() {

			}
		});
	}

	/**
	 * The loop runs on an HttpUtil worker thread, and every marker build is posted back to the UI
	 * thread because it inflates views and touches the map. gps ends up holding the last entry
	 * that has a value: for entries A (has GPS), B (empty) and C (has GPS), the camera goes to C.
	 * With no GPS at all, it goes to the device location if one is known.
	 */
	private void showUsersOnMap(final List<UserGpsInfo> gpsList) {

		if (gpsList != null && gpsList.size() > 0) {
			HttpUtil.execute(new Runnable() {
				@Override
				public void run() {
					String gps = null;
					for(int i = 0; i < gpsList.size(); i++){
						final UserGpsInfo gpsInfo = gpsList.get(i);
						String infoGps = gpsInfo.GPS;
						if(!TextUtils.isEmpty(infoGps) && infoGps.length() > 0){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadHeadMarker(gpsInfo);
								}
							});
							gps = infoGps;
						}
					}
					final String lastGps = gps;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (lastGps == null && LocationManager.currentLatLng != null) { //无gps点地图显示到我的位置
								aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(LocationManager.currentLatLng, 16, 0, 0)));
							}else if (lastGps != null){ //有gps定位到最后一个位置的marker
								String[] xy = lastGps.split(",");
								LatLng ltLng = new LatLng(Double.valueOf(xy[0]), Double.valueOf(xy[1]));
								aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ltLng, 16, 0, 0)));
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Keeps the first occurrence of each id. The inner loop walks from the end down to i+1, so a
	 * removal never shifts an unchecked item under j. For example, [a,b,a,a] loses index 3, then
	 * index 2, leaving [a,b]. The outer bound is read again after each pass.
	 */
	public void removeDuplicateUsers(List<AttentionUser> users){
		for ( int i = 0 ; i < users.size() - 1 ; i ++ ) {
			for ( int j = users.size() - 1 ; j > i; j -- ) {
				if (TextUtils.equals( users.get(j).getUserId(), users.get(i).getUserId())) {
					users.remove(j);
					LogManager.debug("remove");
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 33) {
			StringBuilder selectUsersIds = new StringBuilder();
			StringBuilder selectUsersNames = new StringBuilder();
			// The chooser returns UserEntry objects under "selectUsers"; each becomes an
			// AttentionUser built from its name and id.
			ArrayList<UserEntry> users = (ArrayList<UserEntry>) data.getSerializableExtra("selectUsers");
			if(users != null && users.size() != 0){
				for (UserEntry u : users) {
					selectUsersIds.append(u.Id + ",");
					selectUsersNames.append(u.Name + ",");
					selectedUsers.add(new AttentionUser(u.Name, u.Id));
				}
			}
			// Nothing is posted when the chooser returned no users.
			if (!selectedUsers.isEmpty()) {
				addAttentionUsers(selectedUsers);
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_for_users);
		// 44dp at density 3.0 gives 132 pixels.
		iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
		iconHeight  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
		getHeadBar().setTitleText("位置服务");
		initViews(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// MapView lifecycle calls are forwarded here and in onPause and onResume, as the SDK
		// requires.
		mapView.onDestroy();
	}

	@Override
	public void onMapLoaded() {
		LatLng data = LocationManager.currentLatLng;
		if(data == null){
			// With no known location, only the zoom is set and the center stays where it is.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }else {
        	aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(data, 16, 0, 0)));
        }
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}
	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}
}
