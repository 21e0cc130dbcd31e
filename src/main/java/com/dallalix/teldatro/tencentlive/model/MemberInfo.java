package com.dallalix.teldatro.tencentlive.model;

/**
 * A member of a live room as the member lists show him: his name and his avatar.
 */
public class MemberInfo {

	private String name;
	private String faceUrl;

	public MemberInfo(String name, String faceUrl) {
		this.name = name;
		this.faceUrl = faceUrl;
	}

	public String getName() {
		return name;
	}

	/**
	 * May be empty; the lists then show the default face.
	 */
	public String getFaceUrl() {
		return faceUrl;
	}

	public String getAvatar() {
		return getFaceUrl();
	}
}
