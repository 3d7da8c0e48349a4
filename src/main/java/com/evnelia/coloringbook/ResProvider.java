/*
 * Looks up strings, string arrays, colors, dimensions and PNG images by name from XML and image
 * files under the app's external cache directory, not from packaged resources. The constructor
 * records the locale and a screen-size bucket, and these pick the values-<country> and
 * values-<screen> folders. Most lookups try a "new/res" tree first and fall back to "res". Strings
 * and dimensions also try a qualified folder before plain "values". Each call reparses its files;
 * only the last opened stream is kept, in the is field, and getDimensPx builds on getDimens.
 */
package com.evnelia.coloringbook;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Проверка ресурсов
 * 
 */
public class ResProvider {
	/**
	 * Screen-size buckets whose constant names go into folder paths through toString, so large
	 * selects "values-large".
	 */
	enum ScreenType {
		small, normal, large, xlarge
	}

	/**
	 * Each file attempt in any lookup reassigns this field, so it holds whichever stream was
	 * opened last.
	 */
	private InputStream is;

	private ScreenType screenType;

	private Configuration config;
	/**
	 * Only getCountry is read from this locale, so folders are keyed by country code: a locale
	 * with country DE selects "values-DE", whatever its language.
	 */
	public Locale locale;
	private Context context;
	/**
	 * Base directory for every path built here; both the "new/res" and "res" trees sit directly
	 * under it.
	 */
	public File extStore;

	public ResProvider(Context context) {
		this.context = context;
		extStore = context.getExternalCacheDir();
		config = context.getResources().getConfiguration();
		locale = config.locale;
		// The mask keeps only the size bits of screenLayout; an undefined size falls to the
		// default branch, which measures the display instead.
		int screenSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenType = ScreenType.small;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			screenType = ScreenType.normal;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenType = ScreenType.large;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			screenType = ScreenType.xlarge;
			break;
		// Неопределенный размер экрана
		default:
			screenType = getScreenType(context);
			break;
		}
	}

	/**
	 * Возвращает тип экрана
	 * 
	 * @param context
	 *            Контекст
	 * @return Тип экрана
	 */
	public ScreenType getScreenType(Context context) {
    	// The bucket comes from height alone in dp, which is pixels divided by density: 1920 px at
    	// density 3.0 gives 640 dp, which is not below 640 and so is large. The height is the
    	// current one, so the same device can land in a smaller bucket in landscape.
    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    float dpHeight = metrics.heightPixels / metrics.density;
	    return dpHeight < 470 ? ScreenType.small : 
	        dpHeight < 640 ? ScreenType.normal : 
	            dpHeight < 960 ? ScreenType.large :
	            dpHeight >= 960 ? ScreenType.xlarge : ScreenType.normal;
	}
	
	/**
	 * Возвращает текстовую строку по имени
	 * 
	 * @param name
	 *            Имя строки
	 * @return Строка
	 */
	public String getString(String name) {
		Document doc;

		// First stage reads new/res/values-<country>/strings.xml; a file that cannot be opened is
		// swallowed and the next stage runs.
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() +  "/new/res/values-" + locale.getCountry() + "/" + "strings.xml"));
			doc = mTools.getXMLDocument(is);

			Element root = doc.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("string");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					String s = elem.getAttribute("name");
					if (s.equals(name)) {
						// A literal backslash-n in the stored text becomes the platform line
						// separator. The first element with a matching name wins, so a later
						// duplicate is ignored.
						return elem.getTextContent().replace("\\n", System.getProperty("line.separator"));
					}
				}
			}
		} catch (IOException e) {
		}
		
		// Second stage reads the unqualified strings file of the new tree.
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/strings.xml"));
			doc = mTools.getXMLDocument(is);
			
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("string");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					String s = elem.getAttribute("name");
					if (s.equals(name)) {
						return elem.getTextContent().replace("\\n", System.getProperty("line.separator"));
					}
				}
			}
		} catch (IOException e) {
		}
		
		// Third stage reads the country file of the res tree, or the plain res file if that cannot
		// be opened; if neither opens, "" is returned at once and the last stage is skipped.
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() +  "/res/values-" + locale.getCountry() + "/" + "strings.xml"));
			doc = mTools.getXMLDocument(is);
		} catch (IOException e) {
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
				doc = mTools.getXMLDocument(is);
			} catch (IOException e1) {
				return "";
			}
		}
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getElementsByTagName("string");
		String result = "";
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				String s = elem.getAttribute("name");
				if (s.equals(name)) {
					return elem.getTextContent().replace("\\n", System.getProperty("line.separator"));
				}
			}
		}
		// Строка не найдена - ищем в файле по умолчанию
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
			// When the country file failed to open, doc was already parsed from this same file, so
			// this pass rescans it without finding anything new.
			doc = mTools.getXMLDocument(is);
			root = doc.getDocumentElement();
			nodes = root.getElementsByTagName("string");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					String s = elem.getAttribute("name");
					if (s.equals(name)) {
						return elem.getTextContent().replace("\\n", System.getProperty("line.separator"));
					}
				}
			}
		} catch (IOException e) {
		}
		// An empty string means the name matched in no file that could be opened.
		return result;
	}

	/**
	 * Only the res tree is read, with the country file taking the place of the plain one rather
	 * than falling back to it per name. The result is null when neither file opens or no array
	 * matches. The loop does not stop at a match, so with duplicate names the last array wins.
	 */
	public String[] getStringArray(String name) {
		Document doc;
		String[] result = null;
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + locale.getCountry() + "/" + "strings.xml"));
			doc = mTools.getXMLDocument(is);
		} catch (IOException e) {
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
				doc = mTools.getXMLDocument(is);
			} catch (IOException e1) {
				return result;
			}
		}

		Element root = doc.getDocumentElement();
		NodeList nodes = root.getElementsByTagName("string-array");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && ((Element) node).getAttribute("name").equals(name)) {
				Element elem = (Element) node;
				// getElementsByTagName collects item elements at any depth below the array
				// element, in document order.
				NodeList nodes2 = elem.getElementsByTagName("item");
				result = new String[nodes2.getLength()];
				for (int ii = 0; ii < nodes2.getLength(); ii++) {
					Node node2 = nodes2.item(ii);
					result[ii] = node2.getTextContent();
				}
			}
		}
		return result;
	}

	/**
	 * Возвращает цвет по имени
	 * 
	 * @param name
	 *            Имя цвета
	 * @return Цвет
	 */
	public int getColor(String name) {
		// Colors use no locale or screen folder: new/res/values/colors.xml, else
		// res/values/colors.xml. A result of 0 stands for both "not found" and a fully transparent
		// black, so callers cannot tell these apart.
		Document doc;
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/colors.xml"));
			doc = mTools.getXMLDocument(is);
		} catch (IOException e1) {
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/colors.xml"));
				doc = mTools.getXMLDocument(is);
			} catch (FileNotFoundException e2) {
				return 0;
			}
		}
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getElementsByTagName("color");
		int result = 0;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				String s = elem.getAttribute("name");
				if (s.equals(name)) {
					// Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
					// IllegalArgumentException on other text, which is not caught here.
					return Color.parseColor(elem.getTextContent());
				}
			}
		}
		// Цвет не найден - ищем в файле по умолчанию
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/colors.xml"));
			// When the first file failed to open, doc already holds this file, so this pass
			// repeats the scan.
			doc = mTools.getXMLDocument(is);
			root = doc.getDocumentElement();
			nodes = root.getElementsByTagName("color");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					String s = elem.getAttribute("name");
					if (s.equals(name)) {
						return Color.parseColor(elem.getTextContent());
					}
				}
			}
		} catch (FileNotFoundException e) {
		}
		return result;
	}

	/**
	 * Возвращает целочисленный размер, переданный в dp или sp
	 * 
	 * @param name
	 *            Имя размера
	 * @return Размер
	 */
	public int getDimens(String name) {
		// Lookup order is new/res/values-<screenType>, then new/res/values, then
		// res/values-<screenType> (or res/values if that file cannot be opened), then res/values. 0
		// is returned when no file opens or no name matches.
		Document doc;
		
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values-" + screenType.toString() + "/" + "dimens.xml"));
			doc = mTools.getXMLDocument(is);
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("dimen");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					String s = elem.getAttribute("name");
					if (s.equals(name)) {
						String out = elem.getTextContent();
						// The units are stripped by text replacement before parsing, so "16dp"
						// gives 16. A value like "12.5dp" or "10px" makes parseInt throw
						// NumberFormatException, which the IOException handlers do not catch.
						out = out.replace("dp", "");
						out = out.replace("sp", "");
						return Integer.parseInt(out);
					}
				}
			}
		} catch (IOException e) {
		}
		
		// Second stage reads the unqualified dimens file of the new tree.
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/dimens.xml"));
			doc = mTools.getXMLDocument(is);
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("dimen");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					String s = elem.getAttribute("name");
					if (s.equals(name)) {
						String out = elem.getTextContent();
						out = out.replace("dp", "");
						out = out.replace("sp", "");
						return Integer.parseInt(out);
					}
				}
			}
		} catch (IOException e) {
		}
		
		// Same pattern as for strings: the screen-bucket file of res, or the plain res file if it
		// cannot be opened; 0 is returned if neither opens.
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + screenType.toString() + "/" + "dimens.xml"));
			doc = mTools.getXMLDocument(is);
		} catch (IOException e) {
			try {
				is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/dimens.xml"));
				doc = mTools.getXMLDocument(is);
			} catch (IOException e1) {
				return 0;
			}
		}
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getElementsByTagName("dimen");
		int result = 0;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				String s = elem.getAttribute("name");
				if (s.equals(name)) {
					String out = elem.getTextContent();
					out = out.replace("dp", "");
					out = out.replace("sp", "");
					return Integer.parseInt(out);
				}
			}
		}
		// Размер не найден - ищем в файле по умолчанию
		try {
			is = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/dimens.xml"));
			// When the bucket file was missing, this reparses the file already scanned above.
			doc = mTools.getXMLDocument(is);
			root = doc.getDocumentElement();
			nodes = root.getElementsByTagName("dimen");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					String s = elem.getAttribute("name");
					if (s.equals(name)) {
						return Integer.parseInt(elem.getTextContent().replace("dp", "").replace("sp", ""));
					}
				}
			}
		} catch (IOException e) {
		}
		// 0 means no opened file held the name.
		return result;
	}

	/**
	 * Получение размера в px из размера, переданного в dp или sp. Внимание,
	 * этот метод пересчитывает и dp, и sp как dp
	 * 
	 * @param name
	 *            Имя размера
	 * @return Размер
	 */
	public int getDimensPx(String name) {
		int dpValue = getDimens(name);
		Resources r = context.getResources();
		// The number from getDimens is scaled by the display density as dp, whatever its unit was.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, r.getDisplayMetrics());
		// The cast truncates toward zero: 15 dp at density 1.5 is 22.5 px and returns 22.
		return (int) px;
	}
	public Bitmap getBitmap(String name) {
		// The new tree wins only when its PNG exists; otherwise the res path is decoded, and
		// BitmapFactory.decodeFile returns null when that file is missing or cannot be decoded.
		File f = new File(extStore.getAbsolutePath() + "/new/res/drawable/" + name + ".png");
		if(f.exists())
			return BitmapFactory.decodeFile(extStore.getAbsolutePath() + "/new/res/drawable/" + name + ".png");
		else
			return BitmapFactory.decodeFile(extStore.getAbsolutePath() + "/res/drawable/" + name + ".png");
	}
	/**
	 * Uses the same existence check as getBitmap, but wraps the chosen file in a BitmapDrawable
	 * built with the app's resources, so the bitmap's density follows the display.
	 */
	public Drawable getDrawable(String name) {
		File f = new File(extStore.getAbsolutePath() + "/new/res/drawable/" + name + ".png");
		if(f.exists())
			return new BitmapDrawable(context.getResources(), extStore.getAbsolutePath() + "/new/res/drawable/" +  name + ".png");
		else
			return new BitmapDrawable(context.getResources(), extStore.getAbsolutePath() + "/res/drawable/" +  name + ".png");
	}

}
