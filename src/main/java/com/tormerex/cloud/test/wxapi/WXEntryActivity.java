package com.tormerex.cloud.test.wxapi;

/**
 * Adds nothing; all behaviour is inherited from com.tormerex.cloud.wxapi.WXEntryActivity.
 */
public class WXEntryActivity extends com.tormerex.cloud.wxapi.WXEntryActivity {

}
