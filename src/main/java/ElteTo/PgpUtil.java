/*
 * Treats a missing signature, or one whose written body is empty, as empty.
 */
package ElteTo;

/**
 * Static OpenPGP helpers.
 */
final class PgpUtil {

	private PgpUtil() {
	}

	public static boolean isEmpty(SignaturePacket signature) {
		return signature == null || signature.getDataLength() == 0;
	}
}
