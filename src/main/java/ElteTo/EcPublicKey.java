package ElteTo;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

class EcPublicKey implements ECPublicKey {

	private ECPoint point;
	private ECParameterSpec params;
	private String algorithm;

	public EcPublicKey(BigInteger x, BigInteger y, ECParameterSpec params,
			String algorithm) {
		// The point is stored without checking that it lies on the curve described by params.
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
		vna ep = new vna();
		ep.a(algorithm);
		// Both coordinates are resized to the length given by ep.g(), so the two values have a
		// fixed width.
		ep.b = vna.a(this.point.getAffineX().toByteArray(),
				ep.g());
		ep.c = vna.a(this.point.getAffineY().toByteArray(),
				ep.g());
		byte[] dep = ep.a(false);
		ii spki = new ii();
		spki.a = this.algorithm;
		spki.b = dep;
		return spki.e();
	}

	public ECParameterSpec getParams() {
		return this.params;
	}

	public boolean equals(Object o) {
		if (!(o instanceof EcPublicKey))
			return false;
		EcPublicKey ecpk = (EcPublicKey) o;
		// params is not compared, so two keys with the same point and algorithm are equal even on
		// different curves.
		return point.getAffineX()
				.equals(ecpk.point.getAffineX())
				&& point.getAffineY().equals(ecpk.point.getAffineY())
				&& algorithm.equals(ecpk.algorithm);
	}

	public int hashCode() {
		return point.hashCode() ^ algorithm.hashCode();
	}

}
