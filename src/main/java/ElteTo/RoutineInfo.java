package ElteTo;

/**
 * A routine (stored procedure) of the catalogue, by name.
 */
public class RoutineInfo {

	private final String name;

	public RoutineInfo(String name) {
		// Kept as given, with no case folding.
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
