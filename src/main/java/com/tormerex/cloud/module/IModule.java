/*
 * Defines the contract each feature module implements: a name, an entry Activity class, login,
 * logout and change hooks, a load step, and a factory for background tasks.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;

import com.tormerex.cloud.task.background.BackgroundTask;

import java.util.Map;

public interface IModule {

	/**
	 * 该功能模块对象的标识
	 */
	public String getModuleName();

	public Class getMainPath();

	/**
	 * 核心通知有些事情发生了
	 * 
	 * @return true 当该事件是完全可以由这个功能模块处理的，不需要主界面干什么。
	 */
	boolean notifySomethingChanged(int reason, Bundle bundle);

	/**
	 * 用户登录时被通知
	 */
	public void onLogin();

	/**
	 * 用户登出框架时被通知
	 */
	public void onLogout();

	/**
	 * 加载功能模块
	 */
	public void loadModule();

	/**
	 * 创建执行任务的对象
	 */
	BackgroundTask newTask(String tag, String json, Map<String, String> extras);
}
