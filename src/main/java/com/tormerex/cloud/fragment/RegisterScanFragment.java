/*
 * Registration screen with one scan button: a tap asks the base activity for camera permission,
 * and a grant launches QrCodeScanActivity through the host activity with request code 231.
 * onActivityResult passes a successful result with that code to QrCodeHandler together with the
 * host. onAttach stores the host cast to RegisterOrAddActivity for these calls.
 */
package com.tormerex.cloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormerex.cloud.R;
import com.tormerex.cloud.activity.QrCodeScanActivity;
import com.tormerex.cloud.activity.RegisterOrAddActivity;
import com.tormerex.cloud.util.Permissions;
import com.tormerex.cloud.util.QrCodeHandler;
import com.tormerex.core.toast.ToastUtil;

import java.util.List;
import java.util.Objects;

public class RegisterScanFragment extends BaseFragment {

    private RegisterOrAddActivity activity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 231) {
            QrCodeHandler.handleScanResult(activity, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a RegisterOrAddActivity.
        this.activity = (RegisterOrAddActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_add, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindScanButton(view);
    }

    private void launchScanner() {
        Intent intent = new Intent();
        intent.setClass(getContext(), QrCodeScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 231 must match the check in onActivityResult.
        activity.jumpToActivityForResult(intent, 231);
    }

    private void bindScanButton(View view) {
        TextView btnScan = view.findViewById(R.id.tv_saoyisao);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission request code 100; requireNonNull throws if baseActivity is null
                // before the inner handler is built.
                baseActivity.requestPermission(100, Permissions.cameraPermissions, "扫码需要使用相机权限，请授予相机权限", Objects.requireNonNull(baseActivity).new SimplePermissionHandler() {
                    @Override
                    protected void onRequestDenied(List<String> deniedPermissions, int what) {
                        ToastUtil.show("没有拍照权限");
                    }

                    @Override
                    protected void onRequestSuccess(int what) {
                        super.onRequestSuccess(what);
                        launchScanner();
                    }
                });
            }
        });
    }
}
