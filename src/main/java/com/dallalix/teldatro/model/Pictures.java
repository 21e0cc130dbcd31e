/*
 * Holds one entry that is either a file or a folder according to isFolder, with its size, comment
 * count, creation time, child counts, description, three image URLs and a section number. Each
 * getter and setter reads or writes one field with no checks or conversion. The class implements
 * neither Serializable nor Parcelable, so it cannot be placed in an Android Intent extra as it
 * stands.
 */
package com.dallalix.teldatro.model;

public class Pictures
{
    private String id;
    /**
     * fileSize and createTime are kept as Strings exactly as set; nothing here parses them, so
     * ordering by size or time needs conversion by the caller.
     */
    private String fileSize;
    private int commentNum;
    private String createTime;
    private int isFolder;  //0表文件，1表文件夹
    /**
     * hasChildFolder and children are separate ints; setting one never updates the other or
     * isFolder.
     */
    private int hasChildFolder;
    private int children;
    private String description;
    private String thumbnailUrl;
    private String name;
    private String photoUrl;
    private String picUrl;
    private int section;

    public String getId()
    {
        return id;
    }

    public String getFileSize()
    {
        return fileSize;
    }

    public int getCommentNum()
    {
        return commentNum;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public int getIsFolder()
    {
        return isFolder;
    }

    public int getHasChildFolder()
    {
        return hasChildFolder;
    }

    public int getChildren()
    {
        return children;
    }

    public String getDescription()
    {
        return description;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public String getName()
    {
        return name;
    }

    public String getPhotoUrl()
    {
        return photoUrl;
    }

    public String getPicUrl()
    {
        return picUrl;
    }

    public int getSection()
    {
        return section;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public void setCommentNum(int commentNum)
    {
        this.commentNum = commentNum;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public void setIsFolder(int isFolder)
    {
        this.isFolder = isFolder;
    }

    public void setHasChildFolder(int hasChildFolder)
    {
        this.hasChildFolder = hasChildFolder;
    }

    public void setChildren(int children)
    {
        this.children = children;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl)
    {
        this.photoUrl = photoUrl;
    }

    public void setPicUrl(String picUrl)
    {
        this.picUrl = picUrl;
    }

    public void setSection(int section)
    {
        this.section = section;
    }
}
