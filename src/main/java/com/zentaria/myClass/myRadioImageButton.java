/*
 * An ImageButton that cycles through up to five images declared in XML, each paired with a tag.
 * getAttrs fills imageEntries and tagEntries in step, so an index selects a matching image and
 * tag. Every touch-down moves to the next entry, wrapping to the first, and updates currentTag.
 * setImageByTag jumps to the entry whose tag matches. Clicks are passed to the public listener
 * with the button itself as the view.
 */
package com.zentaria.myClass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zentaria.irextender.R;

import java.util.ArrayList;

public class myRadioImageButton extends ImageButton{
	public int currentImageIndex = -1;
	public String currentTag =  "";	
	public ArrayList<Integer> imageEntries = new ArrayList<Integer>();
	public ArrayList<String> tagEntries = new ArrayList<String>();
	
	public int ImgResId1=-1, ImgResId2=-1, ImgResId3=-1, ImgResId4=-1, ImgResId5=-1;	//set image on/off status
	private String tag1="", tag2="", tag3="", tag4="", tag5="";
	
	private myRadioImageButton mThis;
	
	public OnClickListener myRadioImageButtonOnClickListener;
	
	public myRadioImageButton(Context context, AttributeSet attrs){
		super(context, attrs);
		getAttrs(context, attrs);
		mThis = this;
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// At least one Image_ attribute is required: with none, imageEntries is empty and this
		// get(0) throws IndexOutOfBoundsException.
		setImageResource(imageEntries.get(currentImageIndex));
		setOnTouchListener(thisOnTouchListener);
		
		setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(myRadioImageButtonOnClickListener!=null){
					myRadioImageButtonOnClickListener.onClick(mThis);
				}
			}
		});
		
		currentTag = tagEntries.get(currentImageIndex);
	}
	
	View.OnTouchListener thisOnTouchListener = new View.OnTouchListener() {
    	public boolean onTouch(View v, MotionEvent event) {
    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			currentImageIndex ++;
    			// Wraps around. With three images, index 2 advances to 3, which resets to 0.
    			if(currentImageIndex >= imageEntries.size()){
    				currentImageIndex = 0;
    			}
    			currentTag = tagEntries.get(currentImageIndex);
    			mThis.setImageResource(imageEntries.get(currentImageIndex));
			}
    		
    		
    		// Returning false lets the click listener still run after the image has advanced.
    		return false;
    	}
    };
    
    public void setImageByTag(String str){
    	// The loop does not stop at the first match, so if several tags are equal the last one
    	// wins. An unmatched tag changes nothing.
    	for(int i=0; i<tagEntries.size(); i++){
    		// An image set in XML without its tag leaves a null entry here.
    		if(str.equals(tagEntries.get(i))){
    			currentImageIndex = i;
    			setImageResource(imageEntries.get(currentImageIndex));
    			currentTag = tagEntries.get(currentImageIndex);
    		}
    	}
	}
	    
	private void getAttrs(Context context, AttributeSet attrs){
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.myRadioImageButton);
		ImgResId1 = ta.getResourceId(R.styleable.myRadioImageButton_Image_1, -1);
		ImgResId2 = ta.getResourceId(R.styleable.myRadioImageButton_Image_2, -1);
		ImgResId3 = ta.getResourceId(R.styleable.myRadioImageButton_Image_3, -1);
		ImgResId4 = ta.getResourceId(R.styleable.myRadioImageButton_Image_4, -1);
		ImgResId5 = ta.getResourceId(R.styleable.myRadioImageButton_Image_5, -1);
		tag1 = ta.getString(R.styleable.myRadioImageButton_Tag_1);
		tag2 = ta.getString(R.styleable.myRadioImageButton_Tag_2);
		tag3 = ta.getString(R.styleable.myRadioImageButton_Tag_3);
		tag4 = ta.getString(R.styleable.myRadioImageButton_Tag_4);
		tag5 = ta.getString(R.styleable.myRadioImageButton_Tag_5);
		
		// Unset slots are skipped, so indexes are compacted. If only Image_1 and Image_3 are set,
		// Image_3 sits at index 1, with tag3 beside it.
		if(ImgResId1 != -1){
			imageEntries.add(ImgResId1);
			tagEntries.add(tag1);
		}
		if(ImgResId2 != -1){
			imageEntries.add(ImgResId2);
			tagEntries.add(tag2);
		}
		if(ImgResId3 != -1){
			imageEntries.add(ImgResId3);
			tagEntries.add(tag3);
		}
		if(ImgResId4 != -1){
			imageEntries.add(ImgResId4);
			tagEntries.add(tag4);
		}
		if(ImgResId5 != -1){
			imageEntries.add(ImgResId5);
			tagEntries.add(tag5);
		}
		currentImageIndex = 0;	// Set initial icon
		ta.recycle();
	}
	
}
