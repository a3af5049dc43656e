/*
 * Serializable pair of store lists: those created and those joined.
 */
package com.tormerex.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class MyTasteStore implements Serializable{
    public List<TasteStore> CreateList;
    public List<TasteStore> JoinList;
}
