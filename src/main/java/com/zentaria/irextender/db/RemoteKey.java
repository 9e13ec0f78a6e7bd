/*
 * Holds one AV remote key (its name, IR data and ids), with every string starting empty rather
 * than null, and builds keys from a string map or as field-by-field copies.
 */
package com.zentaria.irextender.db;

import com.zentaria.irextender.GlobalVariable;

import java.io.Serializable;
import java.util.HashMap;

public class RemoteKey implements Serializable
{
	public String KeyName;
	public String IRData;
	public String IRDataID;
	public String KeyID;
	public String Tag;
	public String KeyUUID;
	public boolean IsUserLearning;

	public RemoteKey()
	{
		KeyName = "";
		IRData = "";
		IRDataID = "";
		KeyID = "";
		Tag = "";
		KeyUUID = "";
		IsUserLearning = false;
	}

	private static final long serialVersionUID = 8464508409643815204L;

	/**
	 * Map entries that are absent leave the empty default, but a key present with a null value
	 * sets the field to null. Tag and KeyUUID are never filled from the map.
	 */
	public static RemoteKey ConvertToRemoteKey(HashMap<String, String> data, boolean bIsUserLearningKey)
	{
		RemoteKey key = new RemoteKey();

		if (data.containsKey(GlobalVariable.KEY_NAME))
		{
			key.KeyName = data.get(GlobalVariable.KEY_NAME);
		}

		if (data.containsKey(GlobalVariable.KEY_ID))
		{
			key.KeyID = data.get(GlobalVariable.KEY_ID);
		}

		if (data.containsKey(GlobalVariable.IRDATA_ID))
		{
			key.IRDataID = data.get(GlobalVariable.IRDATA_ID);
		}

		if (data.containsKey(GlobalVariable.IRDATA))
		{
			key.IRData = data.get(GlobalVariable.IRDATA);
		}

		key.IsUserLearning = bIsUserLearningKey;
		return key;
	}

	/**
	 * Strings are immutable, so copying the references gives an independent key.
	 */
	public RemoteKey Copy()
	{
		RemoteKey pReturn = new RemoteKey();
		pReturn.KeyName = this.KeyName;
		pReturn.IRData = this.IRData;
		pReturn.IRDataID = this.IRDataID;
		pReturn.KeyID = this.KeyID;
		pReturn.Tag = this.Tag;
		pReturn.KeyUUID = this.KeyUUID;
		pReturn.IsUserLearning = this.IsUserLearning;

		return pReturn;
	}
}
