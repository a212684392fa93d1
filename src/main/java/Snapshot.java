public class Snapshot {
	public Snapshot() {
	}

	public int size = 0;
	public String name = null;
	public String url = null;

	/**
	 * Copies references for the strings, so both snapshots share the same String objects.
	 */
	public final void copyFrom(Snapshot v) {
		size = v.size;
		name = v.name;
		url = v.url;
	}
}
