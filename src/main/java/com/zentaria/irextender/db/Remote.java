/*
 * Holds one remote control's identity fields and its key list, and converts it to and from a
 * JSONObject and into a deep copy. A remote uses ackeyList for air conditioners and avkeyList for
 * other devices. Parsing and Copy pick the list from DeviceID, while Convert2JSONObject and
 * ShowKeys pick it from which list is non-empty, so a remote whose DeviceID and filled list
 * disagree changes on a round trip. Ids and flags are written as strings and read back with getInt
 * and getBoolean, which accept numeric and "true"/"false" text.
 */
package com.zentaria.irextender.db;

import android.util.Log;

import com.zentaria.irextender.GlobalVariable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Remote implements Serializable
{
	public String Name;
	public String DeviceName;
	public String BrandName;
	public String CodeName;
	public String BoardMAC;
    
	public int DeviceID;
	public int BrandID;
	public int CodeNum;

	/**
	 * Only one of the two lists is meant to be filled; an empty ackeyList is what marks a remote
	 * as AV when it is serialized.
	 */
	public ArrayList<AirCondictionKey> ackeyList = new ArrayList<AirCondictionKey>();
	public ArrayList<RemoteKey> avkeyList = new ArrayList<RemoteKey>();
	
	/**
	 * Fixed so that serialized Remote objects still load after compatible field changes.
	 */
	private static final long serialVersionUID = -5194161288623651549L; 
	
	public boolean IsUserDefine = false;

	public Remote() { }

	public void ShowRemote()
	{
		System.out.println("==========   "+Name+ " Remote Info   ==========");
		System.out.println("Remote device : "+DeviceName + "deviceName15");
		System.out.println("Remote brand : "+BrandName);
		System.out.println("Remote brandid : "+BrandID);
		System.out.println("Remote codenum : "+CodeNum);
		System.out.println("Remote model : "+CodeName);
		System.out.println("==========   "+Name+ " Remote Info   ==========");
	}
	
    
	public void ShowKeys()
	{
		ArrayList keymap;

		// An empty ackeyList selects the AV keys; if both lists are empty the loop runs zero
		// times.
		if (ackeyList.size() == 0)
		{
			keymap = avkeyList;
		}
		else
		{
			keymap = ackeyList;
		}

		for (int i = 0; i < keymap.size(); i++)
		{
			RemoteKey temp = (RemoteKey) keymap.get(i);

			String tempname = temp.KeyName;

			String tempdata = temp.IRData;
		}

	}

	public JSONObject Convert2JSONObject()
	{
		JSONObject pReturn = new JSONObject();
        JSONArray keylist = new JSONArray();
		try
		{
			pReturn.put(GlobalVariable.REMOTE_NAME, this.Name);
			pReturn.put(GlobalVariable.BRAND_NAME, this.BrandName);
			// BrandID, DeviceID and IsUserDefine are stored as strings while CodeNum stays an int;
			// JSONObjectConvert2Remote reads all of them back through coercing getters.
			pReturn.put(GlobalVariable.BRAND_ID, String.valueOf(this.BrandID));
			pReturn.put(GlobalVariable.CODENAME, this.CodeName);
			pReturn.put(GlobalVariable.CODENUM, this.CodeNum);
			pReturn.put(GlobalVariable.DEVICE_ID, String.valueOf(this.DeviceID));
			pReturn.put(GlobalVariable.DEVICE_NAME, this.DeviceName);
			pReturn.put(GlobalVariable.USER_DEFINE, String.valueOf(this.IsUserDefine));
			pReturn.put(GlobalVariable.BOARD_MAC, this.BoardMAC);
			
			// A non-empty AV list wins, so AC keys are not written when both lists hold keys. When
			// both lists are empty no "keylist" entry is added, and parsing this object later
			// fails at that key.
			if(this.avkeyList.size() != 0)  // AV
			{
				for(RemoteKey key: avkeyList)
				{
                    JSONObject av_element = new JSONObject();
                    av_element.put("keyId", key.KeyID);
                    // The AV name goes under "keyLabel7" while AC keys use "KeyName";
                    // JSONObjectConvert2Remote reads the same two names, so the writer and reader
                    // must change together.
                    av_element.put("keyLabel7", key.KeyName);
                    av_element.put("irData", key.IRData);
                    av_element.put("dataId", key.IRDataID);

                    // 將欲送出的結果放入keylist陣列
                    keylist.put(av_element);
				}
				
				// 將整隻陣列放入jsonObject
	            pReturn.put("keylist", keylist);
			}
			else        // AC
			{
				if(this.ackeyList.size() != 0)
				{
					for(AirCondictionKey akey : ackeyList)
					{
                        JSONObject ac_element = new JSONObject();
                        ac_element.put("keyId", akey.KeyID);
                        ac_element.put("irData", akey.IRData);
                        // The enum values are written with toString and parsed back with valueOf,
                        // so the two must give the same text for the round trip to work.
                        ac_element.put("stFan", akey.FanStatus.toString());
                        ac_element.put("stMode", akey.ModeStatus.toString());
                        ac_element.put("stPower", String.valueOf(akey.Power));
                        ac_element.put("stSwing", String.valueOf(akey.Swing));
                        ac_element.put("stTemp", String.valueOf(akey.Temperature));

                        ac_element.put("s0", akey.s0);
                        ac_element.put("s1", akey.s1);
                        ac_element.put("s2", akey.s2);
                        ac_element.put("s3", akey.s3);
                        ac_element.put("KeyName", akey.KeyName);
                        Log.e("akey.KeyName", akey.KeyName);
                        // 將欲送出的結果放入keylist陣列
                        keylist.put(ac_element);
					}

                    // 將整隻陣列放入jsonObject
                    pReturn.put("keylist", keylist);
				}
			}
		}
		catch (JSONException e)
		{
			// A JSONException stops filling but still returns the partly built object.
			e.printStackTrace();
		}
		
		return pReturn;
	}

	/**
	 * CodeName and DeviceName are not read, so they stay null after a round trip. BrandName and
	 * BoardMAC, which Convert2JSONObject leaves out when null, read back as null. A missing
	 * "keylist" throws after the scalar fields are set, which leaves a remote with no keys. The
	 * method never returns null.
	 */
	public static Remote JSONObjectConvert2Remote(JSONObject json)
	{
		Remote getRemote = new Remote();
		try
		{
			getRemote.Name = json.getString(GlobalVariable.REMOTE_NAME);
			getRemote.BrandName = json.optString(GlobalVariable.BRAND_NAME, null);
			getRemote.BrandID = json.getInt((GlobalVariable.BRAND_ID));
			getRemote.CodeNum = json.getInt((GlobalVariable.CODENUM));
			getRemote.DeviceID = json.getInt((GlobalVariable.DEVICE_ID));
			getRemote.IsUserDefine = json.getBoolean((GlobalVariable.USER_DEFINE));
			getRemote.BoardMAC = json.optString((GlobalVariable.BOARD_MAC), null);
			
            // 取得整隻陣列
            JSONArray jsonArray=json.getJSONArray("keylist");
            
            // The key format is chosen by DeviceID, not by what the array holds: only DEVICE_AIR
            // or DEVICE_USER_AC read the AC fields.
            if(getRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_AIR) || getRemote.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_USER_AC)) // AC
            {
            	 for(int i=0; i<jsonArray.length(); i++)
                 {
                     AirCondictionKey akey = new AirCondictionKey();                      
              
                     // 取得其中一個個體資料
                     JSONObject obj = jsonArray.getJSONObject(i);
              
                     akey.KeyID = obj.getString("keyId");
                     akey.IRData = obj.getString("irData");
                     // valueOf throws IllegalArgumentException for an unknown name, which is not a
                     // JSONException, so it is not caught here and leaves the method. A
                     // JSONException on one key stops the loop and keeps the keys already added.
                     akey.FanStatus = AirCondictionKey.AIRFAN.valueOf(obj.getString("stFan"));
                     akey.ModeStatus = AirCondictionKey.AIRMODE.valueOf(obj.getString("stMode"));
                     akey.Power = obj.getBoolean("stPower");
                     akey.Swing = obj.getBoolean("stSwing");
                     akey.Temperature = obj.getInt("stTemp");
                     akey.s0=obj.getString("s0");
                     akey.s1=obj.getString("s1");
                     akey.s2=obj.getString("s2");
                     akey.s3=obj.getString("s3");
                     akey.KeyName  = obj.getString("KeyName");
                     getRemote.ackeyList.add(akey);
                  }
            }
            else  		// AV
            {
            	for(int i=0; i<jsonArray.length(); i++)
                {
                    RemoteKey key = new RemoteKey();
             
                    // 取得其中一個個體資料
                    JSONObject obj = jsonArray.getJSONObject(i);
             
                    key.KeyID = obj.getString("keyId");
                    key.KeyName = obj.getString("keyLabel7");
                    key.IRData = obj.getString("irData");
                    key.IRDataID = obj.getString("dataId");
                    
                    getRemote.avkeyList.add(key);
                }
            }
		}
		catch (JSONException e)
		{
			Log.d("Vinly", "Convert JSONObject to Remote fail");
			e.printStackTrace();
		}
		
		return getRemote;
	}

	public Remote Copy()
	{
		Remote pNewRemote = new Remote();
		pNewRemote.Name = this.Name;
		pNewRemote.BrandName = this.BrandName;
		pNewRemote.BrandID = this.BrandID;
		pNewRemote.CodeName = this.CodeName;
		pNewRemote.CodeNum = this.CodeNum;
		pNewRemote.DeviceID = this.DeviceID;
		pNewRemote.DeviceName = this.DeviceName;
		pNewRemote.IsUserDefine = this.IsUserDefine;
		pNewRemote.BoardMAC = this.BoardMAC;
        pNewRemote.ackeyList = new ArrayList<AirCondictionKey>();
        pNewRemote.avkeyList = new ArrayList<RemoteKey>();
        // Only the list that DeviceID selects is copied, each key through its own Copy; the other
        // list stays empty in the copy. Example: a remote with an AV DeviceID but AC keys yields a
        // copy with no keys.
        if (this.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_AIR) || this.DeviceID == Integer.valueOf(GlobalVariable.DEVICE_USER_AC)) {
            for (int i = 0; i < this.ackeyList.size(); i++) {
                AirCondictionKey akey = this.ackeyList.get(i);
                pNewRemote.ackeyList.add(akey.Copy());
            }
        } else {
            for (int i = 0; i < this.avkeyList.size(); i++) {
                RemoteKey key = this.avkeyList.get(i);
                pNewRemote.avkeyList.add(key.Copy());
            }
        }

		return pNewRemote;
	}
}
