/*
 * Two Item lists returned together for filtering by position.
 */
package com.tormerex.cloud.bean.training;

import com.tormerex.cloud.bean.Item;

import java.util.List;

public class FilterPosition {
    /** 岗位列表 */
    public List<Item> Post;
    /** 脚本化职务列表 */
    public List<Item> Special;
}
