/*
 * Tracks a text buffer, a position and a count for a scan; reset returns it to position -1, count
 * 0 and empty text.
 */
package ElteTo;

public class ScanState implements Cloneable {
    private TextValue textValue;
    private int position;
    private int count;

    public ScanState() {
        this.textValue = new TextValue();
        this.reset();
    }

    public void reset() {
        this.position = -1;
        this.count = 0;
        this.textValue.clear();
    }

    public void append(String text) {
        this.textValue.appendText(text);
    }

    public void setCount(int n) {
        this.count = n;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
