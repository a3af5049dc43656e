/*
 * Submits one attendance sign-in as a background task in up to three steps: upload the selected
 * photos, resolve the GPS position to an address if none is known, then post the sign-in to the
 * server. The constructor copies the saved inputs into the request parameters. Each step writes
 * what it produces back both into params and into the task's values, so a later execute skips
 * steps already done. Each path ends in notifyFail or notifyEnd on the task.
 */
package com.tormerex.cloud.module.signin.submit;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.net.ErrorInfo;
import com.tormerex.cloud.net.ErrorType;
import com.tormerex.cloud.net.HttpResultHandler;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.upload.ImageUploader;
import com.tormerex.cloud.upload.UploadModule;
import com.tormerex.cloud.util.FileUtils;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Map;

public class SignInTask extends BackgroundTask {

    private List<SelectImage> images;
    /**
     * Request parameters start from the shared session parameters and accumulate the sign-in
     * fields copied below.
     */
    private RequestParams params = new RequestParams(App.sessionParams);

    public SignInTask(String creatorId, Map<String, String> inputs) {
        super("attendance", creatorId, inputs);
        // images is only set when the inputs carry a JSON array under "images"; without it the
        // upload step is skipped.
        if (inputs.containsKey("images")) {
            images = JsonUtils.toArray(inputs.get("images"), SelectImage.class);
            checkImage(images);
        }
        copy(inputs, params, "sTime");
        copy(inputs, params, "sType");
        copy(inputs, params, "address");
        copy(inputs, params, "gps");
        copy(inputs, params, "note");
        copy(inputs, params, "pics");
    }

    @Override
    protected void execute(int step) {
        // Uploading runs only when there are images and no "pics" value yet. Once pics is set, for
        // instance copied from inputs after an earlier upload, execution goes straight to the
        // address check.
        if (images != null && images.size() != 0) {
            if (!params.containsKey("pics")) {
                uploadImages();
                return;
            }
        }
        if (hasAddress()) {
            submitSignIn();
        } else {
            reverseGeocode();
        }
    }

    private void uploadImages() {
        ImageUploader.upload(UploadModule.Attendance, images, true, Bitmap.CompressFormat.JPEG, new ImageUploader.UploadListener() {
            @Override
            public void onResult(Map<String, Image> keySuccessMap, List<Image> successList, List<String> successKeys, List<String> existKeys) {
                if (successKeys.size() > 0) {
                    notifyFail();
                } else {
                    // The uploaded image list is stored as JSON in params for the request and,
                    // through putValue, in the task's values under the same "pics" key the
                    // constructor copies.
                    String picsJson = JsonUtils.toJson(successList);
                    params.put("pics", picsJson);
                    putValue("pics", picsJson);
                    FileUtils.addTempFiles(keySuccessMap.keySet());
                    if (hasAddress()) {
                        submitSignIn();
                    } else {
                        reverseGeocode();
                    }
                }
            }

            @Override
            public void onProgress(int success, int total) {
                LogManager.debug("OSSImageUploader --onProgress " + success + " " + total);
            }
        });
    }

    private boolean hasAddress() {
        String address = getValue("address");
        // An address of "未知" counts as missing, so the task resolves one from GPS instead of
        // sending it.
        return !TextUtils.isEmpty(address) && !TextUtils.equals(address, "未知");
    }

    private void reverseGeocode() {
        // gps is expected as "lat,lon": gps[0] becomes the latitude and gps[1] the longitude of
        // the query below.
        String[] gps = getValue("gps").split(",");
        GeocodeSearch geocodeSearch;
        try {
            geocodeSearch = new GeocodeSearch(context);
        } catch (AMapException e) {
            e.printStackTrace();
            notifyFail();
            return;
        } catch (Throwable e) {
            notifyFail();
            throw e;
        }
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    // A success code with no formatted address is still treated as a failure.
                    if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                        params.put("address", result.getRegeocodeAddress().getFormatAddress());
                        putValue("address", result.getRegeocodeAddress().getFormatAddress());
                        submitSignIn();
                    } else {
                        notifyFail();
                    }
                } else {
                    notifyFail();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        // Asks for the address within a 200 metre radius using AMap coordinates; the result
        // arrives in the listener above.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(Double.parseDouble(gps[0]), Double.parseDouble(gps[1])), 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    private void submitSignIn() {
        HttpUtil.requestWithTypeAndLevel("Attendances/SetSignInByUser", params, getTimeStamp(), "2", new HttpResultHandler(false, false) {

            @Override
            public void onError(ErrorInfo error, String errorMsg) {
                super.onError(error, errorMsg);
                // Retryable errors end in notifyFail. Server, unknown-server and parse errors show
                // a toast and end the task, and a REPEAT_ERROR ends it the same way as success.
                if (error.isRetryable()) {
                    notifyFail();
                } else if (error.getErrorType() == ErrorType.UNKNOW_SERVER_ERROR
                        || error.getErrorType() == ErrorType.SERVER_ERROR || error.getErrorType() == ErrorType.PARSE_ERROR) {
                    showFailure();
                } else if (error.getErrorType() == ErrorType.REPEAT_ERROR) {
                    notifyEnd();
                }
            }

            @Override
            public void onSuccess(String result) {
                notifyEnd();
            }

            private void showFailure() {
                ToastUtil.show("签到失败");
                notifyEnd();
            }
        });
    }
}
