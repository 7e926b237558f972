/*
 * Wraps an inflated layout that holds an edit field and a required-field marker, and exposes
 * setters that forward to the field. Every method that touches a view checks it for null first.
 * getText returns an empty string when the field is missing.
 */
package com.zalbera.module.forum.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalbera.R;

public class PostEditView extends LinearLayout{
	private View isMustView;
	private EditText editText;
	/**
	 * Starts false, but the marker's visibility comes from the inflated layout until setMust is
	 * called.
	 */
	private boolean isMust = false;
	
	public PostEditView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_post_editview, this);
		initView();
	}

	private void initView(){
		isMustView = findViewById(R.id.ismust);
		editText = (EditText) findViewById(R.id.edittext);
	}

	/**
	 * @return the isMust
	 */
	public boolean isMust() {
		return isMust;
	}

	/**
	 * @param isMust the isMust to set
	 */
	public void setMust(boolean isMust) {
		this.isMust = isMust;
		if(isMustView!=null){
			// INVISIBLE rather than GONE keeps the marker's space, so the field does not shift
			// when the flag changes.
			isMustView.setVisibility(isMust ? View.VISIBLE:View.INVISIBLE);
		}
	}

	public void setHintText(String text){
		if(editText!=null){
			editText.setHint(text);
		}
	}
	
	public void setMinLines(int minLines){
		if(editText!=null){
			editText.setMinLines(minLines);
		}
	}
	
	public void setSingleLines(boolean isSingleLine){
		if(editText!=null){
			editText.setSingleLine(isSingleLine);
		}
	}
	
	public void setText(String text){
		if(editText!=null){
			editText.setText(text);
		}
	}
	
	public String getText(){
		return editText!=null ? editText.getText().toString():"";
	}
	
	public void requestEditFocus(){
		if(editText!=null){
			editText.requestFocus();
		}
	}
	
}
