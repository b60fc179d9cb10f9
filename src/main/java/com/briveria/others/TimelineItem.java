/*
 * Holds one map point together with its date and address text; the constructor sets all three
 * fields, and each setter prints the new value to standard output before storing it.
 */
package com.briveria.others;

import com.google.android.gms.maps.model.LatLng;

public class TimelineItem
{
	LatLng position;
	String date,address;
	public TimelineItem(LatLng position, String date,String address)
	{
		this.position = position;
		this.date = date;
		this.address = address;
	}
	public LatLng getPosition()
	{
		return position;
	}
	public void setPosition(LatLng position)
	{
		System.out.println("LatLng : "+position);
		this.position = position;
	}
	public String getDate()
	{
		return date;
	}
	public void setDate(String date)
	{
		System.out.println("Date : "+date);
		this.date = date;
	}
	public String getAddress()
	{
		return address;
	}
	public void setAddress(String address)
	{
		System.out.println("Address : "+address);
		this.address = address;
	}
}
