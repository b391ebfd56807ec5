/*
 * Appends error and warning lines, with any stack trace, to logs/errors.log under the app's files
 * dir; info and debug calls are dropped. The single shared instance is also a lifecycle listener.
 * On each stop, a log over the limit replaces errors.log.1. zipLogs packs every file in the log
 * dir into logs.zip. Writing, rotating and zipping are all synchronized on the instance, so none
 * of them sees a file halfway through a move.
 */
package com.miritix.logging;

import android.content.Context;

import com.miritix.app.App;
import com.miritix.app.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

/**
 * Writes errors and warnings to a log file in the app's files, for the feedback mail. When the
 * app stops, a file past its size limit is moved aside, so at most two files are kept.
 */
public class FileErrorLogger extends SimpleLifecycle implements AppLog {

	public static final FileErrorLogger logger = new FileErrorLogger();

	/**
	 * 256 KiB is 262,144 bytes. The size is checked only in onStop, so the file can grow past it
	 * while the app runs.
	 */
	static final long MAX_SIZE = 256 * 1024;
	private static final String FILE_NAME = "errors.log";
	/**
	 * SimpleDateFormat is not thread-safe; here it is used only inside the synchronized write.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

	/**
	 * Creates the logs dir if it is missing, on every call. The result of mkdirs is ignored, so a
	 * failure only shows up later as an IOException in write.
	 */
	File logDir() {
		File dir = new File(App.instance().getFilesDir(), "logs");
		dir.mkdirs();
		return dir;
	}

	private synchronized void write(String level, Object source, String text, Throwable ex) {
		// The file is opened in append mode and closed after each entry, so earlier entries stay
		// on disk if the process dies.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(logDir(), FILE_NAME), true))) {
			// The tag is built from the source: a String as it is, a Class by its simple name, any
			// other object by its class's simple name, and null as empty. For example,
			// MainActivity.class gives MainActivity.
			String tag = source == null ? "" : source instanceof String ? (String) source
					: source instanceof Class ? ((Class<?>) source).getSimpleName() : source.getClass().getSimpleName();
			out.println(timeFormat.format(new Date()) + " " + level + " " + tag + ": " + (text != null ? text : ""));
			if (ex != null) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				out.print(sw);
			}
		} catch (IOException e) {
			// Logging failures are only printed to stderr and are never thrown to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * With no args the text is used unformatted, so a lone '%' is kept. Any format error, such as
	 * '%d' with a String, falls back to the raw text.
	 */
	private static String format(String text, Object... args) {
		try {
			return args == null || args.length == 0 ? text : String.format(text, args);
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * setDebug, info and debug do nothing, so only errors and warnings reach the file.
	 */
	@Override
	public void setDebug(boolean debug) {
	}

	@Override
	public void info(Object source, String text, Object... args) {
	}

	@Override
	public void debug(Object source, String text, Object... args) {
	}

	@Override
	public void error(Object source, String text, Object... args) {
		write("ERROR", source, format(text, args), null);
	}

	@Override
	public void error(Object source, Throwable ex) {
		// The text line is the exception's toString, for example 'java.io.IOException: timeout',
		// and its stack trace follows.
		write("ERROR", source, String.valueOf(ex), ex);
	}

	@Override
	public void error(Object source, Throwable ex, String text, Object... args) {
		write("ERROR", source, format(text, args), ex);
	}

	@Override
	public void warn(Object source, String text, Object... args) {
		write("WARN", source, format(text, args), null);
	}

	@Override
	public void warn(Object source, Throwable ex) {
		write("WARN", source, String.valueOf(ex), ex);
	}

	@Override
	public synchronized void onStop(UiLifecycleController container) {
		File log = new File(logDir(), FILE_NAME);
		// length() is 0 when the file does not exist, so nothing is moved then.
		if (log.length() > MAX_SIZE) {
			File old = new File(logDir(), FILE_NAME + ".1");
			// The old .1 file is deleted first, because renameTo may not replace an existing file.
			old.delete();
			log.renameTo(old);
		}
	}

	/** A zip of the log files, in a cache folder that the mail app can read. */
	public synchronized File zipLogs() throws IOException {
		Context context = App.instance();
		// The external cache comes first; the internal cache is used when there is no external
		// storage.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File zip = new File(dir, "logs.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// listFiles returns null if the dir can't be read, and the loop then writes an empty
			// zip. logs.zip sits in a cache dir, so it is never packed into itself.
			File[] files = logDir().listFiles();
			for (File f : files != null ? files : new File[0]) {
				out.putNextEntry(new ZipEntry(f.getName()));
				try (InputStream in = new FileInputStream(f)) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				}
				out.closeEntry();
			}
		}
		return zip;
	}
}
