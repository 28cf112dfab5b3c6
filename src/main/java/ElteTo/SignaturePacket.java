/*
 * Parses a version 4 or later OpenPGP signature body into its type and a list of raw subpackets,
 * answers lookups by subpacket type, and checks a user-ID certification. readBody fills the shared
 * subpacket list; find and the other readers call ensureParsed before using it. verify works on
 * the raw data instead: it rebuilds the signed bytes, pulls out the signature values and hands
 * both to a JCA Signature for Ed25519, ECDSA or RSA.
 */
package ElteTo;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The body of a signature packet (tag 2), version 4 or later: type, algorithms and the hashed and
 * unhashed subpackets.
 */
class SignaturePacket extends PgpPacket {

	private int signatureType;
	/** Type (with the critical bit) and body of each subpacket, hashed ones first. */
	private final List<byte[]> subpackets = new ArrayList<>();

	SignaturePacket() {
		init(2, false);
	}

	@Override
	protected void readBody() throws DnsException {
		// Reset first so an early return for an empty or pre-4 body leaves no stale values.
		subpackets.clear();
		signatureType = 0;
		if (body().length == 0 || body()[0] < 4) {
			return;
		}
		// Skips the version, reads the type, then skips the two algorithm bytes.
		readInt(1);
		signatureType = readInt(1);
		readInt(2);
		// Area 0 holds the hashed subpackets and area 1 the unhashed ones, each area preceded by
		// its two-byte length.
		for (int area = 0; area < 2; area++) {
			TextValue subs = new TextValue();
			readBytes(subs, readInt(2));
			byte[] b = subs.getBytes();
			for (int i = 0; i < b.length;) {
				// A first byte below 192 is the length itself; 192 to 254 start a two-byte length;
				// 255 is followed by a four-byte big-endian length.
				int len = b[i++] & 0xff;
				if (len >= 255) {
					len = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | b[i + 3] & 0xff;
					i += 4;
				} else if (len >= 192) {
					// For example 0xC1 then 0x05 gives (1 << 8) + 5 + 192 = 453.
					len = (len - 192 << 8) + (b[i++] & 0xff) + 192;
				}
				// The stored bytes begin with the type byte, which find and collectSubpackets read
				// as s[0].
				subpackets.add(java.util.Arrays.copyOfRange(b, i, i + len));
				i += len;
			}
		}
	}

	/** The body of the first subpacket of the type, or an empty array. */
	private byte[] find(int subpacketType) {
		ensureParsed();
		for (byte[] s : subpackets) {
			// The mask drops the critical bit, so both forms of a type match; hashed subpackets
			// are found before unhashed ones.
			if ((s[0] & 0x7f) == subpacketType) {
				return java.util.Arrays.copyOfRange(s, 1, s.length);
			}
		}
		return GlobalConstants.EMPTY_BYTES;
	}

	public int getSignatureType() {
		ensureParsed();
		return signatureType;
	}

	public void getCreationTime(TextValue dest) {
		dest.assign(find(2));
	}

	public long getCreationTimestamp() {
		long t = 0;
		// Big-endian fold: bytes 00 00 01 00 give 256; an absent subpacket gives 0.
		for (byte b : find(2)) {
			t = t << 8 | b & 0xff;
		}
		return t;
	}

	public void getExpirationTime(TextValue dest) {
		dest.assign(find(3));
	}

	public void getPreferredCiphers(TextValue dest) {
		dest.assign(find(11));
	}

	public void getPreferredCompression(TextValue dest) {
		dest.assign(find(22));
	}

	public int getKeyFlags() {
		byte[] flags = find(27);
		return flags.length == 0 ? 0 : flags[0] & 0xff;
	}

	/** The level of a trust signature subpacket. */
	public int getTrustLevel() {
		byte[] trust = find(5);
		return trust.length == 0 ? 0 : trust[0] & 0xff;
	}

	public boolean isPrimaryUserId() {
		byte[] primary = find(25);
		return primary.length > 0 && primary[0] != 0;
	}

	/** Adds a packet for each subpacket; notations (type 20) are FlaggedNamedValue. */
	public void collectSubpackets(Vector list) {
		ensureParsed();
		for (byte[] s : subpackets) {
			int subType = s[0] & 0x7f;
			PgpPacket p = subType == 20 ? new FlaggedNamedValue() : new PgpPacket();
			// The high bit of the type byte is passed on as the critical flag.
			p.init(subType, (s[0] & 0x80) != 0);
			p.load(java.util.Arrays.copyOfRange(s, 1, s.length), s.length - 1);
			list.add(p);
		}
	}

	/**
	 * Checks this signature as a certification of the user ID by the key ring's primary key
	 * (RFC 4880 5.2.4): RSA, ECDSA or EdDSA over SHA-1 or SHA-2.
	 */
	public boolean verify(KeyRing keyRing, UserIdData userId) {
		byte[] sig = getData();
		byte[] key = keyRing.getPrimaryKeyBody();
		byte[] uid = userId.getData();
		// Six header bytes (version, type, two algorithm bytes, two length bytes) plus the hashed
		// area's length.
		int hashedEnd = 6 + ((sig[4] & 0xff) << 8 | sig[5] & 0xff);
		String hash = new String[] {"", "MD5", "SHA1", "", "", "", "", "", "SHA256", "SHA384", "SHA512", "SHA224"}[sig[3]];
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		// The key is hashed as 0x99 with a two-byte length, the user ID as 0xb4 with a four-byte
		// length, then the hashed part of the signature.
		signed.write(0x99);
		signed.write(key.length >> 8);
		signed.write(key.length);
		signed.writeBytes(key);
		signed.write(0xb4);
		signed.writeBytes(intBytes(uid.length));
		signed.writeBytes(uid);
		signed.write(sig, 0, hashedEnd);
		// Trailer: version 4, 0xff and the hashed length as four bytes.
		signed.write(4);
		signed.write(0xff);
		signed.writeBytes(intBytes(hashedEnd));
		// the signature values: after the unhashed area and the two digest bytes
		int i = hashedEnd + 2 + ((sig[hashedEnd] & 0xff) << 8 | sig[hashedEnd + 1] & 0xff) + 2;
		List<byte[]> mpis = new ArrayList<>();
		while (i < sig.length) {
			// Each value is a two-byte bit count then its bytes, so 2048 bits give (2048 + 7) / 8
			// = 256 bytes.
			int bytes = (((sig[i] & 0xff) << 8 | sig[i + 1] & 0xff) + 7) / 8;
			mpis.add(Arrays.copyOfRange(sig, i + 2, i + 2 + bytes));
			i += 2 + bytes;
		}
		try {
			// The sixth byte of the key body picks the path: 22 Ed25519, 19 ECDSA, anything else
			// RSA.
			int algorithm = key[5] & 0xff;
			Signature verifier;
			byte[] value;
			if (algorithm == 22) {
				// EdDSA signs the digest; the key is 0x40 followed by the 32-byte point
				byte[] q = Arrays.copyOfRange(key, key.length - 32, key.length);
				verifier = Signature.getInstance("Ed25519");
				// The fixed prefix wraps the raw point as an X.509-encoded key, the form the
				// Ed25519 KeyFactory takes.
				verifier.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(
						concat(java.util.HexFormat.of().parseHex("302a300506032b6570032100"), q))));
				verifier.update(MessageDigest.getInstance(hash.replace("SHA", "SHA-")).digest(signed.toByteArray()));
				// r and s are left-padded to 32 bytes each to form the 64-byte signature.
				value = concat(pad(mpis.get(0), 32), pad(mpis.get(1), 32));
			} else {
				PublicKey publicKey;
				if (algorithm == 19) {
					// key[6] is the OID length; putting tag 6 before that length byte and the OID
					// bytes gives a DER OID that DerReader can read.
					String curveOid = new DerReader(concat(new byte[] {6}, Arrays.copyOfRange(key, 6, 7 + key[6]))).readOid();
					// The point starts after the OID and its two-byte bit count; one format byte
					// precedes x and y of equal size, so a 65-byte point gives n = 32.
					byte[] q = Arrays.copyOfRange(key, 9 + key[6], key.length);
					AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
					params.init(new ECGenParameterSpec(curveOid));
					int n = (q.length - 1) / 2;
					publicKey = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(
							new BigInteger(1, Arrays.copyOfRange(q, 1, 1 + n)), new BigInteger(1, Arrays.copyOfRange(q, 1 + n, q.length))),
							params.getParameterSpec(ECParameterSpec.class)));
					// JCA ECDSA expects a DER SEQUENCE of two INTEGERs (tag 2); toByteArray adds a
					// leading zero when the top bit is set, keeping each value positive.
					DerWriter der = new DerWriter();
					der.beginSequence();
					der.writePrimitive(new BigInteger(1, mpis.get(0)).toByteArray(), 2);
					der.writePrimitive(new BigInteger(1, mpis.get(1)).toByteArray(), 2);
					der.endSequence();
					value = der.toByteArray();
					verifier = Signature.getInstance(hash + "withECDSA");
				} else {
					// The modulus follows its two-byte bit count at byte 6; the exponent follows
					// the modulus and its own two-byte count.
					int nBytes = (((key[6] & 0xff) << 8 | key[7] & 0xff) + 7) / 8;
					BigInteger modulus = new BigInteger(1, Arrays.copyOfRange(key, 8, 8 + nBytes));
					BigInteger exponent = new BigInteger(1, Arrays.copyOfRange(key, 10 + nBytes, key.length));
					publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
					// Left-pads the signature to the modulus length, putting back any leading zero
					// bytes the encoding dropped.
					value = pad(mpis.get(0), nBytes);
					verifier = Signature.getInstance(hash + "withRSA");
				}
				verifier.initVerify(publicKey);
				verifier.update(signed.toByteArray());
			}
			return verifier.verify(value);
		} catch (Exception e) {
			// Any parse or crypto failure counts as not verified.
			return false;
		}
	}

	private static byte[] intBytes(int v) {
		return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	/**
	 * Copies b right-aligned into a zeroed array; b must be no longer than len, and in verify a
	 * longer one throws and so gives false.
	 */
	private static byte[] pad(byte[] b, int len) {
		byte[] r = new byte[len];
		System.arraycopy(b, 0, r, len - b.length, b.length);
		return r;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
