package com.intel.dcm.core;

/**
 * Stand-in for the DCM host's plug-in logger: writes to the console.
 */
public class PluginLogger {

	public static void info(String message) {
		System.out.println("[INFO] " + message);
	}

	public static void error(String message) {
		System.err.println("[ERROR] " + message);
	}

	public static void error(String message, Throwable e) {
		error(message + ": " + e);
	}
}
