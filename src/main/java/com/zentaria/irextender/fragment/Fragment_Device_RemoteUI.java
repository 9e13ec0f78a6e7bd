/*
 * An abstract fragment that shows a remote's keys. On creation it places a numpad child fragment
 * in its root LinearLayout, and a "more" key on that numpad swaps in a fragment with the extra
 * keys. Subclasses supply the numpad layout id and the settings for its two bottom corner buttons.
 * Both child fragments pass send clicks and edit long clicks to this fragment's two public
 * listeners. The remote must come in through the one-argument constructor, because onCreateView
 * reads its key list.
 */
package com.zentaria.irextender.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.Remote;
import com.zentaria.irextender.db.RemoteKey;
import com.zentaria.myClass.myImageButton;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Fragment_Device_RemoteUI extends Fragment {

	/**
	 * Set in onCreateView and used later by the more-key handler to get a fragment manager.
	 */
	Activity mActivity;

	Fragment_mi2_numpad fragment_mi2_numpad;
	Fragment_ir_remote_more fragment_more;

	/**
	 * Set only by the one-argument constructor; onCreateView reads avkeyList from it, so it must
	 * be set before the view is built.
	 */
	Remote currentRemote;
	LinearLayout rootlayout;
	
	ArrayList<RemoteKey> remote_keylist;
	
	/**
	 * Outer hooks for key sends and edits. The wrappers installed on the child fragments read
	 * these fields at click time, so they can be assigned or changed after onCreateView and may
	 * stay null.
	 */
	public View.OnClickListener onSendKeyClickListener;
	public View.OnLongClickListener onEditKeyLongClickListener;

	public Fragment_Device_RemoteUI() {
	}
	public Fragment_Device_RemoteUI(Remote getRemote) {
		currentRemote = getRemote;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ir_remote_ui_root, container, false);
		rootlayout = (LinearLayout)view.findViewById(R.id.layout_remote_root);
		
		mActivity = getActivity();
		
		remote_keylist = currentRemote.avkeyList;
		
		
		// The numpad and the extra-keys fragment are built from the same remote, so both work from
		// its avkeyList.
		fragment_mi2_numpad = Fragment_mi2_numpad.newInstance(currentRemote, getMainLayout(), getNumpadLeftButtomButton(), getNumpadRightButtomButton());
		fragment_more = Fragment_ir_remote_more.newInstance(remote_keylist);
		
		fragment_mi2_numpad.onMoreKeyClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Show the extra keys in place of the numpad
				FragmentTransaction fragmentTrans = mActivity.getFragmentManager().beginTransaction();
				// The extra keys take the numpad's place in the same container, and the back stack
				// entry lets Back bring the numpad back.
				fragmentTrans.replace(rootlayout.getId(), fragment_more);
				fragmentTrans.addToBackStack(null);
				fragmentTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
				
			}
		};
		
		// Returns true even when no outer listener is set, so the long press is always consumed.
		fragment_mi2_numpad.onEditKeyLongClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if ( onEditKeyLongClickListener != null ){
					onEditKeyLongClickListener.onLongClick(v);
				}
				
				return true;
			}
		};
		
		fragment_mi2_numpad.onSendKeyClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( onSendKeyClickListener != null ){
					onSendKeyClickListener.onClick(v);
				}
			}
		};
		
		// Same forwarding as the numpad wrappers, so a key behaves the same on either page.
		fragment_more.onEditKeyLongClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if ( onEditKeyLongClickListener != null ){
					onEditKeyLongClickListener.onLongClick(v);
				}
				
				return true;
			}
		};
		
		fragment_more.onSendKeyClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( onSendKeyClickListener != null ){
					onSendKeyClickListener.onClick(v);
				}
			}
		};

		// The first placement of the numpad is not added to the back stack, so Back has nothing of
		// this fragment's own to undo at that point.
		FragmentTransaction fragmentTrans = getFragmentManager().beginTransaction();
		
		fragmentTrans.replace(rootlayout.getId(), fragment_mi2_numpad);
		fragmentTrans.setTransition(FragmentTransaction.TRANSIT_NONE).commit();
		
		return view;
	}

	/**
	 * Set the Button's clickable status.
	 * @param keyID
	 * @see "KeyIDNameMapping" 
	 */
	public void setButtonClickable(String keyID) {
		//set buttons clickable
		if ( fragment_mi2_numpad.commonBtns != null ) {
			// Compares each common button's tag with keyID by equals(). Every match becomes
			// clickable, checked and in button mode, and no button is ever reset here. Needs
			// onCreateView to have run first, since fragment_mi2_numpad is only created there.
			for( myImageButton mbtn : fragment_mi2_numpad.commonBtns ) {
				if ( mbtn != null && mbtn.getTag().equals(keyID) ) {
					mbtn.setClickable(true);
					mbtn.setChecked(true);
					mbtn.buttonMode = true;
				}
			}
		}
		
	}
	/**
	 * Subclass hooks: the two Bundles configure the numpad's bottom-left and bottom-right buttons,
	 * and getMainLayout gives the numpad's layout resource.
	 */
	abstract public Bundle getNumpadLeftButtomButton();
	abstract public Bundle getNumpadRightButtomButton();
	abstract public int getMainLayout();
	
	/**
	 * Builds a new map on every call. The ids are not contiguous: 26, 36, 39, 40, 57 and 64 to 70
	 * have no entry, so get() returns null for them. Digit d sits at id d + 13; for example, 17
	 * maps to "4".
	 */
	public static HashMap<Integer, String> getKeyIDNameMapping() {
		
		HashMap<Integer,String> returnmap = new HashMap<Integer, String>();
		
		returnmap.put(1, "POWER");
		returnmap.put(2, "CH-");
		returnmap.put(3, "CH+");
		returnmap.put(4, "VOL-");
		returnmap.put(5, "VOL+");
		returnmap.put(6, "MUTE");
		returnmap.put(7, "REW");
		returnmap.put(8, "PLAY");
		returnmap.put(9, "FF");
		returnmap.put(10, "STOP");
		returnmap.put(11, "PAUSE");
		returnmap.put(12 , "REC");
		returnmap.put(13, "0");				//Num 0 
		returnmap.put(14, "1");				//Num 1
		returnmap.put(15, "2");				//Num 2
		returnmap.put(16, "3");				//Num 3
		returnmap.put(17, "4");				//Num 4
		returnmap.put(18, "5");				//Num 5 
		returnmap.put(19, "6");				//Num 6 
		returnmap.put(20, "7");				//Num 7
		returnmap.put(21, "8");				//Num 8
		returnmap.put(22, "9");				//Num 9
		returnmap.put(23, "MENU");
		returnmap.put(24,"ENTER");
		returnmap.put(25,"INPUT");
		returnmap.put(27,"LAST CH");
		returnmap.put(28,"SKIP-");
		returnmap.put(29,"SKIP+");
		returnmap.put(30,"GUIDE");
		returnmap.put(31,"PIP");			// one picture in one Picture
		returnmap.put(32,"SWAP");			// 2 pictures swap display
		returnmap.put(33,"INFO");
		returnmap.put(34, "CC");			//Close Captions
		returnmap.put(35, "DASH");
		returnmap.put(37, "LIVE");
		returnmap.put(38, "SLEEP");			// Sleep Timer 
		returnmap.put(41, "EXIT");
		returnmap.put(42, "LEFT");
		returnmap.put(43, "UP");
		returnmap.put(44, "RIGHT");
		returnmap.put(45, "OK");
		returnmap.put(46, "DOWN");
		returnmap.put(47,"PAGE-" );
		returnmap.put(48,"PAGE+" );
		returnmap.put(49,"DVRLIST" );
		returnmap.put(50,"ACTIVE" );
		returnmap.put(51,"R" );				//Color Red
		returnmap.put(52,"Y" );				//Color Yellow
		returnmap.put(53,"B" );				//Color Blue
		returnmap.put(54,"G" );				//Color Green
		returnmap.put(55, "BACK");
		returnmap.put(56, "ASPECT");
		returnmap.put(58, "DAY-");
		returnmap.put(59, "DAY+");
		returnmap.put(60, "EXPLORE");
		returnmap.put(61, "RECOVER");
		returnmap.put(62, "VOD");			// video on Demand
		returnmap.put(63, "AUDIO");
		returnmap.put(71, "FAV");			//My Favorite Button
		returnmap.put(72,"STEREO");
		returnmap.put(73, "PLANNER");
		returnmap.put(74,"HELP");
		returnmap.put(75,"SETUP");
		returnmap.put(76, "HOME");
		
		return returnmap;
	}
	
}
