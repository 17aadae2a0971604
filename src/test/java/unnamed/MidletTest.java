/*
 * Checks that the headless phone starts at the main menu with a canvas of positive size, and that
 * the MIDlet's loop keeps advancing its clock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Midlet;

public class MidletTest {
    @Test
    public void startsInTheEmulatorAtTheMainMenuAndRunsItsLoop() {
        // start() waits for the main menu, screen 6.
        assertEquals(Phone.start(), Phone.display().getCurrent());
        assertTrue(GameCanvas.width > 0 && GameCanvas.height > 0);
        long before = Midlet.currentTime;
        Phone.waitFor(() -> Midlet.currentTime > before);
    }
}
