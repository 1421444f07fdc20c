package ni.nmlib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.io.IOException;
import java.util.Arrays;

import ni.ipmilib.IpmiInterface;
import ni.ipmilib.utils.ByteArrayUtil;
import ni.ipmilib.utils.IpmiPayloadResponse;

/**
 * Stand-in for the NM library's NM 1.5 commands, sent to the ME through the BMC's IPMI session.
 */
public class Nm15Commands {

	private static final int ME_DEFAULT_ADDRESS = 0x2C;
	private static final byte[] INTEL_IANA = {0x57, 0x01, 0x00};

	private final IpmiInterface ipmi;
	private int meAddress = ME_DEFAULT_ADDRESS;
	private String nmVersion;

	public Nm15Commands(IpmiInterface ipmi) {
		this.ipmi = ipmi;
	}

	public IpmiInterface getIpmiInstance() {
		return ipmi;
	}

	/** Walks the SDR (Get SDR) for the NM OEM record and takes the ME's address from it. */
	public boolean scanNmSdr() {
		for (int id = 0; id != 0xFFFF; ) {
			byte[] r = ipmi.send(IpmiInterface.BMC, 0x0A, 0x23, new byte[] {0, 0, (byte) id, (byte) (id >> 8), 0, (byte) 0xFF},
					(result, e) -> 0);
			if (r == null || r[0] != 0) {
				return false;
			}
			// Completion code, next record ID, then the record: ID, SDR version, type, length, body.
			if ((r[6] & 0xFF) == 0xC0 && Arrays.equals(Arrays.copyOfRange(r, 8, 11), INTEL_IANA)) {
				meAddress = r[12] & 0xFF;
				return true;
			}
			id = ByteArrayUtil.int2FromByteArrayLsbFirst(r, 1);
		}
		return false;
	}

	/** Get NM Version from the ME named by the SDR. */
	public void getNodeManagerVersion(NodeCommEventHandler handler) {
		getVersion(meAddress, handler);
	}

	/** Get NM Version from the ME at its default address. */
	public void getNmMEConfig(NodeCommEventHandler handler) {
		getVersion(ME_DEFAULT_ADDRESS, handler);
	}

	private void getVersion(int address, NodeCommEventHandler handler) {
		byte[] r = ipmi.send(address, 0x2E, 0xCA, INTEL_IANA, handler);
		if (r != null && r[0] != 0) {
			handler.handleEvent(null, new IOException(String.format("Get NM Version failed, completion code %02Xh", r[0])));
		} else if (r != null) {
			handler.handleEvent(new IpmiPayloadResponse(Arrays.copyOfRange(r, 1, r.length)), null);
		}
	}

	public void setNmVersion(String nmVersion) {
		this.nmVersion = nmVersion;
	}

	public String getNmVersion() {
		return nmVersion;
	}
}
