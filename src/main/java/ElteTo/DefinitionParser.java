package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads column definitions written as a JSON array of objects, one per column, each value under
 * its property name (info:name, info:type, other:internalname ...); an array value gives the name
 * each of its items.
 */
public class DefinitionParser {

	public DefinitionParser(ServiceContext connection, Object options) {
	}

	public JsonNode parse(String text) throws SqlException {
		return JsonPath.parse(text);
	}

	/** One bag of properties per definition. */
	public PropertyBag[] getEntries(JsonNode definitions) {
		List<PropertyBag> entries = new ArrayList<>();
		// Each element of the array is one column definition.
		for (JsonNode definition : definitions) {
			PropertyBag entry = new PropertyBag();
			for (Iterator<Map.Entry<String, JsonNode>> it = definition.fields(); it.hasNext();) {
				Map.Entry<String, JsonNode> field = it.next();
				// An array value puts each of its items under the same name in turn.
				for (JsonNode value : field.getValue().isArray() ? field.getValue() : List.of(field.getValue())) {
					entry.put(field.getKey(), JsonPath.text(value));
				}
			}
			entries.add(entry);
		}
		// An empty array gives an empty array of bags.
		return entries.toArray(new PropertyBag[0]);
	}
}
