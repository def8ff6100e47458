/*
 * Holds the data for one network or connection as plain fields with getters and setters, and no
 * other logic. It is Serializable so that ClownBubble can put an instance into an intent Bundle
 * with putSerializable. The flags start false, except isUSBTethered, which starts true.
 */
package com.synenix.wifindwallpaper.model;

import java.io.Serializable;

public class NetworkDetails implements Serializable {

	//version
	private static final long serialVersionUID = 2353593263682896506L;
	
	/**
	 * Member Variables to store data as per the connection types
	 * 
	 */
	private String networkName;
	private String networkType;
	private int networkID;
	/**
	 * These are Boolean wrappers, so the setters accept null. ClownBubble unboxes isConnected and
	 * isConnEnabled with ! and in if tests, so a null there throws NullPointerException.
	 */
	private Boolean isConnected = Boolean.FALSE;
	private Boolean isOpenNetwork = Boolean.FALSE;
	private Boolean isConnEnabled = Boolean.FALSE;
	/**
	 * Starts true, so doTetherOff in ClownBubble turns USB tethering off unless this flag was set
	 * to false.
	 */
	private Boolean isUSBTethered = Boolean.TRUE;
	private String signalStrength;
	
	//Needed for Wifi network
	private String security;
	
	//Needed for BT
	private String deviceAddress;
	
	//connection settings type
	private int connSettingsType = 0;;
	
	//Need to be entered by user,incase of wifi connection
	private String connPassword;
	
	
	/**
	 * ClownBubble treats the names "Tether" and "Bluetooth" as special bubbles and does not draw
	 * them as a label.
	 */
	public String getNetworkName() {
		return networkName;
	}

	/**
	 * Must be set before a touch on a bubble that is not connected, because ClownBubble calls
	 * equals("Wifi") on this value.
	 */
	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	
	public String getConnPassword() {
		return connPassword;
	}

	public void setConnPassword(String connPassword) {
		this.connPassword = connPassword;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public int getNetworkID() {
		return networkID;
	}

	public void setNetworkID(int networkID) {
		this.networkID = networkID;
	}

	public String getSignalStrength() {
		return signalStrength;
	}

	public void setSignalStrength(String signalStrength) {
		this.signalStrength = signalStrength;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public Boolean isConnected() {
		return isConnected;
	}

	public void setIsConnected(Boolean isConnected) {
		this.isConnected = isConnected;
	}

	public Boolean isOpenNetwork() {
		return isOpenNetwork;
	}

	public void setIsOpenNetwork(Boolean isOpenNetwork) {
		this.isOpenNetwork = isOpenNetwork;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public Boolean getIsConnEnabled() {
		return isConnEnabled;
	}

	public void setIsConnEnabled(Boolean isConnEnabled) {
		this.isConnEnabled = isConnEnabled;
	}

	public int getConnSettingsType() {
		return connSettingsType;
	}

	public void setConnSettingsType(int connSettingsType) {
		this.connSettingsType = connSettingsType;
	}

	public Boolean getIsUSBTethered() {
		return isUSBTethered;
	}

	public void setIsUSBTethered(Boolean isUSBTethered) {
		this.isUSBTethered = isUSBTethered;
	}
	
}
