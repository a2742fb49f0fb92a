/*
 * Looks up resource IDs by name and type in the app's package, and reads streams or raw resources
 * as UTF-8 text; readResourceString uses the context from init, so init must run first.
 */
package com.norratro.game.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the app's resources by name.
 */
public class ResourceUtil {
	/** The context that readResourceString reads through, handed in by GameConfig.init. */
	private static Context context;

	public static void init(Context context) {
		// Only the application context is kept, so the static field does not hold on to an
		// activity.
		ResourceUtil.context = context.getApplicationContext();
	}

	/**
	 * The id of the raw resource of that name, else of the xml resource, else 0.
	 */
	public static int getResourceId(Context context, String name) {
		// When both raw and xml have a resource of that name, the raw ID wins.
		int id = getId(context, name, "raw");
		return id != 0 ? id : getId(context, name, "xml");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * The text of the resource of that type named by the file name without its extension, or null
	 * when there is none.
	 */
	public static String readResourceString(String type, String fileName) {
		int dot = fileName.lastIndexOf('.');
		// For example, "bgm.json" becomes "bgm" and "a.b.c" becomes "a.b"; a name with no dot is
		// used whole.
		int id = getId(context, dot < 0 ? fileName : fileName.substring(0, dot), type);
		if (id == 0) {
			return null;
		}
		try {
			return readString(context.getResources().openRawResource(id));
		} catch (IOException e) {
			GameLog.log("readResourceString error", e);
			return null;
		}
	}

	/** Reads the stream as UTF-8 text and closes it. */
	public static String readString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return out.toString("UTF-8");
		} finally {
			// Closed even when a read fails, so callers need not close it themselves.
			in.close();
		}
	}
}
