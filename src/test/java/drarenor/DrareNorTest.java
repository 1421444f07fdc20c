/*
 * Runs the plug-in through the PluginMgmt service as the host would. One framework and Activator
 * serve the whole class, and each test describes the BMC device at one address, builds and
 * connects a node, then reads what the shared handler recorded. The asserts follow each call
 * directly, so they rely on every callback having run before the call returns.
 */
package drarenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bmc.BmcDevice;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import host.ExampleHost;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import nm20plugin.PluginNm20Impl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * The plug-in's jobs, run as the Plugin Manager runs them, against devices of the stand-in BMC.
 */
public class DrareNorTest {

	/**
	 * SMC_GUID devices connect under manufacturer IDs 674 and 10876, while an OTHER_GUID device
	 * with ID 674, NM version code 0x05 and no NM SDR record fails, with both values in the
	 * message.
	 */
	private static final String SMC_GUID = "003030314D530025905A1B2C3D4E5F60";
	private static final String OTHER_GUID = "4C4C4544004B3910805AC4C04F4E3232";
	private static final String ADDRESS = "bmc-under-test";
	/**
	 * KEY=VALUE settings for connect(); all four in-band keys are needed, since dropping
	 * INBAND_OS_TYPE loses the CPU utilisation capability.
	 */
	private static final String[] INBAND = {"INBAND_ADDRESS=host", "INBAND_USERNAME=root", "INBAND_PASSWORD=pw", "INBAND_OS_TYPE=Linux"};

	private static Framework framework;
	private static PluginMgmt mgmt;
	/**
	 * Overwritten by every callback, so after several calls only the last event is left; JUnit
	 * makes a new instance per test, so both start null.
	 */
	private Object result;
	private Throwable error;
	/** Keeps what the plug-in hands back. */
	private final NodeCommEventHandler handler = (r, e) -> {
		result = r;
		error = e;
		return 0;
	};

	@BeforeClass
	public static void startPlugin() throws Exception {
		framework = ExampleHost.startFramework();
		BundleContext context = framework.getBundleContext();
		// The Activator is started against the framework's own bundle context, and the PluginMgmt
		// it registers is then looked up by interface name.
		new Activator().start(context);
		mgmt = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
	}

	@AfterClass
	public static void stopFramework() throws Exception {
		framework.stop();
	}

	/** Makes a node for a device of the given spec (BmcDevice) and connects it. */
	private DrareNorImpl connect(String device, String... settings) throws Exception {
		// The full spec becomes "admin secret guid manufacturerId nmVersion sdr psuWatts"; add
		// replaces any device already at ADDRESS, so each call re-describes the single device.
		BmcDevice.add(ADDRESS, "admin secret " + device);
		Properties props = new Properties();
		props.setProperty("BMC_ADDRESS", ADDRESS);
		props.setProperty("BMC_USER", "admin");
		props.setProperty("BMC_PASSWORD", "secret");
		for (String setting : settings) {
			// The key is the text before the first '=' and the value is everything after it.
			// Settings are applied after the defaults, so "BMC_PASSWORD=wrong" replaces "secret"
			// and the login fails.
			props.setProperty(setting.split("=")[0], setting.substring(setting.indexOf('=') + 1));
		}
		// The test sits in package drarenor, so after this cast it can read package-private fields
		// such as nmNode.
		DrareNorImpl node = (DrareNorImpl) mgmt.getNodeMgmtInstance(props, new ConcurrentHashMap<>());
		node.connect(handler);
		return node;
	}

	@Test
	public void startRegistersThePluginAndStopWithdrawsIt() throws Exception {
		// This test uses a framework of its own, so withdrawing the service here leaves the shared
		// mgmt of the other tests registered.
		Framework own = ExampleHost.startFramework();
		BundleContext context = own.getBundleContext();
		Activator activator = new Activator();
		activator.start(context);
		PluginMgmt registered = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
		PropertyEx address = registered.getPluginProperties()[0];
		assertEquals("BMC_ADDRESS", address.name);
		assertEquals(OptionType.MANDATORY, address.options[0].type);
		assertTrue(registered.getPluginCapabilities().contains(NodeCapabilityType.MONITORING_INVENTORY_CAPABILITY));
		Properties props = new Properties();
		// Both overloads are expected to give null for null properties rather than throw.
		assertSame(props, ((DrareNorImpl) registered.getNodeMgmtInstance(props)).nodeProperties);
		assertNull(registered.getNodeMgmtInstance(null));
		assertNull(registered.getNodeMgmtInstance(null, new ConcurrentHashMap<>()));
		activator.stop(context);
		assertNull(context.getServiceReference(PluginMgmt.class.getName()));
		own.stop();
	}

	@Test
	public void connectHandsTheNodeToItsNmNode() throws Exception {
		// Manufacturer ID 10876 with version code 0x04 selects the NM 2.0 node, and afterwards the
		// node works through the NM node's own commands.
		DrareNorImpl node = connect(SMC_GUID + " 10876 0x04 yes 300");
		assertEquals(true, result);
		assertNull(error);
		assertEquals(PluginNm20Impl.class, node.nmNode.getClass());
		assertSame(node.nmNode.nmCommands, node.nmCommands);
		// The NM node's own session is open with the node's settings.
		assertEquals(10876, node.nmCommands.getIpmiInstance().getManufacturerId());
	}

	@Test
	public void connectPicksTheNmNodeByVersionAndPlatformMark() throws Exception {
		// Expected node per device: codes 0x01 and 0x02 give NM 1.5, 0x03 gives NM 2.0, and 0x05
		// and 0x7F give NM 3.0, with or without the SDR record. Code 0x80 is refused in
		// connectFailsAfterClosingTheProbe.
		String[][] cases = {
				{SMC_GUID + " 674 0x01 yes 300", "PluginNm15Impl"},
				{OTHER_GUID + " 10876 0x02 no -", "PluginNm15Impl"},
				{OTHER_GUID + " 47488 0x03 yes -", "PluginNm20Impl"},
				{SMC_GUID + " 674 0x05 no -", "PluginNm30Impl"},
				{SMC_GUID + " 674 0x7F yes -", "PluginNm30Impl"}};
		for (String[] c : cases) {
			DrareNorImpl node = connect(c[0]);
			// The spec is the assert message, so a failing case names its device.
			assertEquals(c[0], true, result);
			assertEquals(c[0], c[1], node.nmNode.getClass().getSimpleName());
		}
	}

	@Test
	public void connectFailsAfterClosingTheProbe() throws Exception {
		DrareNorImpl node = connect(OTHER_GUID + " 674 0x05 no -");
		assertTrue(error.getMessage().contains(OTHER_GUID) && error.getMessage().contains("674"));
		// The device is still at ADDRESS, so a null reply here can only come from the closed
		// session; the handler passed in discards that error.
		assertNull(node.nmCommands.getIpmiInstance().send(0x20, 0x06, 0x01, new byte[0], (r, e) -> 0));
		// With "-" the device answers Get NM Version with an error completion code, and connect
		// reports false with a PluginOperationFailedException.
		connect(SMC_GUID + " 10876 - yes -");
		assertEquals(false, result);
		assertTrue(error instanceof PluginOperationFailedException);
		connect(SMC_GUID + " 10876 0x80 no -");
		assertEquals(PluginOperationFailureReason.WRONG_VERSION, ((PluginOperationFailedException) error).getReason());
		// The BMC login fails before any NM command, so the message comes from the IPMI session.
		connect(SMC_GUID + " 10876 0x04 yes -", "BMC_PASSWORD=wrong");
		assertEquals(false, result);
		assertTrue(error.getMessage().startsWith("Wrong user or password"));
		connect(SMC_GUID + " 10876 0x04 yes -", "BMC_ADDRESS=nowhere");
		assertTrue(error.getMessage().startsWith("No BMC answers"));
		// The node from the first failed connect never got an NM node, since nmNode is set only
		// after the platform check passes.
		assertNull(node.nmNode);
	}

	@Test
	public void capabilitiesMergeMePsuAndInband() throws Exception {
		DrareNorImpl node = connect(SMC_GUID + " 10876 0x04 yes 300", INBAND);
		node.getNodeCapabilities(handler);
		NodeCapabilities caps = (NodeCapabilities) result;
		// MEM_PWR_LIMIT comes from the NM 2.0 node, PSU_POWER from the 300 W supply and CPU
		// utilisation from the in-band settings; MIC_POWER would need NM 3.0.
		assertTrue(caps.contains(NodeCapabilityType.MEM_PWR_LIMIT) && caps.contains(NodeCapabilityType.PSU_POWER));
		assertTrue(caps.contains(NodeCapabilityType.MONITORING_NODE_CPU_UTIL));
		assertFalse(caps.contains(NodeCapabilityType.MIC_POWER));
	}

	@Test
	public void capabilitiesWithoutPsuInbandOrMe() throws Exception {
		// A device with no PSU ("-") still gives the ME and in-band capabilities, and no error.
		connect(SMC_GUID + " 10876 0x02 yes -", INBAND).getNodeCapabilities(handler);
		NodeCapabilities caps = (NodeCapabilities) result;
		assertNull(error);
		assertTrue(caps.contains(NodeCapabilityType.POWER) && caps.contains(NodeCapabilityType.MONITORING_NODE_CPU_UTIL));
		assertFalse(caps.contains(NodeCapabilityType.PSU_POWER));
		// Without INBAND_OS_TYPE the in-band capability is left out, even though a PSU is present.
		connect(SMC_GUID + " 10876 0x02 yes 300", "INBAND_ADDRESS=host", "INBAND_USERNAME=root", "INBAND_PASSWORD=pw").getNodeCapabilities(handler);
		assertFalse(((NodeCapabilities) result).contains(NodeCapabilityType.MONITORING_NODE_CPU_UTIL));
		DrareNorImpl node = connect(SMC_GUID + " 10876 0x02 yes 300");
		// Removing the device after connect leaves the ME query unanswered, so the capability call
		// gives no result, only the error.
		BmcDevice.remove(ADDRESS);
		node.getNodeCapabilities(handler);
		assertNull(result);
		assertTrue(error.getMessage().startsWith("No answer"));
	}

	@Test
	public void psuPowerGivesWatts() throws Exception {
		connect(SMC_GUID + " 10876 0x04 yes 300").getPSUPower(handler);
		// The device sends the watts least significant byte first: 300 goes out as 0x2C then 0x01,
		// which read back as 0x2C | 0x01 << 8 = 300.
		assertEquals(300, ((InstantaneousPowerData) result).data);
		// With no PSU the device answers with error completion code 0x83, and the fixed message is
		// reported instead of a reading.
		connect(SMC_GUID + " 10876 0x04 yes -").getPSUPower(handler);
		assertNull(result);
		assertEquals("return data error for PSU power reading", error.getMessage());
		DrareNorImpl node = connect(SMC_GUID + " 10876 0x04 yes 300", "BMC_PASSWORD=wrong");
		// The login failed at connect, so the node's session never opened and the read stops at
		// "No IPMI session".
		node.getPSUPower(handler);
		assertNull(result);
		assertEquals("No IPMI session", error.getMessage());
	}
}
