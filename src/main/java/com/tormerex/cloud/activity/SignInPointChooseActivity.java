/*
 * Lets the user choose a sign-in point on a map and returns it under the "poiItem" extra. A
 * location fix, a map drag or a pick from the search screen sets the chosen point, redraws one
 * marker and rebuilds the list: that point first, then rows from an async nearby POI search.
 * Tapping a row only highlights it and moves the marker. Programmatic camera moves clear
 * cameraMovedByUser, so only user drags trigger reverse geocoding. Confirming checks the optional
 * "bound" distance from the device fix.
 */
package com.tormerex.cloud.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.tormerex.cloud.R;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.core.toast.ToastUtil;
import com.tormerex.core.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤打卡点选择
 * @ClassName: SignInPointChooseActivity
 */
public class SignInPointChooseActivity extends BaseActivity implements AMapLocationListener, LocationSource {
    /**
     * Pipe-separated category names used as the type filter of the nearby POI query. The keyword
     * is empty, so only these types and the search bound narrow the results.
     */
    private final String poiTypes = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";

    private  MapView mapView;
    private AMap aMap;

    /**
     * Radius of the circular search bound built around each point in searchNearby.
     */
    private int searchRadius = 5000;
    private RecyclerView poiList;
    private PoiAdapter adapter;
    /**
     * Rows shown in the list: index 0 is the chosen point, followed by nearbyPois. The adapter
     * holds this same list object, so the list must be cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<PoiItem> pois = new ArrayList<>();

    /**
     * Index into pois of the highlighted row. It is reset to 0 whenever the list is rebuilt, so
     * the chosen point is highlighted, and the confirm button returns pois.get(selectedIndex).
     */
    private int selectedIndex = 0;

    /**
     * Device position from the last successful location fix. It is null until then, which makes
     * isWithinBound refuse and the refresh button do nothing.
     */
    private PoiItem currentPoi;
    /**
     * Point that heads the list. A location fix, a reverse-geocoded drag target, a search pick or
     * the refresh button replaces it.
     */
    private PoiItem selectedPoi;
    private SearchView searchView;

    /**
     * The title comes from the "title" extra, with a default when the extra is absent or empty.
     * The right button confirms the highlighted row.
     */
    private void setupHeadBar() {
        getHeadBar().applyCustomTheme(CustomTheme.GREEN);
        getHeadBar().setTitleText(TextUtils.isEmpty(getIntent().getStringExtra("title")) ? "选择地址" : getIntent().getStringExtra("title"));
        getHeadBar().setRightText("确定");
        getHeadBar().setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.debug("clickPosition    " + selectedIndex);
                // An empty list, or an index past its end, shows a toast instead of returning a
                // result.
                if (selectedIndex < pois.size()) {
                    PoiItem pItem = pois.get(selectedIndex);
                    // The screen stays open with a toast when the row is too far from the device
                    // fix or no fix has arrived yet.
                    if (!isWithinBound(pItem)) {
                        return;
                    }
                    LogManager.debug("getLatLonPoint" + pItem.getLatLonPoint());
                    LogManager.debug("getTitle" + pItem.getTitle());
                    LogManager.debug("getSnippet" + pItem.getSnippet());

                    Intent intent = new Intent();
                    intent.putExtra("poiItem", pItem);
                    // The caller receives the PoiItem under the same "poiItem" key the search
                    // screen uses for its result.
                    setResult(RESULT_OK, intent);
                    destroyCurrentActivity();
                } else {
                    ToastUtil.show("请选择地址");
                }
            }
        });
        getHeadBar().setRightVisible(true);
    }

    private void initMap(Bundle savedInstanceState) {
        // The privacy flags are set before the map is created and before activate can build the
        // location client.
        AMapLocationClient.updatePrivacyAgree(App.getInstance(), true);
        AMapLocationClient.updatePrivacyShow(App.getInstance(),true,true);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        UiSettings uiSettings = aMap.getUiSettings(); //实例化UiSettings类对象
        uiSettings.setScaleControlsEnabled(false); //设置比例尺
        uiSettings.setZoomControlsEnabled(false); //设置默认缩放按钮是否显示
        uiSettings.setCompassEnabled(false); //设置指南针
        uiSettings.setScrollGesturesEnabled(true); //设置地图默认的滑动手势
        uiSettings.setZoomGesturesEnabled(true); //设置地图默认的缩放手势
        uiSettings.setTiltGesturesEnabled(true); //设置地图默认的倾斜手势
        uiSettings.setRotateGesturesEnabled(true); //设置地图默认的旋转手势
        uiSettings.setMyLocationButtonEnabled(false); //设置默认定位按钮是否显示

        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        // Only camera moves that finish while cameraMovedByUser is true count as a user drag. The
        // map centre then gets a marker and is reverse-geocoded into a new chosen point.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(final CameraPosition cameraPosition) {
                LogManager.debug("onCameraChangeFinish" + cameraPosition);
                LogManager.debug("moveByTouch     " + cameraMovedByUser);
                // Programmatic moves clear the flag just before animating, so their finish is
                // skipped here. The flag starts false, so the first finish after the screen opens
                // is skipped as well.
                if (cameraPosition != null && cameraMovedByUser) {
                    LatLng target = cameraPosition.target;
                    if (target != null) {
                        MarkerOptions markerOption = new MarkerOptions()
                                .position(target)
                                .icon(BitmapDescriptorFactory
                                        .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xuanzhong)))
                                .anchor(0.5f, 0.5f);
                        // Clearing first keeps a single marker on the map.
                        aMap.clear();
                        aMap.addMarker(markerOption);

                        // The geocoder and its listener are built once, on the first drag, and
                        // reused for later drags.
                        if (geocodeSearch == null) {
                            try {
                                geocodeSearch = new GeocodeSearch(SignInPointChooseActivity.this);
                                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                                    @Override
                                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                                    }

                                    @Override
                                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                        LogManager.debug("i    " + i);
                                        LogManager.debug("regeocodeResult    " + regeocodeResult);

                                        // Only result code 1000 with a non-null result is handled;
                                        // any other code shows a toast.
                                        if (i == 1000 && regeocodeResult != null) {
                                            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                                            if (regeocodeAddress != null) {
                                                LogManager.debug("getFormatAddress" + regeocodeAddress.getFormatAddress()
                                                        +  "\ngetCity" + regeocodeAddress.getCity()
                                                        +  "\ngetDistrict" + regeocodeAddress.getDistrict()
                                                        +  "\ngetBuilding" + regeocodeAddress.getBuilding()
                                                        +  "\ngetTownship" + regeocodeAddress.getTownship()
                                                        +  "\ngetProvince" + regeocodeAddress.getProvince()+ "\n" );
                                                if (regeocodeResult.getRegeocodeQuery() != null) {
                                                    // The new point becomes row 0 and the highlighted
                                                    // row. It sits in front of the old nearby rows until
                                                    // the nearby search below replaces them.
                                                    selectedIndex = 0;
                                                    poiList.scrollToPosition(0);
                                                    // The title is the formatted address, and the
                                                    // snippet joins province, city, district and
                                                    // township without separators. The point is the one
                                                    // queried, i.e. the map centre.
                                                    selectedPoi = new PoiItem("selectPoiItem", regeocodeResult.getRegeocodeQuery().getPoint(), regeocodeAddress.getFormatAddress(), regeocodeAddress.getProvince() + regeocodeAddress.getCity() + regeocodeAddress.getDistrict() + regeocodeAddress.getTownship());
                                                    updatePoiList(selectedPoi);
                                                    searchNearby(regeocodeResult.getRegeocodeQuery().getPoint());
                                                }
                                            }
                                            LogManager.debug("" + regeocodeResult.getRegeocodeQuery().getPoint());
                                        } else {
                                            ToastUtil.show("未找到详细地址");
                                        }

                                        // Closes the dialog opened before the query, on success or
                                        // failure; searchNearby opens its own dialog.
                                        closeMyDialog();
                                    }
                                });
                            } catch (AMapException e) {
                                e.printStackTrace();
                            }
                        }

                        if (geocodeSearch != null) {
                            // The query uses the camera target, so the point under the centre
                            // marker is the one that gets resolved.
                            LatLonPoint point = new LatLonPoint(target.latitude, target.longitude);
                            RegeocodeQuery query = new RegeocodeQuery(point, 1000, "autonavi");
                            showMyDialog();
                            geocodeSearch.getFromLocationAsyn(query);
                        } else {
                            ToastUtil.show("未找到详细地址");
                        }
                    } else {
                        ToastUtil.show("该地理位置未找到");
                    }
                }
                // Set after every finish, so the next move counts as a user drag unless a
                // programmatic move clears the flag again.
                cameraMovedByUser = true;
            }
        });
    }


    /**
     * Checks the row against the "bound" extra; a missing or non-positive bound disables the
     * check. Example: with bound 300, a row 250 from the fix passes. A row exactly 300 away, or
     * farther, shows a toast and fails, because the comparison is strict.
     */
    private boolean isWithinBound(PoiItem pItem) {
        int bound = getIntent().getIntExtra("bound", 0);
        if (bound <= 0) {
            return true;
        }
        if (currentPoi == null) {
            ToastUtil.show("正在定位，请稍后再试");
            return false;
        }
        // Straight-line distance between the device fix and the row's point, compared with the
        // bound.
        if (AMapUtils.calculateLineDistance(new LatLng(currentPoi.getLatLonPoint().getLatitude(), currentPoi.getLatLonPoint().getLongitude()), new LatLng(pItem.getLatLonPoint().getLatitude(), pItem.getLatLonPoint().getLongitude())) < bound) {
            return true;
        }else {
            ToastUtil.show("微调距离不能超过" + bound + "米！");
        }

        return false;
    }


    private ImageView refreshButton;
    /**
     * Finds the views and wires the refresh and search actions. It must run before initMap, which
     * uses the mapView found here.
     */
    private void initViews(){
        poiList = (RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        poiList.setLayoutManager(layout);
        mapView = (MapView)findViewById(R.id.mapView);
        refreshButton = findViewById(R.id.iv_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a map or a location fix there is nothing to return to.
                if (aMap != null && currentPoi != null) {
                    selectedIndex = 0;
                    selectedPoi = currentPoi;
                    LatLng latLng = new LatLng(currentPoi.getLatLonPoint().getLatitude(), currentPoi.getLatLonPoint().getLongitude());
                    MarkerOptions markerOption = new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xuanzhong)))
                            .anchor(0.5f, 0.5f);
                    // Cleared before animating so the resulting camera finish does not
                    // reverse-geocode the point again.
                    cameraMovedByUser = false;
                    aMap.clear();
                    aMap.addMarker(markerOption);
                    // Keeps the current zoom and resets tilt and bearing to 0.
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, aMap.getCameraPosition().zoom, 0, 0)));
                    // The nearby rows stay from the last search; no new search is started.
                    updatePoiList(selectedPoi);
                    poiList.scrollToPosition(0);
                }
            }
        });

        searchView = (SearchView)findViewById(R.id.searchView);
        searchView.setSearchMode(SearchView.SearchMode.DISABLE);
        searchView.setHint("搜索地点");
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInPointChooseActivity.this, SignInPointSearchActivity.class);
                // The city name from the last fix, or the default, is sent under the "cityCode"
                // key. 197 is the request code matched in onActivityResult.
                intent.putExtra("cityCode", cityName);
                jumpToActivityForResult(intent, getCustomTheme(), 197);
            }
        });
    }

    /**
     * Holds the name, address and check-mark views of one list row.
     */
    private class PoiViewHolder extends RecyclerView.ViewHolder{
        private final TextView nameView;
        private final TextView addressView;
        private final ImageView checkView;
        public PoiViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_poiName);
            addressView = (TextView) itemView.findViewById(R.id.tv_poiAddress);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
        }
    }

    /**
     * Rebuilds pois in place as the given point followed by all nearby results, then refreshes the
     * adapter. A null point leaves only the nearby rows, so row 0 is then a nearby result.
     */
    private void updatePoiList(PoiItem poiItem) {
        pois.clear();
        if (poiItem != null) {
            pois.add(poiItem);
        }
        pois.addAll(nearbyPois);
        refreshAdapter();
    }

    /**
     * Creates and attaches the adapter on the first call; later calls only rebind. That works
     * because the adapter keeps a reference to pois.
     */
    private void refreshAdapter() {
        LogManager.debug("allPois     " + pois.size());
        if (adapter == null) {
            adapter = new PoiAdapter(pois);
            adapter.setItemClickListener(new PoiClickListener() {
                @Override
                public void onPoiClick(final int position, final PoiItem poiItem) {
                    // A tap on the row already highlighted, or on a null item, does nothing.
                    if (poiItem != null && selectedIndex != position) {
                        selectedIndex = position;
                        // Rebinds every row so the check mark and selected state move to the new
                        // index.
                        adapter.notifyDataSetChanged();
                        LogManager.debug("getSnippet" + poiItem.getSnippet()
                                +  "\ngetTitle" + poiItem.getTitle()
                                +  "\ngetCityName" + poiItem.getCityName()
                                +  "\ngetLatLonPoint" + poiItem.getLatLonPoint()
                                + "\n");
                        if (aMap != null) {
                            LatLonPoint point = poiItem.getLatLonPoint();
                            if (point != null) {
                                // Cleared so this animation's finish does not reverse-geocode the
                                // point and rebuild the list.
                                cameraMovedByUser = false;
                                aMap.clear();
                                LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                                MarkerOptions markerOption = new MarkerOptions()
                                        .position(latLng)
                                        .icon(BitmapDescriptorFactory
                                                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xuanzhong)))
                                        .anchor(0.5f, 0.5f);
                                aMap.addMarker(markerOption);
                                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, aMap.getCameraPosition().zoom, 0, 0)));
                            }
                        }
                    }
                }
            });
            poiList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Carries a row tap to the activity, with the row's position and item.
     */
    interface PoiClickListener {
        void onPoiClick(final int position, final PoiItem poiItem);
    }
    /**
     * Binds rows of pois to item views. Highlighting reads the activity's selectedIndex, not state
     * stored in the adapter.
     */
    private class PoiAdapter extends RecyclerView.Adapter {
        private final List<PoiItem> items;
        private PoiClickListener listener;
        public PoiAdapter(List<PoiItem> items) {
            this.items = items;
        }
        @Override
        public int getItemCount() {
            return items.size();
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PoiViewHolder) holder, position);
        }
        public void bindHolder(PoiViewHolder holder, final int position) {
            final PoiItem item = items.get(position);
            holder.itemView.setTag(item);
            // The handler captures the position and item at bind time. The full rebind after each
            // list change keeps them current.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPoiClick(position, item);
                    }
                }
            });

            // Row 0 gets a prefix marking it as the chosen point.
            holder.nameView.setText(position == 0 ? "[位置]" + item.getTitle() : item.getTitle());
            holder.addressView.setText(item.getSnippet());
            holder.nameView.setSelected(position == selectedIndex);
            holder.addressView.setSelected(position == selectedIndex);
            holder.checkView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        }

        public void setItemClickListener(PoiClickListener listener) {
            this.listener = listener;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
        public PoiViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(SignInPointChooseActivity.this).inflate(R.layout.item_signin_choose_layout, parent, false);
            return new PoiViewHolder(itemView);
        }
    }
    /**
     * Default city until a location fix replaces it with the fix's city.
     */
    private String cityName = "武汉市";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_location_choose_layout);

        // initViews comes first because initMap calls methods on the mapView it looks up.
        initViews();
        setupHeadBar();
        initMap(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view gets each lifecycle call forwarded from the activity.
        mapView.onSaveInstanceState(outState);
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Unregistering and stopping on pause keeps fixes from arriving while the screen is in the
        // background.
        if(null != locationClient){
            LogManager.debug("onPause   stopLocation");
            locationClient.unRegisterLocationListener(this);
            locationClient.stopLocation();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Location is restarted only while no fix has arrived yet.
        if (null != locationClient && currentPoi == null) {
            // Removing before re-adding keeps a single registration of this activity.
            locationClient.unRegisterLocationListener(this);
            locationClient.setLocationListener(this);
            locationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The map view is released here and must not be used after destruction.
        mapView = null;
        if(null != locationClient){
            LogManager.debug("onDestroy   stopLocation");
            locationClient.unRegisterLocationListener(this);
            locationClient.stopLocation();
            if (poiSearch != null) {
                poiSearch.setOnPoiSearchListener(null);
                poiSearch = null;
            }

        }
    }

    private PoiSearch poiSearch;
    private PoiSearch.Query poiQuery;
    private GeocodeSearch geocodeSearch;
    /**
     * Starts an async nearby POI search around the point and rebuilds the list when the listener
     * reports. The query (page size 30, first page), the PoiSearch and the listener are each
     * created once and reused. Each call only moves the bound, and a null point does nothing.
     */
    protected void searchNearby(LatLonPoint point) {
        if (poiQuery == null) {
            poiQuery = new PoiSearch.Query("", poiTypes);
            poiQuery.setPageSize(30);
            poiQuery.setPageNum(0);
        }
        if (point != null) {
            if (poiSearch == null) {
                try {
                    poiSearch = new PoiSearch(this, poiQuery);
                } catch (AMapException e) {
                    e.printStackTrace();
                }

            }
            // If the search object could not be built, the list falls back to the chosen point
            // plus the previous nearby rows.
            if (poiSearch == null) {
                selectedIndex = 0;
                updatePoiList(selectedPoi);
                ToastUtil.show("暂无附近搜索结果");
                return;
            }
            if (poiSearchListener == null) {
                poiSearchListener = new PoiSearch.OnPoiSearchListener() {

                    @Override
                    public void onPoiSearched(PoiResult poiResult, int i) {
                        LogManager.debug("onPoiSearched    i       " +i);
                        // Old nearby rows are dropped first, so a failed search leaves only the
                        // chosen point in the rebuilt list.
                        nearbyPois.clear();

                        if (poiResult != null && poiResult.getQuery() != null && i == 1000) {// 搜索poi的结果
                            // 取得第一页的poiitem数据，页数从数字0开始
                            ArrayList<PoiItem> pois = poiResult.getPois();
                            if (pois != null) {
                                selectedIndex = 0;
                                nearbyPois.addAll(pois);
                                // Rebuilds the list as the chosen point followed by the new
                                // results, with row 0 highlighted.
                                updatePoiList(selectedPoi);
                            } else {
                                selectedIndex = 0;
                                refreshAdapter();
                                ToastUtil.show("暂无附近搜索结果");
                            }
                        } else {
                            selectedIndex = 0;
                            updatePoiList(selectedPoi);
                            ToastUtil.show("暂无附近搜索结果");
                        }
                        closeMyDialog();
                    }

                    @Override
                    public void onPoiItemSearched(PoiItem poiItem, int i) {

                    }
                };
                poiSearch.setOnPoiSearchListener(poiSearchListener);
            }
            // The bound is a circle of searchRadius around the point, so every new point moves the
            // search area.
            poiSearch.setBound(new PoiSearch.SearchBound(point, searchRadius, true));
            poiSearch.searchPOIAsyn();//异步搜索
            // The dialog is closed in onPoiSearched.
            showMyDialog();
        }
    }

    private PoiSearch.OnPoiSearchListener poiSearchListener;
    private List<PoiItem> nearbyPois = new ArrayList<>();
    private boolean cameraMovedByUser = false;
    @Override
    public void activate(OnLocationChangedListener listener) {
        LogManager.debug("activate");
        if (locationClient == null) {
            LogManager.debug("mLocationClient == null");
            try {
                locationClient = new AMapLocationClient(this);
                AMapLocationClientOption locationOption = new AMapLocationClientOption();
                locationOption.setNeedAddress(true);
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                locationOption.setOnceLocation(true);
                locationClient.setLocationListener(this);
                locationClient.setLocationOption(locationOption);

                requestPermission(100, Permissions.locationPermissions, "打卡点选择需要使用定位权限，请授予定位权限", new LocationPermissionHandler(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Package-visible so LocationPermissionHandler can start it; null before activate and after
     * deactivate.
     */
    AMapLocationClient locationClient;
    /**
     * Stops and destroys the client and nulls the field, so a later activate builds a fresh one.
     */
    @Override
    public void deactivate() {
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }
    /**
     * On a fix with error code 0, records the city and makes the device point both currentPoi and
     * the chosen point. It then centres the map at zoom 12 with one marker and starts the nearby
     * search, whose callback fills the list. Any other error code is only logged.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                cityName = aMapLocation.getCity();
                LogManager.debug("city     " + cityName);
                LatLonPoint point = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                MarkerOptions markerOption = new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xuanzhong)))
                        .anchor(0.5f, 0.5f);

                // The title is the AOI name and the snippet is the full address from the fix.
                currentPoi = new PoiItem("selectPoiItem", point, aMapLocation.getAoiName(), aMapLocation.getAddress());
                selectedPoi = currentPoi;

                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 12, 0, 0)));
                aMap.clear();
                aMap.addMarker(markerOption);

                searchNearby(point);
                LogManager.debug("location.getLocType()    " + aMapLocation.getLocationType());
            } else {
                String errText = "errText定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                LogManager.debug(errText);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the pick from the search screen launched with request code 197; other codes and
        // cancelled results are ignored.
        if (RESULT_OK == resultCode && requestCode == 197) {
            if (data != null) {
                PoiItem pItem = data.getParcelableExtra("poiItem");
                // The picked item becomes row 0 in front of the existing nearby rows; no new
                // nearby search is run.
                selectedPoi = pItem;
                if (selectedPoi != null) {
                    selectedIndex = 0;
                    updatePoiList(selectedPoi);

                    LatLng latLng = new LatLng(selectedPoi.getLatLonPoint().getLatitude(), selectedPoi.getLatLonPoint().getLongitude());

                    MarkerOptions markerOption = new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xuanzhong)))
                            .anchor(0.5f, 0.5f);
                    // Cleared so the camera move to the pick does not reverse-geocode it.
                    cameraMovedByUser = false;
                    aMap.clear();
                    aMap.addMarker(markerOption);
                    aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, aMap.getCameraPosition().zoom, 0, 0)));
                    poiList.scrollToPosition(0);
                } else {
                    ToastUtil.show("该地理位置无效");
                }
            }
        }
    }

    /**
     * Same green theme the head bar applies in setupHeadBar.
     */
    @Override
    public CustomTheme initCustomTheme() {
        return CustomTheme.GREEN;
    }
}
