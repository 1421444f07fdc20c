package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.Properties;

/**
 * Stand-in for the DCM host API: a node handler; results come back through the event handler.
 */
public interface NodeMgmt {

	void setNodeProperties(Properties nodeProperties);

	void connect(NodeCommEventHandler handler);

	void getNodeCapabilities(NodeCommEventHandler handler);

	void getPSUPower(NodeCommEventHandler handler);
}
