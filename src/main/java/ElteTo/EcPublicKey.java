/*
 * Public EC key built from affine coordinates, curve parameters and a curve name. getEncoded pads
 * both coordinates to the curve's field size, encodes the point and wraps it in a
 * SubjectPublicKeyInfo. equals and hashCode use only the coordinates and the curve name.
 */
package ElteTo;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

class EcPublicKey implements ECPublicKey {

	private ECPoint point;
	private ECParameterSpec params;
	/**
	 * Curve name passed to the encoders and compared by equals; getAlgorithm does not return it.
	 */
	private String algorithm;

	public EcPublicKey(BigInteger x, BigInteger y, ECParameterSpec params,
			String algorithm) {
		this.point = new ECPoint(x, y);
		this.params = params;
		this.algorithm = algorithm;
	}

	public ECPoint getW() {
		return this.point;
	}

	public String getAlgorithm() {
		// The JCA name of the key type; the encoding below uses the stored curve name.
		return "EC";
	}

	public String getFormat() {
		return "X.509";
	}

	public byte[] getEncoded() {
		EcPointEncoding pointEncoding = new EcPointEncoding();
		pointEncoding.setCurve(algorithm);
		// Both coordinates are resized to the length given by pointEncoding.getFieldSize(), so the
		// two values have a fixed width.
		pointEncoding.x = EcPointEncoding.toFixedLength(this.point.getAffineX().toByteArray(),
				pointEncoding.getFieldSize());
		pointEncoding.y = EcPointEncoding.toFixedLength(this.point.getAffineY().toByteArray(),
				pointEncoding.getFieldSize());
		byte[] encodedPoint = pointEncoding.encode(false);
		EcSubjectPublicKeyInfo spki = new EcSubjectPublicKeyInfo();
		spki.curve = this.algorithm;
		spki.point = encodedPoint;
		return spki.encode();
	}

	public ECParameterSpec getParams() {
		return this.params;
	}

	/**
	 * params is not compared, so keys with equal coordinates and curve name are equal whatever
	 * their specs.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof EcPublicKey))
			return false;
		EcPublicKey ecpk = (EcPublicKey) o;
		return point.getAffineX()
				.equals(ecpk.point.getAffineX())
				&& point.getAffineY().equals(ecpk.point.getAffineY())
				&& algorithm.equals(ecpk.algorithm);
	}

	public int hashCode() {
		// Keys that are equal by equals have the same coordinates and name, so their hashes match.
		return point.hashCode() ^ algorithm.hashCode();
	}

}
