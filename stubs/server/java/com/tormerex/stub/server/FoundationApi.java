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
        routes.user("mVideo/GetVideoListById", this::videos);
        routes.user("mVideo/IsRgithPwd", this::videoPassword);
        routes.user("mVideo/GetUserVideoById", this::videoInfo);
        routes.user("mVideo/PlayVideo", c -> count(c, video(c, c.required("IdArg")), "PlayCount"));
        routes.user("mVideo/CreatePraises", c -> mark(c, "PraisedBy", true));
        routes.user("mVideo/FavVideo", c -> mark(c, "FavoredBy", true));
        routes.user("mVideo/DelVideoFavByVideoId", c -> mark(c, "FavoredBy", false));
        routes.user("mVideo/GetVideoFavListByUserId", this::favorites);
        routes.user("mVideo/CreateReply", this::reply);
        routes.user("mVideo/GetReplyPageListByVideoId", this::replies);
        routes.user("mVideo/DelVideoCommentById", this::deleteReply);
        routes.user("mVideo/SetReadingLog", this::readingLog);
        routes.user("mVideo/GetReadingLogByUserId", this::myReadingLogs);
        routes.user("mVideo/GetReadingLog", this::studyRanking);
        routes.user("mVideo/GetMyVideoListByUserId", this::myVideos);
        routes.user("mVideo/DeleteVideo", this::deleteVideo);
        routes.user("mVideo/UploadVideo", this::uploadVideo);
        routes.user("mVideo/GetVideoById", this::myVideo);
        routes.user("TrainNotice/CreateTrainingNotice", this::createTraining);
        routes.user("TrainNotice/GetTrainingNoticesByUser", this::trainings);
        routes.user("TrainNotice/GetTrainingNoticeById", c -> training(c, notice(c)));
        routes.user("TrainNotice/RegisteTrainingNotice", c -> join(c, "Registers", "报名成功"));
        routes.user("TrainNotice/CommentTrainingNotice", this::commentTraining);
        routes.user("TrainNotice/GetTrainingNoticeStatuById", this::enrollment);
        routes.user("mCloudDiskByTenant/GetDishClass", this::dishClasses);
        routes.user("mCloudDiskByTenant/GetDishs", this::dishes);
        routes.user("mDownLoad/DeleteDish", this::deleteDish);
        routes.user("mCloudDiskByTenant/EditDish", this::editDish);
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

    /**
     * A file or folder as CommonItem: IsMarked for the asking user, a folder's Count of items; one under a password (its
     * own or a folder's above it) may not be kept elsewhere (HasAllowForwarding 0).
     */
    private static JSONObject item(Call c, JSONObject row) {
        JSONObject item = StartApi.copy(row, "Id", "ParentId", "Name", "ModelType", "SourcePath", "Extension", "Size", "CreateTime", "IsCode", "ItemCode");
        item.put("SourcePath", c.url(row.getString("SourcePath")));
        item.put("IsMarked", ids(row, "MarkedBy").contains(c.user.getString("Id")) ? 1 : 0);
        item.put("Count", c.state.where("foundationFiles", "ParentId", row.getString("Id")).size());
        boolean locked = false;
        for (JSONObject above = row; above != null && !locked; above = c.state.find("foundationFiles", "Id", above.getString("ParentId"))) {
            locked = "1".equals(above.getString("IsCode"));
        }
        item.put("HasAllowForwarding", locked ? 0 : 1);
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
            if (State.sameValue(row.getString("ParentId") == null ? "" : row.getString("ParentId"), c.param("ParentId"))) {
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
            if (row.getString("Name").contains(c.param("keyword"))) {
                found.add(item(c, row));
            }
        }
        return c.page(found);
    }

    private Object password(Call c) {
        JSONObject file = file(c, c.required("Id"));
        if (!c.param("pwd").equals(file.getString("Password"))) {
            throw Call.fail("密码错误");
        }
        return "密码正确";
    }

    /** Marks the file learned (read 1) or not (read 0) for the asking user. */
    private Object marker(Call c) {
        JSONArray marked = ids(file(c, c.required("fileId")), "MarkedBy");
        marked.remove(c.user.getString("Id"));
        if (c.intParam("read", 0) == 1) {
            marked.add(c.user.getString("Id"));
            return "已标记为已学";
        }
        return "已标记为未学";
    }

    /** Stores the reads in ReadUsers ([AddRecoder]: UserId, HeadId the file, CreateTime). */
    private Object addRead(Call c) {
        for (Object read : JSON.parseArray(c.required("ReadUsers"))) {
            JSONObject record = (JSONObject) read;
            if (c.state.find("foundationFiles", "Id", record.getString("HeadId")) == null) {
                c.state.insert("fileReads", record); // a cloud-disk file shown
                continue;
            }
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

    /*
     * Videos and video folders (Type 1) are rows of "videos": {Id, CompanyId, ParentId ("" at the top), Type, Name,
     * Url, VideoImg, Size (its length), Pwd, CreatorId, CreateTime, IsUpload, PlayCount, UnlockedBy, PraisedBy,
     * FavoredBy: [user ids]}; comments of "videoReplies" {Id, VideoId, UserId, Content, CreateTime}; watching of
     * "videoReadingLogs" {UserId, VideoId, ReadingCount, ReadingTime, LastProgress, LastTime, LastLogonDevice}.
     */

    private static JSONObject video(Call c, String id) {
        JSONObject video = c.state.find("videos", "Id", id);
        if (video == null) {
            throw Call.fail("视频不存在");
        }
        return video;
    }

    /** A video or folder as VideoFile: PwdStatus 0 open, 1 locked, 2 unlocked by the asking user. */
    private static JSONObject videoFile(Call c, JSONObject row) {
        JSONObject file = StartApi.copy(row, "Id", "ParentId", "Type", "Name", "Size", "CreateTime", "IsUpload", "IsAudio");
        file.put("Url", c.url(row.getString("Url")));
        file.put("VideoImg", c.url(row.getString("VideoImg")));
        String pwd = row.getString("Pwd");
        file.put("PwdStatus", pwd == null || pwd.isEmpty() ? "0" : ids(row, "UnlockedBy").contains(c.user.getString("Id")) ? "2" : "1");
        file.put("SubCount", c.state.where("videos", "ParentId", row.getString("Id")).size());
        return file;
    }

    /**
     * The videos and folders in parentId (the top without it), or with a "keyword" those at any depth whose name holds it;
     * each folder with its own items as Children.
     */
    private Object videos(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject row : c.state.where("videos", "CompanyId", c.company().getString("Id"))) {
            if (c.param("keyword").isEmpty() ? State.sameValue(row.getString("ParentId") == null ? "" : row.getString("ParentId"), c.param("parentId"))
                    : row.getString("Name").contains(c.param("keyword"))) {
                JSONObject file = videoFile(c, row);
                if (row.getIntValue("Type") == 1) {
                    JSONArray children = new JSONArray();
                    for (JSONObject child : c.state.where("videos", "ParentId", row.getString("Id"))) {
                        children.add(videoFile(c, child));
                    }
                    file.put("Children", children);
                }
                list.add(file);
            }
        }
        return c.page(list);
    }

    private Object videoPassword(Call c) {
        JSONObject video = video(c, c.required("VideoId"));
        if (!c.param("Pwd").equals(video.getString("Pwd"))) {
            throw Call.fail("密码错误");
        }
        ids(video, "UnlockedBy").add(c.user.getString("Id"));
        return "密码正确";
    }

    /** The video's detail (InstructionalVideo): counts, and whether the asking user praised and kept it. */
    private Object videoInfo(Call c) {
        JSONObject row = video(c, c.required("IdArg"));
        JSONObject info = videoFile(c, row);
        String me = c.user.getString("Id");
        JSONObject creator = c.state.user(row.getString("CreatorId"));
        info.put("CreatorName", creator == null ? "" : creator.getString("UserName"));
        info.put("PlayCount", row.getIntValue("PlayCount"));
        info.put("PraisesCount", ids(row, "PraisedBy").size());
        info.put("IsPraises", ids(row, "PraisedBy").contains(me) ? 1 : 0);
        info.put("FavoriteCount", ids(row, "FavoredBy").size());
        info.put("IsFavorite", ids(row, "FavoredBy").contains(me) ? 1 : 0);
        info.put("ReplysCount", c.state.where("videoReplies", "VideoId", row.getString("Id")).size());
        return info;
    }

    private static Object count(Call c, JSONObject row, String key) {
        row.put(key, row.getIntValue(key) + 1);
        return "操作成功";
    }

    /** Adds the asking user to (or takes them off) the video's list (IdArg, or VideoId). */
    private static Object mark(Call c, String key, boolean add) {
        JSONArray users = ids(video(c, c.param("IdArg").isEmpty() ? c.required("VideoId") : c.param("IdArg")), key);
        users.remove(c.user.getString("Id"));
        if (add) {
            users.add(c.user.getString("Id"));
        }
        return "操作成功";
    }

    private Object favorites(Call c) {
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject row : c.state.table("videos")) {
            if (ids(row, "FavoredBy").contains(c.user.getString("Id"))) {
                kept.add(videoFile(c, row));
            }
        }
        return c.page(kept);
    }

    /** Stores a comment; the answer is its Id. */
    private Object reply(Call c) {
        JSONObject reply = new JSONObject();
        reply.put("VideoId", video(c, c.required("VideoId")).getString("Id"));
        reply.put("UserId", c.user.getString("Id"));
        reply.put("Content", c.required("Content"));
        reply.put("CreateTime", State.now());
        return c.state.insert("videoReplies", reply).getString("Id");
    }

    /** The video's comments (VideoComment), newest first, paged. */
    private Object replies(Call c) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : c.state.where("videoReplies", "VideoId", c.required("IdArg"))) {
            JSONObject user = c.state.user(row.getString("UserId"));
            JSONObject comment = StartApi.copy(row, "Id", "UserId", "Content", "CreateTime");
            comment.put("UserName", user.getString("UserName"));
            comment.put("ReplysUserUrl", user.getString("HeadIco"));
            comment.put("ReplysTenantName", c.state.nameOf("tenants", user.getString("TenantId")));
            comment.put("ReplysPositionname", c.state.nameOf("positions", user.getString("PositionId")));
            list.add(0, comment);
        }
        return c.page(list);
    }

    /** The videos that IdArg uploaded, latest first, with FileSize in KB. */
    private Object myVideos(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject row : c.state.where("videos", "CreatorId", c.required("IdArg"))) {
            if (row.getIntValue("Type") == 0) {
                JSONObject file = videoFile(c, row);
                file.put("FileSize", row.getFloatValue("FileSize"));
                list.add(0, file);
            }
        }
        return list;
    }

    /** Removes the asking user's own video IdArg. */
    private Object deleteVideo(Call c) {
        JSONObject video = video(c, c.required("IdArg"));
        if (!State.sameValue(video.getString("CreatorId"), c.user.getString("Id"))) {
            throw Call.fail("视频不存在");
        }
        c.state.table("videos").remove(video);
        return "删除成功";
    }

    /**
     * Stores an uploaded video (Url and VideoImg: the file names the upload gave, under VideoStudy), or with Id
     * changes the asking user's own video; ClassId is its folder.
     */
    private Object uploadVideo(Call c) {
        c.once();
        JSONObject row;
        if (c.param("Id").isEmpty()) {
            row = new JSONObject();
            row.put("CompanyId", c.company().getString("Id"));
            row.put("ParentId", "");
            row.put("Type", 0);
            row.put("Url", FeedApi.stored("VideoStudy", c.required("Url")));
            row.put("VideoImg", FeedApi.stored("VideoStudy", c.param("VideoImg")));
            row.put("Size", c.param("Size"));
            row.put("FileSize", c.param("FileSize").isEmpty() ? 0 : Float.parseFloat(c.param("FileSize")));
            row.put("CreatorId", c.user.getString("Id"));
            row.put("CreateTime", State.now());
            c.state.insert("videos", row);
        } else {
            row = myOwn(c, c.param("Id"));
        }
        row.put("ParentId", c.param("ClassId").isEmpty() ? row.getString("ParentId") : c.param("ClassId"));
        row.put("Name", c.required("Name"));
        row.put("Note", c.param("Note"));
        row.put("Pwd", c.param("Pwd"));
        row.put("IsUpload", c.intParam("IsUpload", 0));
        return row.getString("Id");
    }

    private static JSONObject myOwn(Call c, String id) {
        JSONObject video = video(c, id);
        if (!State.sameValue(video.getString("CreatorId"), c.user.getString("Id"))) {
            throw Call.fail("视频不存在");
        }
        return video;
    }

    /** The asking user's own video IdArg as VideoFile, with its password, for editing. */
    private Object myVideo(Call c) {
        JSONObject row = myOwn(c, c.required("IdArg"));
        JSONObject file = videoFile(c, row);
        file.put("Pwd", row.getString("Pwd"));
        file.put("FileSize", row.getFloatValue("FileSize"));
        return file;
    }

    private Object deleteReply(Call c) {
        JSONObject reply = c.state.find("videoReplies", "Id", c.required("IdArg"));
        if (reply == null || !State.sameValue(reply.getString("UserId"), c.user.getString("Id"))) {
            throw Call.fail("评论不存在");
        }
        c.state.table("videoReplies").remove(reply);
        return "删除成功";
    }

    /** Adds a watching of sourceId to the asking user's log of it. */
    private Object readingLog(Call c) {
        if (c.state.find("videos", "Id", c.required("sourceId")) == null) {
            JSONObject log = new JSONObject(new java.util.HashMap<>(c.params)); // a cloud-disk file shown
            log.put("UserId", c.user.getString("Id"));
            return c.state.insert("readingLogs", log).getString("Id");
        }
        JSONObject video = video(c, c.required("sourceId"));
        JSONObject log = null;
        for (JSONObject row : c.state.where("videoReadingLogs", "VideoId", video.getString("Id"))) {
            if (State.sameValue(row.getString("UserId"), c.user.getString("Id"))) {
                log = row;
            }
        }
        if (log == null) {
            log = new JSONObject();
            log.put("UserId", c.user.getString("Id"));
            log.put("VideoId", video.getString("Id"));
            c.state.insert("videoReadingLogs", log);
        }
        log.put("ReadingCount", log.getIntValue("ReadingCount") + Math.max(1, c.intParam("readingCount", 1)));
        log.put("ReadingTime", log.getIntValue("ReadingTime") + c.intParam("readingTime", 0));
        log.put("LastProgress", c.intParam("lastProgress", 0));
        log.put("LastTime", c.param("lastTime").isEmpty() ? State.now() : c.param("lastTime"));
        log.put("LastLogonDevice", c.param("lastLogonDevice"));
        return "提交成功";
    }

    /** The asking user's watched videos (VideoPlayLogEntry), latest first. */
    private Object myReadingLogs(Call c) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject log : c.state.where("videoReadingLogs", "UserId", c.user.getString("Id"))) {
            JSONObject video = video(c, log.getString("VideoId"));
            JSONObject entry = StartApi.copy(log, "LastProgress", "LastTime", "LastLogonDevice");
            entry.put("Id", video.getString("Id"));
            entry.put("Name", video.getString("Name"));
            entry.put("Url", c.url(video.getString("Url")));
            entry.put("Img", c.url(video.getString("VideoImg")));
            entry.put("Size", video.getString("Size"));
            list.add(entry);
        }
        list.sort((a, b) -> b.getString("LastTime").compareTo(a.getString("LastTime")));
        return c.page(list);
    }

    /**
     * The company's study ranking (StudyOrderBean): per user the items studied (ClassCount), the times and the
     * seconds; of the company files with sourceType 0 (the seconds their shown files' reading logs hold), of the videos
     * with 1; most items first, then most times.
     */
    private Object studyRanking(Call c) {
        List<JSONObject> ranks = new ArrayList<>();
        JSONObject mine = null;
        for (JSONObject user : c.state.usersOf(c.company())) {
            int items = 0;
            int times = 0;
            int seconds = 0;
            if ("1".equals(c.param("sourceType"))) {
                for (JSONObject log : c.state.where("videoReadingLogs", "UserId", user.getString("Id"))) {
                    items++;
                    times += Math.max(1, log.getIntValue("ReadingCount"));
                    seconds += log.getIntValue("ReadingTime");
                }
            } else {
                for (JSONObject file : filesOf(c)) {
                    int reads = 0;
                    for (Object read : ids(file, "Reads")) {
                        reads += State.sameValue(((JSONObject) read).getString("UserId"), user.getString("Id")) ? 1 : 0;
                    }
                    items += reads > 0 ? 1 : 0;
                    times += reads;
                    for (JSONObject log : c.state.where("readingLogs", "sourceId", file.getString("Id"))) {
                        seconds += State.sameValue(log.getString("UserId"), user.getString("Id")) ? log.getIntValue("readingTime") : 0;
                    }
                }
            }
            JSONObject rank = new JSONObject();
            rank.put("Id", user.getString("Id"));
            rank.put("Name", user.getString("UserName"));
            rank.put("ImgUrl", user.getString("HeadIco"));
            rank.put("TenantId", user.getString("TenantId"));
            rank.put("OrgName", c.state.nameOf("orgs", user.getString("OrgId")));
            rank.put("PosName", c.state.nameOf("positions", user.getString("PositionId")));
            rank.put("ClassCount", items);
            rank.put("ReadingCount", times);
            rank.put("ReadingTime", seconds);
            ranks.add(rank);
            if (State.sameValue(user.getString("Id"), c.user.getString("Id"))) {
                mine = rank;
            }
        }
        ranks.sort((a, b) -> a.getIntValue("ClassCount") != b.getIntValue("ClassCount")
                ? b.getIntValue("ClassCount") - a.getIntValue("ClassCount") : b.getIntValue("ReadingCount") - a.getIntValue("ReadingCount"));
        for (int i = 0; i < ranks.size(); i++) {
            ranks.get(i).put("Rank", i + 1);
        }
        JSONObject result = new JSONObject();
        result.put("MyRank", mine == null ? null : mine.clone());
        result.put("ReadingRanks", ranks);
        return result;
    }

    /*
     * Training notices are rows of "trainNotices": {Id, CompanyId, CreatorId, title, note, beginTime, endTime,
     * signEndTime, createTime, pics: [{Url, MinUrl}] (stored paths), FileIds: [cloud disk files], dRange: [user ids it is
     * sent to], Registers: [{UserId, Time}], Signs: [{UserId, SignTime}] (MainApi signs in), Comments: [{id, creatorId,
     * note, createTime}]}.
     */

    /**
     * Stores a notice, with its uploaded pictures (pics) and cloud disk file (files: [its Id]), sent to the users that the
     * selection (targetUserIds, orgIds, ...) names.
     */
    private Object createTraining(Call c) {
        JSONObject notice = new JSONObject();
        notice.put("CompanyId", c.company().getString("Id"));
        notice.put("CreatorId", c.user.getString("Id"));
        notice.put("title", c.required("title"));
        for (String key : new String[] {"beginTime", "endTime", "signEndTime"}) {
            String time = c.required(key);
            notice.put(key, time.length() == 16 ? time + ":00" : time);
        }
        notice.put("note", c.param("note"));
        JSONArray pics = new JSONArray();
        for (Object image : c.param("pics").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("pics"))) {
            JSONObject picture = FeedApi.picture("TrainNotice", (JSONObject) image);
            JSONObject pic = new JSONObject();
            pic.put("Url", picture.getString("PicUrl"));
            pic.put("MinUrl", picture.getString("minPicUrl"));
            pics.add(pic);
        }
        notice.put("pics", pics);
        notice.put("FileIds", c.param("files").isEmpty() ? new JSONArray() : JSON.parseArray(c.param("files")));
        notice.put("dRange", new ContactsApi().usersBySelection(c));
        notice.put("createTime", State.now());
        return c.state.insert("trainNotices", notice).getString("Id");
    }

    private static JSONObject notice(Call c) {
        JSONObject notice = c.state.find("trainNotices", "Id", c.required("tNoticeId"));
        if (notice == null) {
            throw Call.fail("培训不存在");
        }
        return notice;
    }

    private static boolean has(JSONObject notice, String key, String userId) {
        for (Object entry : ids(notice, key)) {
            if (State.sameValue(((JSONObject) entry).getString("UserId"), userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A notice as Train: its state by the time now (0 not begun, 1 on, 2 over), counts, the asking user's part, and as
     * dRange the names of the stores of the users it was sent to.
     */
    private static JSONObject training(Call c, JSONObject row) {
        JSONObject train = StartApi.copy(row, "title", "note", "beginTime", "endTime", "signEndTime", "createTime");
        java.util.Set<String> stores = new java.util.LinkedHashSet<>();
        for (Object id : ids(row, "dRange")) {
            JSONObject user = c.state.user(id.toString());
            stores.add(c.state.nameOf("tenants", user == null ? null : user.getString("TenantId")));
        }
        stores.remove("");
        train.put("dRange", new ArrayList<>(stores));
        JSONArray pics = new JSONArray();
        for (Object o : ids(row, "pics")) {
            JSONObject pic = new JSONObject();
            pic.put("Url", c.url(((JSONObject) o).getString("Url")));
            pic.put("MinUrl", c.url(((JSONObject) o).getString("MinUrl")));
            pics.add(pic);
        }
        train.put("pics", pics);
        JSONArray files = new JSONArray();
        for (Object id : ids(row, "FileIds")) {
            JSONObject file = c.state.find("cloudFiles", "Id", id);
            if (file != null) {
                files.add(ImApi.cloudFile(c, file));
            }
        }
        train.put("files", files);
        train.put("id", row.getString("Id"));
        JSONObject creator = c.state.user(row.getString("CreatorId"));
        train.put("creatorId", creator.getString("Id"));
        train.put("creator", creator.getString("UserName"));
        train.put("creatorHeadIco", creator.getString("HeadIco"));
        train.put("tenantId", creator.getString("TenantId"));
        train.put("tenantName", c.state.nameOf("tenants", creator.getString("TenantId")));
        String now = State.now();
        train.put("state", now.compareTo(row.getString("beginTime")) < 0 ? 0 : now.compareTo(row.getString("endTime")) <= 0 ? 1 : 2);
        train.put("registered", ids(row, "Registers").size());
        train.put("signed", ids(row, "Signs").size());
        train.put("currentRegister", has(row, "Registers", c.user.getString("Id")) ? 1 : 0);
        train.put("currentSign", has(row, "Signs", c.user.getString("Id")) ? 1 : 0);
        JSONArray comments = new JSONArray();
        for (Object entry : ids(row, "Comments")) {
            comments.add(0, comment(c, row, (JSONObject) entry));
        }
        train.put("comments", comments);
        return train;
    }

    private static JSONObject comment(Call c, JSONObject notice, JSONObject entry) {
        JSONObject comment = StartApi.copy(entry, "id", "creatorId", "note", "createTime");
        JSONObject user = c.state.user(entry.getString("creatorId"));
        comment.put("tNoticeId", notice.getString("Id"));
        comment.put("creator", user.getString("UserName"));
        comment.put("creatorHeadIco", user.getString("HeadIco"));
        comment.put("tenantName", c.state.nameOf("tenants", user.getString("TenantId")));
        comment.put("positionName", c.state.nameOf("positions", user.getString("PositionId")));
        return comment;
    }

    /** The notices the asking user made or was sent, made before dataTime, newest first, paged. */
    private Object trainings(Call c) {
        String me = c.user.getString("Id");
        String before = c.param("dataTime").isEmpty() ? State.now() : c.param("dataTime");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : c.state.table("trainNotices")) {
            boolean mine = State.sameValue(row.getString("CreatorId"), me) || ids(row, "dRange").contains(me);
            if (mine && (c.intParam("page", 1) == 1 ? row.getString("createTime").compareTo(before) <= 0 : row.getString("createTime").compareTo(before) < 0)) {
                list.add(0, training(c, row));
            }
        }
        list.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
        return list.subList(0, Math.min(list.size(), c.intParam("rows", list.size())));
    }

    private static Object join(Call c, String key, String message) {
        JSONObject notice = notice(c);
        if (!has(notice, key, c.user.getString("Id"))) {
            JSONObject entry = new JSONObject();
            entry.put("UserId", c.user.getString("Id"));
            entry.put("Time", State.now());
            ids(notice, key).add(entry);
        }
        return message;
    }

    /** Stores a comment (note); the answer is the comment as Train.Comment. */
    private Object commentTraining(Call c) {
        JSONObject notice = notice(c);
        JSONObject entry = new JSONObject();
        entry.put("id", State.newId());
        entry.put("creatorId", c.user.getString("Id"));
        entry.put("note", c.required("note"));
        entry.put("createTime", State.now());
        ids(notice, "Comments").add(entry);
        return comment(c, notice, entry);
    }

    /** Who of the notice's users registered and signed in, by store (TrainEnroll). */
    private Object enrollment(Call c) {
        JSONObject notice = notice(c);
        java.util.Map<String, JSONObject> stores = new java.util.LinkedHashMap<>();
        for (Object id : ids(notice, "dRange")) {
            JSONObject user = c.state.user(id.toString());
            JSONObject store = stores.computeIfAbsent(user.getString("TenantId"), tenant -> {
                JSONObject row = new JSONObject();
                row.put("tenantId", tenant);
                row.put("tenantName", c.state.nameOf("tenants", tenant));
                row.put("brandName", c.state.nameOf("brands", c.state.tenant(tenant) == null ? null : c.state.tenant(tenant).getString("BrandId")));
                row.put("users", new JSONArray());
                return row;
            });
            JSONObject item = new JSONObject();
            item.put("userId", user.getString("Id"));
            item.put("userName", user.getString("UserName"));
            item.put("userIco", user.getString("HeadIco"));
            item.put("register", has(notice, "Registers", user.getString("Id")) ? 1 : 0);
            item.put("sign", has(notice, "Signs", user.getString("Id")) ? 1 : 0);
            store.getJSONArray("users").add(item);
            store.put("registered", store.getIntValue("registered") + item.getIntValue("register"));
            store.put("signed", store.getIntValue("signed") + item.getIntValue("sign"));
        }
        return c.page(new ArrayList<>(stores.values()));
    }

    /** The dish classes of the dish folder ParentId ("dishClasses": {Id, ParentId, Name, CreatorId}), as DishMain. */
    private Object dishClasses(Call c) {
        JSONArray classes = new JSONArray();
        for (JSONObject row : c.state.where("dishClasses", "ParentId", c.required("ParentId"))) {
            JSONObject type = StartApi.copy(row, "Id", "Name");
            type.put("IsMine", State.sameValue(row.get("CreatorId"), c.user.get("Id")) ? 1 : 0);
            classes.add(type);
        }
        JSONObject main = new JSONObject();
        main.put("Class", classes);
        main.put("Dishs", new JSONArray());
        return main;
    }

    /** The ways GetDishs orders: 0 newest first; by name, price, time, each ascending then descending. */
    private static final String[] DISH_ORDER = {"CreateTime", "Name", "Name", "Sale", "Sale", "CreateTime", "CreateTime"};

    /**
     * The company's dishes ("dishes": {Id, CompanyId, ClassId, Name, Sale (a number), Unit, Note, Images [urls],
     * CreatorId, CreateTime}) of ClassId when given, in the order asked, paged, as DishMain.Dish.
     */
    private Object dishes(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : c.state.where("dishes", "CompanyId", c.company().getString("Id"))) {
            if (c.param("ClassId").isEmpty() || State.sameValue(row.get("ClassId"), c.param("ClassId"))) {
                rows.add(row);
            }
        }
        int order = Math.max(0, Math.min(6, c.intParam("order", 0)));
        String key = DISH_ORDER[order];
        java.util.Comparator<JSONObject> by = "Sale".equals(key) ? java.util.Comparator.comparingDouble(r -> r.getDoubleValue(key))
                : java.util.Comparator.comparing(r -> String.valueOf(r.getString(key)));
        rows.sort(order == 0 || order % 2 == 0 ? by.reversed() : by);
        JSONArray dishes = new JSONArray();
        for (JSONObject row : c.page(rows)) {
            dishes.add(dishItem(c, row));
        }
        return dishes;
    }

    private static JSONObject dishItem(Call c, JSONObject row) {
        JSONObject dish = StartApi.copy(row, "ClassId", "CreateTime");
        dish.put("id", row.getString("Id"));
        dish.put("name", row.getString("Name"));
        dish.put("sale", row.getString("Sale"));
        dish.put("unit", row.getString("Unit"));
        dish.put("note", row.getString("Note"));
        dish.put("isCreateByMe", State.sameValue(row.get("CreatorId"), c.user.get("Id")));
        JSONArray images = new JSONArray();
        for (Object url : row.getJSONArray("Images") == null ? new JSONArray() : row.getJSONArray("Images")) {
            JSONObject image = new JSONObject();
            image.put("DishId", row.getString("Id"));
            image.put("ImageUrl", c.url(url.toString()));
            images.add(image);
        }
        dish.put("imgList", images);
        dish.put("img", images.isEmpty() ? "" : images.getJSONObject(0).getString("ImageUrl"));
        return dish;
    }

    /**
     * Creates the dishes of Dishs (Dish4Update) without an Id and changes those of their creator with one; the price
     * (Unit, "28元/份") splits into its number (Sale) and the rest; each picture (Attachments, the uploaded object's last
     * name) is kept by its path, as the feed keeps them. The answer is the dishes as the list shows them.
     */
    private Object editDish(Call c) {
        c.once();
        JSONArray result = new JSONArray();
        for (Object one : JSON.parseArray(c.required("Dishs"))) {
            JSONObject wanted = (JSONObject) one;
            JSONObject row = wanted.getString("Id") == null || wanted.getString("Id").isEmpty() ? null : c.state.find("dishes", "Id", wanted.getString("Id"));
            if (row == null) {
                row = new JSONObject();
                row.put("CompanyId", c.company().getString("Id"));
                row.put("CreatorId", c.user.getString("Id"));
                row.put("CreateTime", State.now());
                c.state.insert("dishes", row);
            } else if (!State.sameValue(row.get("CreatorId"), c.user.get("Id"))) {
                throw Call.fail("只能修改自己添加的菜品");
            }
            java.util.regex.Matcher price = java.util.regex.Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?)(.*)$").matcher(String.valueOf(wanted.getString("Unit")));
            row.put("Sale", price.matches() ? price.group(1) : "");
            row.put("Unit", price.matches() ? price.group(2) : wanted.getString("Unit"));
            row.put("Name", wanted.getString("Name"));
            row.put("Note", wanted.getString("Note"));
            row.put("ClassId", wanted.getString("ClassId"));
            JSONArray images = new JSONArray();
            String attachments = wanted.getString("Attachments");
            for (Object url : attachments == null || attachments.isEmpty() ? new JSONArray() : JSON.parseArray(attachments)) {
                images.add(FeedApi.stored("magazines", ((JSONObject) url).getString("Url")));
            }
            row.put("Images", images);
            result.add(dishItem(c, row));
        }
        return result;
    }

    /** Its creator deletes a dish. */
    private Object deleteDish(Call c) {
        JSONObject dish = c.state.find("dishes", "Id", c.required("Id"));
        if (dish == null || !State.sameValue(dish.get("CreatorId"), c.user.get("Id"))) {
            throw Call.fail("只能删除自己添加的菜品");
        }
        c.state.table("dishes").remove(dish);
        return "删除成功";
    }
}
