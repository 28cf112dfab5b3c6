/*
 * Output stream that gathers written bytes in memory and hands them to the owning binary column in
 * a single setBytes call on close, optionally starting from the column's current bytes.
 */
package ElteTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that buffers bytes and stores them into a column on close.
 */
class ByteArrayStreamWriter extends OutputStream
{
    private BinaryColumn owner  = null;
    private ByteArrayOutputStream     buffer = null;

    public ByteArrayStreamWriter(BinaryColumn column, boolean append)
    {
        this.owner = column;
        this.buffer = new ByteArrayOutputStream();
        // In append mode the existing value is copied first, so new writes extend it; a null or
        // empty value leaves the buffer empty.
        if (append)
        {
            // Copy value into buffer
            byte[] value = column.getBytes();
            if (value != null && value.length > 0)
            {
                this.buffer.write(value, 0, value.length);
            }
        }
    }

    @Override
    public void write(int byteValue) throws IOException
    {
        // Only the low eight bits are kept, so 0x1FF is written as the byte 0xFF.
        write(new byte[]{(byte) (byteValue & 0x000000ff)}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException
    {
        if (this.buffer == null)
        {
            throw new IOException("The stream is closed.");
        }
        this.buffer.write(buffer, offset, length);
    }

    @Override
    public void close() throws IOException
    {
        if (this.buffer != null)
        {
            this.buffer.flush();
            owner.setBytes(this.buffer.toByteArray());
            this.buffer.close();
            // Clearing the buffer makes a second close do nothing and makes any later write throw.
            this.buffer = null;
        }
    }
}
