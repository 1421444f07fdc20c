package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the DCM host API: receives the result or the failure of a node operation.
 */
public interface NodeCommEventHandler {

	int handleEvent(Object result, Throwable e);
}
