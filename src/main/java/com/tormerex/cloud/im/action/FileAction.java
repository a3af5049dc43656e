/*
 * Picks a local file from the chat input panel, records a file message for it locally and queues
 * its upload as a background task instead of sending it directly. The chooser is reached through
 * an action string built from the app's package name, and the chosen path comes back through
 * onActivityResult.
 */
package com.tormerex.cloud.im.action;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.tormerex.cloud.R;
import com.tormerex.cloud.background2.BackgroundTaskManager;
import com.tormerex.cloud.im.UploadFileTask;
import com.tormerex.cloud.im.tool.NIMTool;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;

/**
 * 文件
 */
public class FileAction extends BaseAction {

    public FileAction() {
        super(R.drawable.nim_wenjian, R.string.input_panel_file);
    }

    private void chooseFile() {
        Intent intent = new Intent();
        intent.setAction(getActivity().getPackageName() + ".action.FileChooseActivity");
        // The size cap is passed as a long; 10485760 equals 10 × 1024 × 1024.
        intent.putExtra("maxLength", 10485760L);
        getActivity().startActivityForResult(intent, makeRequestCode(3));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                if(resultCode == Activity.RESULT_OK){
                    String path = data.getStringExtra("path");
                    File file = new File(path);
                    if (file.exists()) {
                        IMMessage msg = MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, file.getName());
                        // The message goes through NIMTool.saveMessageToLocal before the upload is
                        // queued. The task receives only strings, with the message identified by
                        // its UUID and the session type by its enum name, so it holds no reference
                        // to the message object.
                        NIMTool.saveMessageToLocal(msg, true);
                        HashMap<String, String> data2 = new HashMap<>();
                        data2.put("filePath", file.getAbsolutePath());
                        data2.put("messageId", msg.getUuid());
                        data2.put("account", getAccount());
                        data2.put("sessionType", getSessionType().name());
                        BackgroundTaskManager.addTask(new UploadFileTask("com.tormerex.dudu.action.sendMessage",data2));
                    }else{
                        Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onClick() {
        chooseFile();
    }
}
