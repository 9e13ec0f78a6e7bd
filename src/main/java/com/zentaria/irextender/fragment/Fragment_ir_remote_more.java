/*
 * Builds a grid of extra remote keys that are not already in a fixed set of common key IDs.
 * onCreate filters the keys passed in the arguments into keynameArrayList. onCreateView then lays
 * them out in rows of LayoutColumnCount square buttons, each sized from the shorter screen side.
 * Every button carries its KeyID as its tag and relays taps and long presses to the two public
 * listener fields.
 */
package com.zentaria.irextender.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.RemoteKey;

import java.util.ArrayList;

public class Fragment_ir_remote_more extends Fragment {

	/**
	 * Filtered keys in their argument order. It is initialised here, so it is non-null even when
	 * no keys are passed.
	 */
	ArrayList<RemoteKey> keynameArrayList = new ArrayList<RemoteKey>();

	/**
	 * Sets both the buttons per row and the divisor for the button width.
	 */
	static int LayoutColumnCount = 5;
	
	LinearLayout LinearLayoutMain;
	
	public View.OnClickListener onSendKeyClickListener;
	public View.OnLongClickListener onEditKeyLongClickListener;
	/**
	 * Key IDs kept out of this grid. They are compared as decimal strings against RemoteKey.KeyID.
	 */
	Integer[] commonKeyList = {
		      1, 2, 3, 4, 5, 6, 8, 
		      10, 13,14,15,16,17,18,19,20,21,22,23,25,27,
		      34,45,46,43,44,
		   		 42,55,76
		   };

    public static Fragment_ir_remote_more newInstance(ArrayList<RemoteKey> params) {

    	Fragment_ir_remote_more fragment = new Fragment_ir_remote_more();
        Bundle args = new Bundle();
        args.putSerializable("remotekeys", params);
        fragment.setArguments(args);
        return fragment;
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// This cast depends on newInstance having stored an ArrayList<RemoteKey> under
    	// "remotekeys".
    	ArrayList<RemoteKey> keys = (ArrayList<RemoteKey>)this.getArguments().getSerializable("remotekeys");
    	
    	if(keys!=null){
    		// The IDs are turned into strings because KeyID is matched with contains (equals). For
    		// example, 45 becomes "45" and filters out KeyID "45", but "045" would not match and
    		// would be kept.
    		ArrayList<String> commonKeyIds = new ArrayList<String>();
    		
    		for( Integer commonKeyId : commonKeyList){
    			commonKeyIds.add(String.valueOf(commonKeyId));
    		}
    		
	    	for( RemoteKey key : keys){
	    		// Keys outside the common set are kept in order. Duplicate entries are kept as
	    		// well.
	    		if(commonKeyIds.contains(key.KeyID)==false){
	    			keynameArrayList.add(key);
	    		}
	    	}
    	}
    	
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ir_remote_morekey, container, false);        
        
        LinearLayoutMain = (LinearLayout)view.findViewById(R.id.Linearlayout_OtherKey_Main);
        
        // Each call appends new rows to LinearLayoutMain without removing rows already there.
        RefreshLinearlayout_OtherKey_Main();
        
        return view;
    }

    /**
     * Creates one square key button labelled with keyname and tagged with keyid. It needs an
     * attached activity for the display metrics and the button context.
     */
    public Button generateButton( String keyname, String keyid ){
    	
    	DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Width is the shorter screen side divided by the column count, minus 10 to leave room for
		// the 5px left and right margins. For example, on 1080x1920 this gives 1080/5=216, then
		// 206, and each cell with margins is 216, so five cells fill the row.
		int ButtonWidth = ((metrics.widthPixels>metrics.heightPixels)?metrics.heightPixels:metrics.widthPixels)/LayoutColumnCount;
		ButtonWidth -= 10;
		
		Button btn = new Button(getActivity());
        btn.setText(keyname);
        btn.setTextSize(12);
        btn.setBackgroundResource(R.drawable.ir_remote_tv_addkey_key);
        // The KeyID travels on the tag so the relayed click or long click can identify the key.
        btn.setTag(keyid);
        btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick( View v) {

				if(onSendKeyClickListener!=null)
					onSendKeyClickListener.onClick(v);
			}
		});
        
        btn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(onEditKeyLongClickListener!=null)
			    	onEditKeyLongClickListener.onLongClick(v);
				
				// Consumes the long press so no click follows it.
				return true;
			}
		});
        
        btn.setWidth(ButtonWidth);
        btn.setHeight(ButtonWidth);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ButtonWidth, ButtonWidth);
        layoutParams.leftMargin = 5;
        layoutParams.rightMargin = 5;
        layoutParams.topMargin = 5;
        layoutParams.bottomMargin = 5;
        
        btn.setLayoutParams(layoutParams);
        
        return btn;
    }
    
    public void RefreshLinearlayout_OtherKey_Main(){
    	   	
    	if(keynameArrayList!=null){
    		
    		// Rounds up the row count. For example, 12 keys give 12/5=2 with a remainder, so 3
    		// rows, and 0 keys give no rows.
    		int tbRowCount = keynameArrayList.size() / LayoutColumnCount;
    		
    		if( (keynameArrayList.size() % LayoutColumnCount)!=0 )
    		{			
    			tbRowCount+=1;
    		}
    		
    		for( int i=0;i<tbRowCount;i++){
    			
    			LinearLayout lnRow = new LinearLayout(getActivity());
    			lnRow.setOrientation(LinearLayout.HORIZONTAL);
    			lnRow.setWeightSum(LayoutColumnCount);
    			lnRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    			
    			for( int j=0; j<LayoutColumnCount;j++){	
    				
    				// The index is row-major: for row i and column j it is 5*i+j. In the last row
    				// of 12 keys only indexes 10 and 11 exist, so the loop breaks at 12.
    				int iIndex = LayoutColumnCount*i+j;
    				
    				if(iIndex>=keynameArrayList.size())
    					break;
    				
    				RemoteKey key = keynameArrayList.get(iIndex);
    				Button btn = generateButton(key.KeyName, key.KeyID);
    				lnRow.addView(btn);
    			}
    			
    			LinearLayoutMain.addView(lnRow);
    		}
    	}    	
    }
}
