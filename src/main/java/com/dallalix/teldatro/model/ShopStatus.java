/*
 * Carries one shop's summary (five integer fields, six strings and a list of Device) and moves it
 * between Android components as a Parcel. writeToParcel and CREATOR.createFromParcel form a pair
 * that must read back exactly what was written, in the same order. The receiving copy always gets
 * its own new ArrayList for devices. A runtime failure while reading that list is printed rather
 * than thrown, so the shop is still returned.
 */
package com.dallalix.teldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.teldatro.framework.db.annotation.NoAutoIncrement;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable shop summary. Its scalar fields are written in a fixed order, followed by devices.
 */
public class ShopStatus implements Parcelable
{
	
	@NoAutoIncrement
	private int id;

	private int isShop;

	private int score;

	private int customers;

	private int totalSale;

	private String weather;

	private String address;

	private String weatherImg;

	private String temp;

	private String depName;

	private String phone;

	private List<Device> devices;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getIsShop()
	{
		return isShop;
	}

	public void setIsShop(int isShop)
	{
		this.isShop = isShop;
	}

	public int getScore()
	{
		return score;
	}

	public int getCustomers()
	{
		return customers;
	}

	public int getTotalSale()
	{
		return totalSale;
	}

	public String getWeather()
	{
		return weather;
	}

	public String getWeatherImg()
	{
		return weatherImg;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getTemp()
	{
		return temp;
	}

	public String getDepName()
	{
		return depName;
	}

	public String getPhone()
	{
		return phone;
	}

	public List<Device> getDevices()
	{
		return devices;
	}

	public void setScore(int score)
	{
		this.score = score;
	}

	public void setCustomers(int customers)
	{
		this.customers = customers;
	}

	public void setTotalSale(int totalSale)
	{
		this.totalSale = totalSale;
	}

	public void setWeather(String weather)
	{
		this.weather = weather;
	}

	public void setWeatherImg(String weatherImg)
	{
		this.weatherImg = weatherImg;
	}

	public void setTemp(String temp)
	{
		this.temp = temp;
	}

	public void setDepName(String depName)
	{
		this.depName = depName;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setDevices(List<Device> devices)
	{
		this.devices = devices;
	}

	@Override
	public int describeContents()
	{
		// Returns 0, declaring that the parcel carries no special objects such as file
		// descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// createFromParcel must read in exactly this order, ints first, then strings, then devices. Adding or
		// moving a field means changing both methods together.
		parcel.writeInt(id);
		parcel.writeInt(score);
		parcel.writeInt(customers);
		parcel.writeInt(totalSale);
		// isShop is declared second but written fifth, after totalSale; the read side follows this
		// write order, not the field order.
		parcel.writeInt(isShop);
		parcel.writeString(weather);
		parcel.writeString(address);
		parcel.writeString(weatherImg);
		parcel.writeString(temp);
		parcel.writeString(depName);
		parcel.writeString(phone);
		// writeList records each element together with its class, which is why the read side
		// passes a class loader that can load Device.
		parcel.writeList(devices);
	}
	
	public static final Creator<ShopStatus> CREATOR = new Creator<ShopStatus>()
	{
		@Override
		public ShopStatus createFromParcel(Parcel in)
		{
			ShopStatus data = new ShopStatus();
			data.id = in.readInt();
			data.score = in.readInt();
			data.customers = in.readInt();
			data.totalSale = in.readInt();
			data.isShop = in.readInt();
			data.weather = in.readString();
			data.address = in.readString();
			data.weatherImg = in.readString();
			data.temp = in.readString();
			data.depName = in.readString();
			data.phone = in.readString();
			
			// A fresh list is filled in place, so the copy never holds a null devices field,
			// whatever the sender held.
			data.devices = new ArrayList<Device>();
			
			try
			{
				in.readList(data.devices, Device.class.getClassLoader());
			}
			catch(RuntimeException e)
			{
				// The shop is still returned with every scalar field set and devices holding
				// whatever was read before the failure.
				e.printStackTrace();
			}
			
			return data;
		}
		
		@Override
		public ShopStatus[] newArray(int size)
		{
			return new ShopStatus[size];
		}
	};
}
