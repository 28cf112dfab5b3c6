/*
 * Keeps named RSA options in a map and uses them to choose the padding and hashes for signing and
 * encryption. Option names match in any case, so process, the setters, sign and encrypt all reach
 * the same entries. Both OAEP hash options start as SHA-256.
 */
package ElteTo;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * The RSA options of a crypto component (PSS signatures, OAEP encryption, their hashes), and the
 * RSA sign and encrypt that they steer.
 */
class RsaHelper {

	/**
	 * The case-insensitive order makes "usepss" and "UsePSS" one key.
	 */
	private final Map<String, String> options = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	RsaHelper(Object owner, Object lock) {
		options.put("OAEPRSAHashAlgorithm", "SHA-256");
		options.put("OAEPMGF1HashAlgorithm", "SHA-256");
	}

	public void setUsePss(boolean usePss) {
		options.put("UsePSS", "" + usePss);
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		options.put("OAEPRSAHashAlgorithm", hashAlgorithm);
	}

	public void setMgf1Hash(String mgf1Hash) {
		options.put("OAEPMGF1HashAlgorithm", mgf1Hash);
	}

	public void setRequireOaep(boolean requireOaep) {
		options.put("RequireOAEP", "" + requireOaep);
	}

	/** Reads or sets one option. */
	public String process(PropertyRequest request) {
		if (request.isGet()) {
			// An option that was never set reads as the empty string.
			return options.getOrDefault(request.getName(), "");
		}
		options.put(request.getName(), request.getValue());
		return "";
	}

	private boolean isOn(String option) {
		return PlatformInfo.toBoolean(options.get(option), false);
	}

	private String hash() {
		return options.get("OAEPRSAHashAlgorithm");
	}

	private MGF1ParameterSpec mgf1() {
		// The MGF1 hash is kept apart from the main hash, so the two may differ.
		return new MGF1ParameterSpec(options.get("OAEPMGF1HashAlgorithm"));
	}

	/** Signs with RSASSA-PSS when UsePSS or RequirePSS is on, else with PKCS#1 v1.5. */
	public byte[] sign(PrivateKey key, byte[] data) throws CryptoException {
		try {
			Signature signature;
			if (isOn("UsePSS") || isOn("RequirePSS")) {
				signature = Signature.getInstance("RSASSA-PSS");
				// The salt is as long as the hash's digest, which is 32 bytes for SHA-256, and the
				// trailer field is 1.
				int saltLength = java.security.MessageDigest.getInstance(hash()).getDigestLength();
				signature.setParameter(new PSSParameterSpec(hash(), "MGF1", mgf1(), saltLength, 1));
			} else {
				// Drops the dash from the hash name, so SHA-256 gives the algorithm SHA256withRSA.
				signature = Signature.getInstance(hash().replace("-", "") + "withRSA");
			}
			signature.initSign(key);
			signature.update(data);
			return signature.sign();
		} catch (Exception e) {
			// Any failure, such as an unknown hash name or an unsuitable key, comes out as a
			// CryptoException carrying the cause's message.
			throw new CryptoException("RSA signing failed: " + e.getMessage());
		}
	}

	/** Encrypts with OAEP (OAEPParams is the label, in hex) when UseOAEP or RequireOAEP is on, else PKCS#1 v1.5. */
	public byte[] encrypt(PublicKey key, byte[] data) throws CryptoException {
		try {
			Cipher cipher;
			int mode = Cipher.ENCRYPT_MODE;
			if (isOn("UseOAEP") || isOn("RequireOAEP")) {
				// The label is parsed from hex, and an empty label uses the default empty source.
				String label = options.getOrDefault("OAEPParams", "");
				cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
				cipher.init(mode, key, new OAEPParameterSpec(hash(), "MGF1", mgf1(),
						label.isEmpty() ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(java.util.HexFormat.of().parseHex(label))));
			} else {
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(mode, key);
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new CryptoException("RSA encryption failed: " + e.getMessage());
		}
	}
}
