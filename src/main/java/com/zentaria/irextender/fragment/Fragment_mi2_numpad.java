/*
 * Builds a remote screen from a caller-chosen layout, shows the remote's brand and code, and hosts
 * two child fragments in one container: a main key pad (Fragment_ir_remote_mi2) and a numpad
 * (Fragment_ir_remote_numpad), swapped by the numpad toggle. Arguments are written by newInstance
 * and read in onCreate, so the fragment must be built through newInstance. Clicks and long presses
 * from the common buttons and from both child pads are forwarded to the three public listener
 * fields, which the host sets. Common buttons are enabled only when their tag matches a KeyID in
 * the remote's key list.
 */
package com.zentaria.irextender.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.Remote;
import com.zentaria.irextender.db.RemoteKey;
import com.zentaria.myClass.myImageButton;

import java.util.ArrayList;

public class Fragment_mi2_numpad extends Fragment{
	/**
	 * Layout resource inflated in onCreateView, chosen by the caller through newInstance.
	 */
	int mainLayoutID;
	/**
	 * Container whose content is replaced by whichever child pad is showing; fixed in onCreate.
	 */
	int topLinearLayoutID;
	Remote currentRemote;
	/**
	 * Passed unchanged to the numpad child fragment and not read here.
	 */
	Bundle leftNumpadSettings,rightNumpadSettings;
	myImageButton remote_numpad,remote_morekey;
	Fragment_ir_remote_mi2 fragment_mi2;
	Fragment_ir_remote_numpad fragment_num;
	public static Fragment_mi2_numpad newInstance(Remote getremote, int MainLayoutID,
			Bundle leftNumpadKeySettings, Bundle rightNumpadKeySettings) {
		Fragment_mi2_numpad fragment = new Fragment_mi2_numpad();
		Bundle args = new Bundle();
		args.putSerializable("remote", getremote);
		args.putBundle("leftbutton",leftNumpadKeySettings);
		args.putBundle("rightbutton",rightNumpadKeySettings);
		// Stored with putSerializable, so the int is boxed to an Integer; getInt in onCreate still
		// reads it back because the stored value is an Integer.
		args.putSerializable("mainlayoutid",MainLayoutID);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		currentRemote = (Remote) getArguments().getSerializable("remote");
		mainLayoutID = getArguments().getInt("mainlayoutid");
		leftNumpadSettings = getArguments().getBundle("leftbutton");		
		rightNumpadSettings = getArguments().getBundle("rightbutton");
		topLinearLayoutID=R.id.layout_remote_key_top;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(	LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// When a remote is given, the layout must contain textView_code and textView_brand.
		// Buttons may be missing from it, which the null checks below allow.
		View view = inflater.inflate(mainLayoutID, container, false);
		
		if(currentRemote!=null){
			codenum=currentRemote.CodeNum;
			codename=currentRemote.CodeName;
			codeTextView=(TextView)view.findViewById(R.id.textView_code);
			// For example, CodeName "TV" and CodeNum 3 display as "TV(3)".
			codeTextView.setText(codename+"("+codenum+")");
			TextView brandTextView=(TextView)view.findViewById(R.id.textView_brand);
			brandTextView.setText(currentRemote.BrandName);
		}
		
		remote_morekey=(myImageButton)view.findViewById(R.id.remote_moreKey);
		remote_numpad=(myImageButton)view.findViewById(R.id.remote_numpad);
		
		// Both child pads are created anew on each onCreateView. The main pad is shown first, and
		// the numpad is kept ready for the toggle.
		fragment_mi2=Fragment_ir_remote_mi2.newInstance(currentRemote);
		fragment_num=Fragment_ir_remote_numpad.newInstance(leftNumpadSettings, rightNumpadSettings);
		FragmentTransaction fragmentTrans = getFragmentManager().beginTransaction();
		fragmentTrans.replace(topLinearLayoutID, fragment_mi2);
		fragmentTrans.setTransition(FragmentTransaction.TRANSIT_NONE).commit();
		
		// Each button starts unchecked and unclickable. The inner loop re-enables it only if some
		// key in avkeyList has a KeyID equal to the button's tag; duplicate matches just set the
		// same state again.
		commonBtns=getCommonButtons(view);
		for(myImageButton mbtn : commonBtns){
			if (mbtn != null) {
				mbtn.buttonMode = false;
				mbtn.setChecked(false);
				mbtn.setClickable(false);
				// With no remote every button stays disabled.
				if (currentRemote != null)
				for (RemoteKey key : currentRemote.avkeyList) {
					if(key.KeyID.equals(mbtn.getTag().toString())){
						mbtn.setClickable(true);
						mbtn.buttonMode = true;
						mbtn.setChecked(true);
					}
				}
				// The host listener fields are read when the event fires, not when the listener is
				// attached, so a listener set after onCreateView still gets events.
				mbtn.myImageButtonOnClickListener = new View.OnClickListener(){
					public void onClick(View v){						
						if(onSendKeyClickListener!=null){
							onSendKeyClickListener.onClick(v);
						}
					}
				};
				mbtn.myImageButtonOnLongClickListener=new View.OnLongClickListener(){
					public boolean onLongClick(View v) {						
						if(onEditKeyLongClickListener!=null){
							onEditKeyLongClickListener.onLongClick(v);
						}
						// The long press is reported as handled even when no host listener is set.
						return true;
					}
				};
			}
		}
		
		if(remote_numpad!=null){
			remote_numpad.myImageButtonOnClickListener=new View.OnClickListener(){
				public void onClick(View v) {
					
					// The toggle's checked state picks the pad: when checked, the main pad is put
					// back; otherwise the numpad replaces it. Both child fragments are reused, not
					// rebuilt.
					if(remote_numpad.isChecked()){
						FragmentTransaction fragmentTrans = getFragmentManager().beginTransaction();
						fragmentTrans.replace(topLinearLayoutID, fragment_mi2);
						fragmentTrans.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK).commit();
					}
					else{
						FragmentTransaction fragmentTrans = getFragmentManager().beginTransaction();
						fragmentTrans.replace(topLinearLayoutID, fragment_num);
						fragmentTrans.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK).commit();
					}
				}
			};
		}
		
		if(remote_morekey!=null){
			remote_morekey.myImageButtonOnClickListener = new View.OnClickListener(){
				public void onClick(View v){						
					if(onMoreKeyClickListener!=null){
						onMoreKeyClickListener.onClick(v);
					}
				}
			};
		}
		// Both child pads forward to this fragment's listeners, so the host sees one source for
		// send and edit events whichever pad is visible.
		fragment_num.onEditKeyLongClickListener=new View.OnLongClickListener(){
			public boolean onLongClick(View v) {						
				if(onEditKeyLongClickListener!=null){
					onEditKeyLongClickListener.onLongClick(v);
				}
				return true;
			}
		};
		fragment_num.onSendKeyClickListener=new View.OnClickListener(){
			public void onClick(View v){						
				if(onSendKeyClickListener!=null){
					onSendKeyClickListener.onClick(v);
				}
			}
		};
		fragment_mi2.onEditKeyLongClickListener=new View.OnLongClickListener(){
			public boolean onLongClick(View v) {						
				if(onEditKeyLongClickListener!=null){
					onEditKeyLongClickListener.onLongClick(v);
				}
				return true;
			}
		};
		fragment_mi2.onSendKeyClickListener=new View.OnClickListener(){
			public void onClick(View v){						
				if(onSendKeyClickListener!=null){
					onSendKeyClickListener.onClick(v);
				}
			}
		};
		
		return view;
	}

	/**
	 * Filled in onCreateView; entries can be null for ids the layout lacks.
	 */
	public ArrayList<myImageButton> commonBtns;
	TextView codeTextView;
	int codenum;
	String codename;
	
	
	/**
	 * Returns the buttons in a fixed order. findViewById yields null for an id not in the view,
	 * and onCreateView skips those entries.
	 */
	public ArrayList<myImageButton> getCommonButtons(View view) {
	ArrayList <myImageButton> pList = new ArrayList<myImageButton>();
	pList.add((myImageButton) view.findViewById(R.id.remote_power));
	pList.add((myImageButton) view.findViewById(R.id.remote_ch_up));
	pList.add((myImageButton) view.findViewById(R.id.remote_vol_up));
	pList.add((myImageButton) view.findViewById(R.id.remote_input));
	pList.add((myImageButton) view.findViewById(R.id.remote_ch_down));
	pList.add((myImageButton) view.findViewById(R.id.remote_vol_down));
	pList.add((myImageButton) view.findViewById(R.id.remote_mute));
	pList.add((myImageButton) view.findViewById(R.id.remote_back));
	pList.add((myImageButton) view.findViewById(R.id.remote_menu));
	pList.add((myImageButton) view.findViewById(R.id.remote_home));
	pList.add((myImageButton) view.findViewById(R.id.remote_play));
	pList.add((myImageButton) view.findViewById(R.id.remote_stop));
	pList.add((myImageButton) view.findViewById(R.id.remote_pause));
	pList.add((myImageButton) view.findViewById(R.id.remote_next));
	pList.add((myImageButton) view.findViewById(R.id.remote_prev));
	pList.add((myImageButton) view.findViewById(R.id.remote_home));
	return pList;
	}

//Event------------------------------------------------------------
	public View.OnClickListener onMoreKeyClickListener;
	/**
	 * Host-set callbacks, together with the fields around it; a null field drops the matching
	 * event.
	 */
	public View.OnLongClickListener onEditKeyLongClickListener;
	public View.OnClickListener onSendKeyClickListener;
}
