/*
 * Groups the values for one instruction: copy and helper names and ids as strings and as lists,
 * text, sound text, date, sound, executor, images and a cloud file, with no behaviour of its own.
 */
package com.tormerex.cloud.bean.instruction;

import com.tormerex.cloud.bean.CloudFile;
import com.tormerex.cloud.bean.SUser;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.Sound;

import java.util.ArrayList;

public class InstructionCache {
    public String sbCopyNames;
    public String sbCopyIds;
    public String sbHelperNames;
    public String sbHelperIds;
    public String content;;
    public String soundText;
    public String date;
    public Sound sound;
    public SUser excutorUser;
    public ArrayList<String> helperIds;
    public ArrayList<String> copyIds;
    public ArrayList<SelectImage> images;
    public CloudFile cloudFile;
}
