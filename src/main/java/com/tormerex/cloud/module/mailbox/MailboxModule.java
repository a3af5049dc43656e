/*
 * Connects the mailbox feature to the app's module system. Loading it registers the MAILBOX task
 * type under the name "mailbox". newTask rebuilds a MailboxCreateTask from a task id and headers
 * only for that type. The login and logout hooks do nothing.
 */
package com.tormerex.cloud.module.mailbox;

import android.text.TextUtils;

import com.tormerex.cloud.bean.mailbox.MailboxTaskType;
import com.tormerex.cloud.background2.BackgroundTask;
import com.tormerex.cloud.module.AppModule;
import com.tormerex.cloud.module.mailbox.task.MailboxCreateTask;

import java.util.Map;

public class MailboxModule implements AppModule {
    @Override
    public String getModuleName() {
        return "mailbox";
    }

    @Override
    public void loadModule() {
        BackgroundTask.registerTaskType("mailbox", MailboxTaskType.MAILBOX.name());
    }

    @Override
    public BackgroundTask newTask(String taskType, String taskId, Map<String, String> headers) {
        if (TextUtils.equals(taskType, MailboxTaskType.MAILBOX.name())) {
            return new MailboxCreateTask(taskId, headers);
        }
        // Any task type other than MAILBOX gets null from this module.
        return null;
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }
}
