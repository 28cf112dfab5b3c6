/*
 * Builds a DNS resource record's named data fields, either from the text form of a JSON answer or
 * from the raw record data inside a DNS message, with keys naming them by type. The message
 * constructor wraps any read failure in a DnsException with code 226. Callers call select with an
 * index below getCount before getKey and getValue read that field.
 */
package ElteTo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A DNS resource record: owner name, type, TTL, and its data as named fields (RFC 1035 and
 * RFC 3596 layouts; other types give their data in hex). select picks the field that getKey and
 * getValue tell.
 */
public class DnsRecord {

	private final String name;
	private final int type;
	private final int ttl;
	private final List<String[]> fields = new ArrayList<>();
	private int selected;

	/** A record from its data in text form, as a JSON answer gives it. */
	DnsRecord(String name, int type, int ttl, String data) {
		this.name = name;
		this.type = type;
		this.ttl = ttl;
		String[] keys = keys(type);
		// For type 16 the outer quotes are removed and the quoted pieces joined, so "ab" "cd"
		// gives abcd.
		if (type == 16) {
			fields.add(new String[] {keys[0], data.replaceAll("^\"|\"$", "").replace("\" \"", "")});
		} else if (keys.length == 1 || type == 1 || type == 28) {
			fields.add(new String[] {keys[0], DnsUtil.normalizeName(data, new char[0])});
		} else {
			// Multi-field types split at whitespace and pair the parts with the keys in order;
			// extra parts or extra keys are left out.
			String[] parts = data.trim().split("\\s+");
			for (int i = 0; i < keys.length && i < parts.length; i++) {
				fields.add(new String[] {keys[i], DnsUtil.normalizeName(parts[i], new char[0])});
			}
		}
	}

	/** A record from its data in a DNS message, where names may point back into the message. */
	DnsRecord(byte[] message, int pos, int length, String name, int ttl, int type) {
		this.name = name;
		this.type = type;
		this.ttl = ttl;
		String[] keys = keys(type);
		int end = pos + length;
		try {
			switch (type) {
			case 1:
			case 28:
				fields.add(new String[] {keys[0], InetAddress.getByAddress(Arrays.copyOfRange(message, pos, end)).getHostAddress()});
				break;
			case 2:
			case 5:
			case 12:
				fields.add(new String[] {keys[0], readName(message, new int[] {pos})});
				break;
			case 15:
				fields.add(new String[] {keys[0], "" + u16(message, pos)});
				fields.add(new String[] {keys[1], readName(message, new int[] {pos + 2})});
				break;
			case 16:
				StringBuilder text = new StringBuilder();
				// Each character-string is a length byte followed by that many bytes, and the
				// strings are joined with nothing between them.
				for (int i = pos; i < end; i += 1 + (message[i] & 0xff)) {
					text.append(new String(message, i + 1, message[i] & 0xff, java.nio.charset.StandardCharsets.UTF_8));
				}
				fields.add(new String[] {keys[0], text.toString()});
				break;
			case 6:
				int[] at = {pos};
				fields.add(new String[] {keys[0], readName(message, at)});
				fields.add(new String[] {keys[1], readName(message, at)});
				// After the two names come five 32-bit numbers. Each is read as two 16-bit halves
				// into a long, so values above 2^31 stay positive.
				for (int k = 2; k < 7; k++, at[0] += 4) {
					fields.add(new String[] {keys[k], "" + (((long) u16(message, at[0]) << 16) | u16(message, at[0] + 2))});
				}
				break;
			case 33:
				// Priority, weight and port are 16-bit values at offsets 0, 2 and 4, and the
				// target name starts at 6.
				for (int k = 0; k < 3; k++) {
					fields.add(new String[] {keys[k], "" + u16(message, pos + 2 * k)});
				}
				fields.add(new String[] {keys[3], readName(message, new int[] {pos + 6})});
				break;
			default:
				fields.add(new String[] {keys[0], DnsUtil.toHex(Arrays.copyOfRange(message, pos, end))});
			}
		} catch (Exception e) {
			throw new DnsException(226, "Could not read a record of type " + type + ": " + e.getMessage());
		}
	}

	private static String[] keys(int type) {
		switch (type) {
		case 1:
		case 28:
			return new String[] {"IP"};
		case 2:
			return new String[] {"NameServer"};
		case 5:
			return new String[] {"CName"};
		case 12:
			return new String[] {"DomainName"};
		case 15:
			return new String[] {"Preference", "MailExchange"};
		case 16:
			return new String[] {"Text"};
		case 6:
			return new String[] {"PrimaryNameServer", "ResponsibleMailAddress", "SerialNumber", "RefreshInterval",
				"RetryInterval", "ExpirationLimit", "MinimumTTL"};
		case 33:
			return new String[] {"Priority", "Weight", "Port", "Target"};
		default:
			return new String[] {"Data"};
		}
	}

	private static int u16(byte[] b, int i) {
		return (b[i] & 0xff) << 8 | b[i + 1] & 0xff;
	}

	/** Reads a name at at[0], following pointers, and moves at[0] past it. */
	private static String readName(byte[] message, int[] at) {
		StringBuilder sb = new StringBuilder();
		int pos = at[0];
		boolean jumped = false;
		// Reading stops at the zero byte that ends the name, or after 128 labels and pointers, so
		// a pointer loop cannot run forever.
		for (int hops = 0; message[pos] != 0 && hops < 128; hops++) {
			if ((message[pos] & 0xc0) == 0xc0) {
				// Only the first pointer sets the resume position, because the name in place ends
				// with those two bytes.
				if (!jumped) {
					at[0] = pos + 2;
				}
				jumped = true;
				// The low six bits of the first byte and the whole second byte give the offset
				// into the message; for example, C0 0C points to 12.
				pos = (message[pos] & 0x3f) << 8 | message[pos + 1] & 0xff;
				continue;
			}
			int len = message[pos] & 0xff;
			sb.append(sb.length() > 0 ? "." : "").append(new String(message, pos + 1, len, java.nio.charset.StandardCharsets.US_ASCII));
			pos += len + 1;
		}
		// Without a pointer the name ends at the zero byte, so reading resumes just past it.
		if (!jumped) {
			at[0] = pos + 1;
		}
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getTtl() {
		return ttl;
	}

	/** The number of data fields. */
	public int getCount() {
		return fields.size();
	}

	public void select(int i) {
		selected = i;
	}

	public String getKey() {
		return fields.get(selected)[0];
	}

	public String getValue() {
		return fields.get(selected)[1];
	}
}
