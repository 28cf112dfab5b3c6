package ElteTo;

/**
 * HMAC implementation based on the SHA512 digest.
 */
public class Sha512Digest extends AbstractHmac
{

  /**
   * Constructs the HMAC with a null key.
   * @exception CryptoException Thrown when the HMAC
   * cannot be constructed.
   */
  public Sha512Digest() throws CryptoException
  {
    // The HMAC is built with a null key passed on to AbstractHmac.
    this(null);
  }

  /**
   * Constructs the HMAC using the SHA512 digest and the given key.
   * @param keyText the bytes used to key the method.
   * @exception CryptoException Thrown when the HMAC
   * cannot be constructed.
   */
  public Sha512Digest(byte[] keyText) throws CryptoException
  {
    // The digest is chosen by the name "SHA512" handed to AbstractHmac.
    super("SHA512",keyText);
  }
  
}
