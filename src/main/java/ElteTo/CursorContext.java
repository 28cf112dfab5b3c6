package ElteTo;

/**
 * What cursors read their settings from.
 */
public interface CursorContext extends SettingsStore {
}
