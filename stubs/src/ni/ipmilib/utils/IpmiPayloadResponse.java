package ni.ipmilib.utils;

import java.util.Arrays;

/**
 * Stand-in for the IPMI library's reply: the data after the completion code.
 */
public class IpmiPayloadResponse {

	private final byte[] addData;

	public IpmiPayloadResponse(byte[] addData) {
		this.addData = addData;
	}

	public byte[] getAddData() {
		return addData;
	}

	public int getAddDataLength() {
		return addData.length;
	}

	@Override
	public String toString() {
		return "IpmiPayloadResponse" + Arrays.toString(addData);
	}
}
