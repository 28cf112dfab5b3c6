/*
 * Holds a list of entries, each a list of name/value parameters, and converts it between a DER
 * encoding and a text form. readFrom and writeTo handle a DER sequence, tag 48 (0x30) by default,
 * with one element per entry. parse fills entries from "name=value, name=value" text, and format
 * prints them back. encode chains parse and writeTo; decode chains readFrom and format.
 */
package ElteTo;

import java.util.Vector;

class ParameterList {

    /**
     * Public and changed in place by readFrom and parse, which append without clearing.
     */
    public Vector<ParameterEntry> entries = new Vector<ParameterEntry>();

    public void readFrom(final DerReader src) {
        this.readFrom(src, 48);
    }

    public void readFrom(final DerReader src, final int peekedTag) {
        src.beginSequence(peekedTag);

        // Entries are read until the sequence has no more data, so an empty sequence leaves the
        // list unchanged.
        while (src.hasMore()) {
            ParameterEntry item = new ParameterEntry();
            item.read(src);
            entries.add(item);
        }

        src.endSequence();
    }

    public void writeTo(final DerWriter dest) {
        this.writeTo(dest, 48);
    }

    public void writeTo(final DerWriter dest, final int peekedTag) {

        dest.beginSequence(peekedTag);

        int n = 0;
        for (n = 0; n < entries.size(); n++) {
            entries.get(n).write(dest);
        }

        dest.endSequence();
    }

    @Override
    public boolean equals(final Object b) {
        boolean result = true;

        // Besides the type check, the lists must have the same size, and each entry here must
        // equal some entry in the other list, in any position, so order does not matter.
        if (!(b instanceof ParameterList)) {
            result = false;
        } else {
            ParameterList other = (ParameterList) b;
            int n, m;

            n = entries.size();
            if (other.entries.size() != n) {
                result = false;
            } else {
                for (m = 0; m < n; m++) {
                    ParameterEntry entry = entries.get(m);
                    boolean entryFound = false;
                    int k = 0;

                    for (k = 0; k < n; k++)
                        if (entry.equals(other.entries.get(k))) {
                            entryFound = true;
                            break;
                        }

                    if (!entryFound) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return this.format(false, false);
    }

    /**
     * includingIds shows unknown names with their raw value as "#" plus hex; reverseOrder puts
     * entries in reverse order.
     */
    public String format(final boolean includingIds, final boolean reverseOrder) {
        String result = "";

        for (int n = 0; n < entries.size(); n++) {
            ParameterEntry entry = entries.get(n);
            String rdnText = "";

            for (int m = 0; m < entry.parameters.size(); m++) {
                Parameter param = entry.parameters.get(m);
                String fieldName = param.name;
                String fieldValue = "";
                boolean dontGuessIds = false;

                // A name found in OidNames is printed as the name it maps to, with its decoded
                // value even when includingIds is set.
                if (OidNames.lookup(fieldName) != null) // Name is known, replace with the known value.
                {
                    fieldName = OidNames.lookup(fieldName);
                    dontGuessIds = true;
                }

                // Without includingIds, every parameter shows its decoded value.
                if (dontGuessIds || !includingIds) {
                    fieldValue = param.value;
                } else // Unknown name: use the encoded raw value.
                {
                    fieldValue = "#" + DnsUtil.toHex(param.rawValue);
                }

                // Parameters of one entry are joined by spaces, entries by ", ".
                rdnText += (rdnText.length() > 0 ? " " : "") + fieldName + "=" + fieldValue;
            }

            // Reverse order prepends each entry, so entries A and B print "B, A" instead of "A,
            // B".
            if (reverseOrder) {
                result = rdnText + (result.length() > 0 ? ", " : "") + result;
            } else {
                result += (result.length() > 0 ? ", " : "") + rdnText;
            }
        }

        return result;
    }

    /**
     * Parses a comma separated list of name=value pairs.
     */
    public void parse(final String input) {
        StringBuffer name = new StringBuffer();
        StringBuffer value = new StringBuffer();
        boolean expectName = true;
        boolean expectNext = false;
        boolean hasQuote = false;
        int n;

        for (n = 0; n < input.length(); n++) {
            char c = input.charAt(n);

            if (expectName) {
                // The first '=' ends the name; spaces in a name are dropped.
                if (c == '=')
                    expectName = false;
                else if (c != ' ') {
                    name.append(c);
                }
            } else {
                // Inside quotes, commas belong to the value and the quote marks are kept: b="x,y"
                // gives value "x,y" with its quotes.
                if (hasQuote) {
                    if (c == '"') {
                        hasQuote = false;
                        value.append(c);
                    } else
                        value.append(c);
                } else if (c == '"') {
                    hasQuote = true;
                    value.append(c);
                } else if (c == ',') {
                    expectName = true;
                    expectNext = true;
                } else {
                    value.append(c);
                }

                // The last character flushes the pending pair; text that ends before any '=' is
                // never added.
                if (n == input.length() - 1) {
                    expectNext = true;
                }

                if (expectNext) {
                    // Each pair becomes its own entry with a single parameter.
                    ParameterEntry entry = new ParameterEntry();
                    Parameter param = new Parameter();

                    param.name = name.toString();
                    param.value = value.toString();

                    entry.parameters.add(param);
                    entries.add(entry);

                    expectNext = false;

                    name = new StringBuffer();
                    value = new StringBuffer();
                }
            }
        }
    }

    public static byte[] encode(final String string) {
        ParameterList list = new ParameterList();
        list.parse(string);

        // Encoding uses tag 48, the same default as readFrom.
        DerWriter dest = new DerWriter();
        list.writeTo(dest, 48);

        return dest.toByteArray();
    }

    public static String decode(final byte[] data, final boolean includingIds, final boolean reverseOrder) {
        ParameterList list = new ParameterList();
        list.readFrom(new DerReader(data));

        return list.format(includingIds, reverseOrder);
    }
}
