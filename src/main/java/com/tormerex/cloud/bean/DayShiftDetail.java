/*
 * Shift detail for a day, holding a list of meal entries and a list of user entries, each a name
 * and content pair.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.List;

public class DayShiftDetail {
    public List<Meals> Meals;
    public List<User> UserNums;

    public DayShiftDetail() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public static class Meals {
        public String Name;
        public String Content;

        public Meals() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    /**
     * This nested User shadows any same-named class in the package inside this class body, so
     * UserNums holds these name and content pairs.
     */
    public static class User {
        public String Name;
        public String Content;

        public User() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

}
