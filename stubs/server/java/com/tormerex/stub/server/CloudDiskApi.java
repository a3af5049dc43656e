// A stand-in for the app's business server: the personal cloud disk.
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * mCloudDisk/GetFolders, AddFilesToFolder, DeleteFolder, AddFoundationStudieFileAttention; the read marks of a
 * shown file (mCloudDiskByTenant/AddRead into "fileReads", mVideo/SetReadingLog into "readingLogs": both served by FoundationApi). Files and folders (ModelType 1) are rows of the table "cloudFiles" (CloudFile's
 * fields, with UserId; size in KB; ParentId "" at the top); the quota is the row of "cloudDiskQuota" (KB).
 */
public final class CloudDiskApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mCloudDisk/GetFolders", this::folders);
        routes.user("mCloudDisk/AddFilesToFolder", this::addFiles);
        routes.user("mCloudDisk/DeleteFolder", this::delete);
        routes.user("mCloudDisk/AddFoundationStudieFileAttention", this::follow);
    }

    /**
     * Registers the uploaded files (UploadFile: Path, Name, Size in KB) in FolderId, or at the top without it. The app
     * sends only the last part of the object key, whose folders are duduCloudDisk/tenant/user in the bucket dudufile.
     */
    private Object addFiles(Call c) {
        JSONArray files = JSONArray.parseArray(c.required("files"));
        for (int i = 0; i < files.size(); i++) {
            JSONObject sent = files.getJSONObject(i);
            String path = sent.getString("Path");
            String last = path.substring(path.lastIndexOf('/') + 1);
            JSONObject row = new JSONObject();
            row.put("UserId", c.user.getString("Id"));
            row.put("ParentId", c.param("FolderId"));
            row.put("ModelType", 0);
            row.put("name", sent.getString("Name"));
            row.put("extension", last.contains(".") ? last.substring(last.lastIndexOf('.')) : "");
            row.put("size", sent.getLongValue("Size"));
            row.put("sourcePath", path.contains("/") ? path : "/dudufile/duduCloudDisk/" + c.user.getString("TenantId") + "/" + c.user.getString("Id") + "/" + path);
            row.put("CreateTime", State.now());
            c.state.insert("cloudFiles", row);
        }
        return "";
    }

    /** Keeps a copy of the company file fileId (foundationFiles) in the asking user's top folder folderName (made when missing). */
    private Object follow(Call c) {
        JSONObject source = c.state.find("foundationFiles", "Id", c.required("fileId"));
        if (source == null || source.getIntValue("ModelType") != 0) {
            throw Call.fail("该文件已不存在");
        }
        String me = c.user.getString("Id");
        JSONObject folder = null;
        for (JSONObject row : c.state.where("cloudFiles", "UserId", me)) {
            if (row.getIntValue("ModelType") == 1 && c.param("folderName").equals(row.getString("name"))) {
                folder = row;
            }
        }
        if (folder == null) {
            folder = c.state.insert("cloudFiles", new JSONObject());
            folder.putAll(JSONObject.parseObject("{\"ModelType\":1,\"extension\":\"\",\"size\":0,\"ParentId\":\"\"}"));
            folder.put("UserId", me);
            folder.put("name", c.param("folderName"));
            folder.put("CreateTime", State.now());
        }
        JSONObject copy = new JSONObject();
        copy.put("UserId", me);
        copy.put("ParentId", folder.getString("Id"));
        copy.put("ModelType", 0);
        copy.put("name", source.getString("Name"));
        copy.put("extension", source.getString("Extension"));
        copy.put("size", source.getLongValue("Size"));
        copy.put("sourcePath", source.getString("SourcePath"));
        copy.put("CreateTime", State.now());
        c.state.insert("cloudFiles", copy);
        return "已收藏到“" + c.param("folderName") + "”";
    }

    /** Deletes the asking user's files and folders whose ids folderId (a JSON array) holds, with a folder's files. */
    private Object delete(Call c) {
        List<String> ids = JSONArray.parseArray(c.required("folderId"), String.class);
        String me = c.user.getString("Id");
        c.state.table("cloudFiles").removeIf(row -> State.sameValue(row.getString("UserId"), me)
                && (ids.contains(row.getString("Id")) || ids.contains(row.getString("ParentId"))));
        return "";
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
        disk.put("files", filesIn(c, mine, c.param("parentFolderId"), c.boolParam("IsGetChild")));
        return disk;
    }

    /** The files in parentId, each sourcePath an absolute URL. */
    private static JSONArray filesIn(Call c, List<JSONObject> mine, String parentId, boolean withChildren) {
        JSONArray files = new JSONArray();
        for (JSONObject file : mine) {
            if (State.sameValue(file.getString("ParentId"), parentId)) {
                JSONObject item = (JSONObject) file.clone();
                item.put("sourcePath", c.url(file.getString("sourcePath")));
                if (file.getIntValue("ModelType") == 1 && withChildren) {
                    JSONArray children = filesIn(c, mine, file.getString("Id"), false);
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

    /** The cloud disk files (CloudFile) whose ids the list holds, in its order, each sourcePath an absolute URL; null: none. */
    static JSONArray files(Call c, JSONArray ids) {
        JSONArray files = new JSONArray();
        for (Object id : ids == null ? new JSONArray() : ids) {
            JSONObject file = c.state.find("cloudFiles", "Id", id);
            if (file != null) {
                JSONObject item = (JSONObject) file.clone();
                item.put("sourcePath", c.url(file.getString("sourcePath")));
                files.add(item);
            }
        }
        return files;
    }
}
