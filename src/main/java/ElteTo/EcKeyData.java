/*
 * Holds the parts of an elliptic-curve key: public point coordinates, private scalar and curve id.
 * build turns them into public and private key objects over the curve's parameter spec. Static
 * helpers map curve ids to names and specs, and recover an id from a spec.
 */
package ElteTo;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

class EcKeyData extends KeyData
{
	public BigInteger pubX, pubY, privateScalar;
	public int curveId;

	public EcKeyData()
	{
		keyType = 3;
		pubX = null;
		pubY = null;
		privateScalar = null;
		// -1 marks that no curve has been set; build rejects it and getKeySize returns 0.
		curveId = -1;
	}

	public void build(String algorithm) throws DnsException
	{
		if (curveId == -1)
			throw new DnsException(280, "EC key data contained no EC parameter.");

		// Needs either both coordinates or a private scalar; with only one coordinate and no
		// scalar, build fails.
		if (!((pubX != null && pubY != null) || privateScalar != null))
			throw new DnsException(280, "EC key data contained no public or private values.");

		try {
			String curve = EcCurves.jcaName(curveId);
			ECParameterSpec ecSpec = toParameterSpec(curveId);

			if (pubX != null && pubY != null) {
				publicKey = new EcPublicKey(pubX, pubY, ecSpec, curve);
			}

			if (privateScalar != null) {
				// The private key also receives the public coordinates, which are null when they
				// were not supplied.
				privateKey = new EcPrivateKey(privateScalar, pubX, pubY, ecSpec, curve);
			}
		} catch (Exception ex) {
			// Any failure while resolving the curve or building either key is reported as the same
			// error, and the cause is dropped.
			throw new DnsException(280, "Could not validate EC key data.");
		}
	}

	public int getKeySize()
	{
		return (curveId != -1) ? EcCurves.keySize(curveId) : 0;
	}

	public static ECParameterSpec toParameterSpec(int curveId)
	{
		try {
			return buildCurveSpec(curveId); 
		} catch (KeyDecodingException ex) {
			// Converts the checked decoding error into a DnsException, which this method throws
			// without declaring it.
			throw new DnsException(280, ex.getMessage());
		}
	}

	public static ECParameterSpec buildCurveSpec(int curveId) throws KeyDecodingException
	{
		CurveParameters spec = CurveParameters.lookup(EcCurves.parameterKey(curveId));

		if (spec != null) {
			// Signum 1 reads each byte array as an unsigned magnitude, so a high leading bit never
			// yields a negative value.
			EllipticCurve curve = new EllipticCurve(
				new ECFieldFp(new BigInteger(1, spec.prime)),
				new BigInteger(1, spec.coefA), new BigInteger(1, spec.coefB), null);

			return new ECParameterSpec(curve, new ECPoint(
				new BigInteger(1, spec.genX), new BigInteger(1, spec.genY)),
				new BigInteger(1, spec.order), spec.cofactor);
		} else throw new KeyDecodingException("Error decoding key: Unsupported EC curve.");
	}

	public static int curveIdFromName(String curveName)
	{
		return EcCurves.idOf(curveName);
	}

	public static String curveName(int curveId)
	{
		String curveName = null;

		// Ids 0, 1 and 2 have fixed names; any other id is looked up in EcCurves.
		if (curveId == -1)
			curveName = null;
		else if (curveId == 0)
			curveName = "nistp256";
		else if (curveId == 1)
			curveName = "nistp384";
		else if (curveId == 2)
			curveName = "nistp521";
		else curveName = EcCurves.identifier(curveId); 
		
		return curveName;
	}

	public static int curveIdOf(ECParameterSpec ecSpec)
	{
		if (ecSpec == null)
			return -1;

		// Only prime fields are handled; a spec over another field type fails this cast.
		ECFieldFp field = (ECFieldFp)ecSpec.getCurve().getField();

		// Rebuilds the curve's parameter set from the spec's byte encodings and finds the id by
		// its key.
		CurveParameters spec = new CurveParameters(toBytes(field.getP()),
			toBytes(ecSpec.getCurve().getA()), toBytes(ecSpec.getCurve().getB()),
			toBytes(ecSpec.getGenerator().getAffineX()), toBytes(ecSpec.getGenerator().getAffineY()),
			toBytes(ecSpec.getOrder()), ecSpec.getCurve().getSeed());

		return EcCurves.idOfParameterKey(spec.key());
	}

	protected static byte[] toBytes(BigInteger num)
	{
		return (num == null) ? null : num.toByteArray();
	}
}
