/*
 * Holds shift groups, leave types and rest types for scheduling, and flattens them into one Item
 * type. Each Item constructor copies the id and name from one source and tags it with a type: 0
 * for a shift, 1 for leave, 2 for rest. This lets a single list mix all three kinds. Leave and
 * rest ids are ints turned into strings, while shift ids are already strings.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

/**
 * 班次组
 */
public class ShiftGroup {

    public List<Group> ShiftList;
    public List<Leave> LeaveType;
    public List<Rest> RestType;

    public ShiftGroup() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * A named shift group whose ShiftDetail lists the shifts it offers.
     */
    public static class Group {
        public String GroupId;
        public String GroupName;
        public List<Shift> ShiftDetail;

        public Group() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    public static class Shift {
        public String ShiftId;
        public String ShiftName;
        public int ShiftTimes;//判断几部分班次

        public Shift() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    public static class Leave {
        public int LeaveId;
        public String LeaveName;

        public Leave() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    public static class Rest {
        public int RestId;
        public String RestName;

        public Rest() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    /**
     * A flat entry built from a shift, leave or rest source; its type field tells which kind it
     * came from.
     */
    public static class Item {
        public String id;
        public String name;
        public int type;
        public boolean multiShift;//判断是否几部分班次

        public Item() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public Item(Shift shift) {
            this.id = shift.ShiftId;
            this.name = shift.ShiftName;
            this.type = 0;
            // A shift with ShiftTimes 2 gives multiShift true; a value of 1 or 0 gives false.
            this.multiShift = shift.ShiftTimes > 1;
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public Item(Leave leave) {
            // Appending "" turns the int id into its decimal string; for example, LeaveId 3
            // becomes "3".
            this.id = leave.LeaveId + "";
            this.name = leave.LeaveName;
            this.type = 1;
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public Item(Rest rest) {
            this.id = rest.RestId + "";
            this.name = rest.RestName;
            this.type = 2;
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        /**
         * The type is taken as given, so the caller chooses the code; multiShift stays false here.
         */
        public Item(String id, String name, int type) {
            this.id = id;
            this.name = name;
            this.type = type;
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
