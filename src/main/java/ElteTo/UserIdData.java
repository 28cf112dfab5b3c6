package ElteTo;

/**
 * The body of a user ID packet (tag 13): the user ID in UTF-8.
 */
class UserIdData extends PgpPacket {

	UserIdData() {
		// 13 is the OpenPGP packet tag for a user ID.
		init(13, false);
	}

	public String getUserId() {
		return bodyText();
	}
}
