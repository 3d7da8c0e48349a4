/*
 * Hosts one coloring page. onCreate reads the lesson number, the lesson count and the name from
 * the intent extras, builds asset paths for the lesson's pair of images, and sizes and skins the
 * toolbar buttons from ResProvider dimension and bitmap lookups. The painting view is only created
 * in onWindowFocusChanged, once the root layout has a measured size, so painter and root stay null
 * until then. The left and right arrows step the lesson number and reload both bitmaps into the
 * same view. Save and share compress the view's drawing cache to a PNG, and setMenuVisibility
 * hides the width strip and detaches the root click listener.
 */
package com.evnelia.coloringbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnelia.coloringbook.painter.EasyPaintView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EasyPaintActivity extends Activity {

	/**
	 * Created in onWindowFocusChanged; null before the first focus change.
	 */
	EasyPaintView painter;
	/**
	 * Captured when the save dialog opens; the dialog's OK handler compresses this bitmap rather
	 * than reading the view again.
	 */
	Bitmap toSave;
	String title = "Test";

	/**
	 * Current lesson number, starting at 1; the arrow handlers keep it between 1 and allLessons.
	 */
	int lesson;
	/**
	 * Paths relative to the assets folder under resources.extStore, rebuilt every time lesson
	 * changes.
	 */
	String imagePath, imageTransparentPath;

	RelativeLayout root;
	LinearLayout painterLayout;

	int lessonID = 0;
	int allLessons;

	/**
	 * Set from HomeActivity.activity in onCreate; cleared on back so that onDestroy skips
	 * destroyAd.
	 */
	HomeActivity activity;
	ImageView fonForBtn;
	ImageView btnShare, btnSave, btnClear;
	ImageView btnWidth, btnLeft, btnRight, pin;

	LinearLayout width;
	ImageView btnWidth1, btnWidth2, btnWidth3, btnWidth4, btnWidth5;

	boolean menuVisible = true;
	mTools mtools;
	ResProvider resources;

	@Override
	public void onBackPressed() {
		// Because the reference is dropped here, leaving by the back button does not reach
		// destroyAd in onDestroy; other ways of finishing still do.
		activity = null;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity != null) {
			activity.destroyAd();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.easy_paint_activity);
		// title still holds "Test" at this point, because the "name" extra is read further down;
		// afterwards title only prefills the save dialog.
		this.setTitle(title);

		System.gc();
		mtools = new mTools(this);
		resources = new ResProvider(this);
		activity = HomeActivity.activity;
		LinearLayout banner = (LinearLayout) findViewById(R.id.canvas);

		if (activity != null & banner != null)
			activity.setAdView(banner);

		// The "id" extra arrives as a String; a non-numeric value makes parseInt throw
		// NumberFormatException.
		lesson = Integer.parseInt(this.getIntent().getExtras().getString("id"));
		allLessons = this.getIntent().getExtras().getInt("lessons");
		title = this.getIntent().getExtras().getString("name");

		// %02d zero-pads the number: lesson 7 gives lesson07/img.png and lesson 12 gives
		// lesson12/img.png.
		imagePath = String.format("lesson%02d/img.png", lesson);
		imageTransparentPath = String.format("lesson%02d/img_trans.png", lesson);

		fonForBtn = (ImageView) findViewById(R.id.fon_for_2_buttons);
		fonForBtn.getLayoutParams().width = resources.getDimensPx("fon_4buttons_height");
		fonForBtn.getLayoutParams().height = resources.getDimensPx("fon_width");
		fonForBtn.setImageBitmap(resources.getBitmap("fon_for_6_buttons_gor"));

		btnWidth = (ImageView) findViewById(R.id.button_width);
		btnWidth.getLayoutParams().width = resources.getDimensPx("button_size");
		btnWidth.getLayoutParams().height = resources.getDimensPx("button_size");
		// Each new RelativeLayout.LayoutParams copies the width and height just set, then adds
		// margins and a placement rule. Left to right this chains width, clear, share and save,
		// with width aligned to the background image.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnWidth.getLayoutParams());
		params.setMargins(resources.getDimensPx("margin_big_size"), resources.getDimensPx("margin_big_size"), 0, 0);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.fon_for_2_buttons);
		btnWidth.setLayoutParams(params);
		btnWidth.setImageBitmap(resources.getBitmap("button_3_256"));

		btnShare = (ImageView) findViewById(R.id.button_share);
		btnShare.getLayoutParams().width = resources.getDimensPx("button_size");
		btnShare.getLayoutParams().height = resources.getDimensPx("button_size");
		params = new RelativeLayout.LayoutParams(btnShare.getLayoutParams());
		params.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.button_clear);
		btnShare.setLayoutParams(params);
		btnShare.setImageBitmap(resources.getBitmap("button_share_256"));

		btnSave = (ImageView) findViewById(R.id.button_save);
		btnSave.getLayoutParams().width = resources.getDimensPx("button_size");
		btnSave.getLayoutParams().height = resources.getDimensPx("button_size");
		params = new RelativeLayout.LayoutParams(btnSave.getLayoutParams());
		params.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.button_share);
		btnSave.setLayoutParams(params);
		btnSave.setImageBitmap(resources.getBitmap("button_save_256"));

		btnClear = (ImageView) findViewById(R.id.button_clear);
		btnClear.getLayoutParams().width = resources.getDimensPx("button_size");
		btnClear.getLayoutParams().height = resources.getDimensPx("button_size");
		params = new RelativeLayout.LayoutParams(btnClear.getLayoutParams());
		params.setMargins(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_big_size"), 0, 0);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.button_width);
		btnClear.setLayoutParams(params);
		btnClear.setImageBitmap(resources.getBitmap("button_clear_256"));

		btnWidth1 = (ImageView) findViewById(R.id.button_width_1);
		// All five width buttons get weight 1, so they share the strip's spare space evenly.
		LinearLayout.LayoutParams paramsW1 = new LinearLayout.LayoutParams(btnWidth1.getLayoutParams());
		paramsW1.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
		paramsW1.weight = 1.0f;
		btnWidth1.setLayoutParams(paramsW1);
		btnWidth1.setImageBitmap(resources.getBitmap("button_1_256"));

		btnWidth2 = (ImageView) findViewById(R.id.button_width_2);
		LinearLayout.LayoutParams paramsW2 = new LinearLayout.LayoutParams(btnWidth2.getLayoutParams());
		paramsW2.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
		paramsW2.weight = 1.0f;
		btnWidth2.setLayoutParams(paramsW2);
		btnWidth2.setImageBitmap(resources.getBitmap("button_2_256"));

		btnWidth3 = (ImageView) findViewById(R.id.button_width_3);
		LinearLayout.LayoutParams paramsW3 = new LinearLayout.LayoutParams(btnWidth3.getLayoutParams());
		paramsW3.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
		paramsW3.weight = 1.0f;
		btnWidth3.setLayoutParams(paramsW3);
		btnWidth3.setImageBitmap(resources.getBitmap("button_3_256"));

		btnWidth4 = (ImageView) findViewById(R.id.button_width_4);
		LinearLayout.LayoutParams paramsW4 = new LinearLayout.LayoutParams(btnWidth4.getLayoutParams());
		paramsW4.setMargins(resources.getDimensPx("margin_size"), 0, 0, 0);
		paramsW4.weight = 1.0f;
		btnWidth4.setLayoutParams(paramsW4);
		btnWidth4.setImageBitmap(resources.getBitmap("button_4_256"));

		btnWidth5 = (ImageView) findViewById(R.id.button_width_5);
		LinearLayout.LayoutParams paramsW5 = new LinearLayout.LayoutParams(btnWidth5.getLayoutParams());
		// Only the fifth choice adds a bottom margin.
		paramsW5.setMargins(resources.getDimensPx("margin_size"), 0, 0, resources.getDimensPx("margin_size"));
		paramsW5.weight = 1.0f;
		btnWidth5.setLayoutParams(paramsW5);
		btnWidth5.setImageBitmap(resources.getBitmap("button_5_256"));

		btnLeft = (ImageView) findViewById(R.id.button_left);
		btnLeft.getLayoutParams().width = resources.getDimensPx("color_pick_size");
		btnLeft.getLayoutParams().height = resources.getDimensPx("color_pick_size");
		btnLeft.setImageBitmap(resources.getBitmap("button_left_256"));

		btnRight = (ImageView) findViewById(R.id.button_right);
		btnRight.getLayoutParams().width = resources.getDimensPx("color_pick_size");
		btnRight.getLayoutParams().height = resources.getDimensPx("color_pick_size");
		btnRight.setImageBitmap(resources.getBitmap("button_rite_256"));

		// With lesson 1 the left arrow is hidden, and on the last lesson the right one is; with a
		// single lesson both are hidden.
		if (lesson == 1)
			btnLeft.setVisibility(View.INVISIBLE);
		if (lesson == allLessons)
			btnRight.setVisibility(View.INVISIBLE);

		width = (LinearLayout) findViewById(R.id.width);
		width.getLayoutParams().width = resources.getDimensPx("button_size");
		width.getLayoutParams().height = resources.getDimensPx("width_buttons_size");
		width.setBackgroundDrawable(resources.getDrawable("fon_for_4_buttons"));
		width.setPadding(resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"), resources.getDimensPx("margin_size"));
		// The width and height above were changed in place on the existing params, which does not
		// by itself trigger a new layout pass.
		width.requestLayout();

		// Save only opens a dialog, so the file is written later, when OK is pressed; both
		// handlers close the menu right away.
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		btnWidth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The width button only toggles the strip and leaves menuVisible alone.
				if (width.getVisibility() == View.INVISIBLE)
					width.setVisibility(View.VISIBLE);
				else
					width.setVisibility(View.INVISIBLE);
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				painter.clear();
				setMenuVisibility(false);
			}
		});

		btnWidth1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The five choices pass stroke widths 3, 10, 25, 40 and 90 to the painter, then
				// hide the strip.
				painter.setWidth(3);
				width.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
			}
		});
		btnWidth2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				painter.setWidth(10);
				width.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
			}
		});
		btnWidth3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				painter.setWidth(25);
				width.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
			}
		});
		btnWidth4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				painter.setWidth(40);
				width.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
			}
		});
		btnWidth5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				painter.setWidth(90);
				width.setVisibility(View.INVISIBLE);
				setMenuVisibility(false);
			}
		});

		// Stepping left from lesson 5 gives lesson 4 and lesson04/ paths. The right arrow is shown
		// again when leaving the last lesson, and the left arrow hides on reaching 1.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lesson > 1) {
					if (lesson == allLessons)
						btnRight.setVisibility(View.VISIBLE);
					lesson--;
					imagePath = String.format("lesson%02d/img.png", lesson);
					imageTransparentPath = String.format("lesson%02d/img_trans.png", lesson);
					try {
						// BitmapFactory.decodeFile returns null for a missing or unreadable file
						// rather than throwing, so a null bitmap can reach setImageBitmap; the
						// catch only covers a NullPointerException raised along the call chain.
						painter.setImageBitmap(BitmapFactory.decodeFile(resources.extStore.getAbsolutePath() + "/assets/" + imagePath), BitmapFactory.decodeFile(resources.extStore.getAbsolutePath() + "/assets/" + imageTransparentPath));
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				if (lesson == 1)
					btnLeft.setVisibility(View.INVISIBLE);
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the left arrow: the left arrow is shown again when leaving lesson 1,
				// and the right arrow hides on reaching allLessons.
				if (lesson < allLessons) {
					if (lesson == 1)
						btnLeft.setVisibility(View.VISIBLE);
					lesson++;
					imagePath = String.format("lesson%02d/img.png", lesson);
					imageTransparentPath = String.format("lesson%02d/img_trans.png", lesson);
					try {
						painter.setImageBitmap(BitmapFactory.decodeFile(resources.extStore.getAbsolutePath() + "/assets/" + imagePath), BitmapFactory.decodeFile(resources.extStore.getAbsolutePath() + "/assets/" + imageTransparentPath));
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				if (lesson == allLessons)
					btnRight.setVisibility(View.INVISIBLE);
			}
		});
	}

	protected void savePaint() {
		// toSave holds whatever getDrawingCache returns at this moment, and the OK handler writes
		// that bitmap.
		toSave = painter.getDrawingCache();
		painter.setDrawingCacheEnabled(true);

		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		editalert.setTitle(resources.getString("dlg_save"));
		final EditText input = new EditText(this);
		input.setText(title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp);
		editalert.setView(input);
		final Context context = this;

		editalert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = input.getText().toString();
				// Only spaces and newlines are replaced, so "My cat\n" becomes My_cat_.png.
				name = name.replace(" ", "_");
				name = name.replace("\n", "_");
				FileOutputStream fileOutputStream = null;
				File path = null;
				// Public Pictures directory when external storage is mounted, otherwise the app's
				// private files directory.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				} else {
					path = getFilesDir();
				}

				if (!path.exists()) {
					// mkdir creates only the last directory level and its result is not checked.
					path.mkdir();
				}

				File file = new File(path + "/" + name + ".png");

				// An existing file with the same name is deleted first, so saving twice under one
				// name overwrites it.
				if (file.exists())
					file.delete();

				// A failure here is only logged; opening the stream below is the step that shows a
				// toast and stops.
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
				// PNG is lossless, so Android's compressor ignores the quality value of 80.
				toSave.compress(Bitmap.CompressFormat.PNG, 80, bos);

				try {
					// close flushes the buffered bytes to the file; an exception from it is
					// ignored and the toast still follows.
					bos.close();
				} catch (Exception e) {
				}

				// The message is the "toast_save" string followed by the full file path.
				Toast toast = Toast.makeText(getApplicationContext(), resources.getString("toast_save") + file.toString(), Toast.LENGTH_LONG);
				toast.show();

				// Let the media scanner pick up the saved picture
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				context.sendBroadcast(mediaScanIntent);
			}
		});

		editalert.show();
	}

	/**
	 * Writes the current drawing to the fixed name coloringBook.png, replacing the previous shared
	 * image each time. It then offers an ACTION_SEND chooser with the file as the stream and
	 * mtools.getMarketURI() as the text.
	 */
	protected void sharePaint() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		FileOutputStream fileOutputStream = null;
		File path = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			path = getFilesDir();
		}

		if (!path.exists()) {
			path.mkdir();
		}

		File file = new File(path + "/" + "coloringBook" + ".png");

		if (file.exists())
			file.delete();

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
		// Unlike save, this reads the drawing cache at the moment of sharing.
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
	 * With true, a root click listener is installed that calls back with false, so a tap outside
	 * the buttons closes the menu. With false, the strip is hidden and the listener is removed.
	 * Every call in this file passes false.
	 */
	public void setMenuVisibility(boolean v) {
		if (!v) {
			width.setVisibility(View.INVISIBLE);
			root.setOnClickListener(null);
			menuVisible = false;
		} else {
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMenuVisibility(false);
				}
			});
			menuVisible = true;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The painting view is built once, when the root layout has its final size
		if (root == null) {
			root = (RelativeLayout) findViewById(R.id.easy_paint);
			root.setBackgroundDrawable(resources.getDrawable("bg_1280x720_paper"));
			painterLayout = new LinearLayout(this);

			// Padding is a fixed fraction of the root's size. On a root 1280 wide and 720 tall,
			// top is (int) 91.44 = 91, bottom is (int) 131.04 = 131, and left and right are (int)
			// 84.48 = 84.
			int top = (int) (root.getHeight() * 0.127);
			int bot = (int) (root.getHeight() * 0.182);
			int right = (int) (root.getWidth() * 0.066);

			painter = new EasyPaintView(this, null, this);

			// The minimum size is 1920 in both directions, and FIT_CENTER scales the page to fit
			// inside the view while keeping its aspect ratio.
			painter.setMinimumHeight(1920);
			painter.setMinimumWidth(1920);
			painter.setScaleType(ImageView.ScaleType.FIT_CENTER);
			try {
				// Uses the lesson paths set in onCreate, or by an arrow handler if one ran first.
				painter.setImageBitmap(BitmapFactory.decodeFile(resources.extStore.getAbsolutePath() + "/assets/" + imagePath), BitmapFactory.decodeFile(resources.extStore.getAbsolutePath() + "/assets/" + imageTransparentPath));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			painterLayout.addView(painter);
			painterLayout.setPadding(right, top, right, bot);

			// Index 0 places the painting layout first among the root's children, so it is drawn
			// first and the toolbar views are drawn on top of it.
			root.addView(painterLayout, 0);
		}
	}

}
