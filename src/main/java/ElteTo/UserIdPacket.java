/*
 * PGP user ID entry holding the user ID data, one primary signature and a list of extra
 * signatures; the statuses and notations of the extras are kept in parallel collections. Signature
 * queries read the primary and fall back to library defaults when it is empty. setSignature
 * decides whether a new signature replaces the primary or joins the extras, and verifySignature
 * checks only the primary.
 */
package ElteTo;

import java.util.Vector;

class UserIdPacket extends PgpEntity implements Cloneable {
	private UserIdData userIdData = new UserIdData();
	/**
	 * Starts at 1 and returns to 1 in setUserIdData. setSignature stores the caller's value, and
	 * verifySignature sets 2 after a good check or 4 when there is no signature.
	 */
	private int signatureStatus;

	private SignaturePacket signaturePacket = new SignaturePacket();
	private Vector extraSignatures = new Vector();
	private TextValue trustBytes = new TextValue();
	private StringList notations = new StringList();
	private TextValue unknownBytes = new TextValue();

	public UserIdPacket() {
		signatureStatus = 1;
		signaturePacket.reset();
	}
	public void setUserIdData(UserIdData uid) {
		this.userIdData.load(uid.getData(), uid.getDataLength());
		signatureStatus = 1;
	}
	public UserIdData getUserIdData() {
		return this.userIdData;
	}
	public String getUserIdString() {
		return userIdData.getUserId();
	}
	public int getSignatureType() {
		if(!PgpUtil.isEmpty(signaturePacket)) {
			return signaturePacket.getSignatureType();
		}
		return 0;
	}
	public void getSignatureCreationTime(TextValue dest) {
		if(!PgpUtil.isEmpty(signaturePacket)) {
			signaturePacket.getCreationTime(dest);
		}
		else {
			dest.assign(PgpDefaults.creationTime());
		}
	}
	public void getSignatureExpiration(TextValue dest) {
		if(!PgpUtil.isEmpty(signaturePacket)) {
			signaturePacket.getExpirationTime(dest);
		}
		else {
			dest.assign(PgpDefaults.expirationTime());
		}
	}
	public void getPreferredCiphers(TextValue dest) {
		if(!PgpUtil.isEmpty(signaturePacket)) {
			signaturePacket.getPreferredCiphers(dest);
		}
		else {
			// Unlike the other fallbacks, this appends four bytes to dest instead of replacing its
			// contents.
			dest.appendBytes(PgpConstants.cipherAlgorithms, 4);
		}
	}
	public void getPreferredCompression(TextValue dest) {
		if(!PgpUtil.isEmpty(signaturePacket)) {
			signaturePacket.getPreferredCompression(dest);
		}
		else {
			dest.assign(PgpDefaults.compressionAlgorithms());
		}
	}
	public int getKeyFlags() {
		if(!PgpUtil.isEmpty(signaturePacket)) {
			return signaturePacket.getKeyFlags();
		}
		return 0;
	}
	public int getTrustLevel() {
		if(!PgpUtil.isEmpty(signaturePacket)) {
			return signaturePacket.getTrustLevel();
		}
		return 0;
	}
	public boolean isPrimary() {
		if(!PgpUtil.isEmpty(signaturePacket)) {
			return signaturePacket.isPrimaryUserId();
		}
		else {
			return false;
		}
	}
	public void setSignature(SignaturePacket sig, int status) {
		// A new signature replaces the primary when the primary is empty or not strictly newer, so
		// equal timestamps favour the new one. Otherwise a copy of it joins the extras.
		if(PgpUtil.isEmpty(signaturePacket) || !isNewerThan(sig)) {
			this.signatureStatus = status;
			signaturePacket.load(sig.getData(), sig.getDataLength());
		}
		else {
			appendSignature(sig, status);
		}
	}
	public void appendSignature(SignaturePacket sig, int status) {
		SignaturePacket clone = new SignaturePacket();
		clone.load(sig.getData(), sig.getDataLength());
		extraSignatures.add(clone);
		// Index x of extraSignatures, trustBytes and notations describes the same signature, so
		// all three grow together. Only the low 8 bits of status are kept.
		trustBytes.appendByte((byte) (status & 0xFF));
		notations.addItem("");
	}
	public boolean isSameUserId(UserIdPacket uid) {
		return java.util.Arrays.equals(userIdData.getData(), uid.userIdData.getData());
	}
	public boolean isNewerThan(SignaturePacket sig) {
		// An empty primary is never newer, and a present primary is always newer than an empty
		// argument.
		if(PgpUtil.isEmpty(signaturePacket)) {
			return false;
		}
		else if(PgpUtil.isEmpty(sig)) {
			return true;
		}
		else {
			return signaturePacket.getCreationTimestamp() > sig.getCreationTimestamp();
		}
	}
	public void collectSignatures(Vector sigs) {
		if(!PgpUtil.isEmpty(signaturePacket)) {
			// Adds the primary first, then the extras in the order they were added.
			sigs.add(signaturePacket);
		}
		for(int x = 0; x < extraSignatures.size(); ++x) {
			sigs.add((PgpPacket)extraSignatures.get(x));
		}
	}
	public void collectAllSignatures(Vector sigs) {
		if(!PgpUtil.isEmpty(signaturePacket)) {
			signaturePacket.collectSubpackets(sigs);
		}
		for(int x = 0; x < extraSignatures.size(); ++x) {
			((SignaturePacket)extraSignatures.get(x)).collectSubpackets(sigs);
		}
	}
	public void verifySignature(KeyRing keyRing) {
		// A status of 2 or 4 is final, so repeated calls do no work.
		if(signatureStatus == 2 || signatureStatus == 4) {
		}
		else if(PgpUtil.isEmpty(signaturePacket)) {
			signatureStatus = 4;
		}
		else {
			if(signaturePacket.verify(keyRing, userIdData)) {
				signatureStatus = 2;
			}
			else {
				// A failed check throws and leaves the status unchanged.
				throw new DnsException(119, "UserId signature is not valid.");
			}
		}
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		int x;
		UserIdPacket clone = new UserIdPacket();
		// setUserIdData resets the status to 1, so setSignature follows it to carry over this
		// object's primary signature and status.
		clone.setUserIdData(this.userIdData);
		clone.setSignature(this.signaturePacket, this.signatureStatus);
		for(x = 0; x < this.extraSignatures.size(); ++x) {
			SignaturePacket sigclone = new SignaturePacket();
			SignaturePacket original = (SignaturePacket) extraSignatures.get(x);
			sigclone.load(original.getData(), original.getDataLength());
			clone.extraSignatures.add(sigclone);
		}
		clone.trustBytes.setBytes(this.trustBytes.getBytes(), this.trustBytes.length());
		for(x = 0; x < this.notations.size(); ++x) {
			clone.notations.addWithData(this.notations.getItem(x), this.notations.getData(x));
		}
		clone.unknownBytes.setBytes(this.unknownBytes.getBytes(), this.unknownBytes.length());
		return clone;
	}
}
