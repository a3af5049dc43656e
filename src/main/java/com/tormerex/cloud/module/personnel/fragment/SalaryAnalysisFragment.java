/*
 * Opens a salary analysis page in the inherited web view. After the base class builds the view, it
 * loads a page under the static base URL, passing the login token and user id as query parameters.
 */
package com.tormerex.cloud.module.personnel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.fragment.WebViewFragment;
import com.tormerex.cloud.net.HttpUtil;

public class SalaryAnalysisFragment extends WebViewFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        String staticBase = HttpUtil.getStaticBaseUrl();
        String url = staticBase + "New/Salary/mAnalysis"+ "?t=" + App.getInstance().getLoginInfo().token + "&u=" + App.getInstance().getLoginInfo().Id;
        loadUrl(url);
        return rootView;
    }
}
