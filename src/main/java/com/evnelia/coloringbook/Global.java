/*
 * Holds shared constants: the three mode codes passed as the "Mode" extra to the picture picker,
 * plus fixed file and prefix names.
 */
package com.evnelia.coloringbook;

class Global {
	// mode baby
	public static int MODE_EASY_COLOR = 1; 
	
	// mode kid
	public static int MODE_FILL_IN = 2;
	
	// mode toddler
	public static int MODE_FREE_COLOR = 3;
	
	
	public static final String xmlListFile = "listdata.xml";
	
	public static final String imgIconFile = "img_pr.png";
	
	public static final String namePxLesson = "lesson";

}
