/*
 * A user search result: the matching users and the total row count.
 */
package com.tormerex.cloud.bean;


import java.util.ArrayList;

/**
 * 查询用户Bean定义
 */
public class Search {
    public ArrayList<User> Users;
    public int Rows;//结果总条数

    public Search() {
    }
}
