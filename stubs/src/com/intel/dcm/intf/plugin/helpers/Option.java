package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the DCM host API: one option of a property in a plug-in's schema.
 */
public class Option {

	public final OptionType type;
	public final String value;

	public Option(OptionType type, String value) {
		this.type = type;
		this.value = value;
	}
}
