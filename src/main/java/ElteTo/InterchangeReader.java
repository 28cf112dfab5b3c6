/*
 * Text fed to read builds up in pending, possibly over several calls, until a segment terminator
 * or a line break ends a segment; complete then splits it, defines it by its tag and stores it,
 * and passes it to the callback when one is set. Only the first segment can take the header
 * definition, and getSegment returns that first segment. finish completes a last segment left
 * without its terminator, and clear or reset drops the state between interchanges.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits EDI text into segments, elements and components by the delimiters, honouring the
 * release character; the first segment is the header.
 */
class InterchangeReader {

	private SegmentCallback callback;
	private DelimiterSettings delimiters = new DelimiterSettings();
	private SegmentDefinition headerDefinition;
	private final List<Segment> segments = new ArrayList<>();
	/**
	 * Survives between read calls, so a segment may be split over several lines of input.
	 */
	private StringBuilder pending = new StringBuilder();
	private IntRange location;

	public void setCallback(SegmentCallback callback) {
		this.callback = callback;
	}

	public void setDelimiters(DelimiterSettings delimiters) {
		this.delimiters = delimiters;
	}

	public void setHeaderDefinition(SegmentDefinition headerDefinition) {
		this.headerDefinition = headerDefinition;
	}

	/** Drops the segments read and any unfinished text. */
	public void clear() {
		segments.clear();
		pending = new StringBuilder();
	}

	/** Clears and forgets the callback and the header definition. */
	public void reset() {
		clear();
		callback = null;
		headerDefinition = null;
	}

	public void read(IntRange lineInfo, String text) {
		location = lineInfo;
		char release = delimiters.getReleaseCharacter();
		char terminator = delimiters.getSegmentTerminator();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The release character and the one after it are kept together, so an escaped
			// terminator does not end the segment; split removes the release later.
			if (c == release && release != 0 && i + 1 < text.length()) {
				pending.append(c).append(text.charAt(++i));
			} else if (c == terminator && terminator != 0) {
				complete();
			} else if (terminator != 0 || (c != '\r' && c != '\n')) {
				pending.append(c);
			} else {
				complete();
			}
		}
	}

	/** Completes a segment left without its terminator. */
	public void finish() {
		if (pending.toString().trim().length() > 0) {
			complete();
		}
	}

	/** The header segment, or null when none was read. */
	public Segment getSegment() {
		return segments.isEmpty() ? null : segments.get(0);
	}

	private void complete() {
		// Leading CR/LF left by a line break after the last terminator are removed; a segment that
		// is nothing but these, or a CRLF pair when there is no terminator, gives an empty string
		// and is skipped.
		String raw = pending.toString().replaceAll("^[\\r\\n]+", "");
		pending = new StringBuilder();
		if (raw.isEmpty()) {
			return;
		}
		List<List<String>> elements = split(raw);
		Segment segment = new Segment();
		// The tag is the first component of the first element; split always returns at least one
		// element with one part, so this lookup cannot be out of range.
		String tag = elements.get(0).get(0);
		// The header definition applies only to the first segment and only when its tag matches;
		// any other segment is defined by its tag alone.
		if (segments.isEmpty() && headerDefinition != null && headerDefinition.getTag().equals(tag)) {
			segment.define(headerDefinition);
		} else {
			segment.define(tag);
		}
		for (int e = 1; e < elements.size(); e++) {
			List<String> parts = elements.get(e);
			// Element e after the tag is value e−1; with components, for example "A:B" with ':' as
			// component separator, A is set at component 0 and B at component 1.
			if (parts.size() == 1) {
				segment.setValue(e - 1, parts.get(0));
			} else {
				for (int c = 0; c < parts.size(); c++) {
					segment.setValue(e - 1, c, parts.get(c));
				}
			}
		}
		// The location is the range passed to the read call that ended this segment.
		segment.setLocation(location);
		segments.add(segment);
		if (callback != null) {
			callback.onSegment(segment);
		}
	}

	/** Splits a segment into elements, each into components, dropping release characters. */
	private List<List<String>> split(String raw) {
		List<List<String>> elements = new ArrayList<>();
		List<String> parts = new ArrayList<>();
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c == delimiters.getReleaseCharacter() && c != 0 && i + 1 < raw.length()) {
				value.append(raw.charAt(++i));
			} else if (c == delimiters.getElementSeparator()) {
				parts.add(value.toString());
				elements.add(parts);
				parts = new ArrayList<>();
				value = new StringBuilder();
			} else if (c == delimiters.getComponentSeparator()) {
				parts.add(value.toString());
				value = new StringBuilder();
			} else {
				value.append(c);
			}
		}
		// The value after the last separator is always added, so "TAG+" gives two elements, TAG
		// and an empty one.
		parts.add(value.toString());
		elements.add(parts);
		return elements;
	}
}
