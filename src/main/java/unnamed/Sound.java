package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import phone.Midlet;

/**
 * Plays the sound resources /res/sound<id>.wav.
 */
public final class Sound {
    private Player player = null;

    public void play(int id, int loops) {
        try {
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(Midlet.openResource("/res/sound" + id + ".wav"), "audio/x-wav");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            // No audio line on this device: the game goes on silently.
        }
    }
}
