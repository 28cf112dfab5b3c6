package ElteTo;

import java.nio.charset.Charset;

/**
 * Writes a value of a binary result row (a prepared statement's) in the form of its MySQL column
 * type: integers little-endian in their width, floating point in IEEE form, all else as a
 * length-encoded string. A NULL is in the row's null bitmap and writes nothing.
 */
public final class ValueWriter {

	private ValueWriter() {
	}

	public static void writeValue(int type, PacketWriter out, Charset charset, int index, Row row) throws Exception {
		Object value = row.getValue(index);
		// Nothing is written for a null value, because the null bitmap already marks it.
		if (value == null) {
			return;
		}
		switch (type) {
		// The cases are MySQL column type codes: TINY 1 byte; SHORT and YEAR 2; LONG and INT24 4;
		// LONGLONG 8; FLOAT 4; DOUBLE 8.
		case 1:
			out.writeByte(((Number) value).intValue());
			break;
		case 2:
		case 13:
			out.writeShort(((Number) value).intValue());
			break;
		case 3:
		case 9:
			out.writeInt(((Number) value).intValue());
			break;
		case 8:
			out.writeLong(((Number) value).longValue());
			break;
		case 4:
			out.writeInt(Float.floatToIntBits(((Number) value).floatValue()));
			break;
		case 5:
			out.writeLong(Double.doubleToLongBits(((Number) value).doubleValue()));
			break;
		default:
			// Every other type, dates and decimals among them, goes out as the row's text form of
			// the value.
			PacketFactory.writeLengthEncodedString(out, row.getString(0, index), charset);
		}
	}
}
