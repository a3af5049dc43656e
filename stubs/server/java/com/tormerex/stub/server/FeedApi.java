// A stand-in for the app's business server: the company feed (posts, praises, replies).
package com.tormerex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.tormerex.stub.server.Call.fail;

/**
 * mSystemPublish/*. Posts are rows of "publishes" {Id, CompanyId, UserId, Content, Type (btype: 0 plain,
 * 1 regulation, 3 news, 4 opinion poll), BizId, BizTitle, AtUserIds, Pictures [{PicUrl, minPicUrl,
 * DicItemCode}], FileIds, Praises [{UserId, UserName}], CreateTime}; replies rows of "publishReplies"
 * {Id, PublishId, ParentId, UserId, Content, CreateTime}. Attached files are rows of "cloudFiles".
 */
public final class FeedApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.user("mSystemPublish/GetSystemPublishs", this::list);
        routes.user("mSystemPublish/GetSystemPublishById", this::byId);
        routes.user("mSystemPublish/CreateSystemPublishRelase", this::create);
        routes.user("mSystemPublish/CreateSystemPublishPraise", this::praise);
        routes.user("mSystemPublish/CreateSystemPublishReply", this::reply);
        routes.user("mSystemPublish/DeleteSystemPublish", this::delete);
        routes.user("mSystemPublish/DeleteSystemPublishReplys", this::deleteReply);
    }

    /** A post of the caller's company. */
    private static JSONObject publish(Call c) {
        JSONObject publish = c.state.find("publishes", "Id", c.required("systemPublishId"));
        if (publish == null || !State.sameValue(publish.getString("CompanyId"), c.company().getString("Id"))) {
            throw fail("该动态已被删除");
        }
        return publish;
    }

    /** The company's posts (of targetUserId only, when sent), newest first; a later page starts below dataTime. */
    private Object list(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject publish : c.state.where("publishes", "CompanyId", c.company().getString("Id"))) {
            boolean ofUser = c.param("targetUserId").isEmpty() || State.sameValue(publish.getString("UserId"), c.param("targetUserId"));
            boolean older = c.param("dataTime").isEmpty() || publish.getString("CreateTime").compareTo(c.param("dataTime")) < 0;
            if (ofUser && older) {
                rows.add(publish);
            }
        }
        rows.sort((a, b) -> b.getString("CreateTime").compareTo(a.getString("CreateTime")));
        if (!c.param("dataTime").isEmpty()) {
            rows = rows.subList(0, Math.min(rows.size(), Math.max(1, c.intParam("rows", rows.size()))));
        } else {
            rows = c.page(rows);
        }
        JSONArray list = new JSONArray();
        for (JSONObject publish : rows) {
            list.add(instant(c, publish));
        }
        return list;
    }

    private Object byId(Call c) {
        JSONArray list = new JSONArray();
        list.add(instant(c, publish(c)));
        return list;
    }

    /** The Instant bean of a post. */
    private static JSONObject instant(Call c, JSONObject publish) {
        JSONObject author = c.state.user(publish.getString("UserId"));
        JSONObject instant = StartApi.copy(publish, "Id", "UserId", "Content", "Type", "CreateTime", "AtUserIds");
        instant.put("DataTime", publish.getString("CreateTime"));
        instant.put("Title", author == null ? "" : author.getString("UserName"));
        instant.put("ImgAddress", author == null ? "" : c.url(author.getString("HeadIco")));
        JSONArray pictures = new JSONArray();
        for (Object o : publish.getJSONArray("Pictures")) {
            pictures.add(addressed(c, (JSONObject) o));
        }
        instant.put("pictures", pictures);
        JSONArray files = new JSONArray();
        for (Object id : publish.getJSONArray("FileIds")) {
            JSONObject file = c.state.find("cloudFiles", "Id", id);
            if (file != null) {
                files.add(ImApi.cloudFile(c, file));
            }
        }
        instant.put("files", files);
        JSONObject biz = new JSONObject();
        int type = publish.getIntValue("Type");
        if (type == 1 || type == 3) {
            biz.put("Id", publish.getString("BizId"));
            biz.put("Title", publish.getString("BizTitle"));
            JSONObject news = type == 3 ? c.state.find("news", "Id", publish.getString("BizId")) : null;
            if (news != null) {
                biz.put("ContentType", news.getIntValue("ContentType"));
                biz.put("Imgsrc", news.getString("ImgSrc"));
                biz.put("Url", news.getString("PageUrl"));
            }
            instant.put(type == 1 ? "DataModel" : "news", biz);
        } else if (type == 4) {
            biz.put("BId", publish.getString("BizId"));
            biz.put("BTitle", publish.getString("BizTitle"));
            instant.put("OpData", biz);
        }
        JSONArray praises = new JSONArray();
        boolean praised = false;
        for (Object o : publish.getJSONArray("Praises")) {
            JSONObject row = (JSONObject) o;
            JSONObject praise = new JSONObject();
            praise.put("Id", row.getString("UserId"));
            praise.put("AimedUserId", row.getString("UserId"));
            praise.put("UserName", row.getString("UserName"));
            praises.add(praise);
            praised |= State.sameValue(row.getString("UserId"), c.user.getString("Id"));
        }
        instant.put("Parises", praises);
        instant.put("HasParised", praised ? "1" : "0");
        instant.put("Replys", replies(c, publish.getString("Id"), null));
        return instant;
    }

    /** The replies under parentId (top-level ones for null), oldest first, each with its own. */
    private static JSONArray replies(Call c, String publishId, String parentId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.where("publishReplies", "PublishId", publishId)) {
            if (State.sameValue(row.getString("ParentId"), parentId)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> a.getString("CreateTime").compareTo(b.getString("CreateTime")));
        JSONArray replies = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject reply = StartApi.copy(row, "Id", "CreateTime", "Content", "ParentId");
            reply.put("AimedUserId", row.getString("UserId"));
            reply.put("UserName", c.state.user(row.getString("UserId")).getString("UserName"));
            reply.put("Replys", replies(c, publishId, row.getString("Id")));
            replies.add(reply);
        }
        return replies;
    }

    /** A new post from content, atUserIds, instantFileId, Attachments ([{Url, MinUrl, DicItemCode}]) and bid/btype/bTitle. */
    private Object create(Call c) {
        JSONArray attachments = c.param("Attachments").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("Attachments"));
        JSONArray fileIds = c.param("instantFileId").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("instantFileId"));
        if (c.param("content").trim().isEmpty() && attachments.isEmpty() && fileIds.isEmpty() && c.param("bid").isEmpty()) {
            throw fail("请输入动态内容");
        }
        c.once();
        JSONObject publish = new JSONObject();
        publish.put("CompanyId", c.company().getString("Id"));
        publish.put("UserId", c.user.getString("Id"));
        publish.put("Content", c.param("content"));
        publish.put("Type", c.intParam("btype", 0));
        publish.put("BizId", c.param("bid"));
        String title = c.param("bTitle");
        if (title.isEmpty() && !c.param("bid").isEmpty()) {
            JSONObject news = c.state.find("news", "Id", c.param("bid"));
            title = news == null ? "" : news.getString("Title");
        }
        publish.put("BizTitle", title);
        publish.put("AtUserIds", c.param("atUserIds").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("atUserIds")));
        JSONArray pictures = new JSONArray();
        for (Object o : attachments) {
            JSONObject image = (JSONObject) o;
            JSONObject picture = picture(image.getIntValue("DicItemCode") == 1 ? "systempublish_video" : "systempublish", image);
            picture.put("DicItemCode", image.getIntValue("DicItemCode"));
            pictures.add(picture);
        }
        publish.put("Pictures", pictures);
        publish.put("FileIds", fileIds);
        publish.put("Praises", new JSONArray());
        publish.put("CreateTime", State.now());
        return c.state.insert("publishes", publish).getString("Id");
    }

    /** An uploaded image as the app sends it ({Url, MinUrl}) as it reads it (Picture {PicUrl, minPicUrl}), stored under the module: the picture is its own thumbnail where none came. */
    static JSONObject picture(String module, JSONObject image) {
        JSONObject picture = new JSONObject();
        picture.put("PicUrl", stored(module, image.getString("Url")));
        picture.put("minPicUrl", stored(module, image.getString(image.getString("MinUrl") == null ? "Url" : "MinUrl")));
        return picture;
    }

    /** A copy of a picture with its paths as full addresses of this server. */
    static JSONObject addressed(Call c, JSONObject picture) {
        JSONObject copy = (JSONObject) picture.clone();
        copy.put("PicUrl", c.url(picture.getString("PicUrl")));
        copy.put("minPicUrl", c.url(picture.getString("minPicUrl")));
        return copy;
    }

    /**
     * An uploaded image's path on the server. The app sends only the last part of the object key
     * (yyyyMMdd... + extension), whose folders are the module's code and the date: module/yyyy/MM/dd/name.
     */
    static String stored(String module, String name) {
        if (name == null || name.startsWith("/") || name.contains("://") || !name.matches("\\d{8}.*")) {
            return name;
        }
        return "/example-bucket/" + module + "/" + name.substring(0, 4) + "/" + name.substring(4, 6) + "/" + name.substring(6, 8) + "/" + name;
    }

    /** An uploaded voice's path: FileUploader puts it in the bucket dudufile, in the folders stored names. */
    static String voice(String module, String name) {
        String stored = stored(module, name);
        return stored == null ? null : stored.replaceFirst("^/example-bucket/", "/dudufile/");
    }

    private Object praise(Call c) {
        JSONArray praises = publish(c).getJSONArray("Praises");
        for (Object o : praises) {
            if (State.sameValue(((JSONObject) o).getString("UserId"), c.user.getString("Id"))) {
                throw fail("您已经点过赞了");
            }
        }
        JSONObject praise = new JSONObject();
        praise.put("UserId", c.user.getString("Id"));
        praise.put("UserName", c.user.getString("UserName"));
        praises.add(praise);
        return "点赞成功";
    }

    /** A reply (to the reply ParentId, when sent); the answer is its id. */
    private Object reply(Call c) {
        JSONObject publish = publish(c);
        String content = c.required("content").trim();
        String parentId = c.param("ParentId").isEmpty() ? null : c.param("ParentId");
        if (parentId != null && c.state.where("publishReplies", "Id", parentId).stream()
                .noneMatch(row -> State.sameValue(row.getString("PublishId"), publish.getString("Id")))) {
            throw fail("该评论已被删除");
        }
        JSONObject reply = new JSONObject();
        reply.put("PublishId", publish.getString("Id"));
        reply.put("ParentId", parentId);
        reply.put("UserId", c.user.getString("Id"));
        reply.put("Content", content);
        reply.put("CreateTime", State.now());
        return c.state.insert("publishReplies", reply).getString("Id");
    }

    private static boolean mayDelete(Call c, String authorId) {
        return State.sameValue(authorId, c.user.getString("Id")) || c.state.role(c.user).getIntValue("IsAdmin") == 3;
    }

    private Object delete(Call c) {
        JSONObject publish = publish(c);
        if (!mayDelete(c, publish.getString("UserId"))) {
            throw fail("只能删除自己发布的动态");
        }
        c.state.table("publishes").remove(publish);
        c.state.table("publishReplies").removeIf(row -> State.sameValue(row.getString("PublishId"), publish.getString("Id")));
        return "删除成功";
    }

    /** Deletes the reply with the replies below it. */
    private Object deleteReply(Call c) {
        JSONObject reply = c.state.find("publishReplies", "Id", c.required("publishReplysId"));
        if (reply == null) {
            throw fail("该评论已被删除");
        }
        if (!mayDelete(c, reply.getString("UserId"))) {
            throw fail("只能删除自己的评论");
        }
        List<String> ids = new ArrayList<>();
        ids.add(reply.getString("Id"));
        for (int i = 0; i < ids.size(); i++) {
            for (JSONObject child : c.state.where("publishReplies", "ParentId", ids.get(i))) {
                ids.add(child.getString("Id"));
            }
        }
        c.state.table("publishReplies").removeIf(row -> ids.contains(row.getString("Id")));
        return "删除成功";
    }
}
