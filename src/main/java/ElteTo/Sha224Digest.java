package ElteTo;

/**
 * <b>SHA-224 digest</b>.
 *
 */
public class Sha224Digest extends AbstractHmac {

  /**
   * The Constructor.
   *
   * @throws CryptoException if the algorithm cannot be created
   */
  public Sha224Digest() throws CryptoException {
    // A null key passes through to AbstractHmac; this class adds no handling of its own for it.
    this(null);
  }

  /**
   * The Constructor.
   *
   * @param key the key
   * @throws CryptoException if the algorithm cannot be created
   */
  public Sha224Digest(byte[] key) throws CryptoException {
    // Selects the algorithm by the name "SHA224".
    super("SHA224", key);
  }
}
