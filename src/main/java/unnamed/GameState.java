package unnamed;

/**
 * Global score and pause flag, read and written directly through static fields. They start at 0
 * and not paused.
 */
public final class GameState {
	public static int score;
	public static boolean paused;
	
	static {
		GameState.score = 0;
		GameState.paused = false;
	}
}
