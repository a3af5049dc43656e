/*
 * Cloud disk file entry that can travel in a Parcel or be Java-serialized and can hold child
 * files. equals and hashCode use only Id, so collections treat two entries with the same Id as one
 * file.
 */
package com.tormerex.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 云盘文件model
 *
 */

public class CloudFile implements Parcelable, Serializable {

    public String Id;
    public String name;
    public String extension;
    public long size;
    public String sourcePath;
    public String CreateTime;
    public String ItemCode;
    public int ModelType;
    public String ParentId;
    public boolean canCollect;
    public CloudFileType cloudFileType;

    public ArrayList<CloudFile> childFiles;
    public String FilePreview;
    public String typeString;

    public CloudFile() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. cloudFileType, FilePreview and
     * typeString are never written, so they are null after a parcel round trip.
     */
    protected CloudFile(Parcel in) {
        Id = in.readString();
        name = in.readString();
        extension = in.readString();
        size = in.readLong();
        sourcePath = in.readString();
        CreateTime = in.readString();
        ItemCode = in.readString();
        ModelType = in.readInt();
        ParentId = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        canCollect = in.readInt() == 1;
        // The list has to exist before readList runs, because readList fills a list it is given
        // rather than creating one. Children come back through CREATOR via this class's loader.
        childFiles = new ArrayList<>();
        in.readList(childFiles, CloudFile.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(name);
        dest.writeString(extension);
        dest.writeLong(size);
        dest.writeString(sourcePath);
        dest.writeString(CreateTime);
        dest.writeString(ItemCode);
        dest.writeInt(ModelType);
        dest.writeString(ParentId);
        dest.writeInt(canCollect ? 1 : 0);
        // Child files go through writeList, so a whole subtree is written along with its parent.
        dest.writeList(childFiles);
    }

    @Override
    public boolean equals(Object o) {
        if (null == o || !(o instanceof CloudFile)) {
            return false;
        }
        CloudFile other = (CloudFile) o;
        // A file with a null Id equals nothing, not even itself, so such entries cannot be found
        // through equals-based lookups.
        return null != Id && Id.equals(other.Id);
    }

    @Override
    public int hashCode() {
        // A null Id hashes to 0. Equal Ids give equal hashes, which keeps hashCode consistent with
        // equals.
        return null == Id ? 0 : Id.hashCode();
    }

    public static final Creator<CloudFile> CREATOR = new Creator<CloudFile>() {
        @Override
        public CloudFile createFromParcel(Parcel in) {
            return new CloudFile(in);
        }

        @Override
        public CloudFile[] newArray(int size) {
            return new CloudFile[size];
        }
    };
}
