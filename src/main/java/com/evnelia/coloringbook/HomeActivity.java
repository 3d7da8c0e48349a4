/*
 * Launch screen that unpacks bundled archives into external storage in a background task whenever
 * the app's versionCode is newer than the last one fully unpacked, and then builds its start
 * button and launch prompts. onCreate loads saved counters and starts UnzipAsyncTask, whose
 * onPostExecute calls buildInterface once unpacking is done or skipped. Archives are read through
 * XORInputStream, keyed with the package name's bytes, and then parsed as zip. Launch, rating and
 * last-unpacked-version counters persist in this activity's private preferences. Subclasses supply
 * the ad hooks, and the static activity field lets MainActivity reach them.
 */
package com.evnelia.coloringbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class HomeActivity extends Activity {
	
	public abstract void setAdView(LinearLayout ad_view);
	public abstract void destroyAd();
	public abstract void showAdFullscreen();
	
	/**
	 * lastVersion is the versionCode last fully unpacked, or 0 if never; unpacking runs while it
	 * is below currentVersion.
	 */
	int currentVersion, lastVersion, appStoreID;
	ResProvider resources;
	/**
	 * Set in onCreate to the latest instance; MainActivity reads it to trigger full-screen ads.
	 */
	public static HomeActivity activity;
	private mTools mtools;
	/**
	 * Defaults to 1 and counts down once per build that reaches the rating switch; at 0 the rating
	 * dialog shows, and -1 disables it.
	 */
	private int launchesToRate;		
	private long LaunchCounter = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		resources = new ResProvider(this);
		mtools = new mTools(this);
		System.gc();
		LoadSettings();
		try {
			currentVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falling back to 1 still leaves a fresh install, with lastVersion 0, needing to
			// unpack.
			currentVersion = 1;
		}
		// buildInterface runs from onPostExecute, which is posted to the main thread, so it runs
		// after this onCreate has set the layout it looks up.
		UnzipAsyncTask task = new UnzipAsyncTask(this);
		task.execute();
		super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
	}
	
	protected void buildInterface(){
		appStoreID = mtools.getAppStoreID();
		LinearLayout start = (LinearLayout)findViewById(R.id.start);
		start.setBackgroundDrawable(resources.getDrawable("back"));
		
		final Intent intent = new Intent(this, MainActivity.class);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HomeActivity.this.startActivity(intent);
			}
		});
		// Persisted counter, saved at once since the prompt below may return early. The more-apps
		// prompt appears only on the third and fifth builds.
		LaunchCounter++;
		SaveSettings();
		if((LaunchCounter == 5 || LaunchCounter == 3)){
			String title = resources.getString("dlg_moreapps");
			// Only a true answer leads anywhere: store IDs 0 and 1 open MoreAppsActivity when
			// online, 2 opens the store list, and other IDs do nothing.
			if(mtools.getYesNoWithExecutionStop("", title)){
				if(appStoreID == 1 || appStoreID == 0){
					if(mtools.isOnline()){
						Intent temp = new Intent(HomeActivity.this,MoreAppsActivity.class); 
						startActivity(temp);
						// Returning here skips the rating countdown for this build.
						return;
					}
					else{
						String title2 = resources.getString("dlg_inet_title"), msg = resources.getString("dlg_inet_msg");
						mtools.msgbox(title2, msg);
						return;
					}
					
				}
				else if(appStoreID == 2)
					mtools.openMoreApps("MyApps"); 
			}
		}
		SaveSettings();
		// Trace with the default 1: the first build drops it to 0 and the second shows the dialog.
		// A positive result sets -1 and stops all prompts; otherwise it resets to 2, so two more
		// counted builds pass before it shows again.
		switch (launchesToRate) {
		case -1: break;
		case 0:
			int retval = mtools.showRateDialog2();
			if(retval > 0){
				launchesToRate = -1;
				SaveSettings();
			}
			else{
				launchesToRate = 2;
				SaveSettings();
			}
			break;			
		default:
			launchesToRate--;
			SaveSettings();
			break;
		}
	}
	
	private void LoadSettings(){
		SharedPreferences Settings = getPreferences(MODE_PRIVATE);
        launchesToRate = Settings.getInt("LaunchesToRate", 1);
        // LastVersion is written only by the unzip task, never by SaveSettings.
        lastVersion = Settings.getInt("LastVersion", 0);
        LaunchCounter = Settings.getLong("LaunchCounter", 0);
	}
	private void SaveSettings(){
		SharedPreferences Settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor Editor = Settings.edit();
        Editor.putInt("LaunchesToRate", launchesToRate);
        Editor.putLong("LaunchCounter", LaunchCounter);
        Editor.commit();
	}
	// Unzip in Background
	public class UnzipAsyncTask extends AsyncTask<Object, Object, Object> {
	    /**
	     * Created only when unpacking is needed. onPostExecute dismisses it under the same test,
	     * and lastVersion is not changed in memory during the run, so the two checks agree.
	     */
	    ProgressDialog dialog;
	    Context context;
	    public UnzipAsyncTask(Context context) {
	      this.context = context;
	   }
	    @Override
	    protected void onPreExecute() {
	    	if(lastVersion < currentVersion)
	    		dialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
	    }
	    @Override
	    protected Object doInBackground(final Object... args) {
	    	if(lastVersion < currentVersion){
	    		// The data resource is always unpacked. raw.dat and assets.dat are optional, and
	    		// a missing one is skipped.
	    		boolean done = unzip(getResources().openRawResource(R.raw.data), resources.extStore.getAbsolutePath() + "/", getPackageName());
	    		// done &= keeps any earlier failure, while an exception from opening the asset
	    		// leaves done unchanged.
	    		try {done &= unzip(getAssets().open("raw.dat"), resources.extStore.getAbsolutePath() + "/new/", getPackageName());} 
	    		catch (Exception e) {}
	    		try {done &= unzip(getAssets().open("assets.dat"), resources.extStore.getAbsolutePath() + "/assets/", getPackageName());} 
	    		catch (Exception e) {}
	    		// The version is stored only once everything is unpacked, so later runs with the
	    		// same versionCode skip unpacking, and a run that failed or was cut short unpacks
	    		// again.
	    		if (done) {
	    			SharedPreferences Settings = getPreferences(MODE_PRIVATE);
	    			SharedPreferences.Editor Editor = Settings.edit();
	    			Editor.putInt("LastVersion", currentVersion);
	    			Editor.commit();
	    		}
	    	}
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(final Object result) {
	    	if(lastVersion < currentVersion)
	    		dialog.dismiss();
	    	buildInterface();
	    }

	}
	// Unzip an XOR-encoded archive; nested .zip entries are extracted into a folder of the same name
	private boolean unzip(InputStream zipFile, String extDir , String pass) {
		
		// Returns true only when the whole archive is read without an IOException, and false for a
		// null stream or on error. Files are written under extDir, and each nested .zip is
		// expanded by mTools.unzip and then deleted.
		if(zipFile != null){
			// Path of the last file written; the nested-zip step below relies on it naming the
			// entry just extracted.
			String fname = "";
			byte[] buffer = new byte[1024];
			try {
	            ZipInputStream zis = new ZipInputStream(new XORInputStream(zipFile, pass.getBytes()));
	            ZipEntry ze = zis.getNextEntry();
	            while (ze != null) {
	                if (!ze.isDirectory()) {
	                    String filename = ze.getName();
	                    File file = new File(extDir + filename);
	                    // The canonical path is split at its last slash into folder and name, so
	                    // the folder can be created before the file is opened.
	                    String path=file.getCanonicalPath();
	                    filename = path.substring(path.lastIndexOf("/") + 1);
	                    path = path.substring(0, path.lastIndexOf("/"));
	                    new File(path).mkdirs();
	                    File fmd = new File(path, filename);
	                    fmd.createNewFile();
	                    FileOutputStream fout = new FileOutputStream(fmd);
	                    fname = path + "/" + filename;
	                    int n;
	                   
	                    // ZipInputStream returns -1 at the end of the current entry, so this
	                    // copies one entry, and getNextEntry then moves on.
	                    while ((n = zis.read(buffer)) > 0) {
	        				fout.write(buffer, 0, n);
	        			}
	                    fout.close();
	                } else
	                    new File(extDir + ze.getName()).mkdirs();
	                if(ze.getName().endsWith(".zip")){
	                	// For example, /x/pack.zip becomes the folder /x/pack; replace removes
	                	// every ".zip" in the path, not only the suffix.
	                	String folderName = fname.replace(".zip", "");
	                	new File(folderName).mkdir();
	                	mTools.unzip(fname, folderName + "/");
	                	File fl = new File(fname);
	                	fl.delete();
	                }
	                ze = zis.getNextEntry();
	            }
	            zis.close();
	            return true;
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
		return false;
	}
	
	/**
	 * Undoes a repeating-key XOR: stream byte i is XORed with key[i mod key.length], so with a
	 * 3-byte key, bytes 0, 1, 2 and 3 use key[0], key[1], key[2] and key[0]. Only the single-byte
	 * read is overridden, so bulk reads by ZipInputStream go through InputStream's default loop
	 * over read(). A null or empty key passes bytes through unchanged.
	 */
	public class XORInputStream extends InputStream {
		private InputStream in;
		private int index;
		private byte[] key;
		public XORInputStream(InputStream in, byte... key) {
			this.in = in;
			this.key = key;
		}
		@Override
		public int read() throws IOException {
			final int b = this.in.read();
			if (b == -1 || this.key == null || this.key.length == 0)
				return b;
			// The index wraps just before use, so it stays within 0..length-1 at each lookup.
			if (index == this.key.length)	index = 0;
			return b ^ this.key[index++];
		}
		@Override
		public void close() throws IOException {
			in.close();
		}
	}
	

}
