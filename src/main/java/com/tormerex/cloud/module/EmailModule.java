/*
 * Hooks the email feature into the module framework. loadModule registers the CREATE_EMAIL task
 * tag under "email", and newTask builds an AddEmailRequest for that tag and returns null for any
 * other. getEmails is a static helper that fabricates a fixed list of sample Email objects without
 * reading the network or the cache.
 */
package com.tormerex.cloud.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Email;
import com.tormerex.cloud.bean.EmailTaskType;
import com.tormerex.cloud.bean.EmailUser;
import com.tormerex.cloud.bean.Image;
import com.tormerex.cloud.email.activity.EmailMainActivity;
import com.tormerex.cloud.email.task.AddEmailRequest;
import com.tormerex.cloud.task.background.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmailModule implements IModule {

	public final static String NAME = "email";

	public EmailModule() {
		// 保留对Predicate类的引用，不会执行
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public String getModuleName() {
		return NAME;
	}

	@Override
	public boolean notifySomethingChanged(int reason, Bundle bundle) {
		return false;
	}

	@Override
	public void onLogin() {

	}

	@Override
	public void onLogout() {

	}

	@Override
	public void loadModule() {
		BackgroundTask.registerTaskType("email", EmailTaskType.CREATE_EMAIL.name());
	}

	@Override
	public BackgroundTask newTask(String tag, String json, Map<String, String> extras) {
		if (TextUtils.equals(tag, EmailTaskType.CREATE_EMAIL.name())) {
			return new AddEmailRequest(json, extras);
		}
		return null;
	}

	/**
	 * Returns ten emails with ids "0" to "9". Each has one sender, three addressees, five cc
	 * entries, three .jpg attachments of size 200 and three default Image objects, so every list
	 * field is non-null.
	 */
	public static List<Email> getEmails() {
		List<Email> emails = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			Email email = new Email();
			// i + "" turns the loop index into the string id; for example, i = 4 gives "4".
			email.id = i + "";
			email.title = "邮件标题" + i;
			email.content = "邮件内容" + i;
			email.date = "2017-3-8 8:00:00";

			email.sender = new EmailUser();
			email.sender.name = "发送者";
			email.sender.id = "发送者";
			email.sender.post = "门店-职位";

			email.addressees = new ArrayList<>();
			for (int j = 0; j < 3; j++) {
				EmailUser emailUser = new EmailUser();
				emailUser.name = "收件人"+j;
				// Addressee and cc ids both restart at "0", so within one email the ids "0" to "2"
				// appear in both lists.
				emailUser.id = j+"";
				emailUser.post = "门店-职位";
				email.addressees.add(emailUser);
			}

			email.ccs = new ArrayList<>();
			for (int j = 0; j < 5; j++) {
				EmailUser emailUser = new EmailUser();
				emailUser.name = "抄送人"+j;
				emailUser.id = j+"";
				emailUser.post = "门店-职位";
				email.ccs.add(emailUser);
			}

			email.attachments = new ArrayList<>();
			for (int j = 0; j < 3; j++) {
				CloudFile file = new CloudFile();
				file.extension = ".jpg";
				file.Id = j+"";
				file.sourcePath = "";
				file.name = "file" + j;
				file.size = 200L;
				file.CreateTime = "2017-3-8 2:00:00";
				email.attachments.add(file);
			}

			email.images = new ArrayList<>();
			for (int j = 0; j < 3; j++) {
				Image image = new Image();
				email.images.add(image);
			}

			emails.add(email);
		}
		return emails;
	}

	@Override
	public Class getMainPath() {
		return EmailMainActivity.class;
	}
}
