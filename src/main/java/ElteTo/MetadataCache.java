package ElteTo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values a connection keeps between operations, by name.
 */
public class MetadataCache extends ConcurrentHashMap<String, Object> {
}
