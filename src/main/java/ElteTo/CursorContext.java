package ElteTo;

/**
 * What cursors read their settings from.
 */
public interface CursorContext extends SettingsStore {

	/** The cursor open on the context; null when there is none. */
	default CursorOptions getCursor() {
		// Contexts that never open a cursor need not override this.
		return null;
	}
}
