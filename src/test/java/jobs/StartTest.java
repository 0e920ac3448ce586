/*
 * Checks that the left soft key at the sound prompt (state -1) turns sound on and moves to state
 * 2.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
	@Test
	public void soundPromptLeftSoftKeyTurnsSoundOnAndShowsTheLogos() {
		Phone phone = Phone.start();
		phone.waitState(-1);
		phone.frames(2);
		assertEquals(-1, phone.state());
		phone.key(Phone.SOFT_LEFT);
		assertEquals(2, phone.state());
		assertFalse(((Boolean) phone.get(phone.get("GameCanvas", "soundPlayer"), "disabled")).booleanValue());
		phone.stop();
	}
}
