/*
 * Holds one saved network entry: index, auto flag, SSID, password, version, first-connect flag and
 * state code. The constructor fills every field, and only the SSID, password and state can be
 * changed afterwards. CustomSetSSIDAdapter reads the SSID and the state.
 */
package com.brilarex.myzik_arkas;

class CustomSetItem 
{
	/**
	 * The codes for nState are the constants in CustomSetSSIDAdapter: 0 enabled, 1 disabled, 2
	 * first connection.
	 */
	int nIdx = 0, nAuto = 0, nFirst_con = 0, nState = 0;
	String strSSID = "", strPassword = "", strVersion = "";
	
	public CustomSetItem(int nIdx, int nAuto, String strSSID, String strPassword, String strVersion, int nFirst_con, int nState) 
    {   	
		this.nIdx = nIdx;
		this.nAuto = nAuto;
		this.strSSID = strSSID;
		this.strPassword = strPassword;
		this.strVersion = strVersion;
		this.nFirst_con = nFirst_con;
		this.nState = nState;
    }
	
	public void setSSID(String strSSID)
	{
		this.strSSID = strSSID;
	}
	
	public void setPassword(String strPassword)
	{
		this.strPassword = strPassword;	      
	}		
	
	public void setState(int nState)
	{
		this.nState = nState;	      
	}		
	
	public int getIdx()
	{
		return nIdx;
	}
	
	public int getAuto()
	{
		return nAuto;
	}
	
	public String getSSID()
	{
		return strSSID;
	}	   
	
	public String getPassword()
	{
		return strPassword;
	}
	
	public String getVersion()
	{
		return strVersion;
	}
	
	public int getFirstConnect()
	{
		return nFirst_con;
	}
	
	public int getState()
	{
		return nState;
	}	
}
