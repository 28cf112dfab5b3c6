package ElteTo;

import java.util.Vector;

/**
 * <p>
 * Parses a single JSON feed item into a property set.
 */
public class JsonFeedParser {
  /**
   * Compared without regard to case, so this key is skipped in any casing.
   */
  private static String metadataKey = "__metadata"; //$NON-NLS-1$

  /**
   * <p>
   * Parses all the nested properties for a parent node.
   * 
   * @throws SqlException
   */
  private void populateProperties(PropertyBag result, JsonTreeNode jsonObject,
      PropertyBag ignore, boolean isPreserveCase) throws SqlException {
    // For each node in the json object, add it to our result
    Vector objs = jsonObject.getChildren();
    for (int index = 0; index < objs.size(); index++) {
      JsonTreeNode nextNode = (JsonTreeNode) objs.elementAt(index);

      // Get the field name, lowercase it if we aren't preserving the 
      // value
      String name = nextNode.getName();
      // A null or empty name is left unchanged; a null name then fails equalsIgnoreCase below, and
      // parse reports that as a feed parser error.
      if (!isPreserveCase && !PlatformInfo.isEmpty(name)) {
        name = name.toLowerCase();
      }

      // Skip metadata values and child array values
      if (name.equalsIgnoreCase(metadataKey) || nextNode.getChildCount() > 0) {
        continue;
      }

      // Convert data type if it's a .NET date
      String value = convertJsonDate(nextNode
          .getValue());

      // The checks run after lowercasing, so "@OData.Type" is only renamed when case is not being
      // preserved.
      if ((name.equals("@odata.type"))) {
        name = "odata:type";
      } else if ((name.equals("@odata.context"))) {
        name = "odata:context";
      } else if (name.endsWith("@odata.type")) {
        // we simply do not set this field.
        continue;
      }

      // A name holding '#' is reduced to its local part; names are not deduplicated, so a later
      // property can overwrite an earlier one.
      if (name.contains("#")) {
        name = NameParser.split(name).localName;
      }

      result.setProperty(name, value);

      //handle null specially
      if (name.indexOf(":") < 0 &&
          PlatformInfo.equalsText("null", nextNode.getValue())) {
        ignore.put("null:" + name, "true");
      }
    }
  }

  /**
   * <p>
   * Parses the JSON text of a feed item.
   * 
   */
  public void parse(PropertyBag result, String nodeValue,
      PropertyBag ignore, boolean isPreserveCase)
      throws SqlException {
    try {
      JsonDocumentParser jsonparser = new JsonDocumentParser(null, new Object());
      jsonparser.setBuildDom(true);
      jsonparser.parse(nodeValue);
      JsonTreeNode wrapper = jsonparser.getNode("/");
      // Properties are read only when the root node is named "json"; otherwise nothing is added
      // and no error is raised.
      if (wrapper.getName().equalsIgnoreCase("json")) {
        populateProperties(result, wrapper, ignore,
            isPreserveCase);
      }

    } catch (Exception exp) {
      // Any failure, including a null name or bad JSON, becomes this one error, and the cause is
      // discarded.
      throw new SqlException("rsb:feed_parser",
          "Acme feed parser could not parse an item in the feed.");
    }
  }

  /**
   * <p>
   * If a .NET date is encountered, convert it to a date-time string.
   * 
   */
  private static String convertJsonDate(String value) {
    String val = value;

    if (val == null) {
      return val;
    }

    if (val.length() > 1) {
      val = PlatformInfo.unquote(val, true);
    }
    String dotNetStartsWith = "/Date("; //$NON-NLS-1$

    int i = val.indexOf(dotNetStartsWith);

    if (i > -1) {
      int end = val.indexOf(')');

      // A ')' that comes before "/Date(" leaves the value unchanged.
      if (end > i) {
        String epochStr = val.substring(i
            + dotNetStartsWith.length(), end);
        // This is the .NET tick count at the Unix epoch. Milliseconds times 10000 gives ticks, so
        // "/Date(1000)/" adds 10000000 ticks, which is one second.
        long epoch = NetDateTime.EPOCH_TICKS; // 1970-01-01T00:00:00

        try {
          // If the number cannot be parsed the value is left as it is.
          epoch += NumberParser.parseLong(epochStr) * 10000L;
        } catch (Exception e) {
          return val;
        }

        NetDateTime date = new NetDateTime(epoch);
        val = date.toString();
      }

    }
    return val;

  }
}
