/*
 * Holds two 16-entry int arrays, each zero-filled when created.
 */
package ElteTo;

class TablePair {
	public int[] firstTable = new int[16];
	public int[] secondTable = new int[16];
}
