/*
 * Wraps a row count and a list of instructions; toString prints both, using each Instruction's own
 * toString for the list entries.
 */
package com.tormerex.cloud.bean.instruction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 *         <p>
 *         描述：列表元数据实体类
 * </p>
 */
public class Instruction6 implements Serializable {

    public int TotalRowCount;
    public ArrayList<Instruction> Data;
    @Override
    public String toString() {
        return "Instruction6{" +
                "TotalRowCount=" + TotalRowCount +
                ", Data=" + Data +
                '}';
    }
}
