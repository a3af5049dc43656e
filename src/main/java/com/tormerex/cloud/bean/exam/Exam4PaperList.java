/*
 * Named group of exam papers, with a count and the papers themselves.
 */
package com.tormerex.cloud.bean.exam;

import java.io.Serializable;
import java.util.List;

public class Exam4PaperList implements Serializable {
    public String Id;
    public String Name;
    public int Num;
    public List<Exam4Paper> PapersList;
}
