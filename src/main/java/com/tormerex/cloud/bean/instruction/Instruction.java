/*
 * Holds one instruction with its status, content, people involved and attached pictures, files and
 * sounds. cloudFiles turns the InstructionFile attachments into CloudFile objects and keeps the
 * result in yunpanattrs, so later calls return that same list.
 */
package com.tormerex.cloud.bean.instruction;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.Picture;
import com.tormerex.cloud.bean.Sound;
import com.tormerex.cloud.bean.TimeObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 *         <p>
 *         描述：指令信息类
 * </p>
 */
public class Instruction extends TimeObject implements Serializable {

    public String Id;
    public int Type;
    public int RelationType;
    public String RelationId;
    public int Statu;
    /**
     * 完成任务评分状态
     */
    public int RatingStatus;

    public String CreateTime;

    public String Content;

    public String FinishTime;
    public String CCUsersString;
    public String ShareTitle;
    public InstructionUser Executor; // 执行人
    public InstructionUser Creator; // 创建者
    public List<InstructionUser> CCUsers; // 抄送人
    public List<InstructionUser> Helpers; // 参与人
    public String HelpersString;
    public int Finished;

    public boolean HasApplyBtn;

    public ArrayList<Picture> files;
    public ArrayList<InstructionFile> attrs;
    public ArrayList<Sound> sounds;
    public ArrayList<CloudFile> yunpanattrs;

    /**
     * 将 attrs 转换为云盘文件列表, 只在首次调用时生成
     */
    public ArrayList<CloudFile> cloudFiles() {
        // If yunpanattrs is already set, or attrs is null, nothing is built and the current
        // yunpanattrs, possibly null, is returned; entries added to attrs after the first
        // conversion never show up in the returned list.
        if (attrs != null && yunpanattrs == null) {
            yunpanattrs = new ArrayList<>();
            for (InstructionFile instructionFile : attrs) {
                CloudFile cloudFile = new CloudFile();
                // Url becomes sourcePath, the reverse of the mapping in the
                // InstructionFile(CloudFile) constructor.
                cloudFile.sourcePath = instructionFile.Url;
                cloudFile.extension = instructionFile.extension;
                cloudFile.name = instructionFile.Name;
                cloudFile.size = instructionFile.Size;
                yunpanattrs.add(cloudFile);
            }
        }
        return yunpanattrs;
    }
}
