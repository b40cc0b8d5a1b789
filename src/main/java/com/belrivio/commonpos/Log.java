package com.belrivio.commonpos;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * The tool's only output: d and s print "TAG: message" lines on standard output, e on standard
 * error. init sets both streams to UTF-8 once, so the Chinese result messages read the same in
 * any locale; the methods also work before init.
 */
public class Log {
	private static boolean inited = false;

	public static synchronized void init() {
		if (inited) {
			return;
		}
		try {
			System.setOut(new PrintStream(System.out, true, "UTF-8"));
			System.setErr(new PrintStream(System.err, true, "UTF-8"));
			inited = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void d(String tag, String msg) {
		System.out.println(tag + ": " + msg);
	}

	public static void s(String tag, String msg) {
		d(tag, msg);
	}

	public static void e(String tag, String msg) {
		System.err.println(tag + ": " + msg);
	}
}
