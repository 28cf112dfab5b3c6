/*
 * Builds the DER SubjectPublicKeyInfo of an EC key: the id-ecPublicKey OID and the named curve's
 * OID from the JDK form the algorithm sequence, followed by the point as a BIT STRING.
 */
package ElteTo;

import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;

/**
 * The X.509 SubjectPublicKeyInfo of an EC key: the curve (JCA name) and the encoded point.
 */
class EcSubjectPublicKeyInfo {

	public String curve;
	public byte[] point;

	public byte[] encode() {
		byte[] curveOid;
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
			params.init(new ECGenParameterSpec(curve));
			curveOid = params.getEncoded();
		} catch (Exception ex) {
			throw new DnsException(280, "Unsupported EC curve " + curve + ".");
		}
		DerWriter algorithm = new DerWriter();
		algorithm.writeOid("1.2.840.10045.2.1");
		algorithm.write(curveOid);
		algorithm.writeTag(0x30);
		// The extra leading byte stays zero, as the BIT STRING's count of unused bits.
		byte[] bits = new byte[point.length + 1];
		System.arraycopy(point, 0, bits, 1, point.length);
		DerWriter w = new DerWriter();
		w.write(algorithm.toByteArray());
		w.writePrimitive(bits, 3);
		w.writeTag(0x30);
		return w.toByteArray();
	}
}
