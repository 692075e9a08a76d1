/*
 * Keeps session state in static fields shared by every screen in the process, and manages the
 * photo files the camera writes. Pages store their Form through setFormMap, keyed by form name,
 * and read the collected map back through getFormMap. The map lasts until a caller clears it, so
 * it carries over between audits in the same process. Every photo goes into one folder under the
 * public Pictures directory, named from the current time down to the millisecond.
 */
package com.quavilia.vizibeeaudit.util;

import android.net.Uri;
import android.os.Environment;

import com.quavilia.vizibeeaudit.model.Form;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * State shared between the screens of one session, and the photo files of the audits.
 */
public class Utility {

	private static final String IMAGE_DIRECTORY_NAME = "ViziBeeAudit";

	private static HashMap<String, String> areaTypeMap;
	private static HashMap<String, Map<String, String>> dataMap;
	private static List<String> townList;
	// One form per form name, in the order the pages were first stored.
	private static Map<String, Form> formMap = new LinkedHashMap<String, Form>();

	public static void setAreaTypeMap(HashMap<String, String> map) {
		areaTypeMap = map;
	}

	public static HashMap<String, Map<String, String>> getDataMap() {
		return dataMap;
	}

	public static void setDataMap(HashMap<String, Map<String, String>> map) {
		dataMap = map;
	}

	public static List<String> getTownList() {
		return townList;
	}

	public static void setTownList(List<String> list) {
		townList = list;
	}

	/**
	 * Returns the live map, so a caller's clear or put changes what every page sees.
	 */
	public static Map<String, Form> getFormMap() {
		return formMap;
	}

	public static void setFormMap(Form form) {
		// Replaces any earlier Form that has the same name.
		formMap.put(form.getFormName(), form);
	}

	public static String getCurrentDate() {
		// Uses the device's default time zone with US digit formatting.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * A file:// Uri of a new photo file in the app's folder on external storage.
	 */
	public static Uri getOutputMediaFileUri() {
		File mediaStorageDir = getMediaStorageDir();
		if (!mediaStorageDir.exists()) {
			// Creates the folder on first use; it lives in shared external storage, outside the
			// app's private files.
			mediaStorageDir.mkdirs();
		}
		// The millisecond part keeps two captures taken in the same second apart.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return Uri.fromFile(new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg"));
	}

	public static void deleteOutputMediaFiles() {
		// listFiles returns null when the folder is missing or can't be read, and then nothing is
		// deleted.
		File[] files = getMediaStorageDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static void deleteSpecificOutputMediaFiles(Map<String, String> imagePathMap) {
		// Only the map's values are used; null paths are skipped, and the result of each delete is
		// ignored.
		for (String path : imagePathMap.values()) {
			if (path != null) {
				new File(path).delete();
			}
		}
	}

	private static File getMediaStorageDir() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);
	}
}
