/*
 * Carries one operation tag string; the ACTION_ constants name the tags defined here.
 */
package com.dallalix.teldatro.holder;

public class OperationType {
    private String tag;
    /**
     * 添加
     */
    public static final String ACTION_ADD = "ADD";
    /**
     * 删除
     */
    public static final String ACTION_DELETE = "DELETE";
    /**
     * 分享
     */
    public static final String ACTION_SHARE = "SHARE";
    /**
     * 取消分享
     */
    public static final String ACTION_UNSHARE = "UNSHARE";
    /**
     * 设置密码
     */
    public static final String ACTION_SETPASSWD = "SETPASSWD";
    /**
     * 取消密码
     */
    public static final String ACTION_DELPASSWD = "DELPASSWD";
    /**
     * 修改信息
     */
    public static final String ACTION_CHANGE_INFO = "CHANGE_INFO";
    /**
     * 收藏/取消收藏
     */
    public static final String ACTION_FAVORORNOT = "FAVORORNOT";

    /**
     * Stores any string as given; nothing checks it against the ACTION_ constants.
     */
    public OperationType(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
