/*
 * A linked node with counters; an expiry of -1 means it is expired.
 */
package ElteTo;

class LinkedEntry extends TreeNodeBase {
    public int depth;
    public long expiry;
    public long size;
    public int count;
    public LinkedEntry left=null;
    public LinkedEntry right=null;
    public boolean isExpired(){return expiry==-1;}
}
