/*
 * Decodes a DER sequence with three optional parts in a fixed order: a 0x30 list, then a 0xa0
 * item, then a 0xa1 item. Each field stays null when its part is absent.
 */
package ElteTo;

import java.util.Vector;

class TaggedFieldsDecoder {

	public Vector<DataItem> sData = null;
	public TaggedItem sAction = null;
	public TaggedItem sStatus = null;

	public void decode(DerReader aIn, int aTag) {
		aIn.beginSequence(aTag);

		if(aIn.hasMore() && aIn.peekTag() == 0x30) {
			sData = new Vector<DataItem>();
			DataItem.decodeList(aIn, sData);
		}

		if (aIn.hasMore() && aIn.peekTag() == 0xa0) {
			sAction = new TaggedItem(0xa0);
			sAction.read(aIn);
		}

		if (aIn.hasMore() && aIn.peekTag() == 0xa1) {
			sStatus = new TaggedItem(0xa1);
			sStatus.read(aIn);
		}

		aIn.endSequence();
	}
}
