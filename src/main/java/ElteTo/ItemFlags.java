/*
 * Packs seven column flags into distinct bits of one int; combine ORs in the bit of each true
 * argument, so mandatory and locked give 0x01 | 0x40 = 0x41.
 */
package ElteTo;

/**
 * The flags of a column in one int.
 */
final class ItemFlags {

	static final int MANDATORY = 0x01;
	static final int DISABLED = 0x02;
	static final int RULE = 0x04;
	static final int READ = 0x08;
	static final int FLAG10 = 0x10;
	static final int EDITED = 0x20;
	static final int LOCKED = 0x40;

	private ItemFlags() {
	}

	/**
	 * The arguments are not in bit order: flag10, the third, sets 0x10.
	 */
	public static int combine(boolean mandatory, boolean disabled, boolean flag10, boolean rule, boolean read, boolean edited,
			boolean locked) {
		return (mandatory ? MANDATORY : 0) | (disabled ? DISABLED : 0) | (flag10 ? FLAG10 : 0) | (rule ? RULE : 0)
				| (read ? READ : 0) | (edited ? EDITED : 0) | (locked ? LOCKED : 0);
	}
}
