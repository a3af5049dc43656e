/*
 * Keeps a generic type T for fastjson parsing; use an anonymous subclass such as new
 * JsonType<List<Item>>(){}.
 */
package com.tormerex.cloud.bean;

import com.alibaba.fastjson.TypeReference;

/**
 * 解析json为对应泛型类型对象
 *
 * @param <T> 返回结果里面包含的返回值类型
 */
public class JsonType<T> extends TypeReference<T> {
    /**
     * JsonType,无参构造函数为保护，外部不可访问
     */
    protected JsonType() {
        super();
    }
}
