package ElteTo;

/**
 * The last part of a three-part SEQUENCE.
 */
class Asn1Trailer extends Asn1Object {
}
