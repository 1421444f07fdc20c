package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;
import java.util.concurrent.ConcurrentMap;

/**
 * Stand-in for the DCM host API: the service a plug-in registers for the Plugin Manager.
 */
public interface PluginMgmt {

	NodeMgmt getNodeMgmtInstance(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException;

	NodeMgmt getNodeMgmtInstance(Properties nodeProperties, ConcurrentMap<PluginContextKey, Object> context)
			throws PluginIllegalArgumentException, PluginInitializationException;

	NodeCapabilities getPluginCapabilities();

	PropertyEx[] getPluginProperties();

	ServerMgmt getServerMgmtInstance(Properties serverProperties) throws PluginIllegalArgumentException, PluginInitializationException;
}
