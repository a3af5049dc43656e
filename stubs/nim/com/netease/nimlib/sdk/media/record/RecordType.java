// Stand-in for the NIM SDK class: the audio format of a recording.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC(".aac");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
