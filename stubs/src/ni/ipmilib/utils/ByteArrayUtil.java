package ni.ipmilib.utils;

/**
 * Stand-in for the IPMI library's byte helpers.
 */
public class ByteArrayUtil {

	/** The 16-bit unsigned value at offset, least significant byte first. */
	public static int int2FromByteArrayLsbFirst(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
	}
}
