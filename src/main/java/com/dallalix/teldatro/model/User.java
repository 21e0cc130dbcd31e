/*
 * Describes an app user and maps part of it onto the local table Teldatro_User through the
 * framework's xutils annotations. Six fields carry @Column: dbid, id, userName, showName, thumbUrl
 * and sortLetter. The rest, such as token, privileges and the follow counters, have no column
 * annotation. Because the class is Serializable, a whole User, those unannotated fields included,
 * can be written out with Java serialization.
 */
package com.dallalix.teldatro.model;

import com.teldatro.framework.xutils.db.annotation.Column;
import com.teldatro.framework.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "Teldatro_User")
public class User implements Serializable 
{
	/**
	 * Paired with ENTERPRISE_USER (0); neither is final, so both are mutable statics shared by
	 * every caller.
	 */
	public static int PERSONAL_USER = 1;

	public static int ENTERPRISE_USER = 0;

	/**
	 * Row key of the local table, generated by the library because of autoGen; it is separate from
	 * id, which is an ordinary column.
	 */
	@Column(name = "dbid", isId = true, autoGen = true)
	private int dbid;
	
	/**
	 * An ordinary column, not the table key; the key is dbid.
	 */
	@Column(name = "id")
	private int id;

	private int userType;

	private int shops;

	private int isActivated;

	private int isSetProfile;

	private String email;

	private String token;

	private String phone;

	private String baiduChannelId;

	private String baiduUserId;

	private String address;

	/**
	 * userName and showName are separate columns; nothing in this class derives one from the
	 * other.
	 */
	@Column(name = "userName")
	private String userName;

	@Column(name = "showName")
	private String showName;

	private String description;

	@Column(name = "thumbUrl")
	private String thumbUrl;

	private int fans;

	private int shares;

	private int headerId;

	private int follows;

	/**
	 * sortLetter is stored as a column, while pyName beside it has no column annotation.
	 */
	@Column(name = "sortLetter")
	private String sortLetter;

	private String pyName;

	private boolean isSelected;

	/**
	 * registrationId and the two baidu fields are plain strings with no column annotation and no
	 * logic here.
	 */
	private String registrationId;

	/**
	 * Accessed through isFollowed and setFollowed; like isSelected, it has no column annotation.
	 */
	private boolean isFollowed;

	private int hasThumb;

	private int favorShops;

	private int favorDevices;
	
	private int checkType;
	
	/**
	 * Java serialization of a User succeeds only if this list and each Privileges element in it
	 * are serializable; otherwise writeObject throws NotSerializableException.
	 */
	private List<Privileges> privileges;

	public int getDbid()
	{
		return dbid;
	}

	public void setDbid(int dbid)
	{
		this.dbid = dbid;
	}

	public String getRegistrationId()
	{
		return registrationId;
	}

	public void setRegistrationId(String registrationId)
	{
		this.registrationId = registrationId;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public int getHeaderId()
	{
		return headerId;
	}

	public void setHeaderId(int headerId)
	{
		this.headerId = headerId;
	}

	public String getSortLetter()
	{
		return sortLetter;
	}

	public void setSortLetter(String sortLetter)
	{
		this.sortLetter = sortLetter;
	}

	public String getShowName()
	{
		return showName;
	}

	public void setShowName(String showName)
	{
		this.showName = showName;
	}

	public int getShops()
	{
		return shops;
	}

	public void setShops(int shops)
	{
		this.shops = shops;
	}

	public int getFavorShops()
	{
		return favorShops;
	}

	public void setFavorShops(int favorShops)
	{
		this.favorShops = favorShops;
	}

	public int getFavorDevices()
	{
		return favorDevices;
	}

	public void setFavorDevices(int favorDevices)
	{
		this.favorDevices = favorDevices;
	}

	public int getId()
	{
		return id;
	}

	public int getHasThumb()
	{
		return hasThumb;
	}

	public int getUserType()
	{
		return userType;
	}

	public int getIsActivated()
	{
		return isActivated;
	}

	public int getIsSetProfile()
	{
		return isSetProfile;
	}

	public String getEmail()
	{
		return email;
	}

	public String getToken()
	{
		return token;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getBaiduChannelId()
	{
		return baiduChannelId;
	}

	public String getBaiduUserId()
	{
		return baiduUserId;
	}

	public String getAddress()
	{
		return address;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getDescription()
	{
		return description;
	}

	public String getThumbUrl()
	{
		return thumbUrl;
	}

	public int getFans()
	{
		return fans;
	}

	public int getShares()
	{
		return shares;
	}

	public int getFollows()
	{
		return follows;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setHasThumb(int hasThumb)
	{
		this.hasThumb = hasThumb;
	}

	public void setUserType(int userType)
	{
		this.userType = userType;
	}

	public void setIsActivated(int isActivated)
	{
		this.isActivated = isActivated;
	}

	public void setIsSetProfile(int isSetProfile)
	{
		this.isSetProfile = isSetProfile;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setBaiduChannelId(String baiduChannelId)
	{
		this.baiduChannelId = baiduChannelId;
	}

	public void setBaiduUserId(String baiduUserId)
	{
		this.baiduUserId = baiduUserId;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setThumbUrl(String thumbUrl)
	{
		this.thumbUrl = thumbUrl;
	}

	public void setFans(int fans)
	{
		this.fans = fans;
	}

	public void setShares(int shares)
	{
		this.shares = shares;
	}

	public void setFollows(int follows)
	{
		this.follows = follows;
	}

	public boolean isFollowed()
	{
		return isFollowed;
	}

	public void setFollowed(boolean isFollowed)
	{
		this.isFollowed = isFollowed;
	}

	public int getCheckType()
	{
		return checkType;
	}

	public void setCheckType(int checkType)
	{
		this.checkType = checkType;
	}

	public List<Privileges> getPrivileges()
	{
		return privileges;
	}

	public void setPrivileges(List<Privileges> privileges)
	{
		this.privileges = privileges;
	}
}
