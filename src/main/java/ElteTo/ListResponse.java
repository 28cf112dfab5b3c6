/*
 * Decodes one DER sequence into these fields in a fixed order: an optional version, then header,
 * details and status, then up to three trailing entries, each read only while hasMore reports
 * content left. items and extras stay null when absent, so null marks a missing entry rather than
 * an empty one.
 */
package ElteTo;

import java.util.Vector;

class ListResponse
{
	public int version;
	
	public AlgorithmIdentifier header;
	
	public ParameterList details;
	
	public Asn1Time status;
	
	public Asn1Time error;
	
	public Vector<ResponseItem> items;
	
	public Vector<CertificateExtension> extras;

	public ListResponse()
	{
		// -1 remains when the encoding has no leading INTEGER (tag 2).
		version = -1;
		header = new AlgorithmIdentifier();
		details = new ParameterList();
		status = new Asn1Time();
		error = null;
		items = null;
		extras = null;
	}
	
	// Optional entries are recognised by the tag that precedes them
	public void readFrom(DerReader reader)
	{
		reader.beginSequence();
		if (reader.peekTag() == 2)
		{
			version = reader.readInt();
		}
		header.decode(reader);
		details.readFrom(reader);
		status = reader.readValue();
		if (reader.hasMore())
		{
			int next = reader.peekTag();
			if (next == 23 || next == 24)
			{
				error = reader.readValue();
			}
			if (reader.hasMore())
			{
				if (reader.peekTag() == 48)
				{
					items = new Vector<ResponseItem>();
					reader.beginSequence();
					while (reader.hasMore())
					{
						ResponseItem item = new ResponseItem();
						item.read(reader);
						items.add(item);
					}
					reader.endSequence();
				}
				if (reader.hasMore())
				{
					next = reader.peekTag();
					if (next == 160)
					{
						// Tag 160 is a constructed context-specific [0] wrapper, entered by
						// passing the tag.
						reader.beginSequence(next);
						extras = new Vector<CertificateExtension>();
						CertificateExtension.decodeAll(reader, extras);
						reader.endSequence();
					}
				}
			}
		}
		reader.endSequence();
	}
}
