package ElteTo;

/**
 * Raw bytes a component has read.
 */
class DataBuffer extends TextValue {
}
