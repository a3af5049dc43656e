/*
 * Lets the chat input panel pick files from the cloud-disk list and send each one as its own
 * custom attachment message. A click opens the picker with multi-select enabled and a cap of nine.
 * The picker's answer comes back through onActivityResult, which turns every returned CloudFile
 * into a separate message.
 */
package com.tormerex.cloud.im.action;

import android.app.Activity;
import android.content.Intent;

import com.tormerex.cloud.R;
import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.im.attachment.DiskFileAttachment;
import com.tormerex.cloud.util.AppIntents;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;

/**
 * 网盘文件
 */
public class DiskFileAction extends BaseAction {

    public DiskFileAction() {
        super(R.drawable.nim_wenjian, R.string.input_panel_diskfile);
    }

    private void chooseFile() {
        Intent intent =
                AppIntents.createActionIntent("CloudFileListActivity");
        intent.putExtra("multiSelect", true);
        intent.putExtra("maxCount", 9);
        try {
            // If the picker cannot be launched, the exception is printed and swallowed, so the
            // click has no visible effect.
            getActivity().startActivityForResult(intent, makeRequestCode(101));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                if(resultCode == Activity.RESULT_OK){
                    ArrayList<CloudFile> list = data.getParcelableArrayListExtra("selectedFiles");
                    if(list!=null && list.size() > 0){

                        for (CloudFile item : list){
                            // Name and extension are joined with nothing between them, so any dot
                            // has to be part of the extension field already.
                            DiskFileAttachment attachment = new DiskFileAttachment(item.Id,item.sourcePath,item.name + item.extension,item.extension,item.size);
                            // One message is built and sent per file, in list order. A null or
                            // empty list sends nothing.
                            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "网盘文件消息", attachment);
                            sendMessage(message);
                        }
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
