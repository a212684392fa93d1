/**
 * Holds an id, name and description; copyFrom overwrites all three with another instance's values.
 */
public class Snapshot {
	public Snapshot() {
	}

	public int id = 0;
	public String name = null;
	public String description = null;

	public final void copyFrom(Snapshot v) {
		id = v.id;
		name = v.name;
		description = v.description;
	}
}
