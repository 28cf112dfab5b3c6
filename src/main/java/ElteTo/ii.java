package ElteTo;

import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;

/**
 * The X.509 SubjectPublicKeyInfo of an EC key: curve a (JCA name) and encoded point b.
 */
class ii {

	public String a;
	public byte[] b;

	public byte[] e() {
		byte[] curveOid;
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
			params.init(new ECGenParameterSpec(a));
			curveOid = params.getEncoded();
		} catch (Exception ex) {
			throw new DnsException(280, "Unsupported EC curve " + a + ".");
		}
		DerWriter algorithm = new DerWriter();
		algorithm.writeOid("1.2.840.10045.2.1");
		algorithm.write(curveOid);
		algorithm.writeTag(0x30);
		byte[] bits = new byte[b.length + 1];
		System.arraycopy(b, 0, bits, 1, b.length);
		DerWriter w = new DerWriter();
		w.write(algorithm.toByteArray());
		w.writePrimitive(bits, 3);
		w.writeTag(0x30);
		return w.toByteArray();
	}
}
