/*
 * Holds one air-conditioner key: a full unit state (mode, fan, swing, power, temperature) plus the
 * IR data and identifying strings for that state. It offers an equality test on state alone and a
 * field-by-field copy.
 */
package com.zentaria.irextender.db;

public class AirCondictionKey extends RemoteKey{

	private static final long serialVersionUID = 2119209131568102617L;
	
	public enum AIRMODE 
	{
		AUTO,
		FAN,
		HEAT,
		COOL,
		DRY
	}
	
	public enum AIRFAN 
	{
		AUTO,
		HI,
		MID,
		LOW
	}
	
	public AIRMODE ModeStatus = AIRMODE.AUTO;
	public AIRFAN  FanStatus  = AIRFAN.AUTO;
	public boolean Swing      = true;
	public boolean Power      = true;
	public int     Temperature= 28;
	
	public String IRData;
	
	public String s0 = "";
	public String s1 = "";
	public String s2 = "";
	public String s3 = "";
	public String KeyID = "";
	
	/**
	 * Two keys match when power, swing, fan, mode and temperature all agree. IRData, KeyID and
	 * s0–s3 play no part, so keys with different IR codes can still compare equal.
	 */
	public boolean CompareStatus(AirCondictionKey ac)
	{
		return ( ((ac.Power == Power)&&(ac.Swing == Swing)&&(ac.FanStatus == FanStatus)&&(ac.ModeStatus == ModeStatus)&&(ac.Temperature == Temperature) ) ? true : false);
	}
	
	@Override
	public AirCondictionKey Copy()
	{
		// Copies every field declared in this class onto a new instance. Enum and String values
		// are shared by reference, which is enough because both types are immutable.
		AirCondictionKey pReturn = new AirCondictionKey();
		
		pReturn.ModeStatus = this.ModeStatus;
		pReturn.FanStatus  = this.FanStatus;
		pReturn.Swing      = this.Swing;
		pReturn.Power      = this.Power;
		pReturn.Temperature= this.Temperature;
		
		
		pReturn.IRData = this.IRData;
		pReturn.s0     = this.s0;
		pReturn.s1     = this.s1;
		pReturn.s2     = this.s2;
		pReturn.s3     = this.s3;
		pReturn.KeyID  = this.KeyID;
		
		return pReturn;
	}
}
