/*
 * Registers a plugin-management service with the OSGi framework when the bundle starts, and
 * removes it when the bundle stops. The registered nested manager describes what the plugin
 * supports through a fixed property list and a fixed capability set. Both are built once when the
 * class loads and are shared by every caller. The manager also creates one DrareNorImpl node
 * handler per property set, and the two-argument factory also hands that handler the framework
 * context map. No server-level handlers are ever produced.
 */
package drarenor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginContextKey;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;
import java.util.concurrent.ConcurrentMap;

import ni.ipmilib.BasePlugin;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The DCM Plugin Manager calls the start() method of this class upon loading the
 * bundle containing the plugin provided by this class.
 */
public class Activator implements BundleActivator {

	/**
	 * Kept from start so that stop can withdraw the same registration, so stop needs start to have
	 * run first.
	 */
	@SuppressWarnings("rawtypes")
	private ServiceRegistration drareNorReg;

	@SuppressWarnings("unchecked")
	public void start(BundleContext context) throws Exception {
		PluginLogger.info("SuperMicro FatTwin plug-in launched...");
		// Registers under the PluginMgmt interface name with no service properties, so lookups by
		// that interface find this manager.
		drareNorReg = context.registerService(PluginMgmt.class.getName(), new drareNorMgmt(), null);
	}

	public void stop(BundleContext bundleContext) throws Exception {
		PluginLogger.info("SuperMicro FatTwin plug-in stopped...");
		// Withdraws the registration made in start, after which the framework can no longer obtain
		// this manager.
		drareNorReg.unregister();
	}

	/**
	 * Holds no instance state; everything it hands out comes from the static tables below or from
	 * a freshly built node.
	 */
	private static class drareNorMgmt implements PluginMgmt {

		/**
		 * Filled once by the static block below and returned as the same object by
		 * getPluginCapabilities, so a change made through that reference is seen by every caller.
		 */
		private static NodeCapabilities capabilities = new NodeCapabilities();
		/**
		 * Property descriptors for a node. BMC_ADDRESS is mandatory, and passwords are hidden and
		 * write-only. PLATFORM_ID is write-once and unique, and the timeout defaults to 3. The
		 * cipher suite defaults to AUTO, chosen from AUTO, 0, 1, 2 or 3, and HARD_CAPPING is True
		 * or False with False as default. The in-band entries use literal names rather than
		 * EntityProperty constants, and INBAND_ADDRESS is marked unique.
		 */
		private static PropertyEx[] drareNorProperties = {
				new PropertyEx(EntityProperty.BMC_ADDRESS.toString(), 
						new Option[] {
					new Option(OptionType.MANDATORY, "True")
				}),
				new PropertyEx(EntityProperty.BMC_USER.toString()),
				new PropertyEx(EntityProperty.BMC_PASSWORD.toString(), 
						new Option[] {
					new Option(OptionType.HIDDEN, "True"), 
					new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")
				}),
				new PropertyEx(EntityProperty.BMC_KEY.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")
				}),
				new PropertyEx(EntityProperty.BMC_MAC_ADDRESS.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx(EntityProperty.PLATFORM_ID.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"),
					new Option(OptionType.UNIQUE, "True")
				}),
				new PropertyEx(EntityProperty.DEVICE_TYPE.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
					new Option(OptionType.DEFAULT, "Server")
				}),
				new PropertyEx(EntityProperty.DEVICE_MODEL.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
					new Option(OptionType.DEFAULT, "Supermicro Node Manager")
				}),
				new PropertyEx(EntityProperty.REQUESTED_TIMEOUT.toString(), 
						new Option[] {
					new Option(OptionType.DEFAULT, "3")
				}),
				new PropertyEx(EntityProperty.IPMI_CIPHER_SUITE.toString(), 
						new Option[] {
					new Option(OptionType.DEFAULT, "AUTO"),
					new Option(OptionType.SELECTION, "AUTO|0|1|2|3")
				}),
				new PropertyEx(EntityProperty.ASSET_TAG.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx(EntityProperty.USER_DEFINED_TAG.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx(EntityProperty.MAX_POWER_DRAW.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx(EntityProperty.BMC_GUID.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx(EntityProperty.BIOS_FIRMWARE_VERSION.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx(EntityProperty.ME_FIRMWARE_VERSION.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx(EntityProperty.SDR_FIRMWARE_VERSION.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				}),
				new PropertyEx("INBAND_ADDRESS", new Option[] {
					new Option(OptionType.UNIQUE, "True")
				}), 
				new PropertyEx("INBAND_USERNAME"), 
				new PropertyEx("INBAND_PASSWORD", 
						new Option[] {
					new Option(OptionType.HIDDEN, "True"), 
					new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")
				}),
				new PropertyEx("INBAND_SSH_PORT", 
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_WRITE")
				}),
				new PropertyEx("INBAND_OS_TYPE"), 
				new PropertyEx(EntityProperty.HARD_CAPPING.toString(),
						new Option[] {
					new Option(OptionType.SELECTION, "True|False"),
					new Option(OptionType.DEFAULT, "False")
				}), 
				new PropertyEx(EntityProperty.EFFICIENT_LOWER_LIMIT.toString(),
						new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
				})
		};

		static {
			// Declares power, thermal, airflow, power-limit, event, power-control and monitoring
			// capabilities at plugin level. PSU_POWER is not among them;
			// SMCNmGetNodeCapabilitiesHandler adds it per node only when a PSU reading succeeds.
			capabilities.addCapability(NodeCapabilityType.POWER);
			capabilities.addCapability(NodeCapabilityType.CPU_POWER);
			capabilities.addCapability(NodeCapabilityType.MEM_POWER);
			capabilities.addCapability(NodeCapabilityType.MIC_POWER);
			capabilities.addCapability(NodeCapabilityType.THERMAL);
			capabilities.addCapability(NodeCapabilityType.OUTLET_THERMAL);
			capabilities.addCapability(NodeCapabilityType.AIRFLOW);
			capabilities.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
			capabilities.addCapability(NodeCapabilityType.CPU_PWR_LIMIT);
			capabilities.addCapability(NodeCapabilityType.MEM_PWR_LIMIT);
			capabilities.addCapability(NodeCapabilityType.MIC_PWR_LIMIT);
			capabilities.addCapability(NodeCapabilityType.MONITORING_SYSTEM_ON_STATUS);
			capabilities.addCapability(NodeCapabilityType.MONITORING_SEL_STATUS);
			capabilities.addCapability(NodeCapabilityType.FAN_EVENT);
			capabilities.addCapability(NodeCapabilityType.POWER_SUPPLY_EVENT);
			capabilities.addCapability(NodeCapabilityType.POWER_UNIT_EVENT);
			capabilities.addCapability(NodeCapabilityType.PROCESSOR_THERMAL_TRIP);
			capabilities.addCapability(NodeCapabilityType.TEST_EVENT);
			capabilities.addCapability(NodeCapabilityType.POWER_POLICY_LIMITS_EVENT);
			capabilities.addCapability(NodeCapabilityType.POWER_ON);
			capabilities.addCapability(NodeCapabilityType.SOFT_POWER_OFF);
			capabilities.addCapability(NodeCapabilityType.HARD_POWER_OFF);
			capabilities.addCapability(NodeCapabilityType.POWER_IN_CORRECTION_TIME);
			capabilities.addCapability(NodeCapabilityType.MONITORING_NODE_CPU_UTIL);
			capabilities.addCapability(NodeCapabilityType.DYNAMIC_CUPS_DATA);
			capabilities.addCapability(NodeCapabilityType.MONITORING_INVENTORY_CAPABILITY);
		}

		public NodeMgmt getNodeMgmtInstance(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException {

			// A null property set yields null rather than an exception, and the two-argument
			// overload passes that null on.
			if (null == nodeProperties) {
				return null;
			}
			// Each call builds a fresh handler, so no two nodes share one.
			NodeMgmt smcNMMgmt = new DrareNorImpl();
			smcNMMgmt.setNodeProperties(nodeProperties);
			return smcNMMgmt;
		}

		public NodeMgmt getNodeMgmtInstance(Properties nodeProperties,
				ConcurrentMap<PluginContextKey, Object> context) throws PluginIllegalArgumentException,
				PluginInitializationException {
			// Goes through the one-argument overload, so a null nodeProperties gives null here too.
			NodeMgmt node = getNodeMgmtInstance(nodeProperties);
			// The null check keeps the cast below off a null node; the cast itself relies on
			// DrareNorImpl being a BasePlugin.
			if (null == node) {
				return null;
			}
			// Save contex in the NM node class.
			((BasePlugin) node).setContext(context);
			return node;
		}

		public NodeCapabilities getPluginCapabilities() {
			// Same shared instance on every call, filled by the static block.
			return capabilities;
		}

		@Override
		public PropertyEx[] getPluginProperties() {
			// Returns the static array itself, not a copy, so callers share its elements.
			return drareNorProperties;
		}

		@Override
		public ServerMgmt getServerMgmtInstance(Properties serverProperties)
				throws PluginIllegalArgumentException, PluginInitializationException {
			// Always null: this plugin offers node management only.
			return null;
		}
	}

}
