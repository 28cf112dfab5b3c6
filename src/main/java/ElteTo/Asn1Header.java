package ElteTo;

/**
 * The first part of a three-part SEQUENCE.
 */
class Asn1Header extends Asn1Object {
}
