/*
 * Wraps CacheDBHelper's singleton as a key-value cache scoped by user. Every get, put and getList
 * overload ends in one of four methods, which pass a user key from currentUserKey together with a
 * string key. Each CacheKey overload forwards key.key, so an enum constant and its string name the
 * same slot. Overloads without a byUser flag pass true, so by default entries are read and written
 * under the logged-in user's Id, and a different login sees different data.
 */
package com.tormerex.cloud.cache;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.db.CacheDBHelper;

import java.util.ArrayList;

public class CacheStore {
    /**
     * Named cache slots. Only the string given to the constructor reaches storage, so renaming a
     * constant is harmless, but changing its string leaves data stored under the old string out of
     * reach.
     */
    public enum CacheKey {
        signStatistic("signStatistic"),
        SignInRecord("SignInRecord"),
        //用户菜单
        USERMENU("appMenu"),
        INSTANT("instant"),
        PERSONINSTANT("personInstant"),
        /**
         * 通讯录
         */
        CONTACT("contact"),
        STORE("store"),
        RECENT("recent"),
        /**
         * 云盘的子目录缓存
         */
        CLOUDFILE("cloudFile"),
        NOTICE("notice"),
        EMAIL("email"),
        MY_SEND_WORKLOG("mySendWorklog"),
        MY_RECEIVE_WORKLOG("myReceiveWorklog"),
        MY_WORKLOG_TASK("myWorklogTask"),
        WORKLOG_RECEIVE_USER("workLogReceiveUserIds"),
        WORKLOG_COPY_USER("workLogCopyUserIds"),
        WORKLOG_ATTENTION("workLogAttention"),
        /**
         * InputCache类使用
         */
        INPUT_CACHE("inputCache"),
        INSPECTION_CACHE("inspectionCache"),
        /**
         * 验收流程缓存
         */
        QSCINSPECTION_CACHE("QSCInspectionCache"),
        TASK_CACHE("taskCache"),
        /**
         * 待辨事项小红点缓存
         */
        TODO_DOT("todoDot"),
        NEWS_CLASS("newsClass"),
        NEWS_HEADLINE("newsHeadline"),
        DELETE_TEMP_FILES("deleteTempFiles"),
        VIDEOFILE_DOWNLOAD("videoFileDownload"),
        CLOUDFILE_DOWNLOAD("cloudFileDownload"),
        INSTRUCTION_BEFORE("instructionBefore"),
        VIDEOFILE_UPLOADING("videoFileUploading"),
        VIDEOFILE_DOWNLOADING("videoFileDownloading"),
        CLOUDFILE_DOWNLOADING("cloudFileDownloading"),
        MY_VIDEO_UPLOAD("myUploadVideo"),
        INSTRUCTION_AFTER("instructionAfter"),
        INSPECTION_PRO_FOC1("inspectionProFoc1"),
        INSPECTION_PRO_FOC2("inspectionProFoc2"),
        QSCINSPECTION_PRO_FOC1("qscinspectionProFoc1"),
        QSCINSPECTION_PRO_FOC2("qscinspectionProFoc2"),
        REGULATION_RECOMMEND("regulationRecommend"),
        /**
         * 基础资料主页缓存
         */
        FOUNDATIONMAIN("foundation"),
        /**
         * 基础资料视频播放列表缓存
         */
        FOUNDATIONMAINVIDEO("foundationVideo"),
        DUDUMORNING_NEWS("duduMorningNews"),
        DUDUMORNING_FAVORITE("duduMorningFavorite"),
        /**
         * 每日必做菜缓存
         */
        FOODRECOMMENDDISHE("foodRecommendDishe"),
        FOODRECOMMENDCLASS("foodRecommendClass"),
        /**
         * 上传与下载状态
         */
        UPLOADSTATET("uploadState"),
        START_EXAMS("starExams"),
        /**
         * 考试列表缓存
         */
        EXAM_MAIN("ExamMain"),
        /**
         * 收藏视频
         */
        COLLECT_VIDEOS("collectVideos"),
        INSEPECTIONFORUM("INSPECTIONFORUM"),
        CREATEINSPECTIONPOST("createInspectionPost"),

        /**
         * 审批流程首页
         */
        ApprovalMain("approvalMain"),
        /**
         * 上发签到地点信息的缓存
         */
        MySignInPoint("mySignInPoint"),
        /**
         * 创建的考试专用
         */
        EXAM_CREATE("ExamCreate");

        String key;

        public String getKey() {
            return this.key;
        }

        CacheKey(String key) {
            this.key = key;
        }
    }

    public static <T>T get(CacheKey key, JsonType type){
        return get(key.key, type);
    }

    public static <T>T get(CacheKey key, Class<T> clazz){
        return get(true, key.key, clazz);
    }

    public static <T>T get(String key, JsonType type){
        return get(true, key, type);
    }

    public static <T>T get(String key, Class<T> clazz){
        return get(true, key, clazz);
    }

    /**
     * This overload is for generic targets such as HashMap<String,String>, whose type arguments a
     * Class object cannot carry. The result is cast to whatever T the caller assigns.
     */
    public static <T>T get(boolean byUser, String key, JsonType type){
        return CacheDBHelper.getInstance().getJson(currentUserKey(byUser), key, type);
    }

    public static <T>T get(boolean byUser, String key, Class<T> clazz){
        return CacheDBHelper.getInstance().getObject(currentUserKey(byUser), key, clazz);
    }

    /**
     * Gives the login Id when scoping is asked for and someone is logged in, and otherwise the
     * literal "empty", so byUser=false and a logged-out state share one bucket. Example: with
     * byUser true and login Id "42", a key is read under "42"; the same call before login reads
     * under "empty".
     */
    public static String currentUserKey(boolean byUser){
        if(byUser && App.getInstance().getLoginInfo() != null) return App.getInstance().getLoginInfo().Id;
        return "empty";
    }

    public static void put(CacheKey key, Object data){
        put(true, key.key ,data);
    }

    public static void put(String key, Object data){
        put(true, key ,data);
    }

    /**
     * All put overloads end here, and data is handed on as is. Read it back with the matching get
     * or getList overload and the same byUser value.
     */
    public static void put(boolean byUser, String key, Object data){
        CacheDBHelper.getInstance().putObject(currentUserKey(byUser), key, data);
    }

    public static <T>ArrayList<T> getList(CacheKey key, Class<T> clazz) {
        return getList(key.key, clazz);
    }

    public static <T>ArrayList<T> getList(String key, Class<T> clazz) {
        return getList(true, key, clazz);
    }

    /**
     * For entries saved as a list, as UserHonorCache does, this returns a typed ArrayList.
     */
    public static <T>ArrayList<T> getList(boolean byUser, String key, Class<T> clazz) {
        return CacheDBHelper.getInstance().getList(currentUserKey(byUser), key, clazz);
    }
}
