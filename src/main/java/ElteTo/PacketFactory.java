/*
 * Builds and reads the framed packets of a binary client/server database wire protocol. Each
 * builder writes a payload into a PacketBuffer and hands it to wrapPacket, which prefixes a 3-byte
 * little-endian length and a sequence id. Multi-packet replies, such as column definitions and
 * prepare-OK, raise the sequence id by one per packet and concatenate the frames. Shared helpers
 * write and read length-encoded integers and strings. writeRowValues emits text rows, or binary
 * rows with a NULL bitmap.
 */
package ElteTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

class PacketFactory {

    /**
     * Evaluates to 4194304. The methods below that take a maxPacketSize parameter shadow this
     * field inside their bodies.
     */
    public static int maxPacketSize = (16 * 1024 * 1024) / 4;

    /**
     * Payload: a 0xfe marker, the method name ending in a zero byte, the password bytes, then a
     * zero byte. A null password fails inside the try, and like any other failure it is rethrown
     * as a generic error that does not carry the original exception.
     */
    public static byte[] createAuthSwitchRequest(byte seqId, byte[] password, String authMethodName) throws Exception {
        PacketBuffer fd = new PacketBuffer();
        try {
            fd.writeByte(0xfe);
            writeNullTerminatedString(fd, authMethodName, CharsetConstants.DEFAULT);
            fd.writeBytes(password, 0, password.length);
            fd.writeByte(0x00);
            return wrapPacket(fd, seqId);
        } catch (Exception ex) {
            throw Exceptions.wrap(new ErrorInfo(Messages.get("Error creating auth switch request packet.")));
        }
    }

    /**
     * Payload: a zero header written as a length-encoded integer, then affected rows, last
     * inserted id, a 2-byte status, 2-byte warnings and a length-encoded message. If building
     * fails, a fixed prebuilt packet is returned instead of throwing.
     */
    public static byte[] createOkPacket(byte seqId,
                                        int affectedRows,
                                        int lastInsertedId,
                                        int warnings,
                                        String message,
                                        boolean addMariaEnhanceCapability,
                                        Charset utf8) {

        PacketBuffer fd = new PacketBuffer();

        try {
            writeLengthEncodedInteger(fd, 0L);
            writeLengthEncodedInteger(fd, affectedRows);
            writeLengthEncodedInteger(fd, lastInsertedId);

            // The status starts at 2, and the flag ORs in 8; for example, true gives 10.
            int serverStatus = 2;
            if (addMariaEnhanceCapability) {
                serverStatus |= 8;
            }

            // add SERVER_STATUS
            fd.writeShort(serverStatus);
            // warnings
            fd.writeShort(warnings);

            // A null message becomes a summary; for example, 3 rows and 1 warning give "Records: 3
            // Warnings: 1".
            if (message == null) {
                message = String.format("Records: %d Warnings: %d", affectedRows, warnings);
            }

            writeLengthEncodedString(fd, message, utf8);

            return wrapPacket(fd, seqId);
        } catch (Exception ex) {
            return new byte[]{7, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0};
        }
    }

    /**
     * Payload: 0xff, a 2-byte error code, '#', then the SQL state and the message. If building
     * fails, a fixed prebuilt packet is returned instead.
     */
    public static byte[] createErrorPacket(byte seqId, ErrorPacketData error, Charset charset) {

        PacketBuffer fd = new PacketBuffer();

        try {
            fd.writeByte(0xff);
            fd.writeShort(error.getErrorCode());
            fd.writeByte('#');
            fd.writeString(error.getSqlState(), charset);
            fd.writeString(error.getMessage(), charset);
            return wrapPacket(fd, seqId);
        } catch (Exception ex) {
            return new byte[]{10, 0, 0, 1, (byte) 255, (byte) 23, (byte) 4, (byte) 35, (byte) 48, (byte) 56, (byte) 83, (byte) 48, (byte) 49, (byte) 0};
        }

    }

    /**
     * Appends to the caller's buffer, which the callers in this class reset first. The status is
     * adjusted by the same OR with 8 that createOkPacket uses.
     */
    public static byte[] createEofPacket(PacketBuffer fd, byte seqId, int warnings, int serverStatus, boolean addMariaEnhanceCapability) throws SqlException {

        try {

            fd.writeByte(0xfe);
            fd.writeShort(warnings);
            if (addMariaEnhanceCapability) {
                serverStatus |= 8;
            }
            fd.writeShort(serverStatus);
            return wrapPacket(fd, seqId);
        } catch (Exception ex) {
            throw Exceptions.wrapDetailed(ex, new ErrorInfo(Messages.get("Error creating EOF packet.")));
        }
    }

    /**
     * Passes no reusable writer, so every text value goes through writeLengthEncodedString with
     * the given charset.
     */
    public static void writeRow(PacketWriter ms, Row row, int maxPacketSize, Charset charset) throws Exception {
        writeRowValues(ms, row, maxPacketSize, charset, null);
    }

    /**
     * Binary rows start with 0x00 and a NULL bitmap whose bits are shifted by two places. Text
     * rows write each value length-encoded, or the 0xfb NULL marker.
     */
    public static void writeRowValues(PacketWriter ms, Row row, int maxPacketSize, Charset charset, StringBufferWriter reusedStringBufferWriter) throws Exception {

        int numCols = row.getColumnCount();
        int nullCount = 2;

        boolean isBinary = row.isBinary();

        // The bitmap takes (numCols + 9) / 8 bytes. For example, 7 columns need 2 bytes, and
        // column 6 maps to bit (6 + 2) % 8 = 0 of byte 1.
        int nullBitsMapLength = (numCols + 7 + nullCount) / 8;
        byte[] nullBitsMap = null;

        if (isBinary) {
            nullBitsMap = new byte[nullBitsMapLength];
            ms.writeByte(0x00);
            for (int j = 0; j < numCols; j++) {
                Object value = row.getValue(j);
                if (value == null) {
                    int bytePos = (j + nullCount) / 8;
                    int bitPos = (j + nullCount) % 8;
                    nullBitsMap[bytePos] |= (byte) (1 << bitPos);
                }
            }
            ms.writeBytes(nullBitsMap);
        }

        for (int j = 0; j < numCols; j++) {

            WireColumn column = row.getColumn(j);
            if (isBinary) {

                // The binary writer reads the value from row itself, using the column index j.
                ValueWriter.writeValue(column.getType(), ms, charset, j, row);

            } else {
                // with maxPacketSize -1, columns of type 252 are sent as raw bytes
                if (maxPacketSize == -1 && column.getType() == 252) {
                    byte[] value = (byte[]) row.getValue(j);
                    if (value != null) {
                        writeLengthEncodedInteger(ms, value.length);
                        ms.writeBytes(value);
                    } else {
                        writeNullValue(ms);
                    }
                } else {
                    String textValue = null;
                    // If getString throws, the finally block still writes a NULL marker, because
                    // textValue is null, and the exception then propagates.
                    try {
                        textValue = row.getString(maxPacketSize, j);
                    } finally {
                        if (textValue == null) {
                            writeNullValue(ms);
                        } else {

                            // The reusable writer encodes with the charset it was built with, not
                            // the charset parameter.
                            if (reusedStringBufferWriter != null) {
                                reusedStringBufferWriter.writeString(ms, textValue);
                            } else {
                                writeLengthEncodedString(ms, textValue, charset);
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * The optional second integer is written only when capabilities has exactly one element.
     */
    public static byte[] createResultSetHeaderPacket(PacketBuffer fd, byte seqId, int columnCount, int[] capabilities) throws SqlException {
        try {
            writeLengthEncodedInteger(fd, columnCount);

            if (capabilities != null && capabilities.length == 1) {
                writeLengthEncodedInteger(fd, capabilities[0]);
            }

            return wrapPacket(fd, seqId);

        } catch (Exception ex) {
            throw Exceptions.wrapDetailed(ex, new ErrorInfo(Messages.get("Error creating result set header packet.")));
        }
    }

    /**
     * Each column becomes its own packet with the next sequence id, and an EOF packet follows. For
     * example, seqId 2 with 3 columns gives ids 2, 3 and 4, then EOF 5; no columns give only EOF
     * 2. segment is reset after each packet because the builders append to it.
     */
    public static byte[] createColumnDefinitionPackets(byte seqId,
            ColumnList columns,
            boolean removeMetadataFromResultSet,
            Charset charset,
            int maxPacketSize) throws SqlException {

        PacketBuffer fd = new PacketBuffer();

        try {

            byte[] bytes;
            PacketBuffer segment = new PacketBuffer();

            for (int i = 0; i < columns.size(); i++) {
                WireColumn column = columns.get(i);
                bytes = createColumnDefinitionPacket(segment, seqId++, column, null, false, charset);
                fd.writeBytes(bytes);
                segment.reset();
            }

            bytes = createEofPacket(segment, seqId++, 0, 0, removeMetadataFromResultSet);
            fd.writeBytes(bytes);

            return fd.toByteArray();

        } catch (Exception ex) {
            throw Exceptions.wrapDetailed(ex, new ErrorInfo(Messages.get("Error creating field packet.")));
        }

    }

    /**
     * Appends to the caller's buffer without resetting it. A non-null tableAlias, even an empty
     * one, replaces the column's table name.
     */
    public static byte[] createColumnDefinitionPacket(PacketBuffer fd, byte seqId, WireColumn column, String tableAlias, boolean writeDefaultValue, Charset charset) throws SqlException {

        try {
            writeLengthEncodedString(fd, "def", charset);
            // Then schema, table (the alias given, else the column's), original table, name and
            // original name.
            writeLengthEncodedString(fd, column.getDatabase() != null ? column.getDatabase() : "", charset);
            writeLengthEncodedString(fd, tableAlias != null ? tableAlias : column.getTable() != null ? column.getTable() : "", charset);
            writeLengthEncodedString(fd, column.getOriginalTable() != null ? column.getOriginalTable() : "", charset);
            writeLengthEncodedString(fd, column.getName() != null ? column.getName() : "", charset);
            writeLengthEncodedString(fd, column.getOriginalName() != null ? column.getOriginalName() : "", charset);
            // 0x0c is the size of the fixed block that follows: 2 charset + 4 length + 1 type + 2
            // flags + 1 decimals + 2 filler = 12 bytes.
            fd.writeByte(0x0c);
            fd.writeShort(column.getCharset());
            fd.writeInt(column.getLength());

            // column type 16 is reported as type 3
            int columnType = column.getType();
            if (columnType == 16) {
                columnType = 3;
            }

            fd.writeByte(columnType);
            fd.writeShort(column.getFlags());
            fd.writeByte(column.getDecimals());
            // at this stage field filler are always 0x0000.
            fd.writeShort(0x0000);

            // The default value is written as a length-encoded string of one byte, '0'.
            if (writeDefaultValue) {
                fd.writeByte(0x01);
                fd.writeByte('0');
            }

            return wrapPacket(fd, seqId);

        } catch (Exception ex) {
            throw Exceptions.wrapDetailed(ex, new ErrorInfo(Messages.get("Error creating field packet.")));
        }
    }

    /**
     * Sends a prepare-OK packet (0x00, a 4-byte statement id, 2-byte column and parameter counts,
     * a filler byte and 2-byte warnings), then the parameter definitions plus EOF, then the column
     * definitions plus EOF. Each group is sent only when its count is above zero. For example,
     * seqId 1 with 2 parameters and 1 column gives OK 1, parameters 2 and 3, EOF 4, column 5 and
     * EOF 6.
     */
    public static byte[] createStatementPrepareOkPackets(byte seqId, StatementPrepareInfo statementPrepare, boolean removeMetadataFromResultSet, Charset charset, int maxPacketSize) throws SqlException {

        PacketBuffer fd = new PacketBuffer();
        PacketBuffer segment = new PacketBuffer();
        byte[] bytes;
        byte currentSeqId = seqId;

        try {
            segment.writeByte(0x00);
            segment.writeInt(statementPrepare.getStatementId());
            segment.writeShort(statementPrepare.getColumnCount());
            segment.writeShort(statementPrepare.getParamCount());
            segment.writeByte(0x00);
            // warnings
            segment.writeShort(0x0000);

            // Byte arithmetic wraps around, so 127 + 1 becomes -128, which is 0x80 on the wire.
            currentSeqId = (byte) (seqId + 1);
            bytes = wrapPacket(segment, seqId);
            fd.writeBytes(bytes);
            segment.reset();
        } catch (Exception ex) {
            throw Exceptions.wrap(ex);
        }

        try {

            if (statementPrepare.getParamCount() > 0) {
                for (int i = 0; i < statementPrepare.getParamCount(); i++) {
                    WireColumn columnDefinition = statementPrepare.getParam(i);
                    // The empty alias makes every definition here carry an empty table name.
                    bytes = PacketFactory.createColumnDefinitionPacket(segment, currentSeqId++, columnDefinition, "",
                            false, charset);
                    fd.writeBytes(bytes);
                    segment.reset();
                }
                bytes = PacketFactory.createEofPacket(segment, currentSeqId++, 0, 0x0000, removeMetadataFromResultSet);
                fd.writeBytes(bytes);
                segment.reset();
            }

            if (statementPrepare.getColumnCount() > 0) {
                for (int i = 0; i < statementPrepare.getColumnCount(); i++) {
                    WireColumn columnDefinition = statementPrepare.getColumn(i);
                    bytes = PacketFactory.createColumnDefinitionPacket(segment, currentSeqId++, columnDefinition, "",
                            false, charset);
                    fd.writeBytes(bytes);
                    segment.reset();
                }
                bytes = PacketFactory.createEofPacket(segment, currentSeqId++, 0, 0x0000, removeMetadataFromResultSet);
                fd.writeBytes(bytes);
            }

            return fd.toByteArray();

        } catch (Exception ex) {
            throw Exceptions.wrap(ex);
        }
    }

    /**
     * Copies the writer's bytes into frames, each with a 4-byte header. For example, a 5-byte
     * payload with seqId 3 gives the header 05 00 00 03 and then the 5 bytes.
     */
    public static byte[] wrapPacket(PacketWriter packetWriter, byte seqId) throws SqlException {
        try {

            byte[] ba = packetWriter.toByteArray();

            ByteArrayOutputStream ms = new ByteArrayOutputStream();

            // A payload of 16 MiB - 1 bytes or more goes in packets of that size, the sequence id
            // counting up, then one shorter (maybe empty) packet.
            for (int start = 0;; start += 0xffffff) {
                int length = Math.min(0xffffff, ba.length - start);

                byte[] header = new byte[4];
                // The length is stored low byte first, in three bytes.
                header[0] = (byte) (0xff & length);
                header[1] = (byte) (0xff & (length >>> 8));
                header[2] = (byte) (0xff & (length >>> 16));
                // The id rises by one for each frame and wraps modulo 256.
                header[3] = seqId++;

                ms.write(header);
                ms.write(ba, start, length);
                if (length < 0xffffff) {
                    break;
                }
            }

            byte[] result = ms.toByteArray();

            return result;

        } catch (Exception ex) {
            throw Exceptions.wrapDetailed(ex, new ErrorInfo("Cannot write bytes to the stream."));
        }
    }


    /**
     * A length of -1, the NULL marker, yields null instead of a string.
     */
    public static String readLengthEncodedString(PacketReader reader, Charset charset) throws Exception {

        int length = (int) readLengthEncodedInteger(reader);

        if (length >= 0) {
            return reader.readString(length, charset);
        } else {
            return null;
        }

    }

    public static long readLengthEncodedInteger(PacketReader reader) throws IOException {

        int first = reader.readUnsignedByte();

        // Values below 251 are literal, 251 is NULL; 252, 253 and 254 prefix 2, 3 and 8 byte integers. 255
        // yields 0.
        if (first < 251) {
            return first;
        } else if (first == 251) {
            // 0xFB is the NULL marker, read as the length -1.
            return -1;
        } else if (first == 252) {
            return reader.readUnsignedShort();
        } else if (first == 253) {
            return reader.readUnsignedInt24();
        } else if (first == 254) {
            return reader.readLong();
        } else {
            return 0;
        }

    }

    /**
     * Reads bytes until terminatorLength consecutive zero bytes, which are consumed and left out
     * of the result, or until input runs out. For example, with terminatorLength 2, the bytes 41
     * 00 00 end the string after 41. With terminatorLength 1 or less, a single zero ends it.
     */
    public static String readNullTerminatedString(PacketReader reader, Charset charset, int terminatorLength) throws IOException {
        ByteArrayOutputStream ms = new ByteArrayOutputStream();

        while (reader.hasRemaining()) {
            int b = reader.readUnsignedByte();
            if (b == 0) {

                boolean isTerminator = true;
                for (int i = 1; i < terminatorLength; i++) {
                    int next = reader.readUnsignedByte();
                    if (next != 0) {
                        isTerminator = false;
                        for (int zero = 1; zero < i; zero++) {
                            ms.write(0);
                        }
                        b = next;
                        break;
                    }
                }

                if (isTerminator) {
                    break;
                }
            }

            ms.write(b);
        }

        byte[] ba = ms.toByteArray();

        String value = PacketReader.decode(ba, 0, ba.length, charset);
        return value;
    }

    /**
     * 0xfb is the same NULL marker that readLengthEncodedInteger turns into -1.
     */
    private static void writeNullValue(PacketWriter ms) throws IOException {
        ms.writeByte(0xfb);
    }

    /**
     * The prefix counts encoded bytes, not characters; for example, "é" in UTF-8 gets a prefix of
     * 2. A null string becomes the 0xfb NULL marker.
     */
    public static void writeLengthEncodedString(PacketWriter ms, String str, Charset charset) throws SqlException {
        try {

            if (str != null) {

                byte[] bytes = PacketWriter.encode(str, charset);
                if (bytes == null) {
                    throw Exceptions.wrap(new ErrorInfo("Cannot write bytes to the stream."));
                }

                writeLengthEncodedInteger(ms, bytes.length);
                ms.writeBytes(bytes);

            } else {
                ms.writeByte(0xfb);
            }

        } catch (IOException ex) {
            throw Exceptions.wrap(ex);
        }
    }

    /**
     * Chooses the shortest form; for example, 250 takes one byte, and 300 takes 0xfc followed by a
     * 2-byte value.
     */
    public static void writeLengthEncodedInteger(PacketWriter ms, long length) throws IOException {
        if (length < 251) {
            ms.writeByte((int) length);
        } else if (length < 0xffff) {
            ms.writeByte(0xfc);
            ms.writeShort((int) length);
        } else if (length < 0xffffff) {
            ms.writeByte(0xfd);
            ms.writeInt24((int) length);
        } else {
            ms.writeByte(0xfe);
            ms.writeLong(length);
        }
    }

    public static void writeNullTerminatedString(PacketWriter ms, String str, Charset charset) throws Exception {
        // The terminator is added before encoding, so it is encoded in the same charset as the
        // text.
        ms.writeString(str + "\0", charset);
    }

    /**
     * Together with generateSeedPart2 this gives 8 + 12 = 20 random bytes.
     */
    public static byte[] generateSeedPart1() {
        return generateRandomBytes(8);
    }

    public static byte[] generateSeedPart2() {
        return generateRandomBytes(12);
    }

    /**
     * Each byte is masked to 0..127 and a 0 becomes 1, so every byte lies in 1..127; for example,
     * 0x80 gives 1 and 0xFF gives 0x7F.
     */
    private static byte[] generateRandomBytes(int length) {
        byte[] buffer = MetadataProvider.randomBytes(length);

        // prevent generating zero bytes
        for (int i = 0; i < buffer.length; i++) {
            byte b = (byte)(buffer[i] &  0x7f);
            buffer[i] = b == 0 ? 1 : b;
        }

        return buffer;
    }

    public static boolean isCachingSha2Password(String pluginName) {
        // The comparison ignores case, and a null name gives false.
        return "caching_sha2_password".equalsIgnoreCase(pluginName);
    }

    /**
     * Reusable string encoder. The TextEncoder is given this object as its sink, so the encoded
     * bytes come back through writeBytes into buffer. writeString then emits them with a length
     * prefix and sets length back to zero. The array is kept and only grows.
     */
    public static class StringBufferWriter implements ByteSink {

        private TextEncoder stringWriter;
        private byte[] buffer;
        private int length;

        public StringBufferWriter(Charset utf8) {
            stringWriter = new TextEncoder(4096, utf8, this);
            buffer = null;
        }

        public void writeString(PacketWriter ms, String value) throws SqlException {
            try {

                // A null value becomes the 0xfb marker, and an empty one a single zero length
                // byte, without touching the encoder.
                if (value == null) {
                    writeNullValue(ms);
                } else if (value.length() == 0) {
                    writeLengthEncodedInteger(ms, 0);
                } else {

                    stringWriter.append(value);
                    // The flush pushes any bytes the encoder still holds into buffer before length
                    // is read.
                    stringWriter.flush();

                    writeLengthEncodedInteger(ms, length);
                    ms.writeBytes(buffer, 0, length);
                    reset();

                }

            } catch (Exception ex) {
                throw Exceptions.wrap(ex);
            }
        }

        private void reset() throws Exception {

            length = 0;
        }

        /**
         * Nothing to do here, because bytes are stored as soon as writeBytes is called.
         */
        @Override
        public void flush() {
        }

        @Override
        public void writeBytes(byte[] array, int offset, int count) {

            // The first allocation is exactly count bytes. Later growth is to exactly length +
            // count, copying the bytes held so far.
            if (buffer == null) {
                buffer = new byte[count];
                length = 0;
            } else if (buffer.length < length + count) {

                byte[] b = new byte[length + count];
                System.arraycopy(buffer, 0, b, 0, length);
                buffer = b;
            }

            System.arraycopy(array, offset, buffer, length, count);
            length += count;
        }
    }
}
