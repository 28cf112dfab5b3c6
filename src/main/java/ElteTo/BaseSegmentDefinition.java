package ElteTo;

/**
 * The identity of a segment definition.
 */
abstract class BaseSegmentDefinition extends EdiDescription {

	public void setId(String id) {
		// The id field is inherited from EdiDescription; this only sets it.
		this.id = id;
	}
}
