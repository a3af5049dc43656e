/*
 * Describes a file attached to an instruction and can be built from a CloudFile.
 */
package com.tormerex.cloud.bean.instruction;

import com.tormerex.cloud.bean.CloudFile;

import java.io.Serializable;

/**
 *
 *         <p>
 *         描述：指令的所附带的文件实体类
 * </p>
 */
public class InstructionFile implements Serializable {
    public String Name;
    public String Url;
    public long Size;
    public String extension;

    /**
     * Private, so code outside this class can only build one from a CloudFile.
     */
    private InstructionFile() {
    }

    /**
     * Copies sourcePath into Url, mirroring the mapping in Instruction.cloudFiles.
     */
    public InstructionFile(CloudFile cloudFile) {
        this.Url = cloudFile.sourcePath;
        this.Name = cloudFile.name;
        this.Size = cloudFile.size;
        this.extension = cloudFile.extension;
    }
}
