/*
 * Lists five room stages, each carrying the lowercase string that getValue returns.
 */
package unnamed;

public enum RoomStage {
	INIT("init"),
	BATTLE_FIELD("battle_field"),
	HONOR("honor"),
	PICK("pick"),
	WAITING("waiting");

	private String value;

	private RoomStage(String value) {
		this.value = value;
    }

    public String getValue() {
        return value;
    }
}
