/*
 * Empty implementation of the AppManager callback interface, with no members.
 */
package com.tormerex.cloud.app;

public class AppManagerListenerImpl implements AppManager.AppManagerCallback {

}
