package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the DCM host API: the kinds of property options.
 */
public enum OptionType {
	MANDATORY, HIDDEN, ACCESS_MODE, UNIQUE, DEFAULT, SELECTION
}
