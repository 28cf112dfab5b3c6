package ElteTo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * The domain parameters of a prime-field EC curve, as unsigned big-endian bytes.
 */
final class CurveParameters {

	public byte[] prime, coefA, coefB, genX, genY, order;
	/**
	 * One unless lookup sets the JDK's cofactor.
	 */
	public int cofactor = 1;

	CurveParameters(byte[] prime, byte[] coefA, byte[] coefB, byte[] genX, byte[] genY, byte[] order, byte[] seed) {
		this.prime = prime;
		this.coefA = coefA;
		this.coefB = coefB;
		this.genX = genX;
		this.genY = genY;
		this.order = order;
	}

	/** The parameters of a curve by its JCA name, or null if the JDK does not know it. */
	public static CurveParameters lookup(String jcaName) {
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
			params.init(new ECGenParameterSpec(jcaName));
			ECParameterSpec spec = params.getParameterSpec(ECParameterSpec.class);
			// BigInteger.toByteArray is signed, so a value with its top bit set gains a leading
			// zero byte; same() ignores it.
			CurveParameters p = new CurveParameters(((ECFieldFp) spec.getCurve().getField()).getP().toByteArray(),
				spec.getCurve().getA().toByteArray(), spec.getCurve().getB().toByteArray(),
				spec.getGenerator().getAffineX().toByteArray(), spec.getGenerator().getAffineY().toByteArray(),
				spec.getOrder().toByteArray(), null);
			p.cofactor = spec.getCofactor();
			return p;
		} catch (Exception e) {
			// Any failure gives null: an unknown name, or a field that is not prime, which fails
			// the ECFieldFp cast.
			return null;
		}
	}

	/** The JCA name of the known curve with these parameters, or null. */
	public String key() {
		// Tries ids from 0 up to the first id with no name, asking the JDK for each curve again.
		for (int id = 0; EcCurves.jcaName(id) != null; id++) {
			CurveParameters known = lookup(EcCurves.jcaName(id));
			if (known != null && same(prime, known.prime) && same(coefA, known.coefA) && same(coefB, known.coefB)
					&& same(genX, known.genX) && same(genY, known.genY) && same(order, known.order)) {
				return EcCurves.jcaName(id);
			}
		}
		return null;
	}

	/** Compares as unsigned numbers, so a leading zero byte does not matter. */
	private static boolean same(byte[] a, byte[] b) {
		// For example {0x00, 0xFF} and {0xFF} are both 255 and match; a null array never matches.
		return a != null && b != null && new BigInteger(1, a).equals(new BigInteger(1, b));
	}
}
