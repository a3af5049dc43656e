/*
 * Guide prompts shown to users of the trial account. Each constant carries button texts, prompt
 * text, a video flag and a mutable isHint flag. Enum constants are single instances, so isHint is
 * shared by the whole process until reset clears it. startActicity marks the prompt as shown and
 * opens the screen that App returns for that type, on top of the current activity.
 */
package com.tormerex.cloud.bean;

import android.content.Intent;
import android.text.TextUtils;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.app.App;
import com.tormerex.cloud.app.AppManager;
import com.tormerex.cloud.util.AppIntents;

public enum HintType {
    /**
     * 进入主页时提示
     */
    INTO_MAIN("需要引导", "您已经进入体验账号，该账号为模拟内容。希望有助于帮助您了解餐饮深度营运SaaS平台-星河助手移动端。", true, "我自己玩"),
    /**
     * 从检查界面返回时提示
     */
    BACK_FROM_INSPECTION("我得看看", "好的管理制度和创新理念都是通过培训的方式传递给员工，减少企业培训的时间、场地、复训的成本。"),
    /**
     * 从基础管理返回时提示
     */
    BACK_FROM_FOUNDATION("我得看看", "学以致用，用以致学，十次学习不如一次考试。从学习培训到考试来固化各项标准，流程等执行基础。"),
    /**
     * 从考试返回时提示
     */
    BACK_FROM_EXAMIONATION("我要看看", "帮助企业各级管理者随时可宏观把控人力资源的贮蓄、培养。对各级岗位、不同阶段展开理论+实操训练。"),
    /**
     * 从培训返回时提示
     */
    BACK_FROM_TRAINING("我要看看", "从根本上解决企业核心指标数据统计分析慢。保证日报数据的及时性，准确性，实现企业全局管控。"),

    ;

    /**
     * Two-argument form: cancel text gets a fixed default and showVideo stays false.
     */
    private HintType(String doText, String hintText) {
        this.doText = doText;
        this.hintText = hintText;
        this.cancelText = "忽略此步引导";
    }

    private HintType(String doText, String hintText, boolean showVideo, String cancelText) {
        this.doText = doText;
        this.hintText = hintText;
        this.showVideo = showVideo;
        this.cancelText = cancelText;
    }

    /**
     * Kept only in memory here; reset or setHint changes it.
     */
    boolean isHint;// 是否提示过了。

    String cancelText;// 给取消的按钮上显示的文字
    String doText;// 执行按钮的显示文字

    String hintText;// 提示的文字

    boolean showVideo;// 是否显示视频

    public static void reset() {
        HintType[] types = values();
        int length = types.length;
        for (int i = 0; i < length; i++) {
            types[i].isHint = false;
        }
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getDoText() {
        return doText;
    }

    public String getHintText() {
        return hintText;
    }

    public boolean isHint() {
        return isHint;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public void setHint(boolean isHint) {
        this.isHint = isHint;
    }

    /**
     * 启动界面
     */
    public void startActicity() {
        // The flag is set before any check, so it stays true even when no activity or target is
        // found and nothing starts.
        this.isHint = true;
        BaseActivity activity = AppManager.getTopActivity();
        if (activity != null) {
            String actionName = App.getInstance().getHintTarget(HintType.this);
            // An empty action name yields no intent, and nothing is launched.
            Intent intent = TextUtils.isEmpty(actionName) ? null : AppIntents.createActionIntent(actionName);
            if (intent != null) {
                intent.putExtra("fromGuide", true);
                // A failed launch, e.g. with no activity for the action, is caught and only
                // printed.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
