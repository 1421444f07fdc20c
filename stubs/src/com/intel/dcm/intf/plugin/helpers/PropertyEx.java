package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the DCM host API: one property of a plug-in's schema, with its options.
 */
public class PropertyEx {

	public final String name;
	public final Option[] options;

	public PropertyEx(String name) {
		this(name, new Option[0]);
	}

	public PropertyEx(String name, Option[] options) {
		this.name = name;
		this.options = options;
	}
}
