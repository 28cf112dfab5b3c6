/*
 * Empty interface declaring no methods, usable only as a type tag.
 */
package ElteTo;

public interface Marker
{
}
