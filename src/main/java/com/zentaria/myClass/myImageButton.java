/*
 * A RelativeLayout that stacks a centered ImageButton and a TextView label, and swaps images and
 * backgrounds by state. A resource id counts as set only when it is above 0. One touch listener is
 * attached to all three views. In buttonMode it shows the pressed image while a finger is down;
 * otherwise it toggles Checked on each touch-down. Clicks and long clicks on the two children are
 * forwarded to the container, which passes them to the public listener fields with the container
 * as the view.
 */
package com.zentaria.myClass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaria.irextender.R;

import java.io.Serializable;

public class myImageButton extends RelativeLayout implements Serializable{
	private static final long serialVersionUID = -2537834988289179410L;
	/**
	 * An attribute left out of the XML defaults to Color.GRAY, which is negative as an int, so the
	 * > 0 checks treat it as unset. Here -1 also means unset.
	 */
	public int onImageResId = -1, offImageResId = -1 , pressedImageResId = -1;	//set image on/off status
	/**
	 * Keep the XML values so setClickable(true) can restore the on and pressed images after
	 * setClickable(false) has replaced them.
	 */
	public int Inital_onImageResId = -1, Inital_offImageResId = -1 , Inital_pressedImageResId = -1;
	public int onBackgroundResId = -1, offBackgroundResId = -1, pressedBackgroundResId=-1;	//set background on/off status
	public boolean Checked = true;	//set button boolean on/off
	public boolean buttonMode = true; // Press to active
	
	public String text = "";
	/**
	 * Lets the anonymous listeners refer to the container, because inside them this means the
	 * listener.
	 */
	private myImageButton mThis;
	public ImageButton imgbtn = null;
	public TextView textView = null;
	
	public OnClickListener myImageButtonOnClickListener;
	public OnLongClickListener myImageButtonOnLongClickListener;
	
	public myImageButton(Context context) {
		super(context);
		imgbtn = new ImageButton(context);
		textView = new TextView(context);
		IntialObject();
	}
	
	public myImageButton(Context context, AttributeSet attrs){
		super(context, attrs);
		imgbtn = new ImageButton(context);
		textView = new TextView(context);
		// Attributes are read before IntialObject so that the first image, background and Checked
		// state come from XML. The one-argument constructor keeps the -1 defaults, with Checked
		// true.
		getAttrs(context, attrs);
		IntialObject();	
	}
	
	public void IntialObject(){
		mThis = this;
		RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		imgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		if(onImageResId>0){
			imgbtn.setImageResource(onImageResId);
		}
		
		if(onBackgroundResId > 0){
			setBackgroundResource(onBackgroundResId);
		}
		
		imgbtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgbtn.setAdjustViewBounds(true);
		imgbtn.setPadding(0, 0, 0, 0);
		imgbtn.setBackgroundResource(android.R.color.transparent);
		imgbtn.setOnTouchListener(onTouchListener_myImageButtonTouched);
		textView.setOnTouchListener(onTouchListener_myImageButtonTouched);
		// Set on every view, because a touch goes to whichever view is under the finger.
		setOnTouchListener(onTouchListener_myImageButtonTouched);
		
		// Forwarded so that one listener on the container handles taps on the image too, and on
		// the label over it, which takes the tap once clickable.
		View.OnClickListener forwardClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mThis.performClick();
			}
		};
		
		View.OnLongClickListener forwardLongClick = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mThis.performLongClick();
				// Returning false leaves the long press unhandled, so Android also delivers a
				// click when the finger lifts.
				return false;
			}
		};
		imgbtn.setOnClickListener(forwardClick);
		imgbtn.setOnLongClickListener(forwardLongClick);
		textView.setOnClickListener(forwardClick);
		textView.setOnLongClickListener(forwardLongClick);
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener assigned, the click is ignored.
				if(myImageButtonOnClickListener != null){
					myImageButtonOnClickListener.onClick(mThis);
				}
			}
		});
		
		setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(myImageButtonOnLongClickListener != null){
					myImageButtonOnLongClickListener.onLongClick(mThis);
				}
				return false;
			}
		});
		
		addView(imgbtn, imgLayoutParams);
		addView(textView, textLayoutParams);
		setGravity( android.view.Gravity.CENTER );
		// Shows the on or off image that matches the starting Checked value.
		setChecked(Checked);	
	}
	
	@Override
	public void setClickable(boolean clickable) {
		imgbtn.setClickable(clickable);
		textView.setClickable(clickable);
		super.setClickable(clickable);
		// While not clickable, both the on and pressed images become the off image, so neither a
		// touch nor setChecked(true) shows the on image. The image on screen now is left as it is
		// until the next touch or setChecked.
		if(clickable){
			onImageResId = Inital_onImageResId;
			pressedImageResId = Inital_pressedImageResId;
		}else{
			onImageResId = offImageResId;
			pressedImageResId = offImageResId;
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		imgbtn.setEnabled(enabled);
		textView.setEnabled(enabled);
		super.setEnabled(enabled);
	}
	
	public void setText(String str){
		textView.setText(str);
		// Every call resets the label to black at 28 sp, overriding any earlier setTextSize.
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(28);
	}
	
	public void setTextSize(int size){
		textView.setTextSize(size);
	}
	
	public String getText(){
		return textView.getText().toString();
	}
	
	public void setOnImage(int onImageId){
		onImageResId = onImageId;
		if(onImageResId>0){
			// Shows the new image at once, whatever Checked is.
			imgbtn.setImageResource(onImageResId);
		}
	}
	
	public void setPressedImage(int pressedImage){
		pressedImageResId = pressedImage;
		if(pressedImageResId>0){
			// Shows the pressed image at once, even though no touch is in progress.
			imgbtn.setImageResource(pressedImageResId);
		}
	}
	
	private void getAttrs(Context context, AttributeSet attrs){
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.myImageButton);
		onImageResId = ta.getResourceId(R.styleable.myImageButton_onImage, Color.GRAY);
		offImageResId = ta.getResourceId(R.styleable.myImageButton_offImage, Color.GRAY);
		pressedImageResId = ta.getResourceId(R.styleable.myImageButton_PressedImage, Color.GRAY);
		Inital_onImageResId = onImageResId;
		Inital_offImageResId = offImageResId;
		Inital_pressedImageResId = pressedImageResId;
		// Backgrounds default to 0, so one left out of the XML leaves the current background
		// unchanged.
		onBackgroundResId = ta.getResourceId(R.styleable.myImageButton_onBackgroundImage, 0);
		offBackgroundResId = ta.getResourceId(R.styleable.myImageButton_offBackgroundImage, 0);
		pressedBackgroundResId = ta.getResourceId(R.styleable.myImageButton_PressedBackgroundImage, 0);
		Checked = ta.getBoolean(R.styleable.myImageButton_Checked, true);
		text = ta.getString(R.styleable.myImageButton_text);
		textView.setText(text);
		buttonMode = ta.getBoolean(R.styleable.myImageButton_buttonMode, true);
		
		ta.recycle();
	}
	
	OnTouchListener onTouchListener_myImageButtonTouched= new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Button mode shows the pressed image on down and restores the on image on up or
			// cancel.
			// Otherwise every down toggles Checked. Returning false lets click handling continue.
			if(buttonMode){
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(pressedImageResId>0)
						imgbtn.setImageResource(pressedImageResId);

					if(pressedBackgroundResId>0)
						mThis.setBackgroundResource(pressedBackgroundResId);
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Restores the on image on release even when Checked is false.
					if(onImageResId>0)
						imgbtn.setImageResource(onImageResId);

					if(onBackgroundResId>0)
						mThis.setBackgroundResource(onBackgroundResId);
				}
			}else{
	    		if (event.getAction() == MotionEvent.ACTION_DOWN){
	    			setChecked(Checked?false:true);	
	    		}
	    	}
			return false;
		}
	};
	
    public boolean isChecked(){
    	return Checked;
    }
    
    public void setChecked(boolean checked){
    	Checked = checked;
    	// When Checked is true but no on image is set, control falls to the off branch. Example:
    	// Checked true, onImageResId -1, offImageResId 5 shows image 5.
    	if(Checked && onImageResId>0){
			imgbtn.setImageResource(onImageResId);
		}else if(offImageResId>0){
			imgbtn.setImageResource(offImageResId);	
		}
    }
}
