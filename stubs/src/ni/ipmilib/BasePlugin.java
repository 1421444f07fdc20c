package ni.ipmilib;

import com.intel.dcm.intf.plugin.PluginContextKey;

import java.util.concurrent.ConcurrentMap;

/**
 * Stand-in for the IPMI library's base of a node plug-in: keeps the context the host hands in.
 */
public class BasePlugin {

	protected ConcurrentMap<PluginContextKey, Object> context;

	public void setContext(ConcurrentMap<PluginContextKey, Object> context) {
		this.context = context;
	}
}
