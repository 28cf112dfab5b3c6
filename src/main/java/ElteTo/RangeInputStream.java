/*
 * Presents a window of a wrapped stream. The constructor skips offset bytes, and reads then stop
 * after length bytes, with -1 meaning no limit. A failure while skipping is stored and thrown on
 * the first read. Only single-byte read is overridden, so array reads go through it byte by byte.
 */
package ElteTo;

import java.io.IOException;
import java.io.InputStream;

class RangeInputStream extends InputStream
{
    private InputStream source;
    private long        remainingLength;
	private IOException skipException = null;
	private boolean 	closeOriginalStream = true;

    RangeInputStream(InputStream wrappedStream, long offset, long length, boolean closeOriginal)
    {
        source = wrappedStream;
		try
		{
			// skip may stop short; only the end of the stream before the offset is an error.
			while (offset > 0)
			{
				long skipped = source.skip(offset);
				// When skip makes no progress, one byte is read: -1 records the end of the stream
				// as an error, and any other byte counts toward the offset.
				if (skipped <= 0)
				{
					if (source.read() == -1)
					{
						skipException = new IOException();
						break;
					}
					skipped = 1;
				}
				offset -= skipped;
			}
		}
		catch (IOException e)
		{
			skipException = e;
		}
        remainingLength = length;
		closeOriginalStream = closeOriginal;
    }

    @Override
    public int read() throws IOException
    {
		if (skipException != null)
		{
			throw skipException;
		}
	    // -1 means no length limit
	    if( remainingLength == -1 )
	    {
	        return source.read();
	    }

	    if(remainingLength > 0)
	    {
	        remainingLength--;
            return source.read();
	    }
	    else
	    {
            return -1;
	    }
    }

	@Override
	public void close() throws IOException
	{
		if (closeOriginalStream)
		{
			source.close();
		}
	}
}
