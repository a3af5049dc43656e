/*
 * Holds one listing entry as a flat set of private fields, each with a plain getter and setter
 * that does no validation, conversion or defaulting beyond Java's own (null for strings, 0 for
 * ints, false for booleans). Nothing here links entries together; ParentId and FolderLevel are
 * just stored values.
 */
package com.tormerex.cloud.module.foundation.bean;

public class Children {
    /**
     * Field names start with a capital letter while setter parameters start lower-case, so each
     * setter assigns the field directly without needing this.
     */
    private String AppUrl;
    private int Count;
    /**
     * CreateTime is kept as a String; no parsing or format check happens here.
     */
    private String CreateTime;
    private String Extension;
    private String FilePath;
    private int FolderLevel;
    /**
     * Flags in this class use three different types: HasAllowForwarding and IsMarked are int,
     * IsCode is a String, and IsHeadquarters and IsHide are boolean, so callers must compare each
     * one in its own type.
     */
    private int HasAllowForwarding;
    private String Id;
    private String IsCode;
    private boolean IsHeadquarters;
    private boolean IsHide;
    private int IsMarked;
    private String ItemCode;
    private int ModelType;
    private String Name;
    private String ParentId;
    /**
     * Stored and returned exactly as given; the getter hands back the same string with no masking.
     */
    private String PassWord;
    private String PdfPath;
    /**
     * Size is an int, unlike the float FileSize in VideoPlayLogEntry, so it holds whole numbers up
     * to Integer.MAX_VALUE.
     */
    private int Size;
    private int Sort;
    private String SourcePath;
    private String TenantId;
    private int Type;

    public String getAppUrl() {
        return AppUrl;
    }

    public void setAppUrl(String appUrl) {
        AppUrl = appUrl;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getExtension() {
        return Extension;
    }

    public void setExtension(String extension) {
        Extension = extension;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public int getFolderLevel() {
        return FolderLevel;
    }

    public void setFolderLevel(int folderLevel) {
        FolderLevel = folderLevel;
    }

    public int getHasAllowForwarding() {
        return HasAllowForwarding;
    }

    public void setHasAllowForwarding(int hasAllowForwarding) {
        HasAllowForwarding = hasAllowForwarding;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getIsCode() {
        return IsCode;
    }

    public void setIsCode(String isCode) {
        IsCode = isCode;
    }

    /**
     * The boolean getters keep the field's Is prefix after the bean-style is, giving
     * isIsHeadquarters and isIsHide, so standard JavaBeans introspection sees properties named
     * isHeadquarters and isHide.
     */
    public boolean isIsHeadquarters() {
        return IsHeadquarters;
    }

    public void setIsHeadquarters(boolean isHeadquarters) {
        IsHeadquarters = isHeadquarters;
    }

    public boolean isIsHide() {
        return IsHide;
    }

    public void setIsHide(boolean isHide) {
        IsHide = isHide;
    }

    public int getIsMarked() {
        return IsMarked;
    }

    public void setIsMarked(int isMarked) {
        IsMarked = isMarked;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public int getModelType() {
        return ModelType;
    }

    public void setModelType(int modelType) {
        ModelType = modelType;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getParentId() {
        return ParentId;
    }

    public void setParentId(String parentId) {
        ParentId = parentId;
    }

    public String getPassWord() {
        return PassWord;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }

    public String getPdfPath() {
        return PdfPath;
    }

    public void setPdfPath(String pdfPath) {
        PdfPath = pdfPath;
    }

    public int getSize() {
        return Size;
    }

    public void setSize(int size) {
        Size = size;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public String getSourcePath() {
        return SourcePath;
    }

    public void setSourcePath(String sourcePath) {
        SourcePath = sourcePath;
    }

    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String tenantId) {
        TenantId = tenantId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
