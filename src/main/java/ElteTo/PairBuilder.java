/*
 * Builds a semicolon-separated key=value string in call order; build returns all pairs so far
 * without clearing them.
 */
package ElteTo;

import java.util.regex.Pattern;

public class PairBuilder {
    private static Pattern PLAIN_VALUE_PATTERN = Pattern.compile("^[^\"'=;\\s\\p{Cc}]*$");
    private StringBuilder buffer = new StringBuilder();
    
    public PairBuilder() {
    }
    
	public void add(String key, String value) {
		appendPair(buffer, key, value);
	}
	
    public String build() {
        return buffer.toString();
    }
    
    /**
     * A null key adds nothing, and a null value leaves just key=. Equals signs in the key are
     * doubled. Example: key "a=b" with value "x y" has a space and no double quote, so it becomes
     * a==b="x y".
     */
    private static void appendPair(StringBuilder sb, String key, String value) {
 	   if (key == null)
	       return;

	   if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ';')
	       sb.append(";");
	
	
	   sb.append(key.replaceAll("=", "=="));
	   sb.append("=");
	   if (value != null) {
	   		if (PLAIN_VALUE_PATTERN.matcher(value).find())
	   			sb.append(value.equals("") ? "''" : value);
	   		else if (value.indexOf('"') > -1 && value.indexOf('\'') == -1) {
	   			sb.append('\'');
	   			sb.append(value);
	   			sb.append('\'');
	   		}
	   		else {
	   			sb.append('\"');
	   			sb.append(value.replaceAll("\"", "\"\""));
	   			sb.append('\"');
	   		}
	   }
	}
}
