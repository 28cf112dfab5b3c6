package ElteTo;

/**
 * Takes each segment an interchange reader completes.
 */
interface SegmentCallback {

	void onSegment(Segment segment);
}
