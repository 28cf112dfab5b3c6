package ElteTo;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * A .NET date and time: ticks of 100 ns since 0001-01-01 (UTC); its text is yyyy-MM-ddTHH:mm:ss.fff.
 */
public class NetDateTime {

	/** The ticks at 1970-01-01T00:00:00. */
	static final long EPOCH_TICKS = 621355968000000000L;
	private final long ticks;

	public NetDateTime(long ticks) {
		this.ticks = ticks;
	}

	@Override
	public String toString() {
		// Ticks after 1970 divided by 10000 give milliseconds, and the division drops the
		// sub-millisecond rest: EPOCH_TICKS + 10000 prints 1970-01-01T00:00:00.001.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli((ticks - EPOCH_TICKS) / 10000));
	}
}
