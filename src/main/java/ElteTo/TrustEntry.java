package ElteTo;

/**
 * A child entry of a trust context.
 */
interface TrustEntry extends TrustNode {
}
