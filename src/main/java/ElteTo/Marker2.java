package ElteTo;

/**
 * Marker interface.
 */
public interface Marker2 { }
