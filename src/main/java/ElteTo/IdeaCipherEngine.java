package ElteTo;

/**
 * Cipher engine for the IDEA algorithm.
 */
class IdeaCipherEngine extends BlockCipherBase {
  /**
   * Holds the 52 subkeys produced by expandKey.
   */
  private short[] subkeys = new short[52];
  private short[] decryptionKeys = new short[52];

  /**
   * Instantiates a new idea cipher engine.
   */
  IdeaCipherEngine(byte[] key, byte[] initializationVector,
      int cipherMode, int feedbackMode, int paddingMode) {
    // Block size 8 and key size 8 are passed to the base class.
    super(initializationVector, 8, 8, cipherMode, feedbackMode, paddingMode);

    IdeaCore.expandKey(key, subkeys);
    IdeaCore.invertKey(subkeys, decryptionKeys);
    encryptReady = true;
    decryptReady = true;
  }

  @Override
  protected void cryptBlock() throws Exception {
    // Runs one block through processBlock with the encryption or the decryption subkeys.
    IdeaCore.processBlock(block, encrypting ? subkeys : decryptionKeys);
  }
}
