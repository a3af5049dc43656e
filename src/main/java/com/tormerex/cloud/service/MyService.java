package com.tormerex.cloud.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.tormerex.cloud.app.App;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.bean.exam.ExamResultBean;
import com.tormerex.cloud.bean.exam.ExaminationInfo;
import com.tormerex.cloud.bean.exam.ExaminationQuestion;
import com.tormerex.cloud.bean.exam.QuentionAnswer;
import com.tormerex.cloud.cache.CacheStore;
import com.tormerex.cloud.net.HttpUtil;
import com.tormerex.cloud.net.ObjectResponseHandler;
import com.tormerex.cloud.net.RequestParams;
import com.tormerex.cloud.util.DateUtil;
import com.tormerex.cloud.util.JsonUtils;
import com.tormerex.cloud.util.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyService extends Service {
    private Map<String,Runnable> scheduledTasks = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, ExaminationInfo> examinations;

    private void commitExam(String examId) {
        if (examinations.containsKey(examId)) {
            ExaminationInfo examInfo = examinations.get(examId);
            List<QuentionAnswer> answerList = new ArrayList<>();
            for (ExaminationQuestion q : examInfo.PapersQuestionList) {
                StringBuffer optionsName = new StringBuffer();
                if (q.isSubmitAnswer) {
                    QuentionAnswer answer;
                    if (q.PapersQuestionType == 3) {
                        String subjectAnswer = q.subjectAnswer;
                        answer = new QuentionAnswer(q.Id, subjectAnswer);
                    } else {
                        for (ExaminationQuestion.QuestionOption o : q.PapersQuestionOptionList) {
                            if (o.Select) {
                                if (optionsName.length() > 0) {
                                    optionsName.append(",");
                                }
                                optionsName.append(o.Name);
                            }
                        }
                        answer = new QuentionAnswer(q.Id, optionsName.toString(), JsonUtils.toJson(q.localShowToRealOptionNameMap));
                    }
                    answerList.add(answer);
                }
            }

            RequestParams params = new RequestParams(App.sessionParams);
            params.put("ExaminationId", examId);
            params.put("PapersQuestionAnswerList", JsonUtils.toJson(answerList));
            params.putValue("ExactLength", examInfo.Duration / 1000L);
            params.put("taskId", examInfo.RelationId);

            LogManager.warn("XYZ:MyService1 定时任务 交卷=" + JsonUtils.toDebugJson(params));

            HttpUtil.request("mExam/CommitExamination", params, new ObjectResponseHandler(ExamResultBean.class) {
                @Override
                protected void handStart() {

                }

                @Override
                protected void handFinish() {

                }

                public void handleSuccess(ExamResultBean examResultBean) {
                    LogManager.warn("MyService1 交卷成功！ 移除缓存 examId=" + examId + " title=" + examInfo.title);
                    examinations.remove(examId);
                    CacheStore.put(CacheStore.CacheKey.START_EXAMS, examinations);
                }

                @Override
                public void onSuccess(Object o) {
                    handleSuccess((ExamResultBean) o);
                }

            });
        }
    }

    private void loadExaminations() {
        examinations = CacheStore.get(CacheStore.CacheKey.START_EXAMS, new JsonType<Map<String, ExaminationInfo>>() {
        });
        if (examinations != null && examinations.size() > 0) {
            Long current = System.currentTimeMillis();

            LogManager.warn("MyService1 mapCount=" + examinations.size());
            Iterator<String> it = examinations.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();
                ExaminationInfo info = examinations.get(k);
                String endStr = info.EndTime;

                long time = Long.valueOf(DateUtil.parseToMillis(endStr, "yyyy-MM-dd HH:mm:ss"));

                long delay = time - current;

                LogManager.warn("MyService1 定时任务=" + delay + " endTime=" + endStr + " title=" + info.title);
                CommitTask task = new CommitTask(info);

                if (scheduledTasks.containsKey(info.examId)){
                    handler.removeCallbacks(scheduledTasks.get(info.examId));
                    scheduledTasks.remove(info.examId);
                }
                scheduledTasks.put(info.examId,task);
                handler.postDelayed(task, delay);
            }
        }else{
            LogManager.warn("MyService1 考试 缓存为空");
        }

    }

    public static boolean startService(Context context) {
        if (isLoggedIn()) {
            Intent i = new Intent(context, MyService.class);
            i.putExtra("command", "start");
            context.startService(i);
            return true;
        }
        return false;
    }

    public static boolean startBackgroundCommit(Context context) {
        if (isLoggedIn()) {
            Intent i = new Intent(context, MyService.class);
            i.putExtra("command", "bg_commit_exam");
            context.startService(i);
            return true;
        }
        return false;
    }

    public static boolean isLoggedIn() {
        return App.getInstance().getLoginInfo() != null && App.getInstance().getLoginInfo().login && !App.getInstance().getLoginInfo().isForceVersion();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class CommitTask implements Runnable {
        private ExaminationInfo examInfo;

        public CommitTask(ExaminationInfo info) {
            this.examInfo = info;
        }

        @Override
        public void run() {
            LogManager.warn("MyService1 run....." + DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " title=" + examInfo.title + " " + JsonUtils.toDebugJson(examInfo));
            commitExam(examInfo.examId);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        scheduledTasks.clear();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (App.getInstance().getLoginInfo() != null && intent != null) {
            String command = intent.getStringExtra("command");
            LogManager.verbose("MyService1 onStartCommand = " + command);

            if ("start".equals(command) || "bg_commit_exam".equals(command)) {
                loadExaminations();
            }
        } else {
            LogManager.warn("MyService1 getLoginInfo=null");
        }

        return START_STICKY;
    }

}
