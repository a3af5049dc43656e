/*
 * Department with an id, name, sort index and user list, copyable through clone and ordered by
 * index.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**部门Bean*/
public class Department implements Cloneable, Comparable<Department> {
    public Department() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public String Id;
    public String Name;
    public int index;
    public List<User> Users;

    /**
     * Shallow-copies the fields, then gives the copy its own ArrayList holding the same User
     * objects, so adding or removing users on the copy leaves the original list alone. Users must
     * be non-null or the list copy throws NullPointerException.
     */
    @Override
    public Department clone() {
        try {
            Department obj = (Department) super.clone();
            obj.Users = new ArrayList<User>(this.Users);
            return obj;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Sorts ascending by index: index 2 against 5 gives -3, so the department with index 2 comes
     * first.
     */
    @Override
    public int compareTo(Department another) {
        return this.index - another.index;
    }
    
}
