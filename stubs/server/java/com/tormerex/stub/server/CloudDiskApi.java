// A stand-in for the app's business server: the personal cloud disk.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * mCloudDisk/GetFolders. Files and folders (ModelType 1) are rows of the table "cloudFiles" (CloudFile's
 * fields, with UserId; size in KB; ParentId "" at the top); the quota is the row of "cloudDiskQuota" (KB).
 */
public final class CloudDiskApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mCloudDisk/GetFolders", this::folders);
    }

    /** The asking user's disk (CloudDisk): the files in parentFolderId (the top without it), each folder with its files when IsGetChild is 1. */
    private Object folders(Call c) {
        String me = c.user.getString("Id");
        List<JSONObject> mine = c.state.where("cloudFiles", "UserId", me);
        long used = 0;
        for (JSONObject file : mine) {
            used += file.getLongValue("size");
        }
        JSONObject disk = (JSONObject) c.state.table("cloudDiskQuota").get(0).clone();
        disk.put("userId", me);
        disk.put("usedSize", used);
        disk.put("files", filesIn(mine, c.p("parentFolderId"), c.b("IsGetChild")));
        return disk;
    }

    private static JSONArray filesIn(List<JSONObject> mine, String parentId, boolean withChildren) {
        JSONArray files = new JSONArray();
        for (JSONObject file : mine) {
            if (State.sameValue(file.getString("ParentId"), parentId)) {
                JSONObject item = (JSONObject) file.clone();
                if (file.getIntValue("ModelType") == 1 && withChildren) {
                    JSONArray children = filesIn(mine, file.getString("Id"), false);
                    long size = 0;
                    for (int i = 0; i < children.size(); i++) {
                        size += children.getJSONObject(i).getLongValue("size");
                    }
                    item.put("childFiles", children);
                    item.put("size", size);
                }
                files.add(item);
            }
        }
        return files;
    }
}
