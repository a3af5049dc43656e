// A stand-in for the app's business server: what the chat screens ask of it (complaints, system messages, files).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.tormerex.stub.server.Call.fail;

/**
 * Chat complaints: the categories are rows of "complaintBehaviors" {Id, Name, Behavior: [{Id, Name}]},
 * a complaint a row of "complaints". System messages are rows of "recommends" {Account, SendTime, head
 * {Id, Content}, data [{Title, SendTime, Pic, Url, Introduction}]}. Cloud disk files are rows of
 * "cloudFiles" {Id, UserId, Name, Extension, Size (KB), SourcePath, ParentId, IsFolder, SourceFileId, CreateTime}.
 */
public final class ImApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mCommon/GetComplaintBehavior", c -> c.state.table("complaintBehaviors"));
        routes.user("mCommon/AddComplaintBehavior", this::addComplaint);
        routes.user("mDuduRecommend/GetRecommendToPager", this::recommends);
        routes.user("mCloudDisk/UploadLocalFiles", this::uploadLocalFile);
        routes.user("mCloudDisk/AddFileAttention", this::addFileAttention);
    }

    private Object addComplaint(Call c) {
        JSONObject category = c.state.find("complaintBehaviors", "Id", c.required("behaviorId"));
        boolean known = category != null && category.getJSONArray("Behavior").stream()
                .anyMatch(behavior -> State.sameValue(((JSONObject) behavior).getString("Id"), c.param("categoryId")));
        if (!known) {
            throw fail("请选择投诉类型");
        }
        JSONObject complaint = new JSONObject();
        for (Map.Entry<String, String> param : c.params.entrySet()) {
            if (!"token".equals(param.getKey())) {
                complaint.put(param.getKey(), param.getValue());
            }
        }
        complaint.put("Content", c.required("desc"));
        complaint.put("ComplainantId", c.user.getString("Id"));
        complaint.put("TargetUserId", c.state.userByLogin(c.required("targetUserLogonName")) == null ? ""
                : c.state.userByLogin(c.param("targetUserLogonName")).getString("Id"));
        complaint.put("CreateTime", State.now());
        c.state.insert("complaints", complaint);
        return "投诉已提交，我们会尽快处理";
    }

    /** The system messages of the account duduname (compared without case), newest first, as RichMedia {type 101, data}. */
    private Object recommends(Call c) {
        String account = c.required("duduname");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.table("recommends")) {
            if (account.equalsIgnoreCase(row.getString("Account"))) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.getString("SendTime").compareTo(a.getString("SendTime")));
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject row : c.page(rows)) {
            JSONObject media = new JSONObject();
            media.put("type", 101);
            media.put("data", StartApi.copy(row, "head", "data"));
            page.add(media);
        }
        return page;
    }

    /** The CloudFile bean of a row. */
    static JSONObject cloudFile(Call c, JSONObject row) {
        JSONObject file = new JSONObject();
        file.put("Id", row.getString("Id"));
        file.put("name", field(row, "Name"));
        file.put("extension", field(row, "Extension"));
        file.put("size", field(row, "Size").isEmpty() ? 0 : Long.parseLong(field(row, "Size")));
        file.put("sourcePath", c.url(field(row, "SourcePath")));
        file.put("CreateTime", row.getString("CreateTime"));
        file.put("ParentId", row.getString("ParentId"));
        file.put("canCollect", !row.getBooleanValue("IsFolder"));
        return file;
    }

    /** The first of these keys the object has, compared without case. */
    private static String field(JSONObject object, String... keys) {
        for (String key : keys) {
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key) && entry.getValue() != null) {
                    return entry.getValue().toString();
                }
            }
        }
        return "";
    }

    /** Keeps a file sent in a chat (files: the uploaded object's key in the bucket dudufile, name without extension, size in KB). */
    private Object uploadLocalFile(Call c) {
        JSONObject sent = JSON.parseObject(c.required("files"));
        String path = field(sent, "FilePath", "Path", "ServerPath", "Url", "SourcePath");
        if (path.isEmpty()) {
            throw fail("文件上传失败");
        }
        c.once();
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        String name = field(sent, "FileName", "Name");
        JSONObject row = new JSONObject();
        row.put("UserId", c.user.getString("Id"));
        row.put("Name", name.isEmpty() ? dot < 0 ? last : last.substring(0, dot) : name);
        row.put("Extension", dot < 0 ? "" : last.substring(dot));
        String size = field(sent, "FileSize", "Size", "Length");
        row.put("Size", size.isEmpty() ? 0 : (long) Double.parseDouble(size));
        row.put("SourcePath", path.startsWith("/") || path.contains("://") ? path : "/dudufile/" + path);
        row.put("ParentId", "");
        row.put("CreateTime", State.now());
        return cloudFile(c, c.state.insert("cloudFiles", row));
    }

    /** Keeps a copy of a chat file in the caller's folder folderName (made when missing). */
    private Object addFileAttention(Call c) {
        JSONObject source = c.state.find("cloudFiles", "Id", c.required("fileId"));
        if (source == null || source.getBooleanValue("IsFolder")) {
            throw fail("该文件已不存在");
        }
        String folderName = c.param("folderName").isEmpty() ? "我的收藏" : c.param("folderName");
        JSONObject folder = null;
        for (JSONObject row : c.state.where("cloudFiles", "UserId", c.user.getString("Id"))) {
            if (row.getBooleanValue("IsFolder") && folderName.equals(row.getString("Name"))) {
                folder = row;
            }
        }
        if (folder == null) {
            folder = new JSONObject();
            folder.put("UserId", c.user.getString("Id"));
            folder.put("Name", folderName);
            folder.put("IsFolder", true);
            folder.put("ParentId", "");
            folder.put("CreateTime", State.now());
            c.state.insert("cloudFiles", folder);
        }
        String folderId = folder.getString("Id");
        boolean kept = c.state.where("cloudFiles", "ParentId", folderId).stream()
                .anyMatch(row -> State.sameValue(row.getString("SourceFileId"), source.getString("Id")));
        if (kept) {
            throw fail("该文件已收藏到网盘");
        }
        JSONObject copy = (JSONObject) source.clone();
        copy.remove("Id");
        copy.put("UserId", c.user.getString("Id"));
        copy.put("ParentId", folderId);
        copy.put("SourceFileId", source.getString("Id"));
        copy.put("CreateTime", State.now());
        c.state.insert("cloudFiles", copy);
        return "已收藏到网盘“" + folderName + "”";
    }
}
