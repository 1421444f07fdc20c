package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the DCM host API: a plug-in could not set up a handler.
 */
@SuppressWarnings("serial")
public class PluginInitializationException extends Exception {
}
