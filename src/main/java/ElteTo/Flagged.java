/*
 * Plain holder for an enabled flag, a title, a note and a pair of strings that only the
 * two-argument constructor sets; only the flag can be read back.
 */
package ElteTo;

class Flagged {
	private boolean enabled;
	
	private String title;
	private String note;
	
	private String first;
	private String second;
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNote(String note) {
		this.note = note;
	}


	public Flagged() {
		
	}

	
	public Flagged(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
