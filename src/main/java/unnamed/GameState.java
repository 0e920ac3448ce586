package unnamed;

/**
 * Global amount the player has spent and pause flag, read and written directly through static
 * fields. They start at 0 and not paused.
 */
public final class GameState {
	public static int moneySpent;
	public static boolean paused;
}
