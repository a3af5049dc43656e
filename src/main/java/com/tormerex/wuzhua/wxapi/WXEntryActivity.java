/*
 * Empty subclass that reuses the parent WXEntryActivity unchanged under this package.
 */
package com.tormerex.wuzhua.wxapi;

public class WXEntryActivity extends com.tormerex.cloud.wxapi.WXEntryActivity{

}
