/*
 * One check-in record with time, location, photos, statuses and allowed lateness or early leave.
 * It builds image objects from its photos on demand and reports whether any status marks a
 * problem.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignInItem implements Serializable {

    public String Tag;
    public String Time;
    public String ClockTime;
    public long TimeValue;
    public String Location;
    public String GPS;
    public String Remark;
    public List<Pic> Pics;//打卡图片
    public String Reason;//补卡原因
    public String Status;//打卡状态
    public String WifiName;
    public List<String> StatusList;//正常:Normal !!!正常状态添加到列表里,如果遇到迟到,那么就不添加Nomal到数组里
    public int AlowLeave;
    public int AlowLater;

    public SignInItem() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public static class Pic implements Serializable {
        public String pic;
        public String minPic;

        public Pic() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

    }

    private List<Image> images;

    /**
     * The list is built once, on the first call where Pics is non-empty, and null entries are
     * skipped. Later calls return that same list even if Pics changes. While Pics is null or
     * empty, the result is null.
     */
    public List<Image> getImages() {
        if (images == null && Pics != null && Pics.size() > 0) {
            images = new ArrayList<Image>();
            for (Pic pic : Pics) {
                if (pic != null) {
                    images.add(new Image(pic.pic, pic.minPic));
                }
            }
        }
        return images;
    }
    // "2" 迟到 "3"早退 "5"缺卡 "7"异常 其余为正常
    public boolean isError(){
        // StatusList must be non-null here. Any one of the listed codes makes the result true; for
        // example, ["Normal", "2"] gives true.
        return StatusList.contains("2")||StatusList.contains("3")||StatusList.contains("5")||StatusList.contains("7");
    }
}
