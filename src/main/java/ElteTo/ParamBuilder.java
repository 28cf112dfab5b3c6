/*
 * Fills a HashMap through chained add calls, then copies its entries into a new DataRow as
 * strings. The copy follows HashMap order, so the keys arrive in no fixed order.
 */
package ElteTo;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Collects key/value pairs and turns them into a DataRow; each build consumes the collected
 * pairs.
 */
class ParamBuilder {

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    protected ParamBuilder() {
    }

    public ParamBuilder add(String key, Object value) throws Exception {
        params.put(key, value);
        return this;
    }

    public DataRow build() throws Exception {
        Enumeration<String> e = Collections.enumeration(params.keySet());
        DataRow p = DataRowFactory.create();
        String key;
        Object value;

        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            value = params.get(key);

            // Strings are stored as they are, other values as their toString() text, and null
            // values are skipped, so their keys are absent from the row.
            if (value instanceof String) {
                p.set(key, (String) value);
            } else if (value != null) // Convert to string.
            {
                p.set(key, value.toString());
            }
        }

        // Clearing the map lets the same builder collect a fresh set after each build.
        params.clear();

        return p;
    }
}
