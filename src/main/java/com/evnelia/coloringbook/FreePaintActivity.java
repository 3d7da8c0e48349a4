/*
 * Runs a free-drawing screen for one numbered lesson: onCreate sizes and positions the toolbar
 * from ResProvider dimensions and wires every button, while the FreePaintView and the color dialog
 * are only built in onWindowFocusChanged, once the root layout has a measured size. The five
 * palette slots live in colors, with currentColor indexing both colors and colorViews; the color
 * buttons, the picker callback and getGradientCircle keep the highlighted button in step with that
 * index. Tool, width and drag buttons change painter state and close the pop-up panels. Save and
 * share both write the painter's drawing cache as a PNG, to public Pictures when external storage
 * is mounted and otherwise to the app's files directory.
 */
package com.evnelia.coloringbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnelia.coloringbook.painter.ColorPickerDialog;
import com.evnelia.coloringbook.painter.FreePaintView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FreePaintActivity extends Activity implements ColorPickerDialog.OnColorChangedListener {
	
	/**
	 * Created in onWindowFocusChanged together with painter, so showColorDialog relies on that
	 * having run.
	 */
	ColorPickerDialog dialog;
	/**
	 * Stays null until the first onWindowFocusChanged; every listener that touches painter depends
	 * on it having been built by then.
	 */
	FreePaintView painter;
	ResProvider resources;
	mTools mtools;
	RelativeLayout root;
	LinearLayout painterLayout; 
	/**
	 * Holds the drawing cache captured when the save dialog opens; the OK handler compresses this
	 * bitmap, not a fresh capture.
	 */
	Bitmap toSave;
	/**
	 * Both paths are relative to the assets folder under resources.extStore and are filled from
	 * the lesson number in onCreate.
	 */
	String imagePath;
	String imageMapPath;
	int lesson;
	
	/**
	 * Pop-up panel of tool buttons (pencil, brush, eraser, fill), toggled by btnType and hidden by
	 * every tool or width choice.
	 */
	LinearLayout types;
	/**
	 * Pop-up panel of the five width buttons, toggled by btnWidth.
	 */
	LinearLayout width;
	/**
	 * Default file name offered in the save dialog; it comes from the "name" intent extra.
	 */
	String title="";
	
	ImageView btnColor1;
	ImageView btnColor2;
	ImageView btnColor3;
	ImageView btnColor4;
	ImageView btnColor5;
	ImageView btnColorPick;
	
	ImageView btnFilling;
	ImageView btnBrush;
	ImageView btnPencil;
	ImageView btnDragMode;
	ImageView btnClear;
	ImageView btnSave;
	ImageView btnShare;
	
	ImageView btnWidth1;
	ImageView btnWidth2;
	ImageView btnWidth3;
	ImageView btnWidth4;
	ImageView btnWidth5;
	
	ImageView btnType;
	ImageView btnDel;
	ImageView btnWidth;
	
	ImageView fonForBtn;
	ImageView pin;
	/**
	 * Base button artwork; its height sets the diameter used by getGradientCircle, and
	 * circleChosen is the overlay for the selected slot.
	 */
	Bitmap circle;
	Bitmap circleChosen;
	/**
	 * Mutable palette: colorChanged overwrites the entry at currentColor, so a picked color
	 * replaces that slot until the activity is recreated.
	 */
	int[] colors = {0xFFFF2D72, 0xFF489DCE, 0xFF60B94D, 0xFFFFF987, 0xFFAF71C8};
	/**
	 * Index into both colors and colorViews; it starts at 0, which matches the first button being
	 * drawn highlighted.
	 */
	int currentColor = 0;
	/**
	 * Mode to restore when a color button is tapped while the eraser is active; only the eraser
	 * button sets it.
	 */
	int oldMode;
	
	/**
	 * Order must match colors, because both lists are indexed by currentColor.
	 */
	ArrayList<ImageView> colorViews=new ArrayList<ImageView>();
	int buttonSize=256;
	boolean menuVisible=true;
	
	@Override
	public void onBackPressed() {
		// Clearing the reference makes onDestroy skip destroyAd when the screen is left with the
		// back button.
		activity=null;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroyAd runs only while the HomeActivity reference is still held, which means not
		// after onBackPressed.
		if (activity!=null)activity.destroyAd();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_paint_activity);
        System.gc();
        resources = new ResProvider(this);
        
        // These two bitmaps must be loaded before any getGradientCircle call, since it copies
        // circle and overlays one of them.
        circle=resources.getBitmap("button_c_256");
        circleChosen=resources.getBitmap("button_c_1_256");
        
        
        activity = HomeActivity.activity;
        
        LinearLayout banner=(LinearLayout) findViewById(R.id.canvas);
        // The ad view goes into the layout with id canvas only when both the layout and the
        // HomeActivity reference exist.
        if (banner!=null&activity!=null)activity.setAdView(banner);
        
        mtools=new mTools(this);
        // The "id" extra must be a numeric string: a missing extras bundle throws
        // NullPointerException and a non-number throws NumberFormatException.
        lesson = Integer.parseInt(this.getIntent().getExtras().getString("id"));
        title = this.getIntent().getExtras().getString("name");
     
        
        // %02d zero-pads the lesson number, so id "3" gives "lesson03/img_trans.png" and
        // "lesson03/img_map.png".
        imagePath=String.format("lesson%02d/img_trans.png", lesson);
        imageMapPath=String.format("lesson%02d/img_map.png", lesson);
        
        btnColorPick = (ImageView) findViewById(R.id.button_color);  
        btnColorPick.getLayoutParams().width = resources.getDimensPx("color_pick_size");
        btnColorPick.getLayoutParams().height = resources.getDimensPx("color_pick_size");
        btnColorPick.setImageBitmap(resources.getBitmap("button_color_256"));
        
        btnColor1 = (ImageView) findViewById(R.id.button_color_1);
        btnColor2 = (ImageView) findViewById(R.id.button_color_2);
        btnColor3 = (ImageView) findViewById(R.id.button_color_3);
        btnColor4 = (ImageView) findViewById(R.id.button_color_4);
        btnColor5 = (ImageView) findViewById(R.id.button_color_5); 
        
        colorViews.add(btnColor1);
        colorViews.add(btnColor2);
        colorViews.add(btnColor3);
        colorViews.add(btnColor4);
        colorViews.add(btnColor5);
        
        
        LinearLayout colorsLayout = (LinearLayout) findViewById(R.id.colors);
        colorsLayout.getLayoutParams().width = resources.getDimensPx("button_size");
        colorsLayout.getLayoutParams().height = resources.getDimensPx("color_buttons_size");  
        
        // Copying the params keeps the width and height just set, while the rules anchor the
        // palette at the bottom left, to the left of the color-pick button.
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(colorsLayout.getLayoutParams());
        params4.setMargins(resources.getDimensPx("margin_size"), 0, resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"));
        params4.addRule(RelativeLayout.ALIGN_TOP, R.id.button_color);  
        params4.addRule(RelativeLayout.LEFT_OF, R.id.button_color);
        params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        colorsLayout.setLayoutParams(params4);
        

        
        btnShare = (ImageView) findViewById(R.id.button_share);
        btnShare.getLayoutParams().width = resources.getDimensPx("button_size");
        btnShare.getLayoutParams().height = resources.getDimensPx("button_size");  
        
        // The top row forms a chain: type is aligned with the background strip, then width, clear,
        // drag mode, share and save each sit RIGHT_OF the one before.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(btnShare.getLayoutParams());
        params2.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0);
        params2.addRule(RelativeLayout.RIGHT_OF, R.id.button_drag_mode);
        btnShare.setLayoutParams(params2);
        btnShare.setImageBitmap(resources.getBitmap("button_share_256"));
        
        btnSave = (ImageView) findViewById(R.id.button_save);
        btnSave.getLayoutParams().width = resources.getDimensPx("button_size");
        btnSave.getLayoutParams().height = resources.getDimensPx("button_size");      
        
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(btnSave.getLayoutParams());
        params3.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0);
        params3.addRule(RelativeLayout.RIGHT_OF, R.id.button_share);
        btnSave.setLayoutParams(params3);
        btnSave.setImageBitmap(resources.getBitmap("button_save_256"));
        
        btnWidth = (ImageView) findViewById(R.id.button_width);
        btnWidth.getLayoutParams().width = resources.getDimensPx("button_size");
        btnWidth.getLayoutParams().height = resources.getDimensPx("button_size");     
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnWidth.getLayoutParams());
        params.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0);
        // Rules refer to view ids, so anchoring to button_type works before btnType has been
        // looked up.
        params.addRule(RelativeLayout.RIGHT_OF, R.id.button_type);
        btnWidth.setLayoutParams(params);
        btnWidth.setImageBitmap(resources.getBitmap("button_3_256"));
        
        btnType = (ImageView) findViewById(R.id.button_type);
        btnType.getLayoutParams().width = resources.getDimensPx("button_size");
        btnType.getLayoutParams().height = resources.getDimensPx("button_size");     
        
        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(btnType.getLayoutParams());
        params10.setMargins(resources.getDimensPx("margin_big_size"), resources.getDimensPx("margin_big_size"), 0, 0);
        params10.addRule(RelativeLayout.ALIGN_LEFT, R.id.fon_for_4_buttons);
        btnType.setLayoutParams(params10);
        btnType.setImageBitmap(resources.getBitmap("button_pencil_256"));
        
        fonForBtn = (ImageView) findViewById(R.id.fon_for_4_buttons);
        fonForBtn.getLayoutParams().width = resources.getDimensPx("fon_6buttons_height");
        fonForBtn.getLayoutParams().height = resources.getDimensPx("fon_width");   
        fonForBtn.setImageBitmap(resources.getBitmap("fon_for_6_buttons_gor"));
        
        btnClear = (ImageView) findViewById(R.id.button_clear);
        btnClear.getLayoutParams().width = resources.getDimensPx("button_size");
        btnClear.getLayoutParams().height = resources.getDimensPx("button_size");     
        
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(btnClear.getLayoutParams());
        params1.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0);
        params1.addRule(RelativeLayout.RIGHT_OF, R.id.button_width);
        btnClear.setLayoutParams(params1);
        btnClear.setImageBitmap(resources.getBitmap("button_clear_256"));
        
        btnDragMode = (ImageView) findViewById(R.id.button_drag_mode);
        btnDragMode.getLayoutParams().width = resources.getDimensPx("button_size");
        btnDragMode.getLayoutParams().height = resources.getDimensPx("button_size");     
        
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(btnDragMode.getLayoutParams());
        params5.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0);
        params5.addRule(RelativeLayout.RIGHT_OF, R.id.button_clear);
        btnDragMode.setLayoutParams(params5);
        btnDragMode.setImageBitmap(resources.getBitmap("button_zoom_256"));
        
        
        btnPencil = (ImageView) findViewById(R.id.button_pencil);
        // Weight 1 on each of the four tool buttons lets them share the types panel's space
        // equally; only the last one gets a bottom margin.
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(btnPencil.getLayoutParams());
        params6.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
        params6.weight=1;
        btnPencil.setLayoutParams(params6);
        btnPencil.setImageBitmap(resources.getBitmap("button_pencil_256"));
        
        btnBrush = (ImageView) findViewById(R.id.button_brush);
        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(btnBrush.getLayoutParams());
        params7.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
        params7.weight=1;
        btnBrush.setLayoutParams(params7);
        btnBrush.setImageBitmap(resources.getBitmap("button_brush_256"));
        
        btnDel = (ImageView) findViewById(R.id.button_del);
        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(btnDel.getLayoutParams());
        params8.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
        params8.weight=1;
        btnDel.setLayoutParams(params8);
        btnDel.setImageBitmap(resources.getBitmap("button_del_256"));
        
        btnFilling = (ImageView) findViewById(R.id.button_filling);
        LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(btnFilling.getLayoutParams());
        params9.setMargins(resources.getDimensPx("margin_size"), 0, 0, resources.getDimensPx("margin_size"));
        params9.weight=1;
        btnFilling.setLayoutParams(params9);
        btnFilling.setImageBitmap(resources.getBitmap("button_filling_256"));
        
        
        // The width buttons follow the same pattern as the tool buttons, and the fifth one adds a
        // bottom margin.
        btnWidth1 = (ImageView) findViewById(R.id.button_width_1);
        LinearLayout.LayoutParams paramsW1 = new LinearLayout.LayoutParams(btnWidth1.getLayoutParams());
        paramsW1.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
        paramsW1.weight=1;
        btnWidth1.setLayoutParams(paramsW1);
        btnWidth1.setImageBitmap(resources.getBitmap("button_1_256"));
        
        btnWidth2 = (ImageView) findViewById(R.id.button_width_2);
        LinearLayout.LayoutParams paramsW2 = new LinearLayout.LayoutParams(btnWidth2.getLayoutParams());
        paramsW2.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
        paramsW2.weight=1;
        btnWidth2.setLayoutParams(paramsW2);
        btnWidth2.setImageBitmap(resources.getBitmap("button_2_256"));
        
        btnWidth3 = (ImageView) findViewById(R.id.button_width_3);
        LinearLayout.LayoutParams paramsW3 = new LinearLayout.LayoutParams(btnWidth3.getLayoutParams());
        paramsW3.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
        paramsW3.weight=1;
        btnWidth3.setLayoutParams(paramsW3);
        btnWidth3.setImageBitmap(resources.getBitmap("button_3_256"));
        
        btnWidth4 = (ImageView) findViewById(R.id.button_width_4);
        LinearLayout.LayoutParams paramsW4 = new LinearLayout.LayoutParams(btnWidth4.getLayoutParams());
        paramsW4.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
        paramsW4.weight=1;
        btnWidth4.setLayoutParams(paramsW4);
        btnWidth4.setImageBitmap(resources.getBitmap("button_4_256"));
        
        btnWidth5 = (ImageView) findViewById(R.id.button_width_5);
        LinearLayout.LayoutParams paramsW5 = new LinearLayout.LayoutParams(btnWidth5.getLayoutParams());
        paramsW5.setMargins(resources.getDimensPx("margin_size"), 0, 0, resources.getDimensPx("margin_size"));
        paramsW5.weight=1;
        btnWidth5.setLayoutParams(paramsW5);
        btnWidth5.setImageBitmap(resources.getBitmap("button_5_256"));
        
        types = (LinearLayout) findViewById(R.id.types);
        types.getLayoutParams().width = resources.getDimensPx("button_size");
        types.getLayoutParams().height = resources.getDimensPx("color_buttons_size");  
        types.setBackgroundDrawable(resources.getDrawable("fon_for_4_buttons"));
        types.setPadding(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"));
        
        width = (LinearLayout) findViewById(R.id.width);
        width.getLayoutParams().width = resources.getDimensPx("button_size");
        width.getLayoutParams().height = resources.getDimensPx("width_buttons_size");  
        width.setBackgroundDrawable(resources.getDrawable("fon_for_4_buttons"));
        width.setPadding(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"));
        
        
        // Each color button follows the same order: leave the eraser, redraw the old slot as
        // unselected, send the new color to the painter, move currentColor, then highlight this
        // button. For example, with currentColor 2, a tap here redraws button 3 plain and sets the
        // index to 0.
        btnColor1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// oldMode holds the pencil, brush or fill mode that was active before the eraser,
				// so choosing a color resumes drawing with that tool.
				if (painter.getMode()==FreePaintView.MODE_ERASER)painter.setMode(oldMode);
				
				// Reading currentColor before it is reassigned is what allows the previously
				// selected button to be un-highlighted.
				ImageView v2 = colorViews.get(currentColor);
				v2.setImageBitmap(getGradientCircle(colors[currentColor], false));
				painter.colorChanged(colors[0]);
				currentColor = 0;
			    btnColor1.setImageBitmap(getGradientCircle(colors[0], true));
			    setDragMode(false);
			}
		});
        
        btnColor2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (painter.getMode()==FreePaintView.MODE_ERASER)painter.setMode(oldMode);
				
				ImageView v2 = colorViews.get(currentColor);
				v2.setImageBitmap(getGradientCircle(colors[currentColor], false));
				painter.colorChanged(colors[1]);
				currentColor = 1;
			    btnColor2.setImageBitmap(getGradientCircle(colors[1], true));
			    setDragMode(false);
			}
		});
        
        btnColor3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (painter.getMode()==FreePaintView.MODE_ERASER)painter.setMode(oldMode);
				
				ImageView v2 = colorViews.get(currentColor);
				v2.setImageBitmap(getGradientCircle(colors[currentColor], false));
				painter.colorChanged(colors[2]);
				currentColor = 2;
			    btnColor3.setImageBitmap(getGradientCircle(colors[2], true));
			    setDragMode(false);
			}
		});
        
        btnColor4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (painter.getMode()==FreePaintView.MODE_ERASER)painter.setMode(oldMode);
				
				ImageView v2 = colorViews.get(currentColor);
				v2.setImageBitmap(getGradientCircle(colors[currentColor], false));
				painter.colorChanged(colors[3]);
				currentColor = 3;
			    btnColor4.setImageBitmap(getGradientCircle(colors[3], true));
			    setDragMode(false);
			}
		});
        
        btnColor5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (painter.getMode()==FreePaintView.MODE_ERASER)painter.setMode(oldMode);
				
				ImageView v2 = colorViews.get(currentColor);
				v2.setImageBitmap(getGradientCircle(colors[currentColor], false));
				painter.colorChanged(colors[4]);
				currentColor = 4;
			    btnColor5.setImageBitmap(getGradientCircle(colors[4], true));
			    setDragMode(false);
			}
		});
        
        // The chosen color arrives later through colorChanged, which overwrites the slot at
        // currentColor.
        btnColorPick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showColorDialog();
				setDragMode(false);
				
			}
		});
      
        btnType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Visibility toggles only between VISIBLE and INVISIBLE, so the panel keeps its
				// layout space either way.
				if (types.getVisibility()==View.INVISIBLE) types.setVisibility(View.VISIBLE);
				else types.setVisibility(View.INVISIBLE);
			}
		});
        
        btnWidth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				  
				if (width.getVisibility()==View.INVISIBLE) width.setVisibility(View.VISIBLE);
				else width.setVisibility(View.INVISIBLE);
			}
		});
        
        btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The PNG is written and the share chooser opened before the panels are hidden.
				sharePaint();
				setMenuVisibility(false);
			}
		});
        
        btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePaint(); 
				setMenuVisibility(false);
			}
		});
        
        btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				painter.clear();
				setMenuVisibility(false);
			}
		});
        
        btnDragMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				  // Turning drag mode on or off goes through setDragMode so that a toast reports
				  // the change.
				  if (painter.dragMode) setDragMode(false);
				  else setDragMode(true);
				
				  setMenuVisibility(false);
			}
		});
        
        btnPencil.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tool button sets the painter mode, closes both panels and turns drag mode
				// off, so the next touch draws.
				painter.setMode(FreePaintView.MODE_PENCIL); 
				types.setVisibility(View.INVISIBLE);
				width.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
				setDragMode(false);
			}
		});
        
        btnBrush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				painter.setMode(FreePaintView.MODE_BRUSH);
				types.setVisibility(View.INVISIBLE);
				width.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
				setDragMode(false);
			}
		});
        
        btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current mode is saved only when it is not already the eraser; tapping the
				// eraser twice therefore still restores the earlier tool.
				if (painter.getMode() != FreePaintView.MODE_ERASER)
					oldMode = painter.getMode();
				painter.setMode(FreePaintView.MODE_ERASER);
				types.setVisibility(View.INVISIBLE);
				width.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
				setDragMode(false);
			}
		});
        
        btnFilling.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				painter.setMode(FreePaintView.MODE_FILL);
				types.setVisibility(View.INVISIBLE);
				width.setVisibility(View.INVISIBLE); 
				setMenuVisibility(false);
				setDragMode(false);
			}
		});
        
        // The five width buttons pass 1, 5, 15, 30 and 45 to painter.setWidth, in button order.
        btnWidth1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				painter.setWidth(1);
				width.setVisibility(View.INVISIBLE); 
				types.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
				setDragMode(false);
			}
		});
        
        btnWidth2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				painter.setWidth(5);
				width.setVisibility(View.INVISIBLE); 
				types.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
				setDragMode(false);
			}
		});
        
        btnWidth3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				painter.setWidth(15);
				width.setVisibility(View.INVISIBLE); 
				types.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
				setDragMode(false);
			}
		});
        
        btnWidth4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				painter.setWidth(30);
				width.setVisibility(View.INVISIBLE); 
				types.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
				setDragMode(false);
			}
		});
        
        btnWidth5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				painter.setWidth(45);
				width.setVisibility(View.INVISIBLE); 
				types.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
				setDragMode(false);
			}
		});
        
        
    }
	
	/**
	 * Opens a dialog asking for a file name; the bitmap is captured now, and the file is written
	 * only when OK is pressed.
	 */
	protected void savePaint() {

		
		toSave = painter.getDrawingCache();
		

		AlertDialog.Builder editalert = new AlertDialog.Builder(this);

		editalert.setTitle(resources.getString("dlg_save"));

		final EditText input = new EditText(this);
		// The edit field is pre-filled with the lesson title from the intent.
		input.setText(title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp);
		editalert.setView(input);

		editalert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						String name = input.getText().toString();
						// Only spaces and newlines are replaced, so "My cat" becomes "My_cat.png";
						// every other character passes into the file name unchanged.
						name = name.replace(" ", "_");
						name = name.replace("\n", "_");
						
						FileOutputStream fileOutputStream = null;
						
				        File path;
				        // Public Pictures is used when external storage is mounted; otherwise the
				        // file goes to the app's private files directory.
				        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				        else path = getFilesDir();
				        
				        // mkdir creates only the last directory level and its result is not
				        // checked.
				        if(!path.exists())path.mkdir();
				        
				        final File file = new File(path + "/" + name + ".png");
				        
				        // An existing file with the same name is deleted, so saving under a name
				        // already in use overwrites that file.
				        if(file.exists())file.delete(); 
				        
				        // A failed createNewFile is only printed; the FileOutputStream below can
				        // still create the file or fail on its own.
				        try {
							file.createNewFile();
							file.setLastModified(System.currentTimeMillis());
						} catch (IOException e) {
							e.printStackTrace();
						}
				        	
				        // If the stream cannot be opened, a toast shows the exception message and
				        // nothing is written or scanned.
				        try {
							fileOutputStream = new FileOutputStream( file );
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
							return;
						}
				        
				        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				        // PNG is lossless, so the quality argument of 80 has no effect on the
				        // output.
				        toSave.compress(Bitmap.CompressFormat.PNG, 80, bos);
				        // Closing the buffered stream flushes it into the file; any error here is
				        // swallowed and the success toast still appears.
				        try{bos.close();}catch(Exception e){};
				        
				        Toast toast = Toast.makeText(getApplicationContext(), resources.getString("toast_save")+file.toString(), Toast.LENGTH_LONG);
						toast.show();
						
						// The media scanner broadcast lets gallery apps index the new file.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			            Uri contentUri = Uri.fromFile(file);
			            mediaScanIntent.setData(contentUri);
			            sendBroadcast(mediaScanIntent);
					}
				});

		editalert.show();
		
	}

	protected void sharePaint() {
		
		Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("image/png");
	    FileOutputStream fileOutputStream = null;
		
		File externalPath; 
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        else externalPath = getFilesDir();
        
        if(!externalPath.exists())externalPath.mkdir();
        
        final File file = new File(externalPath + "/" + "coloringBook.png");
        if(file.exists())file.delete(); 
        
        try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
        	
        try {
			fileOutputStream = new FileOutputStream( file );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
        
        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
        // Unlike savePaint, the drawing cache is read here at the moment of sharing.
        painter.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 80, bos);
        try{bos.close();}catch(Exception e){};
        
	    // The URI is built from the absolute path, the same file that was just written.
	    Uri uri=Uri.parse("file://" + file.getAbsolutePath());
	    share.putExtra(Intent.EXTRA_STREAM, uri);
	    share.putExtra(Intent.EXTRA_TEXT, mtools.getMarketURI());
	
	    startActivity(Intent.createChooser(share, "Share Image")); 
	    
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// the painter is built once, when the root layout has its final size
		if (painter==null)
        { 
	        
	        // The root is measured by now, so its width and height can size the painter's padding.
	        root = (RelativeLayout)findViewById(R.id.free_paint);
	        
	        root.setBackgroundDrawable(resources.getDrawable("bg_1280x720_paper"));
	        painterLayout = new LinearLayout(this);
	        buttonSize=256;
	        
	        
	        // Slot 0 is drawn highlighted to match the initial currentColor of 0;
	        // getGradientCircle needs circle, which onCreate has already loaded.
	        btnColor1.setImageBitmap(getGradientCircle(colors[0], true));
	        btnColor2.setImageBitmap(getGradientCircle(colors[1], false));
	        btnColor3.setImageBitmap(getGradientCircle(colors[2], false));
	        btnColor4.setImageBitmap(getGradientCircle(colors[3], false));
	        btnColor5.setImageBitmap(getGradientCircle(colors[4], false));
	        
	        // Padding scales with the root size; for a 1280x720 root this gives top 91, bottom
	        // 131, and left and right 84 each, after the int casts truncate.
	        int paddingTop = (int) (root.getHeight()*0.127);
	        int paddingBottom = (int) (root.getHeight()*0.182);
	        int paddingLeft = (int) (root.getWidth()*0.066);
	        
	        painter = new FreePaintView(this, null, this);
	        painter.setMinimumHeight(1920);
	        painter.setMinimumWidth(1920);	       
	        painter.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        try
	        { 
	        	
	        	// The line drawing and its map come from the lesson folder under extStore's assets
	        	// directory; BitmapFactory.decodeFile returns null for a file it cannot read.
	        	painter.setImageBitmap(
	        		BitmapFactory.decodeFile(resources.extStore.getAbsolutePath()+"/assets/"+imagePath),
			    	BitmapFactory.decodeFile(resources.extStore.getAbsolutePath()+"/assets/"+imageMapPath)	
					);
	        	
	            
	        } catch(NullPointerException e) {
	            // A NullPointerException during loading is only printed; the painter is still
	            // added to the layout.
	            e.printStackTrace();
	        }
	        painterLayout.addView(painter);
	        painterLayout.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
	    
	        // Adding at index 0 puts the painter beneath the toolbar views from the layout, so the
	        // buttons draw on top of it.
	        root.addView(painterLayout, 0);
	        
	        dialog =  new ColorPickerDialog(this, this);
        }
		
	}
	
	protected void showColorDialog() {
		dialog.show();
	}
	
	protected void setDragMode(boolean mode)
	{
		// A toast is shown only when the flag actually changes; asking for the current state again
		// is silent but still reassigns it.
		if (mode&!painter.dragMode)
		{
			Toast toast = Toast.makeText(this, resources.getString("toast_drag"), Toast.LENGTH_LONG);
			toast.show();
		}
		if (!mode&painter.dragMode)
		{
			Toast toast = Toast.makeText(this, resources.getString("toast_paint"), Toast.LENGTH_LONG);
			toast.show();
		}
		painter.dragMode=mode;
	}

	/**
	 * Copied from HomeActivity.activity in onCreate and used for the banner and destroyAd;
	 * onBackPressed sets it to null.
	 */
	HomeActivity activity;
	
	/**
	 * Builds a button image: a circle filled with a radial gradient from a lighter tint at the
	 * center to the full color, with either the plain or the selected artwork drawn on top. With
	 * diam 256 the center is at 128, the gradient radius is 51 with CLAMP beyond it, and the
	 * filled circle has radius 102.
	 */
	protected Bitmap getGradientCircle(int color, boolean current) {
		int diam = circle.getHeight();
		RadialGradient gradient = new RadialGradient(diam/2, diam/2, diam/5, lightColor(color), color, Shader.TileMode.CLAMP);
		Paint p = new Paint();
        p.setDither(true);
        p.setShader(gradient);
        p.setAntiAlias(true);
        // createBitmap from a source may hand back an immutable bitmap, so the mutable copy is
        // what lets the Canvas draw into it.
        Bitmap bitmap = Bitmap.createBitmap(circle);

        bitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas c = new Canvas(bitmap);
        Paint p2 = new Paint();
        c.drawCircle(diam/2, diam/2, (int)(diam/2.5),  p);
        // The overlay is drawn after the gradient circle, so the artwork sits on top of the color.
        if(current)c.drawBitmap(circleChosen, 0, 0, p2);
        else c.drawBitmap(circle, 0, 0, p2);
        return bitmap;
	}
	
	// blends the color a quarter of the way towards white
	public int lightColor(int color) {
	    // Alpha is dropped because Color.rgb returns an opaque color. For example 0xFF489DCE gives
	    // r 72+45=117, g 157+24=181, b 206+12=218, with each fraction truncated by the int cast.
	    int r = Color.red(color);
	    int g = Color.green(color);
	    int b = Color.blue(color);  
	    r += (int) ((255 - r) * 0.25);
	    g += (int) ((255 - g) * 0.25);
	    b += (int) ((255 - b) * 0.25);
	    return Color.rgb(r, g, b);
	}

	@Override
	public void colorChanged(int color) {
		colors[currentColor] = color;
		painter.colorChanged(color);
		ImageView v = colorViews.get(currentColor);
		v.setImageBitmap(getGradientCircle(color, true));
	}
	
	/**
	 * Hiding closes both pop-up panels and removes the root click listener; showing installs a
	 * root listener whose tap calls this method with false.
	 */
	public void setMenuVisibility(boolean visible)
	{
		if (!visible)
		{
			types.setVisibility(View.INVISIBLE);
			width.setVisibility(View.INVISIBLE);
			root.setOnClickListener(null);
			menuVisible=false;
		}
		else
		{
			root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) { setMenuVisibility(false); }
			});
			menuVisible=true;
		}
	}

    
}
