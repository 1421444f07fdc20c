package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the DCM host API: a plug-in was given a bad argument.
 */
@SuppressWarnings("serial")
public class PluginIllegalArgumentException extends Exception {
}
