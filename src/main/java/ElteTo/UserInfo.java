package ElteTo;

/**
 * The user a resolver resolves for.
 */
class UserInfo {

	public final String name;

	UserInfo(String name) {
		// The name is kept as given.
		this.name = name;
	}
}
