/*
 * Wraps an EC private scalar and its curve parameters as a JDK ECPrivateKey; getEncoded asks the
 * JDK EC KeyFactory for the PKCS#8 bytes each time it is called.
 */
package ElteTo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;

/**
 * An EC private key: the scalar on a curve.
 */
class EcPrivateKey implements ECPrivateKey {

	private final BigInteger s;
	private final ECParameterSpec params;

	EcPrivateKey(BigInteger s, BigInteger x, BigInteger y, ECParameterSpec params, String curve) {
		this.s = s;
		this.params = params;
	}

	@Override
	public BigInteger getS() {
		return s;
	}

	@Override
	public ECParameterSpec getParams() {
		return params;
	}

	@Override
	public String getAlgorithm() {
		return "EC";
	}

	@Override
	public String getFormat() {
		return "PKCS#8";
	}

	@Override
	public byte[] getEncoded() {
		try {
			return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(s, params)).getEncoded();
		} catch (Exception e) {
			// getEncoded cannot throw a checked exception, so any KeyFactory failure leaves as
			// DnsException 280 carrying its message.
			throw new DnsException(280, "Could not encode the EC private key: " + e.getMessage());
		}
	}
}
