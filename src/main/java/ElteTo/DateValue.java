package ElteTo;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

/**
 * A point in time read from text: ISO dates and date-times, with or without a zone, a T or a space
 * between date and time, and fractions of a second.
 */
public class DateValue implements Cloneable {

	private ZonedDateTime time;

	private DateValue(ZonedDateTime time) {
		this.time = time;
	}

	public static DateValue now() {
		return new DateValue(ZonedDateTime.now(ZoneOffset.UTC));
	}

	/**
	 * The time the text gives. A time with no zone is in the local zone when asked, else in UTC
	 * when asked, else in UTC as well.
	 */
	public static DateValue parse(String text, boolean local, boolean utc) throws SqlException {
		ZoneId zone = local ? ZoneId.systemDefault() : ZoneOffset.UTC;
		// A space between date and time becomes T, so both forms parse alike. Null is read as
		// empty text and fails below.
		String t = text == null ? "" : text.trim().replace(' ', 'T');
		try {
			// A date alone is the start of that day in the chosen zone.
			if (t.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return new DateValue(LocalDate.parse(t).atStartOfDay(zone));
			}
			// A trailing Z or offset gives the zone. "+0100" is rewritten to "+01:00", the form
			// ISO_OFFSET_DATE_TIME reads.
			if (t.matches(".*([Zz]|[+-]\\d{2}:?\\d{2})$")) {
				return new DateValue(ZonedDateTime.parse(t.replaceAll("([+-]\\d{2})(\\d{2})$", "$1:$2"), DateTimeFormatter.ISO_OFFSET_DATE_TIME));
			}
			return new DateValue(LocalDateTime.parse(t).atZone(zone));
		} catch (DateTimeParseException e) {
			// The message quotes the text as given, before trimming.
			throw Exceptions.create(ErrorCategory.SQL, "'{0}' is not a date or a date and time.", text).setFatal(true);
		}
	}

	/** The time the text gives in one of the patterns (separated by commas), else as parse reads it. */
	public static DateValue parse(String text, String patterns, boolean local, boolean utc, Locale locale) throws SqlException {
		// Patterns are tried in order and the first that parses wins. A pattern that fails to
		// compile or to parse is skipped.
		for (String p : patterns == null ? new String[0] : patterns.split(",")) {
			try {
				return new DateValue(ZonedDateTime.parse(text, DateTimeFormatter.ofPattern(p.trim(), locale).withZone(local ? ZoneId.systemDefault() : ZoneOffset.UTC)));
			} catch (DateTimeParseException | IllegalArgumentException e) {
				// the next pattern
			}
		}
		return parse(text, local, utc);
	}

	/** The time in a java.time pattern, in UTC. */
	public String format(String pattern) {
		// Converting to UTC first makes the same instant print the same text whatever zone it was
		// read in.
		return time.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern(pattern, Locale.ROOT));
	}

	public long toMillis() {
		return time.toInstant().toEpochMilli();
	}

	/**
	 * Epoch milliseconds do not depend on the zone, so this equals toMillis.
	 */
	public long toUtcMillis() {
		return toMillis();
	}

	public void addDays(int days) {
		time = time.plusDays(days);
	}

	@Override
	public Object clone() {
		// ZonedDateTime is immutable, so sharing it is enough. addDays replaces only the field of
		// the object it is called on.
		return new DateValue(time);
	}

	@Override
	public String toString() {
		return DateTimeFormatter.ISO_INSTANT.format(Instant.from(time));
	}
}
