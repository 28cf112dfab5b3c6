/*
 * Creates crypto algorithm objects by lowercased name, each bound to the "BCFIPS" provider string.
 * The constructor fills whitelists that the create methods check with contains. Names that are not
 * accepted raise CryptoException with the requested name in the message.
 */
package ElteTo;

import java.util.List;
import java.util.Vector;

/**
 * FIPS-compliant crypto provider.
 */
class FipsCryptoProvider extends CryptoProvider {

  private List signatureAlgorithms = new Vector();

  private List digestAlgorithms = new Vector();

  private List macAlgorithms = new Vector();

  private List randomAlgorithms = new Vector();

  private List cipherAlgorithms = new Vector();

  /**
   * The Constructor.
   */
  public FipsCryptoProvider() {
    // Supported asymmetric algorithms:
    signatureAlgorithms.add("dsa");
    signatureAlgorithms.add("ecdsa");
    signatureAlgorithms.add("rsa");

    // Supported hash algorithms:
    digestAlgorithms.add("sha1");
    digestAlgorithms.add("sha224");
    // SHA-2 sizes are listed with and without a hyphen, so "SHA-256" and "sha256" both match after
    // lowercasing. SHA-1 matches only as "sha1".
    digestAlgorithms.add("sha-224");
    digestAlgorithms.add("sha256");
    digestAlgorithms.add("sha-256");
    digestAlgorithms.add("sha384");
    digestAlgorithms.add("sha-384");
    digestAlgorithms.add("sha512");
    digestAlgorithms.add("sha-512");

    // Supported mac algorithms:
    macAlgorithms.add("hmacsha1");
    macAlgorithms.add("hmacsha224");
    macAlgorithms.add("hmacsha256");
    macAlgorithms.add("hmacsha384");
    macAlgorithms.add("hmacsha512");

    // Supported random algorithms:
    randomAlgorithms.add("default");
    randomAlgorithms.add("nonceandiv");

    // Supported cipher algorithms:
    cipherAlgorithms.add("aes");
    cipherAlgorithms.add("aes-gcm");
  }

  @Override
  public String getName() {
    return "/n software FIPS-Compliant Crypto Provider";
  }

  @Override
  public List getSignatureAlgorithms() {
    // Returns the list object itself, the same one that createAsymmetricAlgorithm consults.
    return this.signatureAlgorithms;
  }

  @Override
  public AsymmetricAlgorithm createAsymmetricAlgorithm(
      String algorithm) throws CryptoException {

    String name = algorithm.toLowerCase();

    // "ecdh" is accepted here though it is not in the signature list, so getSignatureAlgorithms
    // never reports it.
    if (signatureAlgorithms.contains(name)
        || name.equals("ecdh")) {

      return new ProviderAsymmetricAlgorithm(name, "BCFIPS");
    }

    throw new CryptoException(
        "Could not create asymmetric algorithm: "
            + '"' + algorithm + '"'
            + " not supported.");
  }

  @Override
  public ByteProcessor createHashAlgorithm(String algorithm) throws CryptoException {
    String name = algorithm.toLowerCase();

    if (digestAlgorithms.contains(name)) {
      return new ProviderHashAlgorithm(name, "BCFIPS");
    }

    // md5 and md2 are not allowed in FIPS mode
    if (name.equals("md5") || name.equals("md2")) {
      throw new CryptoException(
          "Hash algorithm "
              + '"' + algorithm + '"' + " is not supported in FIPS compliance mode.");
    }

    // Any other unknown name, for example "sha3-256", gets this generic message.
    throw new CryptoException("Could not create hash algorithm: " + '"'
        + algorithm + '"' + " not supported.");
  }

  @Override
  public KeyedHashAlgorithm createMacAlgorithm(String algorithm)
      throws CryptoException {
    String name = algorithm.toLowerCase();
    if (macAlgorithms.contains(name)) {
      return new ProviderKeyedHashAlgorithm(name, "BCFIPS");
    }
    throw new CryptoException(
        "Could not create keyed hash algorithm: " + '"'
            + algorithm + '"' + " not supported.");
  }

  @Override
  public RandomGenerator createRandomGenerator(String algorithm)
      throws CryptoException {
    // Only "rng", in any letter case, is accepted.
    if (algorithm.toLowerCase().equals("rng")) {
      return new ProviderRandomGenerator(false, "BCFIPS", null);
    }
    throw new CryptoException(
        "Could not create random number generator: "
            + '"' + algorithm + '"' + " not supported.");
  }

  @Override
  public SymmetricAlgorithm createSymmetricAlgorithm(String algorithm)
      throws CryptoException {
    String name = algorithm.toLowerCase();
    // && binds tighter than ||, so "aes" is always accepted, while "3des" or "tripledes" pass only
    // when ALLOW_TRIPLE_DES is true.
    if (name.equals("aes")
        || (name.equals("3des") || name.equals("tripledes"))
        && GlobalConstants.ALLOW_TRIPLE_DES) {
      return new ProviderSymmetricAlgorithm(name, "BCFIPS");
    }
    // These three names always give the AEAD implementation and don't depend on any flag.
    if (name.equals("aes-gcm")
        || name.equals("aesgcm")
        || name.equals("aes-ccm")) {
      return new ProviderAeadAlgorithm(name, "BCFIPS");
    }
    throw new CryptoException("Could not create symmetric algorithm: "
        + '"' + algorithm + '"' + " not supported.");
  }
}
