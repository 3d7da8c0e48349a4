/*
 * Shows lesson previews as pages in a page-curl view, then opens the chosen lesson in one of three
 * paint screens picked by the "Mode" intent extra. onCreate reads lesson metadata from an XML file
 * on external storage, builds one map per lesson, and sorts the maps by their order value.
 * PageProvider renders pages from that same list, and the GO button uses it to find the selected
 * lesson. Lessons whose lock value is 4 are gated behind a rewarded video. The fields
 * isVideoAvailable and videoLock are shared by the GO handler, PageProvider and the Vungle
 * callbacks. The current page index is kept across configuration changes through
 * onRetainNonConfigurationInstance.
 */
package com.evnelia.coloringbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.targets.PointTarget;
import com.vungle.sdk.VunglePub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//Activity for displaying images from the SD card
public class PickPictureActivity extends Activity implements VunglePub.EventListener{

	/**
	 * Assigned in onCreate and set to null in onDestroy; onPause, onResume, onBackPressed and
	 * onRetainNonConfigurationInstance use it without a null check.
	 */
	private CurlView mCurlView;						//object CurlView
	ResProvider resources;	   					 	//object ResProvider
	
	ImageView btnMore;								//More button
	ImageView btnChoice;							//GO button
	TextView counter;								//object TextView - display counter images
	TextView modeName;								//object TextView - display mode name 
	ImageView modeIcon;								//object ImageView - display mode icon
	
	int appStoreID;									//app store ID
	/**
	 * Read from the "Mode" extra, defaulting to 0; values 1 to 3 choose the icon, the name text
	 * and the paint activity, while any other value keeps the default icon and an empty name.
	 */
	int mode;										//mode application
	int textSize;									//text size
	Context context;								//Activity context
	PageProvider pageProvider;						//object PageProvider
	mTools mtools;									//object mTools
	
	/*Metadata*/
	int[] lessonIds;								//lesson IDs  
	/**
	 * A value of 4 marks a lesson that is shown with a lock icon and needs the rewarded video
	 * while a video is available.
	 */
	int[] lessonLocks;								//lesson locks
	/**
	 * Used only as the sort key that sets page order.
	 */
	int[] lessonOrders;								//lesson order
	String[] lessonNames;							//lesson names 
	final String ATTRIBUTE_NAME_IMAGE = "image";	//tag attribute of image
	final String ATTRIBUTE_NAME_LOCK = "lock";		//tag attribute of lock
	final String ATTRIBUTE_NAME_ORDER = "order";	//tag attribute of order
	final String ATTRIBUTE_NAME_ID = "id";			//tag attribute of lesson id
	final String ATTRIBUTE_NAME_NAME = "name";		//tag attribute of lesson name
	
	/*Vungle*/
	boolean isVideoAvailable = false;						//video availability flag
	/**
	 * Starts true and is cleared in onVungleView once enough of an ad is watched; nothing shown
	 * sets it back, so the unlock lasts for this activity instance.
	 */
	boolean videoLock = true;								//video lock flag
	
	// Showcase
	private ShowcaseView showcaseView;
	
    /** Create Activity */
	//---------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        
        setContentView(R.layout.pick_activity);
        resources = new ResProvider(this);
        
      //set background
        LinearLayout controls = (LinearLayout)findViewById(R.id.pick_layout);
        controls.setBackgroundDrawable(resources.getDrawable("bg_1280x720"));
        
        /*set size of panels*/
		LinearLayout top_panel = (LinearLayout)findViewById(R.id.top_layout);
		top_panel.getLayoutParams().height = resources.getDimensPx("button_size");
		LinearLayout bottom_panel = (LinearLayout)findViewById(R.id.bottom_layout);
		bottom_panel.getLayoutParams().height = resources.getDimensPx("button_size");
		
		//create a new object PointTarget and display a showcase view
		PointTarget target = new PointTarget(getResources().getDisplayMetrics().widthPixels,resources.getDimensPx("button_size"));
		showcaseView = ShowcaseView.insertShowcaseView(target, this, "Turn the page", "");
		showcaseView.setShowcase(target, true);
		//animate dynamic image and full view
		showcaseView.animateGesture(getResources().getDisplayMetrics().widthPixels, resources.getDimensPx("button_size"), 0, resources.getDimensPx("button_size") + 100);
		
		//Touch Listener for showcase view
		showcaseView.setOnTouchListener(new View.OnTouchListener()
	    {
			// Hides the hint and passes the same event to the curl view, so the first swipe on the
			// overlay also turns the page; returning true consumes the event.
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
	    	    //hide full view
	        	showcaseView.hide();
	        	//touch on curl view
	        	mCurlView.onTouch(v, event);
	        	return true;
	        }
	    });
        
        //objects init
        context = this;
        mode = getIntent().getIntExtra("Mode", 0);
        mtools = new mTools(this);
        appStoreID = mtools.getAppStoreID();
        // Must run before modeName and counter are styled, since both use this pixel size.
        textSize = getTextSize();
        Typeface myTypeface = Typeface.createFromFile(new File(resources.extStore.getAbsolutePath() + "/assets/font/majallab.ttf"));
        
        //Set the mode icon
        modeIcon = (ImageView)findViewById(R.id.ico_mode);
        modeIcon.getLayoutParams().width = resources.getDimensPx("button_size");
		modeIcon.setImageBitmap(resources.getBitmap("button_choise_720"));
		
		//Set the mode name
        modeName = (TextView)findViewById(R.id.name_mode);
		// Copies the existing layout params so the width and height are kept and only a left
		// margin is added.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(modeName.getLayoutParams());
		lp.setMargins(resources.getDimensPx("margin_big_size"), 0, 0, 0);
        modeName.setLayoutParams(lp);
        modeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		modeName.setTypeface(myTypeface);
		modeName.setTextColor(Color.WHITE);
		String modeText = "";
      
		switch (mode) {
			
			//If the mode "Easy Paint"
			case 1: 
				//Set the mode icon
				modeText = resources.getString("mode_baby");
				modeName.setText(modeText);
				modeIcon.setImageBitmap(resources.getBitmap("baby"));
				break;
				
			//If the mode "Fill Paint"
			case 2: 
				//Set the mode icon
				modeText = resources.getString("mode_kid");
				modeName.setText(modeText);
				modeIcon.setImageBitmap(resources.getBitmap("kid"));	
				break;
				
			//If the mode "Free Paint"
			case 3:
				//Set the mode icon
				modeText = resources.getString("mode_todler");
				modeName.setText(modeText);
				modeIcon.setImageBitmap(resources.getBitmap("toddler"));
				break;
		}
		
		/*Vungle*/
		VunglePub.init(this, resources.getString("key_vungle"));			//Vungle initialization
		VunglePub.setEventListener(this);									//Vungle listener
		isVideoAvailable = VunglePub.isVideoAvailable(true);				//video availability
		
		 //Set text view "counter"
	    counter = (TextView)findViewById(R.id.counter);
	    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(counter.getLayoutParams());
	    lparams.setMargins(resources.getDimensPx("margin_big_size"), 0, 0, 0);
	    counter.setLayoutParams(lparams);
	    counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    counter.setTypeface(myTypeface);
	    counter.setTextColor(Color.WHITE);
	    
	    /*Initialization of the meta-data lessons*/
	    Document doc = null;
		try 
	    {
			//get data from the XML file
			doc = mTools.getXMLDocument(new FileInputStream(resources.extStore.getAbsolutePath() + "/assets/" + Global.xmlListFile));
		}
	    
	    catch (IOException e1) 
	    {
	    	// If the lesson list can't be read, the activity closes; the return keeps the rest of
	    	// onCreate from using a null document.
	    	e1.printStackTrace();
			finish();
			return;
		}
	    
	    Element element = doc.getDocumentElement();
        NodeList nodeList = element.getElementsByTagName("lesson");
		int cntNodes = nodeList.getLength();
		// Each array is indexed by the element's position in the XML, so entry a of every array
		// describes the same lesson.
		lessonIds = new int[cntNodes];
		lessonLocks = new int[cntNodes];
		lessonOrders = new int[cntNodes];
		lessonNames = new String[cntNodes];
		
		for(int a=0; a < nodeList.getLength() ;a++)
		{
			Node node = nodeList.item(a);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eElement = (Element) node;
				try {
					// Reads the id from a child element; if there is none, item(0) gives null, the
					// NullPointerException is caught, and the id attribute is used instead, e.g.
					// <lesson id="3">. Lock, order and name have no such fallback and must be
					// child elements.
					lessonIds[a] = Integer.parseInt(eElement.getElementsByTagName(ATTRIBUTE_NAME_ID).item(0).getTextContent()); 
				}catch (NullPointerException e){
					lessonIds[a] = Integer.parseInt(eElement.getAttribute(ATTRIBUTE_NAME_ID));
				}
				
				lessonLocks[a] = Integer.parseInt(eElement.getElementsByTagName(ATTRIBUTE_NAME_LOCK).item(0).getTextContent());
				
				lessonOrders[a] = Integer.parseInt(eElement.getElementsByTagName(ATTRIBUTE_NAME_ORDER).item(0).getTextContent());
				
				lessonNames[a] = eElement.getElementsByTagName(ATTRIBUTE_NAME_NAME).item(0).getTextContent();
			}
		}
		
		//Preview image paths of the lessons
		String[] lessonImages = new String[cntNodes];
		// Builds a zero-padded folder name, e.g. id 7 gives "lesson07/img_pr.png" and id 123 gives
		// "lesson123/img_pr.png".
		for(int a=0;a<lessonImages.length;a++)
			lessonImages[a] = String.format("lesson%02d/img_pr.png", Integer.valueOf(lessonIds[a]));
		
		//append all the images into an array
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(cntNodes);
		Map<String, Object> m;
		for (int i = 0; i < cntNodes; i++) {
		    m = new HashMap<String, Object>();
		    m.put(ATTRIBUTE_NAME_IMAGE, lessonImages[i]);
		    m.put(ATTRIBUTE_NAME_LOCK, lessonLocks[i]);
		    m.put(ATTRIBUTE_NAME_ORDER, lessonOrders[i]);
		    m.put(ATTRIBUTE_NAME_ID, lessonIds[i]);
		    m.put(ATTRIBUTE_NAME_NAME, lessonNames[i]);
		    data.add(m);
		}
		
		//new comparator
		Comparator<Map<String, Object>> comparator = new Comparator<Map<String, Object>>(){
					
			@Override
			public int compare(Map<String, Object> obj1, Map<String, Object> obj2) {
				// Orders are stored as Integer, so toString and parseInt recover the number; the
				// result sorts ascending, e.g. orders 5 and 2 give 3, which puts the second lesson
				// first.
				int h0 = Integer.parseInt(obj1.get(ATTRIBUTE_NAME_ORDER).toString());
				int h1 = Integer.parseInt(obj2.get(ATTRIBUTE_NAME_ORDER).toString());
				int res = h0 - h1;
				return res;
			}
		};
		// From here on, a page index refers to the sorted list, and both PageProvider and the GO
		// button read this same list.
		Collections.sort(data, comparator);
		
		int index = 0;
		// Restores the Integer returned by onRetainNonConfigurationInstance, so a rotation reopens
		// the same page.
		if (getLastNonConfigurationInstance() != null) {
			index = (Integer) getLastNonConfigurationInstance();
		}
		
		//set some parameters for pager
		pageProvider = new PageProvider(data);
		// The shown counter is 1-based: index 0 with 12 lessons reads "1/12".
		counter.setText((index + 1) + "/" + pageProvider.getPageCount());
		mCurlView = (CurlView) findViewById(R.id.curl);
		mCurlView.setPageProvider(pageProvider);
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());
		mCurlView.setCurrentIndex(index);
		mCurlView.setAllowLastPageCurl(false);
		mCurlView.setActivity(this);
		
		//Set the More button
		btnMore = (ImageView)findViewById(R.id.button_more);
		btnMore.setImageBitmap(resources.getBitmap("button_more"));
		btnMore.setOnClickListener(new View.OnClickListener() 
		{
        	
        	@Override
        	public void onClick(final View v) 
        	{
        		
        		/*Show more apps*/
        		if(appStoreID == 1 || appStoreID == 0)
        		{
        			if(mtools.isOnline())
        			{
	        			Intent more_apps = new Intent(PickPictureActivity.this, MoreAppsActivity.class);
						startActivity(more_apps);
        			}else{
        				
        				String msgDialogTitle = resources.getString("dlg_inet_title");
        				String msgDialogText = resources.getString("dlg_inet_msg");
        				mtools.msgbox(msgDialogTitle, msgDialogText);
        			}
				}else if(appStoreID == 2){mtools.openMoreApps("MyApps");}
        	}
        });
		
		//Set the GO button
		btnChoice = (ImageView)findViewById(R.id.button_choise);
		btnChoice.setImageBitmap(resources.getBitmap("button_go"));
		btnChoice.getLayoutParams().width = resources.getDimensPx("button_widht");
		btnChoice.getLayoutParams().height = resources.getDimensPx("button_size");
		btnChoice.setOnClickListener(new View.OnClickListener() 
		{
        	
			@Override
			public void onClick(View v) 
        	{
			  boolean bShowLesson = true; // whether the lesson may be opened

			  /*if the video content is locked*/
			  if( Integer.parseInt(data.get(mCurlView.getCurrentIndex()).get(ATTRIBUTE_NAME_LOCK).toString()) == 4 & isVideoAvailable & videoLock)
			  {
				    bShowLesson = false; // lesson is locked by default
				
					  String msgDialogTitle = resources.getString("dlg_video_title");
					  String msgDialogText = resources.getString("dlg_video_msg");
					  //show the window with the possibility of disclosure of the content
					  bShowLesson = mtools.getYesNoWithExecutionStop(msgDialogTitle, msgDialogText);
					  if(bShowLesson){
						  VunglePub.displayIncentivizedAdvert(true);
						  bShowLesson = false; // the lesson is not opened while the video plays
					  }
			  }
			  
			  //if the content is open
			  if(bShowLesson){
			
				   Intent intent = null;
				   /*run the appropriate mode*/
				   switch(mode){
					  case 1:
						  intent = new Intent(PickPictureActivity.this.context, EasyPaintActivity.class);
						  break;
					  case 2:
						  intent = new Intent(PickPictureActivity.this.context, FillPaintActivity.class);
						  break;
					  case 3:
						  intent = new Intent(PickPictureActivity.this.context, FreePaintActivity.class);
						  break;
				   }
				
				   // The id and name are passed as strings, and the lesson count is passed as an
				   // int under "lessons".
				   intent.putExtra("id", data.get(mCurlView.getCurrentIndex()).get(ATTRIBUTE_NAME_ID).toString());
				   intent.putExtra("name", data.get(mCurlView.getCurrentIndex()).get(ATTRIBUTE_NAME_NAME).toString());
				   intent.putExtra("lessons", pageProvider.getPageCount());
				   startActivity(intent);
				   //end current activity
				   fin();
				   
			  }
        	}});
		
    }
    
    /** End Activity */
	//---------------------------------------------------------------------------------------
	public void fin()
	{
		finish();
	}
	
	/** Back pressed */
	//---------------------------------------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		// Clears the curl view before the default back handling.
		mCurlView.clear();
		super.onBackPressed();	
		System.gc();
		fin();
	}
    
	/** Pause Activity */
	//---------------------------------------------------------------------------------------
	@Override
	public void onPause() {
		super.onPause();
		mCurlView.onPause();
		VunglePub.onPause();
	}
	
	/** Resume Activity */
	//---------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		mCurlView.onResume();
		VunglePub.onResume();
		// Refreshes availability on return, since the video may have loaded while the activity was
		// paused.
		isVideoAvailable = VunglePub.isVideoAvailable(true);
	}
	
	//Destroy Activity
	@Override
	public void onDestroy() {
		// onDestroy can run after onCreate returned early on a read failure, so the view is only
		// cleared when present.
		if (mCurlView != null) {
			mCurlView.clear();
		}
		mCurlView = null;
		pageProvider = null;
		super.onDestroy();
	}
	
	/** Save Activity */
	//---------------------------------------------------------------------------------------
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The boxed index comes back in onCreate through getLastNonConfigurationInstance.
		return mCurlView.getCurrentIndex();
	}
	
	 /** Display counter */
	//---------------------------------------------------------------------------------------
	public void setCounter(final int index)
	{
		// Posts to the main looper so the TextView is changed on the UI thread whatever thread
		// calls this method. The index is shown as given, unlike onCreate, which adds 1.
		Handler mainHandler = new Handler(getBaseContext().getMainLooper());

		Runnable myRunnable = new Runnable() 
		{
		        @Override
		        public void run() 
		        {
		            counter.setText(index + "/" + pageProvider.getPageCount());
		        }
	    };
	    mainHandler.post(myRunnable);
	}
	
	/*Vungle*/
	//---------------------------------------------------------------------------------------
	@Override
	public void onVungleView(double watchedSeconds, double totalAdSeconds)
	{
			// Unlocks once at least 80% of the ad was watched, e.g. 24 of 30 seconds gives 0.8 and
			// passes, while 23 seconds does not.
			if((watchedSeconds/totalAdSeconds) >= 0.80)
			{
				isVideoAvailable = VunglePub.isVideoAvailable();
				videoLock = false;
			}
	}
	
	@Override
	public void onVungleAdEnd() {
		// Availability is re-read after each ad, since the one just shown may have been the last
		// one ready.
		isVideoAvailable = VunglePub.isVideoAvailable();
	}
	
	@Override
	public void onVungleAdStart() {
	}
	
	/**
	 * Holds the same sorted list built in onCreate, so page index i matches data.get(i) in the GO
	 * handler.
	 */
	private class PageProvider implements CurlView.PageProvider {

		ArrayList<Map<String, Object>> data;
		public PageProvider(ArrayList<Map<String, Object>> data) {
			this.data = data;
		}

		@Override
		public int getPageCount() {
			return this.data.size();
		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
	
			//Update status of vungle availability
			isVideoAvailable = VunglePub.isVideoAvailable();
		
			// image pre-loading
			Bitmap front = null;
			try 
			{
				// decodeFile gives null when the file is missing or can't be decoded; the catch
				// handles a missing image entry in the map.
				front = BitmapFactory.decodeFile(resources.extStore.getAbsolutePath() + "/assets/" + data.get(index).get(ATTRIBUTE_NAME_IMAGE).toString());
			}catch (NullPointerException e) {e.printStackTrace();}
			
			/*If the content is locked*/
			if( Integer.parseInt(data.get(index).get(ATTRIBUTE_NAME_LOCK).toString()) == 4 & isVideoAvailable & videoLock )
			{
			    // A mutable ARGB_8888 copy is needed because Canvas can only draw into a mutable
			    // bitmap. The icon's top-left sits at 40% of each side, e.g. a 500x400 preview
			    // puts it at (200, 160).
			    front = front.copy(Bitmap.Config.ARGB_8888, true);
				Canvas c = new Canvas(front);
				int iconLeft = (int) (front.getWidth() * 0.4);
				int iconTop = (int) (front.getHeight() * 0.4);
				Bitmap b = ((BitmapDrawable)resources.getDrawable("ico_lock_video")).getBitmap();
				c.drawBitmap(b, iconLeft, iconTop ,new Paint());
			}
			
			page.setTexture(front, CurlPage.SIDE_FRONT);
			// Only the front carries the image; the back of a turning page is plain white.
			page.setColor(Color.WHITE, CurlPage.SIDE_BACK);
		}
	}
	
	/** Single page view without margins */
	//---------------------------------------------------------------------------------------
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {
			mCurlView.setViewMode(1);

			// Reapplied on every size change so the page fills the view with no border.
			mCurlView.setMargins(.0f, .0f, .0f, .0f);
		}
	}
	
	/** Getting size of the text */
	//---------------------------------------------------------------------------------------
	public int getTextSize()
	{
		// Scales the text from the screen width and the diagonal size in inches. For example,
		// 1280x720 px at 320 dpi is 4 by 2.25 inches, a diagonal of about 4.59. 1280*2/100 is 25
		// in integer division, 25*4.59 is about 114.7, and (1280 - 114.7)*0.12 is about 139.8,
		// which is cast down to 139 px.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int widthPx = dm.widthPixels;
	    int heightPx = dm.heightPixels;
	    float wi = widthPx / dm.xdpi;
		float hi = heightPx / dm.ydpi;
		float screenInches = (float) Math.sqrt(wi * wi + hi * hi);
		return (int) ((widthPx - ((widthPx * 2 / 100) * screenInches)) * 0.12);
	}

}
