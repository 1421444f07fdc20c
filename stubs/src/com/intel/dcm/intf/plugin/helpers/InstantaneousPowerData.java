package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the DCM host API: a power reading.
 */
public class InstantaneousPowerData {

	/** Watts. */
	public int data;
}
