/*
 * Mode menu that shows three image buttons. Each opens PickPictureActivity with its mode code as
 * the "Mode" extra, or opens a help dialog for that mode when pressed in its lower-left corner. A
 * blocked flag lets only one press act until the help dialog closes or the activity resumes. Every
 * fifth press, counted across all buttons, asks the HomeActivity instance to show a full-screen
 * ad.
 */
package com.evnelia.coloringbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class MainActivity extends Activity {
	ResProvider resources;
	private HomeActivity activity;	
	/**
	 * Counts press-downs on any button, blocked or not, and is reset at 5.
	 */
	private int clickCounter = 0;
	Intent intent;
	/**
	 * Set by the first press that acts; cleared in onResume and when the help dialog closes.
	 */
	boolean blocked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// May be null if no HomeActivity was created; touch_button checks it before use.
		activity = HomeActivity.activity;
		resources = new ResProvider(this);
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_activity);
		mainLayout.setBackgroundDrawable(resources.getDrawable("bg_1280x720"));
		ImageView nameApp = (ImageView)findViewById(R.id.name_app);
		nameApp.setImageBitmap(resources.getBitmap("name_app"));
		ImageView btnEasyColor = (ImageView)findViewById(R.id.button_easy_color);
		btnEasyColor.setImageBitmap(resources.getBitmap("button_baby_720"));
		ImageView btnFillIn = (ImageView)findViewById(R.id.button_fill_in);
		btnFillIn.setImageBitmap(resources.getBitmap("button_kid_720"));
		ImageView btnFreeColor = (ImageView)findViewById(R.id.button_free_color);
		btnFreeColor.setImageBitmap(resources.getBitmap("button_toddler_720"));
		btnEasyColor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event of the gesture, and only ACTION_DOWN acts.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					touch_button(Global.MODE_EASY_COLOR, v, event);
				return true;
			}
		});
		btnFillIn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					touch_button(Global.MODE_FILL_IN, v, event);
				return true;
			}
		});
		btnFreeColor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					touch_button(Global.MODE_FREE_COLOR, v, event);
				return true;
			}
		});
	}
	
	public void touch_button(int mode, View img, MotionEvent eve){
		clickCounter++;
		if(clickCounter == 5){
			clickCounter = 0;
			if(activity != null){
				activity.showAdFullscreen();
			}
		}
		intent = new Intent(MainActivity.this, PickPictureActivity.class);
		// Further presses are ignored until the flag is cleared, so a quick double tap cannot open
		// two screens.
		if(!blocked){
			blocked = true;
			// touches in the lower-left corner of a button open its help
			if(eve.getX() > img.getWidth() * 0.16 || eve.getY() < img.getHeight() * 0.44){
				intent.putExtra("Mode", mode);
				startActivity(intent);
			}
			else helpDialog(mode);
		}
	}
	public void helpDialog(int mode){
		final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_NoTitleBar);
		View layout1 = getLayoutInflater().inflate(R.layout.help_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(layout1);
		// The font is read from extStore's assets folder, where HomeActivity unpacks assets.dat,
		// so that unpacking must have run.
		Typeface myTypeface = Typeface.createFromFile(new File(resources.extStore.getAbsolutePath() + "/assets/font/majallab.ttf"));
		TextView text = (TextView)layout1.findViewById(R.id.help_text);
		// The text is laid over help_back and inset by button_size on each side.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(text.getLayoutParams());
		params.setMargins(resources.getDimensPx("button_size"), resources.getDimensPx("button_size"), resources.getDimensPx("button_size"), resources.getDimensPx("button_size"));
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.help_back);
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.help_back);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.help_back);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.help_back);
		text.setLayoutParams(params);
		// These are the defaults for an unknown mode; the switch below replaces both the text and
		// the image for modes 1 to 3.
		text.setText(resources.getString("help_fillin"));
		text.setTypeface(myTypeface);
		text.setTextSize(resources.getDimens("help_text"));
		ImageView helpBack = (ImageView)layout1.findViewById(R.id.help_back);
		helpBack.setImageBitmap(resources.getBitmap("mode_baby"));
		helpBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				blocked = false;
			}
		});
		// Any key event, down or up, closes the dialog and unblocks the buttons; returning true
		// keeps it from the dialog's own key handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				blocked = false;
				dialog.dismiss();
				return true;
			}
		});
		switch (mode) {
		case 1: 
			text.setText(resources.getString("help_easy"));
			helpBack.setImageBitmap(resources.getBitmap("mode_baby"));
		    break;
		case 2: 
			text.setText(resources.getString("help_fillin"));
			helpBack.setImageBitmap(resources.getBitmap("mode_kid"));
		    break;
		case 3: 
			text.setText(resources.getString("help_free"));
			helpBack.setImageBitmap(resources.getBitmap("mode_toddler"));
			break;
		default: break;
		}
		dialog.show();
	}
	
	@Override
	public void onResume(){
		System.gc();
		super.onResume();
		// Re-enables the buttons on return from the picker.
		blocked = false;
	}
	
}
