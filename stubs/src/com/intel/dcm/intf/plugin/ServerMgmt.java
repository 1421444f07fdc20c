package com.intel.dcm.intf.plugin;

/**
 * Stand-in for the DCM host API: a server handler, which this plug-in never offers.
 */
public interface ServerMgmt {
}
