/*
 * ASN.1 time value kept as text. A 13-character string gets tag 23 (UTCTime) and any other gets
 * tag 24 (GeneralizedTime). The value can be stamped from the clock, expanded to a four-digit
 * year, and written or read as a primitive.
 */
package ElteTo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class Asn1Time extends Asn1Object {
	String timeValue = "";
	public Asn1Time() {
		tag = 23;
		setConstructed(false);
	}
	public Asn1Time(String value) {
		tag = value.length() == 13 ? 23 : 24;
		this.timeValue = value;
		setConstructed(false);
	}
	public void setCurrentTime() {
		timeValue = currentUtcTimeString();
		if(timeValue.length() == 13) {
			tag = 23;
		}
		else {
			tag = 24;
		}
	}
	private static String currentUtcTimeString() {
		DateFormat shortFmt = new SimpleDateFormat("yyMMddHHmmss");
		shortFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String shortTime = shortFmt.format(new Date()) + "Z";
		DateFormat longFmt = new SimpleDateFormat("yyyyMMddHHmmss");
		longFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String longTime = longFmt.format(new Date()) + "Z";
		// Years before 2050 use the 13-character form with a two-digit year, so setCurrentTime
		// then picks tag 23.
		if(longTime.substring(0, 4).compareTo("2050") < 0) {
			return shortTime;
		}
		return longTime;
	}
	public String toFullTimeString() {
		String utc = "";
		if(tag == 23 && this.timeValue.length() == 13) {
			int year = Integer.parseInt(DnsUtil.substring(this.timeValue, 0, 2));
			// Two-digit years below 50 map to 20xx: 491231235959Z becomes 20491231235959, while
			// 500101000000Z becomes 19500101000000.
			if(year < 50) {
				utc = "20" + this.timeValue;
			}
			else {
				utc = "19" + this.timeValue;
			}
		}
		else if(tag == 24) {
			utc = this.timeValue;
		}
		else {
			// A tag 23 value that is not 13 characters long, or any tag other than 23 or 24,
			// cannot be expanded.
			throw new DnsException("Could not parse the ASN.1 Date.");
		}
		if(utc.endsWith("Z")) {
			utc = DnsUtil.trimEnd(utc, new char[] { 'Z' });
		}
		return utc;
	}
	@Override
	public void encode(DerWriter writer) throws DnsException {
		writer.writePrimitive(DnsUtil.stringToBytes(this.timeValue), tag);
	}
	@Override
	protected void decode() {
		timeValue = DnsUtil.bytesToString(data);
		// The tag comes from what was decoded, not from the length of the string.
		tag = decodedTag;
	}
}
