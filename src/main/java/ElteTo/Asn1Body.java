package ElteTo;

/**
 * The middle part of a three-part SEQUENCE.
 */
class Asn1Body extends Asn1Object {
}
