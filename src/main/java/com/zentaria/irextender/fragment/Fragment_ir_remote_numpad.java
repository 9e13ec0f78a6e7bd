/*
 * Shows a ten-digit keypad plus two configurable corner buttons, and relays every press to the two
 * public listener fields. newInstance stores one Bundle per corner. onCreate reads them back or
 * builds defaults, and onCreateView applies each Bundle to its myImageButton. The Bundle keys read
 * are "onImageResId", "onPressImageResId", "tag", the four padding keys, "text" and "textSize".
 */
package com.zentaria.irextender.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentaria.irextender.R;
import com.zentaria.myClass.myImageButton;

import java.util.ArrayList;

public class Fragment_ir_remote_numpad extends Fragment {

	public View.OnClickListener onSendKeyClickListener;
	public View.OnLongClickListener onEditKeyLongClickListener;
	
	/**
	 * Settings for the two corner buttons. onCreate makes sure both are non-null before
	 * onCreateView reads them.
	 */
	public Bundle LeftButtonSettings;
	public Bundle RightButtonSettings;

	Button numpad_0, numpad_1, numpad_2, numpad_3, numpad_4, numpad_5,
			numpad_6, numpad_7, numpad_8, numpad_9;

	myImageButton numpad_left_buttom, numpad_right_buttom;

	/**
	 * Either Bundle may be null, and onCreate then substitutes a default.
	 */
	public static Fragment_ir_remote_numpad newInstance(
			Bundle btn_LeftButtom, Bundle btn_RightButtom) {
		Fragment_ir_remote_numpad fragment = new Fragment_ir_remote_numpad();
		Bundle args = new Bundle();
		args.putBundle("leftbtn", btn_LeftButtom);
		args.putBundle("rightbtn", btn_RightButtom);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		LeftButtonSettings = this.getArguments().getBundle("leftbtn");
		RightButtonSettings = this.getArguments().getBundle("rightbtn");

		// The default left corner uses the last-channel artwork and tag "27". It has no padding or
		// text keys, so those read back as 0 and null below.
		if (LeftButtonSettings == null) {
			LeftButtonSettings = new Bundle();
			LeftButtonSettings
					.putInt("onImageResId", R.drawable.ir_pad_lastch_normal);
			LeftButtonSettings
					.putInt("onPressImageResId", R.drawable.ir_pad_lastch_pressed);
			LeftButtonSettings.putString("tag", "27");
		}

		// The default right corner uses the OK artwork and tag "45".
		if (RightButtonSettings == null) {

			RightButtonSettings = new Bundle();
			RightButtonSettings
					.putInt("onImageResId", R.drawable.ir_pad_ok_normal);
			RightButtonSettings
					.putInt("onPressImageResId", R.drawable.ir_pad_ok_pressed);
			RightButtonSettings.putString("tag", "45");
		}
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ir_remote_numpad,
				container, false);

		ArrayList<View> pList = new ArrayList<View>();

		numpad_left_buttom = (myImageButton) view
				.findViewById(R.id.numpad_left_buttom);
		numpad_right_buttom = (myImageButton) view
				.findViewById(R.id.numpad_right_bottom);

		// The pressed and normal image ids go into the myImageButton fields, and setOnImage then
		// shows the normal image.
		numpad_left_buttom.pressedImageResId = LeftButtonSettings
				.getInt("onPressImageResId");
		numpad_left_buttom.onImageResId = LeftButtonSettings
				.getInt("onImageResId");
		numpad_left_buttom.setOnImage(LeftButtonSettings
				.getInt("onImageResId"));
		// The tag string is what the relayed listeners see on the view. Padding keys that are
		// absent read as 0 through Bundle.getInt.
		numpad_left_buttom.setTag(LeftButtonSettings.getString("tag"));

		numpad_left_buttom
				.setPadding(LeftButtonSettings.getInt("leftpadding"),
						LeftButtonSettings.getInt("toppadding"),
						LeftButtonSettings.getInt("rightpadding"),
						LeftButtonSettings.getInt("buttompadding"));

		// Text is applied only when "text" is present. "textSize" is read alongside it and
		// defaults to 0 if it was not put in the Bundle.
		if( LeftButtonSettings.getString("text")!=null){
			numpad_left_buttom.textView.setTextSize(LeftButtonSettings
					.getInt("textSize"));
			
			numpad_left_buttom.setText(LeftButtonSettings.getString("text"));
		}

		numpad_right_buttom = (myImageButton) view
				.findViewById(R.id.numpad_right_bottom);

		numpad_right_buttom.pressedImageResId = RightButtonSettings
				.getInt("onPressImageResId");
		numpad_right_buttom.onImageResId = RightButtonSettings
				.getInt("onImageResId");
		numpad_right_buttom.setOnImage(RightButtonSettings
				.getInt("onImageResId"));
		numpad_right_buttom.setTag(RightButtonSettings.getString("tag"));
		numpad_right_buttom.setPadding(
				RightButtonSettings.getInt("leftpadding"),
				RightButtonSettings.getInt("toppadding"),
				RightButtonSettings.getInt("rightpadding"),
				RightButtonSettings.getInt("buttompadding"));

		if( RightButtonSettings.getString("text")!=null)
		{
			numpad_right_buttom.textView.setTextSize(RightButtonSettings
					.getInt("textSize"));
			
			numpad_right_buttom.setText(RightButtonSettings.getString("text"));
		}
		
		numpad_0 = (Button) view.findViewById(R.id.numpad_num_0);
		numpad_1 = (Button) view.findViewById(R.id.numpad_num_1);
		numpad_2 = (Button) view.findViewById(R.id.numpad_num_2);
		numpad_3 = (Button) view.findViewById(R.id.numpad_num_3);
		numpad_4 = (Button) view.findViewById(R.id.numpad_num_4);
		numpad_5 = (Button) view.findViewById(R.id.numpad_num_5);
		numpad_6 = (Button) view.findViewById(R.id.numpad_num_6);
		numpad_7 = (Button) view.findViewById(R.id.numpad_num_7);
		numpad_8 = (Button) view.findViewById(R.id.numpad_num_8);
		numpad_9 = (Button) view.findViewById(R.id.numpad_num_9);

		pList.add(numpad_0);
		pList.add(numpad_1);
		pList.add(numpad_2);
		pList.add(numpad_3);
		pList.add(numpad_4);
		pList.add(numpad_5);
		pList.add(numpad_6);
		pList.add(numpad_7);
		pList.add(numpad_8);
		pList.add(numpad_9);

		// All ten digits share the same forwarding, so their layout tags alone tell the receiver
		// which digit was pressed.
		for (View v : pList) {
			
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick( View v) {

					if(onSendKeyClickListener!=null)
						onSendKeyClickListener.onClick(v);
				}
			});
			
	        v.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(onEditKeyLongClickListener!=null)
				    	onEditKeyLongClickListener.onLongClick(v);
										
					// Consumes the long press so no click follows it.
					return true;
				}
			});
		}

		// The corner buttons receive their callbacks through myImageButton's own listener fields
		// rather than setOnClickListener. The callbacks forward to the same fragment listeners as
		// the digits.
		numpad_left_buttom.myImageButtonOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick( View v) {

				if(onSendKeyClickListener!=null)
					onSendKeyClickListener.onClick(v);
			}
		};
		
		numpad_left_buttom.myImageButtonOnLongClickListener=new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(onEditKeyLongClickListener!=null)
			    	onEditKeyLongClickListener.onLongClick(v);
									
				return true;
			}
		};

		numpad_right_buttom.myImageButtonOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick( View v) {

				if(onSendKeyClickListener!=null)
					onSendKeyClickListener.onClick(v);
			}
		};
		
		numpad_right_buttom.myImageButtonOnLongClickListener=new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if(onEditKeyLongClickListener!=null)
			    	onEditKeyLongClickListener.onLongClick(v);
										
				return true;
			}
		};

		return view;
	}
}
