/*
 * Permission callback for the location request made in activate: on grant it runs the base
 * handling, then starts the activity's location client; a denial does nothing.
 */
package com.tormerex.cloud.activity;

import java.util.List;

class LocationPermissionHandler extends BaseActivity.SimplePermissionHandler {
    @Override
    protected void onRequestSuccess(int requestCode) {
        super.onRequestSuccess(requestCode);
        activity.locationClient.startLocation();
    }

    @Override
    protected void onRequestDenied(List<String> deniedPermissions, int requestCode) {

    }

    final SignInPointChooseActivity activity;

    LocationPermissionHandler(SignInPointChooseActivity activity) {
        // SimplePermissionHandler is an inner class of BaseActivity, so the activity serves as its
        // enclosing instance.
        activity.super();
        this.activity = activity;
    }
}
