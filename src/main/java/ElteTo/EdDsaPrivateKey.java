/*
 * Holds raw EdDSA private key bytes with the matching public bytes and curve parameters. Each
 * getEncoded call builds the encoded form anew by filling an EdDsaKeyEncoding from these fields.
 */
package ElteTo;

import java.security.PrivateKey;

class EdDsaPrivateKey implements PrivateKey
{
	private byte[] keyData;
	private byte[] publicData;
	private String algorithmName;
	private EdDsaParameterSpec curveParams;

	public EdDsaPrivateKey(byte[] keyData, byte[] publicData, String algorithmName, EdDsaParameterSpec curveParams)
	{
		this.curveParams = curveParams;
		this.keyData = keyData;
		this.publicData = publicData;
		this.algorithmName = algorithmName;
	}
	
	public int getKeySizeBits()
	{
		// The size comes from the byte count: 32 bytes give 256 bits, and a null key gives 0.
		return keyData == null ? 0 : keyData.length * 8;
	}
	
	@Override
	public byte[] getEncoded()
	{
		EdDsaKeyEncoding privateData = new EdDsaKeyEncoding();
		privateData.algorithmId = EdDsaAlgorithms.identifierFor(curveParams.getAlgorithm());
		privateData.privateKey = keyData;
		privateData.publicKey = publicData;
		return privateData.encode();
	}
	
	public byte[] getKeyData()
	{
		// Returns the stored array itself, so changes the caller makes to it show in later
		// getEncoded output.
		return keyData;
	}
	
	public EdDsaParameterSpec getCurveParams()
	{
		return curveParams;
	}
	
	@Override
	public String getAlgorithm()
	{
		return "EdDSA";
	}

	@Override
	public String getFormat()
	{
		return "PKCS#8";
	}
	
}
