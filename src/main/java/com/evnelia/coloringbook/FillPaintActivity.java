/*
 * Runs the coloring screen for one lesson. It reads the lesson id and name from the intent extras,
 * lays out five preset color swatches, a custom color picker, and drag-mode, clear, share and save
 * buttons. The FillPaintView and the color dialog are built only on the first window focus,
 * because their sizes come from the root layout's measured dimensions. The click handlers share
 * painter, currentColor, colors and colorViews. Save and share both write the painter's drawing
 * cache as a PNG into the public Pictures directory, or into the app's files directory when
 * external storage is not mounted.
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
import com.evnelia.coloringbook.painter.FillPaintView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FillPaintActivity extends Activity implements ColorPickerDialog.OnColorChangedListener {
	
	/**
	 * Stays null until onWindowFocusChanged runs; that method's null check makes the view, its
	 * layout and the color dialog get built only once.
	 */
	FillPaintView painter;
	
	ImageView btnColorPick, btnColor1, btnColor2, btnColor3, btnColor4, btnColor5, btnDragMode, btnClear,
		btnSave, btnShare;
	
	String title = "";
	
	Bitmap toSave;
	
	String imagePath;
	String imageMapPath;
	
	RelativeLayout root;
	
	/**
	 * The five swatch colors as ARGB; index i matches colorViews.get(i). colorChanged overwrites
	 * the entry at currentColor, so a picked color replaces that preset for the rest of the
	 * activity's life.
	 */
	int [] colors = {0xFFFF2D72, 0xFF489DCE, 0xFF60B94D, 0xFFFFF987, 0xFFAF71C8};
		
	/**
	 * Index of the selected swatch. It starts at 0, which matches onWindowFocusChanged drawing
	 * swatch 0 as selected and the rest unselected.
	 */
	int currentColor = 0;
	
	ArrayList<ImageView> colorViews = new ArrayList<ImageView>();
	
	int buttonSize = 256;
	
	ColorPickerDialog dialog;
	
	LinearLayout painterLayout;
	
	boolean menuVisible = true;
	
	ImageView fonForBtn, pin;
	
	
	/**
	 * Plain and selected ring frames drawn over each swatch fill; getGradientCircle takes its
	 * diameter from circle's height.
	 */
	Bitmap circle, circleChosen;
	
	ResProvider resources; 
	
	/**
	 * Static HomeActivity instance used for ads. onBackPressed clears it, so onDestroy skips
	 * destroyAd after a back press.
	 */
	HomeActivity activity;
	
	/**
	 * Lesson number parsed from the "id" extra; it selects the asset folder, for example 3 gives
	 * "lesson03/img_trans.png" and "lesson03/img_map.png".
	 */
	int lesson;
	
	mTools mtools; 

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_paint_activity);
        
        System.gc();
		
        resources = new ResProvider(this);
        
        // "button_c_256" is the normal swatch frame and "button_c_1_256" the selected one.
        circle = resources.getBitmap("button_c_256");
        circleChosen = resources.getBitmap("button_c_1_256");
        
        LinearLayout ad = (LinearLayout)findViewById(R.id.canvas); 
	    
	    activity = HomeActivity.activity;
	    
	    // The ad container is attached only when both the view and the HomeActivity instance
	    // exist; both operands are plain null checks, so the non-short-circuit & evaluates them
	    // with no side effects.
	    if(ad!=null & activity!=null) {
	    	activity.setAdView(ad); 
	    }
	    
	    mtools = new mTools(this); 
	    	
        // The id arrives as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException here.
        lesson = Integer.parseInt(getIntent().getExtras().getString("id"));
        title = getIntent().getExtras().getString("name");
        
        
        imagePath = String.format("lesson%02d/img_trans.png", lesson);
        imageMapPath = String.format("lesson%02d/img_map.png", lesson);
        
    	btnColorPick = (ImageView)findViewById(R.id.button_color);
    	btnColorPick.getLayoutParams().width = resources.getDimensPx("color_pick_size");
    	btnColorPick.getLayoutParams().height = resources.getDimensPx("color_pick_size");
    	btnColorPick.setImageBitmap(resources.getBitmap("button_color_256"));
    	
    	btnColor1 = (ImageView)findViewById(R.id.button_color_1);
    	btnColor2 = (ImageView)findViewById(R.id.button_color_2);
    	btnColor3 = (ImageView)findViewById(R.id.button_color_3);
    	btnColor4 = (ImageView)findViewById(R.id.button_color_4);
    	btnColor5 = (ImageView)findViewById(R.id.button_color_5);
    	
    	colorViews.add(btnColor1);
    	colorViews.add(btnColor2);
    	colorViews.add(btnColor3);
    	colorViews.add(btnColor4);
    	colorViews.add(btnColor5);
    	
    	 // The swatch column sits left of the picker button, top-aligned with it and pinned to the
    	 // parent's bottom-left, with sizes and margins taken from dimension resources.
    	 LinearLayout colorsLayout = (LinearLayout)findViewById(R.id.colors);
    	 colorsLayout.getLayoutParams().width = resources.getDimensPx("button_size");
    	 colorsLayout.getLayoutParams().height = resources.getDimensPx("color_buttons_size");
     	 RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(colorsLayout.getLayoutParams());
      	 params4.setMargins(resources.getDimensPx("margin_size"), 0, resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"));
     	 params4.addRule(RelativeLayout.ALIGN_TOP, R.id.button_color);
     	 params4.addRule(RelativeLayout.LEFT_OF, R.id.button_color);
     	 params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
         params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    	 colorsLayout.setLayoutParams(params4);
    	
    	// Each new RelativeLayout.LayoutParams copies the width and height set just before, then
    	// adds margins and a rule. The action buttons chain into a row: drag mode aligns left with
    	// the background strip, clear is right of drag mode, share right of clear, and save right
    	// of share.
    	btnShare = (ImageView)findViewById(R.id.button_share);
    	btnShare.getLayoutParams().width = resources.getDimensPx("button_size");
    	btnShare.getLayoutParams().height = resources.getDimensPx("button_size");
     	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(btnShare.getLayoutParams());
     	params2.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0); 	
     	params2.addRule(RelativeLayout.RIGHT_OF, R.id.button_clear);
     	btnShare.setLayoutParams(params2);
    	btnShare.setImageBitmap(resources.getBitmap("button_share_256"));

    	btnSave = (ImageView)findViewById(R.id.button_save);
    	btnSave.getLayoutParams().width = resources.getDimensPx("button_size");
		btnSave.getLayoutParams().height = resources.getDimensPx("button_size");
     	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(btnSave.getLayoutParams());
  	 	params3.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0);
  	 	params3.addRule(RelativeLayout.RIGHT_OF, R.id.button_share);
     	btnSave.setLayoutParams(params3);
    	btnSave.setImageBitmap(resources.getBitmap("button_save_256"));
    	
    	 btnClear = (ImageView)findViewById(R.id.button_clear);
    	 btnClear.getLayoutParams().width = resources.getDimensPx("button_size");
 		 btnClear.getLayoutParams().height = resources.getDimensPx("button_size");
      	 RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(btnClear.getLayoutParams());
   	 	 params1.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0);
   	 	 params1.addRule(RelativeLayout.RIGHT_OF, R.id.button_drag_mode);
      	 btnClear.setLayoutParams(params1);
    	 btnClear.setImageBitmap(resources.getBitmap("button_clear_256"));

    	 btnDragMode = (ImageView)findViewById(R.id.button_drag_mode);
    	 btnDragMode.getLayoutParams().width = resources.getDimensPx("button_size");
		 btnDragMode.getLayoutParams().height = resources.getDimensPx("button_size");
     	 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnDragMode.getLayoutParams());
  	 	 params.setMargins(resources.getDimensPx("margin_big_size"), resources.getDimensPx("margin_big_size"), 0, 0); 
  	 	 params.addRule(RelativeLayout.ALIGN_LEFT, R.id.fon_for_4_buttons);
	     	 btnDragMode.setLayoutParams(params);
	     	btnDragMode.setImageBitmap(resources.getBitmap("button_zoom_256"));

      	 fonForBtn = (ImageView)findViewById(R.id.fon_for_4_buttons);
      	
  	 		fonForBtn.getLayoutParams().width = resources.getDimensPx("fon_4buttons_height");
  	 		fonForBtn.getLayoutParams().height = resources.getDimensPx("fon_width");
  	 		fonForBtn.setImageBitmap(resources.getBitmap("fon_for_6_buttons_gor"));

    	// All five swatch handlers follow the same order. They first redraw the previous swatch as
    	// unselected, which must read currentColor before it is overwritten, then set the painter
    	// color, store the new index, draw this swatch as selected and leave drag mode. Clicking
    	// the swatch that is already selected redraws it unselected and then selected again.
    	btnColor1.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				colorViews.get(currentColor).setImageBitmap(getGradientCircle(colors[currentColor], false));
				
				painter.colorChanged(colors[0]);
				currentColor = 0;
				btnColor1.setImageBitmap(getGradientCircle(colors[0], true));
				
				setDragMode(false);
					
			}
		});  
    	
    	btnColor2.setOnClickListener(new View.OnClickListener() {		
    			@Override
    			public void onClick(View arg0) {
    				colorViews.get(currentColor).setImageBitmap(getGradientCircle(colors[currentColor], false));
    				
    				painter.colorChanged(colors[1]);
    				currentColor = 1;
    				btnColor2.setImageBitmap(getGradientCircle(colors[1], true));
    				setDragMode(false);
    					
    			}
    		});
    	
  	 	btnColor3.setOnClickListener(new View.OnClickListener() {		
    		@Override
    		public void onClick(View arg0) {
    			colorViews.get(currentColor).setImageBitmap(getGradientCircle(colors[currentColor], false));
    				
    			painter.colorChanged(colors[2]);
    			currentColor = 2;
    			btnColor3.setImageBitmap(getGradientCircle(colors[2], true));
    			setDragMode(false);
    					
    		}
		});
  	 	
    	btnColor4.setOnClickListener(new View.OnClickListener() {		
    		@Override
    		public void onClick(View arg0) {
    			colorViews.get(currentColor).setImageBitmap(getGradientCircle(colors[currentColor], false));
    				
    			painter.colorChanged(colors[3]);
    			currentColor = 3;
    			btnColor4.setImageBitmap(getGradientCircle(colors[3], true));
    			setDragMode(false);
    					
    		}
		});
    	
    	btnColor5.setOnClickListener(new View.OnClickListener() {		
    		@Override
    		public void onClick(View arg0) {
    			colorViews.get(currentColor).setImageBitmap(getGradientCircle(colors[currentColor], false));
    				
    			painter.colorChanged(colors[4]);
    			currentColor = 4;
    			btnColor5.setImageBitmap(getGradientCircle(colors[4], true));
    			setDragMode(false);
    					
    		}
		});
    	
    	// The picked color arrives later in colorChanged, which replaces the currently selected
    	// swatch rather than adding a new one.
    	btnColorPick.setOnClickListener(new View.OnClickListener() {		
    		@Override
    		public void onClick(View arg0) {
    				
    				showColorDialog();
    				setDragMode(false);
    		}
		});
    	
    	btnShare.setOnClickListener(new View.OnClickListener() {		
    		@Override
    		public void onClick(View arg0) {
    			sharePaint();
    					
    		}
		});
    	
    	btnSave.setOnClickListener(new View.OnClickListener() {		
    		@Override
    		public void onClick(View arg0) {
    				
    			savePaint();
    					
    		}
		});
  	 	
    	btnClear.setOnClickListener(new View.OnClickListener() {		
    		@Override
    		public void onClick(View arg0) {
    			painter.clear();
    					
    		}
		});
    	
    	// Toggles on the painter's own flag, so the button always flips the state it currently
    	// sees.
    	btnDragMode.setOnClickListener(new View.OnClickListener() {		
    		@Override
    		public void onClick(View arg0) {
    				
    			if(painter.dragMode){
    				setDragMode(false);
    			}
    			else {
    				setDragMode(true);
    			}
    					
    		}
		});
	}
	
	/**
	 * The bitmap is captured into toSave when the dialog opens, so the OK handler saves the
	 * picture as it was at that moment, not as it is when OK is pressed.
	 */
	protected void savePaint() {
		toSave = painter.getDrawingCache();
		painter.setDrawingCacheEnabled(true);
		
		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
    	editalert.setTitle(resources.getString("dlg_save"));
    	
    	final EditText input = new EditText(this); // Set an EditText view to get user input 
    	// The name field is prefilled with the lesson title from the intent.
    	input.setText(title);
    	input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    	
    	editalert.setView(input);
    	final FillPaintActivity context = this; 
    	
    	editalert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    	    String name = input.getText().toString();
    	    
    	    // Spaces and newlines become underscores, for example "My cat\n" becomes
    	    // "My_cat_.png". Other characters pass through unchanged into the file name.
    	    name = name.replace(" ", "_");
    	    name = name.replace("\n", "_");
    	    
    	    FileOutputStream fileOutputStream = null;
			
			final File path;
			// Uses the public Pictures directory when external storage is mounted, otherwise the
			// app's private files directory.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			}
			else path = getFilesDir();
			if(!path.exists()) {
				path.mkdir();
				}
			File file = new File(path + "/" + name + ".png");
			
			// A file with the same name is deleted and recreated, so saving under an existing name
			// overwrites it.
			if(file.exists()) {
				file.delete();
			}
			
			// A failure to create the file is only logged; the following FileOutputStream open is
			// the step that shows a toast and aborts.
			try {
					file.createNewFile();
					file.setLastModified(System.currentTimeMillis());
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    		
	    	try {
				fileOutputStream = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}	
	    		
	    	BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
	    	
	    	// For PNG the quality argument 80 is ignored, because the format is lossless.
	    	toSave.compress(Bitmap.CompressFormat.PNG, 80, bos);
	    	
	    	// Errors while closing the stream are swallowed, and the success toast is shown
	    	// regardless.
	    	try {				
	    	    bos.close();
	    	} catch (Exception e) {

	    	}
	    	
	    	Toast toast = Toast.makeText(getApplicationContext(), resources.getString("toast_save")+
	    			file.toString(), Toast.LENGTH_LONG);
			toast.show();
			
			// Asks the media scanner to index the new file so it shows up in gallery apps.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri contentUri = Uri.fromFile(file);
		    mediaScanIntent.setData(contentUri);
		    context.sendBroadcast(mediaScanIntent);
    	    
    	  return;
    	 }
    	});
    	editalert.show();
				
}
	
	 protected void sharePaint()
	 {
		 final Intent share = new Intent(android.content.Intent.ACTION_SEND);
		 share.setType("image/png");
	
	     FileOutputStream fileOutputStream = null;
		
			final File path;
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			}
			else path = getFilesDir();
			if(!path.exists()) {
					path.mkdir();
				}
			File file = new File(path + "/" + "coloringBook.png");
			
			if(file.exists()) {
				file.delete();
			}
			
			try {
					file.createNewFile();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    		
	    	try {
				fileOutputStream = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}	
	    		
	    	BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
	    	
	    	// Unlike savePaint, this reads the drawing cache at the moment of sharing.
	    	painter.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 80, bos);
	    	
	    	try {				
	    	    bos.close();
	    	} catch (Exception e) {

	    	}
	    	
			Uri uri = Uri.parse("file://" + file.getAbsolutePath());
			
		 share.putExtra(Intent.EXTRA_STREAM, uri);
		 share.putExtra(Intent.EXTRA_TEXT, mtools.getMarketURI());
		 startActivity(Intent.createChooser(share, "Share Image"));
	 }
	 
	 /**
	  * Called on every focus change; the painter null check confines setup to the first call, when
	  * the root layout has been measured and getWidth/getHeight are no longer zero.
	  */
	 @Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			 if(painter==null){
			
				 root = (RelativeLayout)findViewById(R.id.fill_paint);
				 root.setBackgroundDrawable(resources.getDrawable("bg_1280x720_paper"));
				
				 painterLayout = new LinearLayout(this);
				 
				 // For example, a root 1280 wide gives a buttonSize of 240.
				 buttonSize = (int) (root.getWidth()*0.1875);
				 
				  btnColor1.setImageBitmap(getGradientCircle(colors[0], true));
				  btnColor2.setImageBitmap(getGradientCircle(colors[1], false));
				  btnColor3.setImageBitmap(getGradientCircle(colors[2], false));
				  btnColor4.setImageBitmap(getGradientCircle(colors[3], false));
				  btnColor5.setImageBitmap(getGradientCircle(colors[4], false));
	       
	 			 // Padding is a fraction of the root size. For 1280x720 this gives top 91, bottom
	 			 // 131, and 84 on each side, leaving the toolbar areas uncovered.
	 			 int top = (int) (root.getHeight()*0.127);
	 			 int bot  = (int) (root.getHeight()*0.182);
	 			 int right = (int) (root.getWidth()*0.066);
			  
				 painter = new FillPaintView(this, null);
				 
				 painter.setMinimumHeight(1920);
				 painter.setMinimumWidth(1920);
				
				 painter.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				 try {
					 // Both the transparent line art and the region map are decoded from the
					 // assets folder under resources.extStore. A NullPointerException during
					 // loading is logged and setup continues.
					 painter.setImageBitmap(BitmapFactory.decodeFile(resources.extStore.getAbsolutePath()+"/assets/" + imagePath),
							 BitmapFactory.decodeFile(resources.extStore.getAbsolutePath()+"/assets/" + imageMapPath));
				 } catch (NullPointerException e) {
						e.printStackTrace();
					}
				
				 painterLayout.addView(painter);
				 
				 painterLayout.setPadding(right, top, right, bot);
				
				 // Inserting at index 0 places the painter first among root's children, so it is
				 // drawn beneath the buttons.
				 root.addView(painterLayout,0);
		      
				 // The dialog is created here, after painter exists, and showColorDialog relies on
				 // it.
				 dialog = new ColorPickerDialog(this, this);
			 }
	}	

	protected void showColorDialog() {
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		activity = null;
		
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(activity!=null) activity.destroyAd();
	}
	
	/**
	 * A toast is shown only on a real transition: drag_toast when turning drag on, paint toast
	 * when turning it off. A call that keeps the same state just reassigns the flag silently.
	 */
	protected void setDragMode(boolean dragMode) {
		if(!painter.dragMode & dragMode) {
			Toast toast = Toast.makeText(this, resources.getString("toast_drag"), Toast.LENGTH_LONG);
			toast.show();
		}
		if(!dragMode & painter.dragMode) {
			Toast toast = Toast.makeText(this, resources.getString("toast_paint"), Toast.LENGTH_LONG);
			toast.show();
		}
		painter.dragMode = dragMode;
		
	}
	
	/**
	 * Builds a swatch icon from the frame bitmap's size. For diam 256 the radial gradient is
	 * centered at (128,128) with radius 51, running from the lightened color at the center to the
	 * full color, and CLAMP keeps the full color beyond that radius. The filled circle has radius
	 * (int)(256/2.5) = 102, and the plain or selected frame is drawn on top of it.
	 */
	protected Bitmap getGradientCircle(int color, boolean selected){
		
		int diam = circle.getHeight();
		
		RadialGradient gradient = new RadialGradient(diam/2, diam/2, diam/5,lightColor(color), color, Shader.TileMode.CLAMP);
		
		Paint p = new Paint();
		p.setDither(true);
		p.setShader(gradient);
		p.setAntiAlias(true);
		
		Bitmap bitmap = Bitmap.createBitmap(circle);

		// The copy with mutable=true is needed because Canvas can only draw into a mutable bitmap.
		bitmap = bitmap.copy(bitmap.getConfig(),true);

		Canvas c = new Canvas(bitmap);
		Paint p2 = new Paint();
		
		c.drawCircle(diam/2, diam/2, (int)(diam/2.5), p);
		if(!selected) c.drawBitmap(circle, 0, 0, p2);
		else c.drawBitmap(circleChosen, 0, 0, p2);
		
		return bitmap;	
	}
	
	//function for lighting color
    public int lightColor(int orgColor) {
        // Moves each channel 25% of the way toward 255, with the result truncated. For example,
        // 0xFF2D72 keeps red 255, green becomes 45+52=97 and blue 114+35=149. Color.rgb returns an
        // opaque color, so the input's alpha is dropped.
        int red = Color.red(orgColor);
        int green = Color.green(orgColor);
        int blue = Color.blue(orgColor);
        int saturation = 25;
        float ratio = (float) saturation/100;
        red += (int)((255 - red)*ratio);
        green += (int)((255 - green)*ratio);
        blue += (int)((255 - blue)*ratio);
        return Color.rgb(red, green, blue);
    }
    
	/**
	 * Color picker callback. It replaces the selected swatch's stored color, passes the color to
	 * the painter, and redraws that swatch as selected.
	 */
	@Override
	public void colorChanged(int color) {
		colors[currentColor] = color;
		
		painter.colorChanged(color);
		ImageView v = colorViews.get(currentColor);
        v.setImageBitmap(getGradientCircle(color, true));
	}


}
