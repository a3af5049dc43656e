/*
 * Wraps a single AMap location client that reports positions to any number of registered
 * callbacks. startLocation sets the interval and accuracy mode and restarts the client if it is
 * already running. Each fix goes to onLocationChanged, which filters it and stores it in the
 * static lastLocation and currentLatLng. It then passes the fix to every registered callback and
 * to TimeManager. registerListener replays the last accepted fix to a new watcher straight away.
 * destroy releases the client and clears the singleton, so the next getInstance builds a new
 * client.
 */
package com.tormerex.cloud.app;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.LogManager;

import java.util.HashSet;
import java.util.Set;

public class LocationManager implements AMapLocationListener {

	private static LocationManager instance;
	/** 上一次定位GPS */
	private static AMapLocation lastLocation;
	/**当前定位经纬度*/
	public static LatLng currentLatLng;
    /** 上一次定位经纬度*/
    public static LatLng lastLatLng;

	private Set<LocationCallback> listeners = new HashSet<>();
	private AMapLocationClientOption locationOption;
	private AMapLocationClient locationClient;
	private boolean started;

	private LocationManager() {
		// Privacy consent is recorded before the client is built. If the constructor throws,
		// locationClient stays null and startLocation does nothing.
		AMapLocationClient.updatePrivacyAgree(App.getInstance(), true);
		AMapLocationClient.updatePrivacyShow(App.getInstance(), true, true);
		try {
			locationClient = new AMapLocationClient(App.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The listener and options are set only if the client was created. Otherwise
			// locationOption stays null.
			if (locationClient != null) {
				locationClient.setLocationListener(this);
				// 初始化定位参数
				locationOption = new AMapLocationClientOption();
				// 设置定位模式为低功耗模式
				locationOption.setLocationMode(AMapLocationMode.Battery_Saving);
				// 关闭缓存机制
				locationOption.setLocationCacheEnable(false);
			}
		}
	}


    public static LocationManager getInstance() {
		if (instance == null)
			instance = new LocationManager();
		return instance;
	}

    private void onLatLngChanged(LatLng latLng) {
        
    }
    
	public void startLocation(long interval, boolean isHighAccuracy) {
		if (locationClient != null) {
			// A running client is stopped first, so the new interval and mode take effect when it
			// starts again.
			if (started)
				locationClient.stopLocation();
			locationOption.setInterval(interval);
			if (isHighAccuracy)
				locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			else
				locationOption.setLocationMode(AMapLocationMode.Battery_Saving);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
			LogManager.debug("LocationManager startLocation " + interval);
			started = true;
		}
	}

	/** 注册关注 */
	public void registerListener(LocationCallback callback, boolean watch) {
		if (callback == null)
			return;
		// Removing first lets watch=false unregister the callback. With watch=true the callback is
		// added back once, and it gets the last accepted fix if there is one.
		listeners.remove(callback);
		if (watch) {
			listeners.add(callback);
			// 若已定位，则立即响应消息
			if (lastLocation != null)
				callback.onLocationUpdated(lastLocation, currentLatLng);
		}
	}

	public void stopLocation() {
		// started is not reset here, so the next startLocation still stops the client before
		// starting it.
		locationClient.stopLocation();
	}

	public void destroy() {
		started = false;
		locationClient.onDestroy();
		// The static fields lastLocation, currentLatLng and lastLatLng are not cleared, so a new
		// instance still replays the old fix.
		instance = null;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A non-zero error code marks a failed fix, and that fix is dropped without being stored
		// or passed on.
		if (location == null || location.getErrorCode() != 0)
			return;
		LogManager.debug(
				"LocationManager onLocationChanged = " + location.getLatitude() + " " + location.getLongitude() + "  "
						+ DateUtil.formatTime(location.getTime(), "yyyy-MM-dd HH:mm:ss") + "  "+location.getLocationType()+" "+location.getAddress());
		// 过滤定位类型为2及经纬度非正数的定位结果
		if (location.getLocationType() != 2 && location.getLatitude() > 0 && location.getLongitude() >0) {
			// Only fixes whose type is not 2 and whose latitude and longitude are both positive
			// reach this point.
			lastLocation = location;
			currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			// 响应定位结果
			for (LocationCallback callback : listeners)
				callback.onLocationUpdated(location, currentLatLng);
			// 定位服务来确定时间
			TimeManager.getInstance().initGpsTime(location.getTime(), location.getLocationType());

            // 经纬度有变化
            if (lastLatLng == null || AMapUtils.calculateLineDistance(lastLatLng, currentLatLng) > 50) {
                // calculateLineDistance returns metres, so this runs when there is no previous
                // point or when the new point is more than 50 m from it. For example, a move of 60
                // m triggers it and a move of 40 m does not.
                onLatLngChanged(currentLatLng);
            }
		}
	}

	public interface LocationCallback {
		void onLocationUpdated(AMapLocation location, LatLng latLng);
	}

}
