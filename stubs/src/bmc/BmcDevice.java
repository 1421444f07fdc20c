package bmc;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the nodes' BMCs, with their ME and PSU: devices keyed by address, read from
 * stubs/bmc-devices.properties or added by tests, answering the IPMI requests of the plug-in.
 */
public class BmcDevice {

	private static final int ME_ADDRESS = 0x2C;
	private static final Map<String, BmcDevice> devices = new ConcurrentHashMap<>();

	private final String user, password, guid;
	private final int manufacturerId, nmVersion, psuWatts;
	private final boolean nmSdr;

	static {
		Properties file = new Properties();
		try (Reader in = new FileReader("stubs/bmc-devices.properties")) {
			file.load(in);
		} catch (IOException e) {
			System.err.println("No BMC devices read: " + e);
		}
		file.forEach((address, spec) -> add((String) address, (String) spec));
	}

	/** spec: user password guid manufacturerId nmVersionCode nmSdr(yes|no) psuWatts; "-" for no NM or no PSU. */
	private BmcDevice(String spec) {
		String[] f = spec.trim().split("\\s+");
		user = f[0];
		password = f[1];
		guid = f[2];
		manufacturerId = Integer.decode(f[3]);
		nmVersion = f[4].equals("-") ? -1 : Integer.decode(f[4]);
		nmSdr = f[5].equals("yes");
		psuWatts = f[6].equals("-") ? -1 : Integer.decode(f[6]);
	}

	public static void add(String address, String spec) {
		devices.put(address, new BmcDevice(spec));
	}

	public static void remove(String address) {
		devices.remove(address);
	}

	public static BmcDevice at(String address) {
		return address == null ? null : devices.get(address);
	}

	public boolean login(String user, String password) {
		return this.user.equals(user) && this.password.equals(password);
	}

	/** The reply to a request for the target's slave address, completion code first; null when nothing answers. */
	public byte[] answer(int target, int netFn, int cmd, byte[] data) {
		if (target == ME_ADDRESS && netFn == 0x2E && cmd == 0xCA) {
			// Get NM Version: IANA, version code, IPMI interface version, patch, major and minor revision.
			return nmVersion < 0 ? new byte[] {(byte) 0xC1} : new byte[] {0, 0x57, 0x01, 0x00, (byte) nmVersion, 0x03, 0, 0x02, 0x01};
		}
		if (target != 0x20) {
			return null;
		}
		switch (netFn << 8 | cmd) {
		case 0x0601: // Get Device ID, manufacturer ID in bytes 7 to 9
			return new byte[] {0, 0x20, 0x01, 0x01, 0x10, 0x02, (byte) 0xBF, (byte) manufacturerId,
					(byte) (manufacturerId >> 8), (byte) (manufacturerId >> 16), 0, 0};
		case 0x0637: // Get System GUID
			byte[] reply = new byte[17];
			for (int i = 0; i < 16; i++) {
				reply[i + 1] = (byte) Integer.parseInt(guid.substring(2 * i, 2 * i + 2), 16);
			}
			return reply;
		case 0x0652: // Master Write-Read; the PSU answers READ_PIN in watts, least significant byte first
			return psuWatts < 0 || data[3] != (byte) 0x97 ? new byte[] {(byte) 0x83} : new byte[] {0, (byte) psuWatts, (byte) (psuWatts >> 8)};
		case 0x0A23: // Get SDR: record 0 is the BMC's locator, record 1 the NM OEM record when there is one
			int id = data[2] | data[3] << 8;
			int next = nmSdr && id == 0 ? 1 : 0xFFFF;
			if (id == 0) {
				return new byte[] {0, (byte) next, (byte) (next >> 8), 0, 0, 0x51, 0x12, 1, 0x20};
			}
			return nmSdr && id == 1 ? new byte[] {0, (byte) 0xFF, (byte) 0xFF, 1, 0, 0x51, (byte) 0xC0, 5, 0x57, 0x01, 0x00, 0x0D, ME_ADDRESS}
					: new byte[] {(byte) 0xCB};
		default:
			return new byte[] {(byte) 0xC1};
		}
	}
}
