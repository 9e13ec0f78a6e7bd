/*
 * Shows a user-built remote: keys picked from a fixed bar of image buttons, or named by the user,
 * go into a grid five buttons wide, and each key can be sent, edited or deleted. newInstance puts
 * the key list into the arguments, and onCreateView calls InitialObject to read it back and strip
 * stored IDs down to display names before it wires the bar and builds the grid. Every add or
 * delete changes pListUserAddedKeys and then calls RefreshLinearLayout_Top to rebuild the grid
 * from the list. The host sets onSendkeyClickListener and onLearningKeyClickListener to act on a
 * grid button, whose tag holds the key's KeyUUID.
 */
package com.zentaria.irextender.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.RemoteKey;
import com.zentaria.myClass.myImageButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

public class Fragment_ir_av_userdefine extends Fragment {
	/*OBJECT*/
	LinearLayout LinearLayoutTop;
	myImageButton emptyImgBtn;
	/*PRIMITIVE*/
	int LayoutColumnCount = 5;
	/**
	 * Read only in onCreateView, so a change takes effect only if made before the view is created.
	 */
	public boolean imgBarVisibility = true;
	/**
	 * The two prefixes decide both how InitialObject sorts a loaded key and which head
	 * generateKeyUUID puts on a new ID.
	 */
	String userKeyDefineHead = "zentaria_userdefinekey-";//使用者自定義名稱
	String dbKeyDefineHead = "zentaria_tvkey-";//DB按鍵名稱開頭
	
	/**Properties**/
	ArrayList<myImageButton> pListButtonBar = new ArrayList<myImageButton>();
	/**
	 * Set from the arguments in InitialObject, then grown by bar clicks and shrunk by the delete
	 * menu. The add, duplicate-check and ID methods loop over it with no null check, so they need
	 * a non-null list to have been passed.
	 */
	public ArrayList<RemoteKey> pListUserAddedKeys;
	
	/**
	 * Stores the list under "keylist", the key that InitialObject reads it back from.
	 */
	public static Fragment_ir_av_userdefine newInstance(ArrayList<RemoteKey> UserAddedKeys) {
		Fragment_ir_av_userdefine fragment = new Fragment_ir_av_userdefine();
        Bundle args = new Bundle();
        args.putSerializable("keylist", UserAddedKeys);
        fragment.setArguments(args);
        return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Turns stored names into display names. For example, "zentaria_tvkey-power-3" keeps that full
     * string as KeyUUID and gets KeyName "power". A name without either prefix is skipped, so a
     * name already stripped stays as it is on a second pass.
     */
    public void InitialObject() {
    	// The unchecked cast relies on newInstance having stored an ArrayList<RemoteKey> under
    	// this key.
    	@SuppressWarnings("unchecked")
		ArrayList<RemoteKey> UserAddedKeys = (ArrayList<RemoteKey>)getArguments().get("keylist");
		pListUserAddedKeys = UserAddedKeys;
		/**將每個Key的Name、UUID名稱整理好**/
		String strHead;//check是db內還是學習鍵
		if(pListUserAddedKeys != null)
			for(RemoteKey rKey:pListUserAddedKeys)
			{
				// A database-prefixed name is tested first; only a user-prefixed name also marks
				// the key as user-learned, which later picks the text-labelled button style.
				if(rKey.KeyName.contains(dbKeyDefineHead))
					strHead = dbKeyDefineHead;
				else if(rKey.KeyName.contains(userKeyDefineHead))
				{
					strHead = userKeyDefineHead;
					rKey.IsUserLearning = true;
				}
				else continue;
				
				//KeyUUID格式為 zentaria_userdefinekey-KeyName-index 或 zentaria_tvkey-KeyName-index
				rKey.KeyUUID = rKey.KeyName;
				// replace removes every copy of the prefix, leaving "name-index", e.g. "Ch-1-1"
				// from "zentaria_userdefinekey-Ch-1-1".
				String strKeyName = rKey.KeyUUID.replace(strHead, "");
				// This takes the part after the last '-' and cuts it off the end only, so a name
				// such as "Ch-1" in "Ch-1-1" keeps its own "-1". With no '-' left, e.g. "power", it
				// becomes "-power", which the name does not end with, so the name is kept whole.
				String lastIndexString = "-" + strKeyName.split("-")[strKeyName.split("-").length-1];
				if(strKeyName.endsWith(lastIndexString))
					strKeyName = strKeyName.substring(0, strKeyName.length() - lastIndexString.length());
				rKey.KeyName  = strKeyName;
			}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ir_userdefine_av_remote, container, false);
        
        /**Initial UI Object**/
        LinearLayoutTop = (LinearLayout)view.findViewById(R.id.LinearLayout_Top);
        // Must run before the bar is wired and the grid is built, because both use
        // pListUserAddedKeys, which it sets.
        InitialObject();
        
        /**Initial ObjectList**/
		myImageButton imgbtn_empty = (myImageButton)view.findViewById(R.id.imgbtn_bar_empty);
		myImageButton imgbtn_power = (myImageButton)view.findViewById(R.id.imgbtn_bar_power);
		myImageButton imgbtn_up = (myImageButton)view.findViewById(R.id.imgbtn_bar_up);
		myImageButton imgbtn_down = (myImageButton)view.findViewById(R.id.imgbtn_bar_down);
		myImageButton imgbtn_left = (myImageButton)view.findViewById(R.id.imgbtn_bar_letf);
		myImageButton imgbtn_right = (myImageButton)view.findViewById(R.id.imgbtn_bar_right);
		myImageButton imgbtn_input = (myImageButton)view.findViewById(R.id.imgbtn_bar_input);
		myImageButton imgbtn_vol_up = (myImageButton)view.findViewById(R.id.imgbtn_bar_volup);
		myImageButton imgbtn_vol_down = (myImageButton)view.findViewById(R.id.imgbtn_bar_voldown);
		myImageButton imgbtn_ch_up = (myImageButton)view.findViewById(R.id.imgbtn_bar_chup);
		myImageButton imgbtn_ch_down = (myImageButton)view.findViewById(R.id.imgbtn_bar_chdown);
		myImageButton imgbtn_guide = (myImageButton)view.findViewById(R.id.imgbtn_bar_guide);
		myImageButton imgbtn_epg = (myImageButton)view.findViewById(R.id.imgbtn_bar_epg);
		myImageButton imgbtn_muted = (myImageButton)view.findViewById(R.id.imgbtn_bar_muted);
		myImageButton imgbtn_menu = (myImageButton)view.findViewById(R.id.imgbtn_bar_menu);
		myImageButton imgbtn_num0 = (myImageButton)view.findViewById(R.id.imgbtn_bar_num0);
		myImageButton imgbtn_num1 = (myImageButton)view.findViewById(R.id.imgbtn_bar_num1);
		myImageButton imgbtn_num2 = (myImageButton)view.findViewById(R.id.imgbtn_bar_num2);
		myImageButton imgbtn_num3 = (myImageButton)view.findViewById(R.id.imgbtn_bar_num3);
		myImageButton imgbtn_num4 = (myImageButton)view.findViewById(R.id.imgbtn_bar_num4);
		myImageButton imgbtn_num5 = (myImageButton)view.findViewById(R.id.imgbtn_bar_num5);
		myImageButton imgbtn_num6 = (myImageButton)view.findViewById(R.id.imgbtn_bar_num6);
		myImageButton imgbtn_num7 = (myImageButton)view.findViewById(R.id.imgbtn_bar_num7);
		myImageButton imgbtn_num8 = (myImageButton)view.findViewById(R.id.imgbtn_bar_num8);
		myImageButton imgbtn_num9 = (myImageButton)view.findViewById(R.id.imgbtn_bar_num9);
		
		// The empty button is added first and is also kept in emptyImgBtn, because
		// generateImageButton copies its images for user-named keys.
		pListButtonBar.add(imgbtn_empty);
		pListButtonBar.add(imgbtn_power);
		pListButtonBar.add(imgbtn_up);
		pListButtonBar.add(imgbtn_down);
		pListButtonBar.add(imgbtn_left);
		pListButtonBar.add(imgbtn_right);
		pListButtonBar.add(imgbtn_input);
		pListButtonBar.add(imgbtn_vol_up);
		pListButtonBar.add(imgbtn_vol_down);
		pListButtonBar.add(imgbtn_ch_up);
		pListButtonBar.add(imgbtn_ch_down);
		pListButtonBar.add(imgbtn_guide);
		pListButtonBar.add(imgbtn_epg);
		pListButtonBar.add(imgbtn_muted);
		pListButtonBar.add(imgbtn_menu);
		pListButtonBar.add(imgbtn_num0);
		pListButtonBar.add(imgbtn_num1);
		pListButtonBar.add(imgbtn_num2);
		pListButtonBar.add(imgbtn_num3);
		pListButtonBar.add(imgbtn_num4);
		pListButtonBar.add(imgbtn_num5);
		pListButtonBar.add(imgbtn_num6);
		pListButtonBar.add(imgbtn_num7);
		pListButtonBar.add(imgbtn_num8);
		pListButtonBar.add(imgbtn_num9);
		emptyImgBtn = imgbtn_empty;//紀錄空白按鈕
		
		// Every bar button gets the same listener; imgBtnBar_ClickListener tells them apart by
		// their tag.
		for(myImageButton imgbtnButton:pListButtonBar)
		{
			imgbtnButton.myImageButtonOnClickListener = imgBtnBar_ClickListener;
		}
        
        ScrollView scrollView_BtnBar = (ScrollView)view.findViewById(R.id.ScrollView_BtnBar);
        scrollView_BtnBar.setVisibility(imgBarVisibility ? View.VISIBLE : View.GONE);
        // Builds the grid from whatever keys were passed in.
        RefreshLinearLayout_Top(pListUserAddedKeys);
        return view;
    }
    
    /**
     * Row count is size divided by 5, rounded up. For 7 keys, 7/5 gives 1 and the remainder 2 adds
     * a row, so row 0 holds indexes 0 to 4 and row 1 holds 5 and 6, after which index 7 breaks the
     * inner loop. An empty list clears the grid and adds no rows; a null list leaves the grid as
     * it was.
     */
    public void RefreshLinearLayout_Top(ArrayList<RemoteKey> ListUserAddedKeys)
    {
    	if(ListUserAddedKeys != null)
    	{
    		/**計算需要幾行**/
    		int tbRowCount = ListUserAddedKeys.size() / LayoutColumnCount;
    		if(ListUserAddedKeys.size() % LayoutColumnCount != 0) tbRowCount++;
    		
    		/**每行以LinearLayout排列**/
    		LinearLayoutTop.removeAllViews();
    		for(int i=0; i<tbRowCount;i++) {
    			LinearLayout lnRow = new LinearLayout(getActivity());
    			lnRow.setOrientation(LinearLayout.HORIZONTAL);
    			// With a weight sum of 5 and each button at width 0 and weight 1, every button
    			// takes one fifth of the row, so a short last row leaves blank space instead of
    			// stretching its buttons.
    			lnRow.setWeightSum(LayoutColumnCount);
    			lnRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	    		/**Set newKey Button in LinearLayout**/
		    	for(int j=0; j<LayoutColumnCount; j++) {
		    		/**Index直接以新陣列去讀取**/
		    		int iIndex = LayoutColumnCount * i + j;
		    		if(iIndex >= ListUserAddedKeys.size()) break;
		    		LinearLayout.LayoutParams btnOutsideLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		    		btnOutsideLayoutParams.bottomMargin = 5;
		    		btnOutsideLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		    		// IsUserLearning picks the blank button with a text label; other keys take the
		    		// image of the bar button whose tag matches their name.
		    		View toAddVeiew = generateImageButton(ListUserAddedKeys.get(iIndex),ListUserAddedKeys.get(iIndex).IsUserLearning);
		    		lnRow.addView(toAddVeiew,btnOutsideLayoutParams);
		    	}
		    	LinearLayoutTop.addView(lnRow);
    		}
    	}
    }
    
    /*********************
     * Functions *
     *********************/
	/**
	 * bIsEmptyButton：true時以空白按鈕加上按鍵名稱產生，否則複製按鈕列中同名按鈕的圖示
	 */
    private myImageButton generateImageButton(RemoteKey key, boolean bIsEmptyButton)
    {
    	myImageButton newbtn;
    	// If no bar button's tag equals key.KeyName, the new button is returned with no image, tag
    	// or listeners set.
    	if(!bIsEmptyButton){
	    	newbtn = new myImageButton(getActivity());
	    	for(myImageButton imgbar:pListButtonBar)
	    	{
	    		if(imgbar.getTag().equals(key.KeyName))
	    		{
	    			newbtn.setOnImage(imgbar.onImageResId);
			    	newbtn.setPressedImage(imgbar.pressedImageResId);
			    	newbtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			    	// Copies the bar button's layout params so the grid button matches its size,
			    	// though the row's own params replace them when it is added.
			    	newbtn.setLayoutParams(imgbar.getLayoutParams());
			    	// The tag is the unique KeyUUID, not the name, so the long-press menu and the
			    	// host listeners can tell apart keys that share a name.
			    	newbtn.setTag(key.KeyUUID);
			    	newbtn.setChecked(true);
			    	newbtn.buttonMode = true;
			    	// Forwards the click with this view, so the host reads the UUID from its tag.
			    	newbtn.myImageButtonOnClickListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(onSendkeyClickListener != null)
								onSendkeyClickListener.onClick(v);
						}
					};
					// The long-press menu is attached only if onLearningKeyClickListener is set
					// when the grid is built, so the host must assign it before the view is
					// created or refreshed.
					if(onLearningKeyClickListener != null) newbtn.myImageButtonOnLongClickListener = EditButton_OnLongClickListener;
	    		}
	    	}
    	}else{
    		newbtn = new myImageButton(getActivity());
    		newbtn.setOnImage(emptyImgBtn.onImageResId);
	    	newbtn.setPressedImage(emptyImgBtn.pressedImageResId);
	    	newbtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	    	newbtn.setLayoutParams(emptyImgBtn.getLayoutParams());
	    	newbtn.setTag(key.KeyUUID);
	    	newbtn.setText(key.KeyName);
	    	newbtn.setTextSize(12);
	    	newbtn.setChecked(true);
	    	newbtn.buttonMode = true;
	    	newbtn.myImageButtonOnClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onSendkeyClickListener != null)
						onSendkeyClickListener.onClick(v);
				}
			};
			if(onLearningKeyClickListener != null) newbtn.myImageButtonOnLongClickListener = EditButton_OnLongClickListener;
    	}
    	return newbtn;
    }
    
  //建立Event
  	public View.OnClickListener onSendkeyClickListener;
  	/**
  	 * Set by the host; besides handling Edit, a non-null value here is what gives grid buttons
  	 * their long-press menu.
  	 */
  	public View.OnClickListener onLearningKeyClickListener;
    
  	/**CreateDialog Listener**Start*/
      //取消Dialog
      private DialogInterface.OnClickListener dialogNegativeButton_ClickListener = new DialogInterface.OnClickListener() {
      	@Override
      	public void onClick(DialogInterface dialog, int which) {
      		try {
      			/**反射設定mShowing讓對話視窗關閉**/
      			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
      			field.setAccessible(true);
      			field.set(dialog, true);
      			dialog.dismiss();
      		} catch (NoSuchFieldException e) {
      			e.printStackTrace();
      		} catch (IllegalAccessException e) {
      			e.printStackTrace();
      		} catch (IllegalArgumentException e) {
      			e.printStackTrace();
      		}
      	}
      };
      /**
       * A bar button tagged "EMPTY" opens a name dialog for a user-learned key; any other tag
       * becomes the name of a database key. For example, tag "power" with 2 keys in the list gives
       * KeyUUID "zentaria_tvkey-power-2".
       */
      View.OnClickListener imgBtnBar_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getTag().equals("EMPTY"))
			{
				View nameInputView = LayoutInflater.from(getActivity()).inflate(R.layout.input_name_remote, null);
		        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle(R.string.name_new_key);
		        builder.setView(nameInputView);
		        builder.setPositiveButton(R.string.add_key, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is trimmed, so input of only spaces counts as empty and closes
						// the dialog with nothing added.
						String strUserDefineKeyName = ((TextView)nameInputView.findViewById(R.id.remoteName)).getText().toString().trim();
						try {
							if(strUserDefineKeyName.equals(""))
							{
								/**反射設定mShowing讓對話視窗關閉**/
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								dialog.dismiss();
								return;
							}
							// checkKeyNameDuplicate returns false when the name is taken, so this
							// branch handles a duplicate.
							if(!checkKeyNameDuplicate(strUserDefineKeyName))
							{
								//重複!
								Toast toast=Toast.makeText(getActivity(),R.string.cannot_repeat, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								/**反射方法讓對話視窗繼續保持開啟**/
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
								return;
							}else{
								/**反射設定mShowing讓對話視窗可以關閉**/
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							}
							
							RemoteKey key = new RemoteKey();
							key.KeyName = strUserDefineKeyName;
							// The index comes from the list size before the add. With 3 keys this
							// gives "zentaria_userdefinekey-Name-3".
							key.KeyUUID = generateKeyUUID(strUserDefineKeyName, true);
							key.IsUserLearning = true;
							// The new key goes at the end of the list, so it shows as the last
							// cell of the grid after the refresh.
							pListUserAddedKeys.add(key);
							RefreshLinearLayout_Top(pListUserAddedKeys);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		        builder.setNegativeButton(R.string.cancel, dialogNegativeButton_ClickListener);
		        builder.show();
			}else{
				// Database keys are not checked for duplicates, so pressing the same bar button
				// twice adds two keys with different UUIDs.
				RemoteKey key = new RemoteKey();
				key.KeyName = v.getTag().toString();
				key.KeyUUID = generateKeyUUID(v.getTag().toString(), false);
				key.IsUserLearning = false;
				pListUserAddedKeys.add(key);
				RefreshLinearLayout_Top(pListUserAddedKeys);
			}
		}
      };
	    View.OnLongClickListener EditButton_OnLongClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(final View v) {
				// The tag is the KeyUUID set in generateImageButton.
				final String strUUID = (String)v.getTag();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				
				builder.setTitle(R.string.todo);
				final String[] menuItems =new String[2];
				menuItems[0]=getActivity().getResources().getString( R.string.edit);
				menuItems[1]=getActivity().getResources().getString( R.string.delete);
				builder.setItems(menuItems,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The chosen item is matched by its text rather than its position,
								// so each check reads the string resource again.
								if(menuItems[which].equals(getActivity().getResources().getString( R.string.edit)) && onLearningKeyClickListener != null){
									onLearningKeyClickListener.onClick(v);
								}
								if(menuItems[which].equals(getActivity().getResources().getString( R.string.delete))){
									//刪按鍵
									for(int i=0;i<pListUserAddedKeys.size();i++){
										if( pListUserAddedKeys.get(i).KeyUUID.equals(strUUID)){
											pListUserAddedKeys.remove(i--);
										}
									}
									RefreshLinearLayout_Top(pListUserAddedKeys);
									Toast.makeText(getActivity(), R.string.delete_key, Toast.LENGTH_SHORT).show();
								}
							}
						});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
				return true;
			}
		};
	    
		/**
		 * Returns true when the name is free. Only user-learned keys count, so a database key
		 * named "power" does not block a user key named "power". Loaded keys are compared by the
		 * display names InitialObject set.
		 */
		public Boolean checkKeyNameDuplicate(String s) {
			for(RemoteKey pKey:pListUserAddedKeys)
			{
				if(pKey.KeyName.equals(s)&&pKey.IsUserLearning)
					return false;
			}
			return true;
		}
		
	    /**
	     * The suffix is the current list size rather than a running counter, e.g.
	     * "zentaria_tvkey-power-4" with 4 keys present. After an earlier key was deleted a remaining
	     * key may already hold that ID; the suffix then counts up to a free one.
	     */
	    public String generateKeyUUID(String strKeyName, boolean IsUserKey)
	    {
	    	String s = IsUserKey?userKeyDefineHead:dbKeyDefineHead;
	    	// For example, with IDs "zentaria_tvkey-mute-0" and "zentaria_tvkey-power-2" left
	    	// after a delete, adding "power" starts at index 2, finds it used, and returns
	    	// "zentaria_tvkey-power-3".
	    	HashSet<String> usedKeyUUIDs = new HashSet<String>();
	    	for(RemoteKey key : pListUserAddedKeys)
	    		usedKeyUUIDs.add(key.KeyUUID);
	    	int index = pListUserAddedKeys.size();
	    	while(usedKeyUUIDs.contains(s + strKeyName + '-' + index))
	    		index++;
	    	String strNewName = s + strKeyName + '-' + index;
	    	return strNewName;
	    }
	    
    /**Create Dialog Listener**End*/
}
