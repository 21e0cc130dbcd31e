/*
 * Holds one device's data as a mutable bean: identity, display name, thumbnail, media-server and
 * gateway connection strings, status and capability flags, counters, live and slave stream
 * addresses, a Location and volume state. Each field is private and reached through a getter and
 * setter pair. These store and return values without checks, conversion or copies, so null strings
 * and any int value are kept exactly as given. The class is Serializable, so whole Device objects
 * can be written by Java serialization; FavorShop relies on that when it puts its device list into
 * a Parcel. toString renders every field on one line for logging.
 */
package com.dallalix.teldatro.model;

import java.io.Serializable;

/**
 * @desc 设备对象
 */

public class Device implements Serializable
{
    /**
     * Fixed so that bytes written by Java serialization still deserialize after compatible changes
     * such as added fields; changing this value makes Device data serialized earlier fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3825727276665633278L;

    private String  id;              // 设备ID
    private String  puid;             // 前端设备id
    private String  name;            // 设备名称
    private String  realShowName;    //设备名显示
    private String  thumbUrl;        // 缩略图
    private String  description;     // 设备描述
    private String  mediaServerIp;   // 流媒体服务ip
    /**
     * Ports are held as Strings, like the IP and gateway address, so callers parse them before
     * use; nothing in this class validates their format or range.
     */
    private String  mediaServerPort; // 流媒体服务端口
    private String  mediaServerUser; // 流媒体服务用户名
    private String  mediaServerPasswd;//流媒体服务密码
    private String  gatewayPort;   // 网关服务端口
    private String  gatewayServer;   // 网关服务地址
    private String  mac;             // 设备MAC
    private String  phone;          //电话
    private int     type;           // 设备类型
    private int     audioState;        // 音频状态
    /**
     * channel_id, slaveChannelId and video_id are independent ints, as are url and slaveUrl below;
     * setting one never updates another, so a caller switching between main and slave keeps each
     * pair in step itself.
     */
    private int     channel_id;
    private int     slaveChannelId;   //当前设备的slave的channelId
    private int     video_id;
    /**
     * child and the flag-like ints that follow (hasThumb, isFavor, audioEnable, ptzEnable,
     * settingEnable) are plain ints, not booleans, so any value is stored; the class defines no
     * constants for them.
     */
    private int     child;            //是否有子设备
    private int     status;         // 状态
    private int     platId;         // 平台id
    private int     hasThumb;       // 是否有缩略图
    private int     category;       // 设备类型
    private int     commentsCount;  // 评论数量
    private int     favorCount;     //收藏数量

    private int     isFavor;        // 是否收藏
    private int     audioEnable;        // 是否开启音频
    private int     ptzEnable;        // 是否开启摄像头旋转
    private int     settingEnable;
    private String  url;            // 直播地址
    private String  slaveUrl;
    /**
     * Java serialization of a Device with a non-null location also needs Location to be
     * serializable, otherwise writing throws NotSerializableException.
     */
    private Location location; //地址
    /**
     * isShared, isVolumeOn and isVolumeChanged use JavaBeans boolean accessors such as
     * isShared()/setShared(boolean), so their bean property names drop the is prefix while the
     * field names keep it.
     */
    private boolean isShared;   //是否共享
    private boolean needPasswd; //是否输入密码

    /**
     * Both volume flags start false on a new Device and nothing here ties them together;
     * setVolumeOn does not mark isVolumeChanged.
     */
    private boolean isVolumeOn;           //音量当前的状态，true:已开启  false：关闭
    private boolean isVolumeChanged;      //是否改变音量


    // 主从设备标识
    private int isSlave;


    public boolean isVolumeChanged() {
        return isVolumeChanged;
    }

    public void setVolumeChanged(boolean volumeChanged) {
        isVolumeChanged = volumeChanged;
    }

    public boolean isVolumeOn() {
        return isVolumeOn;
    }

    public void setVolumeOn(boolean volumeOn) {
        isVolumeOn = volumeOn;
    }

    public int getSettingEnable() {
        return settingEnable;
    }

    public void setSettingEnable(int settingEnable) {
        this.settingEnable = settingEnable;
    }

    public int getAudioEnable() {
        return audioEnable;
    }

    public void setAudioEnable(int audioEnable) {
        this.audioEnable = audioEnable;
    }

    public int getPtzEnable() {
        return ptzEnable;
    }

    public void setPtzEnable(int ptzEnable) {
        this.ptzEnable = ptzEnable;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRealShowName() {
        return realShowName;
    }

    public void setRealShowName(String realShowName) {
        this.realShowName = realShowName;
    }

    public String getThumbUrl()
    {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl)
    {
        this.thumbUrl = thumbUrl;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getMediaServerIp()
    {
        return mediaServerIp;
    }

    public void setMediaServerIp(String mediaServerIp)
    {
        this.mediaServerIp = mediaServerIp;
    }

    public String getMediaServerPort()
    {
        return mediaServerPort;
    }

    public void setMediaServerPort(String mediaServerPort)
    {
        this.mediaServerPort = mediaServerPort;
    }

    public String getMediaServerUser()
    {
        return mediaServerUser;
    }

    public void setMediaServerUser(String mediaServerUser)
    {
        this.mediaServerUser = mediaServerUser;
    }

    public String getMediaServerPasswd()
    {
        return mediaServerPasswd;
    }

    public void setMediaServerPasswd(String mediaServerPasswd)
    {
        this.mediaServerPasswd = mediaServerPasswd;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getAudioState() {
        return audioState;
    }

    public void setAudioState(int audioState) {
        this.audioState = audioState;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getPlatId()
    {
        return platId;
    }

    public void setPlatId(int platId)
    {
        this.platId = platId;
    }

    public int getHasThumb()
    {
        return hasThumb;
    }

    public void setHasThumb(int hasThumb)
    {
        this.hasThumb = hasThumb;
    }

    public int getCategory()
    {
        return category;
    }

    public void setCategory(int category)
    {
        this.category = category;
    }

    public int getCommentsCount()
    {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount)
    {
        this.commentsCount = commentsCount;
    }

    public String getMac()
    {
        return mac;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public String getGatewayPort()
    {
        return gatewayPort;
    }

    public void setGatewayPort(String gatewayPort)
    {
        this.gatewayPort = gatewayPort;
    }

    public String getGatewayServer()
    {
        return gatewayServer;
    }

    public void setGatewayServer(String gatewayServer)
    {
        this.gatewayServer = gatewayServer;
    }

    /**
     * Returns and stores the same Location reference, so later changes made through either side
     * show in this Device.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public boolean isShared() {
        return isShared;
    }

    public boolean isNeedPasswd() {
        return needPasswd;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public void setNeedPasswd(boolean needPasswd) {
        this.needPasswd = needPasswd;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public int getSlaveChannelId() {
        return slaveChannelId;
    }

    public void setSlaveChannelId(int slaveChannelId) {
        this.slaveChannelId = slaveChannelId;
    }

    public String getSlaveUrl() {
        return slaveUrl;
    }

    public void setSlaveUrl(String slaveUrl) {
        this.slaveUrl = slaveUrl;
    }

    public int getIsSlave() {
        return isSlave;
    }

    public void setIsSlave(int isSlave) {
        this.isSlave = isSlave;
    }

    /**
     * Quotes each String value, so a null prints as the text null inside quotes, e.g. id null
     * gives id='null'; location uses its own toString, or prints location=null when unset.
     */
    @Override
    public String toString() {
        return "Device{" +
                "id='" + id + '\'' +
                ", puid='" + puid + '\'' +
                ", name='" + name + '\'' +
                ", realShowName='" + realShowName + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", description='" + description + '\'' +
                ", mediaServerIp='" + mediaServerIp + '\'' +
                ", mediaServerPort='" + mediaServerPort + '\'' +
                ", mediaServerUser='" + mediaServerUser + '\'' +
                ", mediaServerPasswd='" + mediaServerPasswd + '\'' +
                ", gatewayPort='" + gatewayPort + '\'' +
                ", gatewayServer='" + gatewayServer + '\'' +
                ", mac='" + mac + '\'' +
                ", phone='" + phone + '\'' +
                ", type=" + type +
                ", audioState=" + audioState +
                ", channel_id=" + channel_id +
                ", slaveChannelId=" + slaveChannelId +
                ", video_id=" + video_id +
                ", child=" + child +
                ", status=" + status +
                ", platId=" + platId +
                ", hasThumb=" + hasThumb +
                ", category=" + category +
                ", commentsCount=" + commentsCount +
                ", favorCount=" + favorCount +
                ", isFavor=" + isFavor +
                ", audioEnable=" + audioEnable +
                ", ptzEnable=" + ptzEnable +
                ", settingEnable=" + settingEnable +
                ", url='" + url + '\'' +
                ", slaveUrl='" + slaveUrl + '\'' +
                ", location=" + location +
                ", isShared=" + isShared +
                ", needPasswd=" + needPasswd +
                ", isSlave=" + isSlave +
                ", isVolumeOn=" + isVolumeOn +
                ", isVolumeChanged=" + isVolumeChanged +
                '}';
    }
}
