package ElteTo;

/**
 * The other certificate format choice, [1].
 */
class OtherCertificate extends Asn1Object {

	OtherCertificate() {
		// 0xA1 is the context-specific, constructed tag number 1.
		tag = 0xA1;
	}
}
