package com.galravo.backup.AppData;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * The application log: each record goes to logcat and to the live records list, and message 0 is
 * posted to the handler set by setHandler so a screen showing the list can refresh.
 */
public class BackupLog {
	private static final String TAG = "Backup";

	public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
	private static Handler handler;

	public static void setHandler(Handler h) {
		handler = h;
	}

	public static void log(Level level, String msg) {
		log(level, msg, null);
	}

	public static void log(Level level, Class<?> cls, String method, String msg) {
		log(level, cls.getSimpleName() + "." + method + ": " + msg, null);
	}

	public static void log(Level level, String msg, Throwable t) {
		String record = level.getName() + ": " + msg + (t == null ? "" : " (" + t + ")");
		if (level.intValue() >= Level.SEVERE.intValue()) {
			Log.e(TAG, record, t);
		} else if (level.intValue() >= Level.WARNING.intValue()) {
			Log.w(TAG, record, t);
		} else {
			Log.i(TAG, record, t);
		}
		records.add(record);
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage(0);
		}
	}
}
