package ElteTo;

/** Base class for HMAC algorithms. HMAC is a Message Authentication algorithm built
 * from an ordinary digest.
 *
 */
abstract class AbstractHmac extends KeyedHashAlgorithm {

    /**
     * The name of the underlying digest algorithm used by this HMAC
     */
    private String algorithmName;
    /**
     * The inner pad block: the key XOR'd with 0x36, fed to the inner digest
     * before the message.
     */
    private byte[] ipad;
    /**
     * The outer pad block: the key XOR'd with 0x5c, fed to the outer digest
     * before the inner hash.
     */
    private byte[] opad;
    /**
     * A 1-block buffer containing data from {@link #update(byte[], int, int)}
     * until a full block has been accumulated and ready to process.
     */
    private byte[] innerBuffer = null;
    /**
     * Pointer into {@link #innerBuffer} where next data should be stored.
     */
    private int bufferPos = 0;
    /**
     * A flag indicating whether data has been absorbed, i.e. whether the inner
     * digest has already been primed with the inner pad.
     */
    private boolean started = false;
    /**
     * The block size of the underlying digests.
     */
    private int blockSize = 64;
    /**
     * The inner digest, computing H(ipad||data).
     */
    private ByteProcessor innerDigest = null;
    /**
     * The outer digest, computing H(opad||H(ipad||data)).
     */
    private ByteProcessor outerDigest = null;

    /**
     * Create a new HMAC instance. The HMAC instance requires an available digest.
     *
     * @param hashAlgorithm the name of the underlying cryptographic hash to use for the HMAC computation.
     * @param secretKey a secret value of any size to authenticate the message.
     * @exception CryptoException if the specified hash is not available.
     */
    protected AbstractHmac(String hashAlgorithm, byte[] secretKey) throws CryptoException {
        // The order matters: setAlgorithm allocates the pad blocks and initDigests creates
        // innerDigest, and setKey needs both.
        setAlgorithm(hashAlgorithm);
        initDigests(hashAlgorithm);
        this.setKey(secretKey);
    }

    /**
     * Select the block size for the named digest and allocate the pad blocks.
     *
     * @param hashAlgorithm the name of the digest algorithm
     * @exception CryptoException if the algorithm is not supported.
     */
    public void setAlgorithm(String hashAlgorithm) throws CryptoException {
        // Block size is 64 bytes for the 32-bit-word digests and 128 bytes for SHA384 and SHA512;
        // ipad and opad are sized to match.
        if (DnsUtil.matches(hashAlgorithm, "SHA1")) {
            this.blockSize = 64;
        } else if (DnsUtil.matches(hashAlgorithm, "SHA224")) {
            this.blockSize = 64;
        } else if (DnsUtil.matches(hashAlgorithm, "SHA256")) {
            this.blockSize = 64;
        } else if (DnsUtil.matches(hashAlgorithm, "SHA384")) {
            this.blockSize = 128;
        } else if (DnsUtil.matches(hashAlgorithm, "SHA512")) {
            this.blockSize = 128;
        } else if (DnsUtil.matches(hashAlgorithm, "MD5")) {
            this.blockSize = 64;
        } else if (DnsUtil.matches(hashAlgorithm, "RIPEMD160")) {
            this.blockSize = 64;
        } else if (DnsUtil.matches(hashAlgorithm, "BLAKE2S")) {
            this.blockSize = 64;
        } else {
            throw new CryptoException("Keyed hash algorithm " + hashAlgorithm + " is not supported.");
        }
        ipad = new byte[blockSize];
        opad = new byte[blockSize];
    }

    /**
     * Initialize the underlying digests from the digest provider using the
     * name of the digest specified.
     *
     * @param digestName the name of the digest algorithm
     */
    public void initDigests(String digestName) throws CryptoException {
        algorithmName = digestName;
        innerDigest = createDigest(algorithmName);
        outerDigest = createDigest(algorithmName);
        started = false;
        // The digest size is in bits, so a 256-bit digest gives a 32-byte MAC buffer.
        outputSize = DigestUtil.digestSizeOf(outerDigest);
        this.macOutput = new byte[outputSize / 8];
    }

    /**
     * Create the digest instance that will be use to compute this Mac.
     * @param algorithmName the name of the digest algorithm to instantiate
     */
    protected ByteProcessor createDigest(String algorithmName) throws CryptoException {
        return DigestUtil.getDigest(algorithmName);
    }

    /**
     * Set the secret key to use when authenticating a message. This call must be made
     * before using the HMAC for the message, and may not be called during a hashing
     * operation.
     *
     * @param secretKey a secret value of any size to authenticate the message.
     * @exception CryptoException if hashing is in progress.
     * @see #reset
     */
    @Override
    public void setKey(byte[] secretKey) throws CryptoException {
        if (started) {
            throw new CryptoException("Cannot set key once hashing has begun.");
        }
        // A key longer than a block is replaced by its hash; otherwise
        // it is padded on the right with zeroes.
        if (secretKey == null) {
            // A null key is treated as empty, so both pads become just the constants.
            this.key = new byte[0];
        } else if (secretKey.length > blockSize) {
            // This uses innerDigest before any data is absorbed; update resets it before applying
            // ipad.
            this.key = this.innerDigest.processAll(secretKey);
        } else {
            this.key = (byte[]) secretKey.clone();
        }
        // Pad the pad blocks with zeroes
        for (int i = 0; i < this.blockSize; ++i) {
            // Clearing first makes a shorter new key leave no bytes of an earlier, longer key in
            // the pads.
            this.opad[i] = this.ipad[i] = 0;
        }
        // Now store the key into the blocks
        System.arraycopy(this.key, 0, this.ipad, 0, this.key.length);
        System.arraycopy(this.key, 0, this.opad, 0, this.key.length);
        // XOR the pad blocks with the HMAC constants
        for (int i = 0; i < this.blockSize; ++i) {
            this.ipad[i] ^= 0x36;
            this.opad[i] ^= 0x5c;
        }
    }

    /**
     * Reset the underlying digest and end any hashing operation currently in
     * progress.
     */
    @Override
    public void reset() throws CryptoException {
        // After reset the next update primes the inner digest with ipad again; the key stays.
        this.started = false;
        this.bufferPos = 0;
        this.innerDigest.prepareRun();
        this.outerDigest.prepareRun();
    }

    /**
     * Absorb data into the HMAC for computation. Bytes are buffered internally
     * until a full block is accumulated and ready to be processed.
     *
     * @param buffer the buffer containing data to authenticate
     * @param offset the offset within the buffer of the first byte to process.
     * @param length the number of bytes to process.
     * @see #setKey
     */
    @Override
    protected void update(byte[] buffer, int offset, int length) throws CryptoException {
        if (!started) {
            // Before updating the HMAC, apply the
            // padded block to the inner digest
            this.innerDigest.prepareRun();
            // The ipad block is exactly one block, so it is compressed directly without buffering.
            this.innerDigest.update(this.ipad, 0, this.blockSize, this.ipad, 0);
            innerBuffer = new byte[blockSize];
            started = true;
        }
        // Update the hash using the buffer
        int pos = 0;
        // Example with a 64-byte block: 100 bytes after 10 buffered fills 54 bytes and compresses,
        // then keeps 46 in the buffer.
        while (pos < length) {
            // Decide how much we will process this time around
            // It will be at most, the rest of the data in the buffer
            // (length - pos), and at most up to the buffer's boundaries
            // so as not to overflow
            int absorbLength;
            absorbLength = Math.min(innerBuffer.length - bufferPos, length - pos);
            // Now, copy the data into the digest
            System.arraycopy(buffer, offset + pos, innerBuffer, bufferPos, absorbLength);
            bufferPos += absorbLength;
            pos += absorbLength;
            if (bufferPos == innerBuffer.length) {
                // Buffer is full, accumulate the data into the digest
                this.innerDigest.update(innerBuffer, 0, innerBuffer.length, innerBuffer, 0);
                bufferPos = 0;
            }
        }
    }

    /**
     * Complete hashing of the absorbed message and return the authenticator,
     * which is as long as the underlying digest's output.
     *
     * @return authenticator array
     */
    @Override
    protected byte[] doFinal() throws CryptoException {
        if (!started) {
            // Nothing was absorbed: prime the inner digest for the empty message.
            update(ipad, 0, 0);
        }
        started = false;
        // Apply the remainder of the buffer to the inner digest.
        innerDigest.updateChunk(innerBuffer, 0, bufferPos);
        bufferPos = 0;
        // Get the inner digest result
        byte[] iDigest = DigestUtil.finishDigest(innerDigest);
        // Reset the outer digest
        outerDigest.prepareRun();
        // Apply the opad to the outer digest
        outerDigest.update(opad, 0, blockSize, opad, 0);
        // Apply the inner digest result to the outer digest
        outerDigest.updateChunk(iDigest, 0, iDigest.length);
        // Get the finished outer digest and pack this information
        // into the local buffer.
        byte[] oDigest = DigestUtil.finishDigest(outerDigest);
        // The returned array is shared by this instance, so the next doFinal overwrites it.
        System.arraycopy(oDigest, 0, macOutput, 0, outputSize / 8);
        return macOutput;
    }
}
