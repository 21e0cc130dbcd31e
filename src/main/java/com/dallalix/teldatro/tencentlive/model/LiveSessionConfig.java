package com.dallalix.teldatro.tencentlive.model;

/**
 * The live session being entered or run: the course (its id is also the room number), its title
 * and cover, the host, the chat room, the viewer and heart counts, and this user's role in it.
 * The screens that open LiveActivity reset it and fill it; RoomApi sends it to the server.
 * Several setters are other names for one value (the course id, the host id, the counts).
 */
public class LiveSessionConfig {

	private static int courseId = -1;
	private static String title;
	private static String coverUrl;
	private static String announcer;
	private static String speaker;
	private static String hostAvatar;
	private static String chatRoomId;
	private static int viewCount = 0;
	private static int heartBeat = 0;
	private static int role = 0;

	/**
	 * 清空会话; the course id goes back to -1 (none).
	 */
	public static void reset() {
		courseId = -1;
		title = null;
		coverUrl = null;
		announcer = null;
		speaker = null;
		hostAvatar = null;
		chatRoomId = null;
		viewCount = 0;
		heartBeat = 0;
		role = 0;
	}

	public static void initSession() {
		reset();
	}

	public static void clear() {
		reset();
	}

	/**
	 * -1 when no course is set.
	 */
	public static int getCourseId() {
		return courseId;
	}

	public static void setCourseId(int id) {
		courseId = id;
	}

	/**
	 * 房间号就是课程ID
	 */
	public static int getRoomId() {
		return getCourseId();
	}

	public static void setRoomId(int id) {
		setCourseId(id);
	}

	public static void setRoomNum(int id) {
		setCourseId(id);
	}

	public static void setLiveId(int id) {
		setCourseId(id);
	}

	public static String getTitle() {
		return title;
	}

	public static void setTitle(String courseTitle) {
		title = courseTitle;
	}

	public static void setCoverUrl(String url) {
		coverUrl = url;
	}

	/**
	 * 主播ID
	 */
	public static String getAnnouncer() {
		return announcer;
	}

	public static void setAnnouncer(String hostId) {
		announcer = hostId;
	}

	public static void setHostId(String hostId) {
		setAnnouncer(hostId);
	}

	/**
	 * 主讲人
	 */
	public static String getSpeaker() {
		return speaker;
	}

	public static void setSpeaker(String hostName) {
		speaker = hostName;
	}

	public static void setHostName(String hostName) {
		setSpeaker(hostName);
	}

	public static String getHostAvatar() {
		return hostAvatar;
	}

	public static void setHostAvatar(String url) {
		hostAvatar = url;
	}

	public static void setChatRoomId(String id) {
		chatRoomId = id;
	}

	public static void setChatRoomId(int id) {
		setChatRoomId(String.valueOf(id));
	}

	/**
	 * 观看人数
	 */
	public static int getViewCount() {
		return viewCount;
	}

	public static void setViewCount(int count) {
		viewCount = count;
	}

	public static void setMembers(int count) {
		setViewCount(count);
	}

	public static void setMemberCount(int count) {
		setViewCount(count);
	}

	/**
	 * 点赞数
	 */
	public static int getHeartBeat() {
		return heartBeat;
	}

	public static void setHeartBeat(int count) {
		heartBeat = count;
	}

	public static void setHeartCount(int count) {
		setHeartBeat(count);
	}

	public static void setPraiseCount(int count) {
		setHeartBeat(count);
	}

	/**
	 * 1 主播, 0 观众
	 */
	public static void setRole(int userRole) {
		role = userRole;
	}
}
