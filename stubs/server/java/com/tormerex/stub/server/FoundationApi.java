// A stand-in for the app's business server: foundation study (company files, videos, dishes, training notices).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * mCloudDiskByTenant/* and mVideo/*. Company files and folders (ModelType 1) are rows of "foundationFiles":
 * {Id, CompanyId, ParentId ("" at the top), Name, ModelType, SourcePath, Extension, Size (KB), CreateTime,
 * IsCode ("1" with a Password), ItemCode, MarkedBy: [user ids], Reads: [{UserId, CreateTime}]}.
 */
public final class FoundationApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mCloudDiskByTenant/GetConfigByTenant", this::config);
        routes.user("mCloudDiskByTenant/GetCloudDiskByTenant", this::search);
        routes.user("mCloudDiskByTenant/PasswordIsCorrect", this::password);
        routes.user("mCloudDiskByTenant/SetFileReadMarker", this::marker);
        routes.user("mCloudDiskByTenant/AddRead", this::addRead);
        routes.user("mCloudDiskByTenant/FileReadInfo", this::readInfo);
    }

    private static List<JSONObject> filesOf(Call c) {
        return c.state.where("foundationFiles", "CompanyId", c.company().getString("Id"));
    }

    private static JSONObject file(Call c, String id) {
        JSONObject file = c.state.find("foundationFiles", "Id", id);
        if (file == null) {
            throw Call.fail("文件不存在");
        }
        return file;
    }

    /** A file or folder as CommonItem: IsMarked for the asking user, a folder's Count of items. */
    private static JSONObject item(Call c, JSONObject row) {
        JSONObject item = StartApi.copy(row, "Id", "ParentId", "Name", "ModelType", "SourcePath", "Extension", "Size", "CreateTime", "IsCode", "ItemCode");
        item.put("SourcePath", c.url(row.getString("SourcePath")));
        item.put("IsMarked", ids(row, "MarkedBy").contains(c.user.getString("Id")) ? 1 : 0);
        item.put("Count", c.state.where("foundationFiles", "ParentId", row.getString("Id")).size());
        item.put("HasAllowForwarding", 1);
        return item;
    }

    static JSONArray ids(JSONObject row, String key) {
        if (row.getJSONArray(key) == null) {
            row.put(key, new JSONArray());
        }
        return row.getJSONArray(key);
    }

    /** The items of the folder ParentId (the top without it), as FoundationCommonFile. */
    private Object config(Call c) {
        JSONArray files = new JSONArray();
        for (JSONObject row : filesOf(c)) {
            if (State.sameValue(row.getString("ParentId") == null ? "" : row.getString("ParentId"), c.p("ParentId"))) {
                files.add(item(c, row));
            }
        }
        JSONObject result = new JSONObject();
        result.put("TenantId", c.user.getString("TenantId"));
        result.put("files", files);
        return result;
    }

    /** The files and folders whose name holds keyword, paged. */
    private Object search(Call c) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : filesOf(c)) {
            if (row.getString("Name").contains(c.p("keyword"))) {
                found.add(item(c, row));
            }
        }
        return c.page(found);
    }

    private Object password(Call c) {
        JSONObject file = file(c, c.required("Id"));
        if (!c.p("pwd").equals(file.getString("Password"))) {
            throw Call.fail("密码错误");
        }
        return "密码正确";
    }

    /** Marks the file learned (read 1) or not (read 0) for the asking user. */
    private Object marker(Call c) {
        JSONArray marked = ids(file(c, c.required("fileId")), "MarkedBy");
        marked.remove(c.user.getString("Id"));
        if (c.i("read", 0) == 1) {
            marked.add(c.user.getString("Id"));
            return "已标记为已学";
        }
        return "已标记为未学";
    }

    /** Stores the reads in ReadUsers ([AddRecoder]: UserId, HeadId the file, CreateTime). */
    private Object addRead(Call c) {
        for (Object read : JSON.parseArray(c.required("ReadUsers"))) {
            JSONObject record = (JSONObject) read;
            JSONObject entry = StartApi.copy(record, "UserId", "CreateTime");
            ids(file(c, record.getString("HeadId")), "Reads").add(entry);
        }
        return "提交成功";
    }

    /** Who read the file Id, how often and when last, as FoundationItemInfo. */
    private Object readInfo(Call c) {
        JSONObject file = file(c, c.required("Id"));
        JSONObject info = StartApi.copy(file, "Id", "Name", "Extension", "Size");
        info.put("SourcePath", c.url(file.getString("SourcePath")));
        JSONArray readers = new JSONArray();
        for (Object read : ids(file, "Reads")) {
            JSONObject record = (JSONObject) read;
            JSONObject reader = null;
            for (Object r : readers) {
                if (State.sameValue(((JSONObject) r).getString("UserId"), record.getString("UserId"))) {
                    reader = (JSONObject) r;
                }
            }
            if (reader == null) {
                JSONObject user = c.state.user(record.getString("UserId"));
                reader = new JSONObject();
                reader.put("Id", State.newId());
                reader.put("UserId", user.getString("Id"));
                reader.put("UserName", user.getString("UserName"));
                reader.put("HeadUrl", user.getString("HeadIco"));
                reader.put("TenantName", c.state.nameOf("tenants", user.getString("TenantId")));
                reader.put("PostionName", c.state.nameOf("positions", user.getString("PositionId")));
                readers.add(reader);
            }
            reader.put("ReadCount", reader.getIntValue("ReadCount") + 1);
            if (String.valueOf(record.getString("CreateTime")).compareTo(String.valueOf(reader.getString("LastReadTime"))) > 0) {
                reader.put("LastReadTime", record.getString("CreateTime"));
            }
        }
        info.put("ReadCount", ids(file, "Reads").size());
        info.put("UserCount", readers.size());
        info.put("ReadInfo", readers);
        return info;
    }
}
