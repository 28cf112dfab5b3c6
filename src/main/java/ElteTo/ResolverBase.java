package ElteTo;

/**
 * Resolves object references for a configuration and a user.
 */
abstract class ResolverBase {

	protected final ResolverConfig config;
	protected final UserInfo user;
	protected final Object owner;

	/**
	 * The fields are fixed here. Subclasses read them but cannot replace them.
	 */
	protected ResolverBase(ResolverConfig config, UserInfo user, Object owner) {
		this.config = config;
		this.user = user;
		this.owner = owner;
	}

	/** The object configured for the reference, or null. */
	public abstract FieldInfo resolve(ObjectRef info) throws Exception;
}
