/*
 * SHA384 variant of AbstractHmac; the no-argument constructor passes a null key.
 */
package ElteTo;

public class Sha384Digest extends AbstractHmac
{
    public Sha384Digest() throws CryptoException
    {
        this(null);
    }

    public Sha384Digest(byte[] key) throws CryptoException
    {
        super("SHA384", key);
    }
}
