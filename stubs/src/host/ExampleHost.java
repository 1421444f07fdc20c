package host;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import drarenor.Activator;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the DCM Plugin Manager: starts the plug-in on a Felix framework as the manager
 * does, prints its schema and capabilities, then works one node made from KEY=VALUE arguments.
 */
public class ExampleHost {

	/** Starts a Felix framework with a throw-away cache. */
	public static Framework startFramework() throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		return framework;
	}

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework();
		BundleContext context = framework.getBundleContext();
		Activator plugin = new Activator();
		plugin.start(context);
		PluginMgmt mgmt = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
		System.out.println("Schema:");
		for (PropertyEx property : mgmt.getPluginProperties()) {
			StringBuilder line = new StringBuilder("  " + property.name);
			for (Option option : property.options) {
				line.append(' ').append(option.type).append('=').append(option.value);
			}
			System.out.println(line);
		}
		System.out.println("Plug-in capabilities: " + mgmt.getPluginCapabilities());
		Properties props = new Properties();
		for (String arg : args) {
			props.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		NodeMgmt node = mgmt.getNodeMgmtInstance(props, new ConcurrentHashMap<>());
		boolean[] connected = new boolean[1];
		node.connect((result, e) -> {
			connected[0] = e == null;
			System.out.println("Connect: " + result + (e == null ? "" : ", " + e));
			return 0;
		});
		if (connected[0]) {
			node.getNodeCapabilities((result, e) -> {
				System.out.println("Node capabilities: " + result + (e == null ? "" : ", " + e));
				return 0;
			});
			node.getPSUPower((result, e) -> {
				System.out.println("PSU power: " + (e == null ? ((InstantaneousPowerData) result).data + " W" : e));
				return 0;
			});
		}
		plugin.stop(context);
		framework.stop();
	}
}
