/*
 * Reads OpenPGP packets from key and signature files with KeyRing.readPackets and loads the user
 * ID (tag 13) and signature (tag 2) bodies. The user ID test attaches the signature to a
 * UserIdPacket, then checks the values read from the self-signature and verifies it against the
 * key ring. It also checks how an older signature is kept, and how cloning and a changed ID affect
 * comparison and verification. The second test reads a notation subpacket and its serialized
 * bytes.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Inputs made with gpg --quick-gen-key ed25519 and gpg --sig-notation name@x=hello --sign. */
class PgpTest {

	/**
	 * Returns the first packet with the tag; get throws if there is none.
	 */
	static PgpPacket packet(List<PgpPacket> packets, int tag) {
		return packets.stream().filter(p -> p.getType() == tag).findFirst().get();
	}

	@Test
	void userIdTakesItsSelfSignature() throws Exception {
		byte[] keyData = CmsTest.resource("/pgp/key.gpg");
		List<PgpPacket> packets = KeyRing.readPackets(keyData);
		UserIdData uid = new UserIdData();
		byte[] uidBody = packet(packets, 13).getData();
		uid.load(uidBody, uidBody.length);
		byte[] sigBody = packet(packets, 2).getData();
		SignaturePacket sig = new SignaturePacket();
		sig.load(sigBody, sigBody.length);

		UserIdPacket user = new UserIdPacket();
		user.setUserIdData(uid);
		user.setSignature(sig, 1);
		assertEquals("Alice <alice@example.org>", user.getUserIdString());
		assertEquals(0x13, user.getSignatureType());
		assertEquals(3, user.getKeyFlags());
		// The same TextValue is reused, and each getter overwrites its bytes.
		TextValue prefs = new TextValue();
		user.getPreferredCiphers(prefs);
		assertArrayEquals(new byte[] {9, 8, 7, 2}, prefs.getBytes());
		user.getPreferredCompression(prefs);
		assertArrayEquals(new byte[] {2, 3, 1}, prefs.getBytes());
		user.verifySignature(new KeyRing(keyData));

		// an older signature stays an extra one
		byte[] older = sigBody.clone();
		// Finds the first 5, 2 byte pair from offset 6 on and lowers the byte after it. The
		// asserts below rely on this making the copy's creation time earlier.
		for (int i = 6; i < older.length; i++) {
			if (older[i] == 5 && older[i + 1] == 2) {
				older[i + 2]--;
				break;
			}
		}
		SignaturePacket olderSig = new SignaturePacket();
		olderSig.load(older, older.length);
		user.setSignature(olderSig, 1);
		// The newer signature stays first and the older one is kept as an extra, two in all.
		assertEquals(sig.getCreationTimestamp(), ((SignaturePacket) collect(user).get(0)).getCreationTimestamp());
		assertEquals(2, collect(user).size());

		UserIdPacket copy = (UserIdPacket) user.clone();
		assertTrue(user.isSameUserId(copy));
		UserIdData other = new UserIdData();
		other.load("Bob".getBytes(), 3);
		copy.setUserIdData(other);
		assertFalse(user.isSameUserId(copy));
		// A different user ID paired with the original self-signature must fail verification with
		// code 119.
		UserIdPacket forged = new UserIdPacket();
		forged.setUserIdData(other);
		forged.setSignature(sig, 1);
		assertEquals(119, assertThrows(DnsException.class, () -> forged.verifySignature(new KeyRing(keyData))).getCode());
	}

	static Vector collect(UserIdPacket user) {
		Vector sigs = new Vector();
		user.collectSignatures(sigs);
		return sigs;
	}

	@Test
	void notationSubpacketReadsAndWritesBack() throws Exception {
		byte[] sigBody = packet(KeyRing.readPackets(CmsTest.resource("/pgp/sig.gpg")), 2).getData();
		SignaturePacket sig = new SignaturePacket();
		sig.load(sigBody, sigBody.length);
		Vector subpackets = new Vector();
		sig.collectSubpackets(subpackets);
		FlaggedNamedValue notation = (FlaggedNamedValue) subpackets.stream()
				.filter(p -> p instanceof FlaggedNamedValue).findFirst().get();
		// getData lays out the four flag bytes (0x80 first), then the name length 6 and the value
		// length 5 as two-byte values, then the name and value bytes.
		assertEquals(0x80000000, notation.getFlags());
		assertEquals("name@x", notation.getName());
		assertEquals("hello", notation.getValue());
		byte[] expected = {(byte) 0x80, 0, 0, 0, 0, 6, 0, 5, 'n', 'a', 'm', 'e', '@', 'x', 'h', 'e', 'l', 'l', 'o'};
		assertArrayEquals(expected, notation.getData());
		assertTrue(notation.toString().contains("Name: name@x"));
	}
}
