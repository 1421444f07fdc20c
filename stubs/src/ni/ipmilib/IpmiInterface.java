package ni.ipmilib;

import bmc.BmcDevice;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for the IPMI library's session to a node's BMC. Requests go to the stand-in BMC of
 * bmc.BmcDevice at BMC_ADDRESS; results come back on the calling thread.
 */
public class IpmiInterface {

	/** The BMC's own slave address. */
	public static final int BMC = 0x20;
	/** Master Write-Read of the PMBus READ_PIN command from the PSU: bus, slave address, read count, command. */
	private static final byte[] READ_PIN = {0x07, (byte) 0xB0, 2, (byte) 0x97};

	private String address, user, password;
	private boolean open;
	private int manufacturerId;

	/** Takes BMC_ADDRESS, BMC_USER and BMC_PASSWORD from the node's properties. */
	public void setProperties(Properties props) {
		address = props.getProperty("BMC_ADDRESS");
		user = props.getProperty("BMC_USER", "");
		password = props.getProperty("BMC_PASSWORD", "");
	}

	/** Opens a session and reads the manufacturer ID (Get Device ID); the handler gets true or the failure. */
	public void connect(NodeCommEventHandler handler) {
		BmcDevice bmc = BmcDevice.at(address);
		if (bmc == null || !bmc.login(user, password)) {
			handler.handleEvent(false, new IOException((bmc == null ? "No BMC answers at " : "Wrong user or password for ") + address));
			return;
		}
		open = true;
		byte[] id = send(BMC, 0x06, 0x01, new byte[0], handler);
		if (id != null) {
			manufacturerId = (id[7] & 0xFF) | (id[8] & 0xFF) << 8 | (id[9] & 0xFF) << 16;
			handler.handleEvent(true, null);
		}
	}

	public void disconnect(NodeCommEventHandler handler) {
		open = false;
		handler.handleEvent(true, null);
	}

	public int getManufacturerId() {
		return manufacturerId;
	}

	/** Get System GUID: its 16 bytes as hex digits, in the order received, or null on an error completion code. */
	public void getSystemGuid(NodeCommEventHandler handler) {
		byte[] reply = send(BMC, 0x06, 0x37, new byte[0], handler);
		if (reply != null) {
			StringBuilder guid = new StringBuilder();
			for (int i = 1; reply[0] == 0 && i < reply.length; i++) {
				guid.append(String.format("%02X", reply[i]));
			}
			handler.handleEvent(reply[0] == 0 ? guid.toString() : null, null);
		}
	}

	/** Reads the PSU's input power; the handler gets the whole reply, completion code first. */
	public void getPSUPower(NodeCommEventHandler handler) {
		byte[] reply = send(BMC, 0x06, 0x52, READ_PIN, handler);
		if (reply != null) {
			handler.handleEvent(reply, null);
		}
	}

	/**
	 * Sends a request to the target's slave address over the session and gives the reply,
	 * completion code first; on failure the handler gets the exception and null is given.
	 */
	public byte[] send(int target, int netFn, int cmd, byte[] data, NodeCommEventHandler handler) {
		BmcDevice bmc = BmcDevice.at(address);
		byte[] reply = open && bmc != null ? bmc.answer(target, netFn, cmd, data) : null;
		if (reply == null) {
			handler.handleEvent(null, new IOException(open ? "No answer from the BMC at " + address : "No IPMI session"));
		}
		return reply;
	}
}
