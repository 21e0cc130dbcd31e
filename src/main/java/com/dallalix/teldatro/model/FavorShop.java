/*
 * Represents one favorited shop with contact, position and sales fields plus a list of Device
 * objects, and carries it between Android components through Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, because a Parcel holds
 * values by position and not by name. idid, address and isChecked are left out of the parcel, so a
 * copy rebuilt from a Parcel has them as 0, null and false. The idid and id fields carry
 * annotations from the teldatro database framework.
 */
package com.dallalix.teldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.teldatro.framework.db.annotation.Id;
import com.teldatro.framework.db.annotation.NoAutoIncrement;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的门店
 */
public class FavorShop implements Parcelable,Comparable<FavorShop>
{
    @Id
    private int idid;

    @NoAutoIncrement
    private int id;
    private int headerId;
    private int score;
    private String name;
    private String phone;
    private String location;
    private String longitude;
    private String latitude;
    private String favorStatus;
    private String sortLetter;
    private boolean isFavored;
    private String totalSale;
    private String customers;
    private String address;

    private List<Device> devices;


    private boolean isChecked;
    private String device;

    public int getIdid() {
        return idid;
    }

    public void setIdid(int idid) {
        this.idid = idid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * CREATOR calls this constructor and then fills the fields directly from the Parcel.
     */
    public FavorShop(){

    }

    public int getId()
    {
        return id;
    }

    public int getHeaderId()
    {
        return headerId;
    }

    public int getScore()
    {
        return score;
    }

    public String getName()
    {
        return name;
    }

    public String getDevice()
    {
        return device;
    }

    public void setDevice(String device)
    {
        this.device = device;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getLocation()
    {
        return location;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public String getFavorStatus()
    {
        return favorStatus;
    }

    public boolean isFavored()
    {
        return isFavored;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setHeaderId(int headerId)
    {
        this.headerId = headerId;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public void setFavorStatus(String favorStatus)
    {
        this.favorStatus = favorStatus;
    }

    public void setFavored(boolean favored)
    {
        isFavored = favored;
    }


    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public String getTotalSale() {
        return totalSale;
    }

    public String getCustomers() {
        return customers;
    }

    public void setTotalSale(String totalSale) {
        this.totalSale = totalSale;
    }

    public void setCustomers(String customers) {
        this.customers = customers;
    }

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show in this shop and in
     * what writeToParcel writes.
     */
    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    @Override
    public int describeContents()
    {
        // Returning 0 declares that the parcel written here holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Wire order is three ints, seven Strings, isFavored as one byte, two Strings, the devices
        // list and then device; adding a field anywhere but at the same spot in createFromParcel
        // shifts every later read.
        parcel.writeInt(this.id);
        parcel.writeInt(this.headerId);
        parcel.writeInt(this.score);
        parcel.writeString(this.name);
        parcel.writeString(this.phone);
        parcel.writeString(this.location);
        parcel.writeString(this.longitude);
        parcel.writeString(this.latitude);
        parcel.writeString(this.favorStatus);
        parcel.writeString(this.sortLetter);
        // The boolean goes out as a byte, 1 for true and 0 for false.
        parcel.writeByte(this.isFavored?(byte)1:(byte)0);
        parcel.writeString(this.totalSale);
        parcel.writeString(this.customers);
        // writeList writes the size first, then each Device through its Serializable form since
        // Device is not Parcelable; a null list is written as size -1.
        parcel.writeList(this.devices);
        parcel.writeString(this.device);
    }

    public static final Creator<FavorShop> CREATOR = new Creator<FavorShop>()
    {
        @Override
        public FavorShop createFromParcel(Parcel parcel)
        {
            FavorShop data = new FavorShop();
            data.id = parcel.readInt();
            data.headerId = parcel.readInt();
            data.score = parcel.readInt();
            data.name = parcel.readString();
            data.phone = parcel.readString();
            data.location = parcel.readString();
            data.longitude = parcel.readString();
            data.latitude = parcel.readString();
            data.favorStatus = parcel.readString();
            data.sortLetter = parcel.readString();

            //boolean类型为Byte的类型（0,1）
            data.isFavored = parcel.readByte() != 0;
            data.totalSale = parcel.readString();
            data.customers = parcel.readString();

            // A fresh list is created every time, so a null devices list on the writing side comes
            // back as an empty list, because readList adds nothing for size -1.
            data.devices = new ArrayList<>();

            // 读取顺序与 writeToParcel 一致：先设备列表，后 device
            try
            {
                // Device's class loader is passed so the serialized entries resolve to the Device
                // class.
                parcel.readList(data.devices, Device.class.getClassLoader());
            }
            catch (RuntimeException e)
            {
                // The exception is logged and rethrown, so the caller gets the failure and no
                // half-filled shop is returned.
                e.printStackTrace();
                throw e;
            }
            data.device = parcel.readString();
            return data;
        }

        @Override
        public FavorShop[] newArray(int i)
        {
            // Returns an array of i null slots, as the Parcelable.Creator contract requires.
            return new FavorShop[i];
        }
    };

    @Override
    public String toString() {
        // Unlike writeToParcel, this also prints idid, address and isChecked, which shows what a
        // parcel round trip drops.
        return "FavorShop{" +
                "idid=" + idid +
                ", id=" + id +
                ", headerId=" + headerId +
                ", score=" + score +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", address='" + address + '\'' +
                ", location='" + location + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", favorStatus='" + favorStatus + '\'' +
                ", sortLetter='" + sortLetter + '\'' +
                ", isFavored=" + isFavored +
                ", totalSale='" + totalSale + '\'' +
                ", customers='" + customers + '\'' +
                ", devices=" + devices +
                ", isChecked=" + isChecked +
                ", device='" + device + '\'' +
                '}';
    }

    @Override
    public int compareTo(FavorShop favorShop) {
        return 0;
    }
}
