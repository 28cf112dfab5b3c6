package ElteTo;

/**
 * The PKCS#6 extended certificate choice, [0].
 */
class ExtendedCertificate extends Asn1Object {

	ExtendedCertificate() {
		// 0xA0 is the DER tag for context-specific, constructed [0].
		tag = 0xA0;
	}
}
