import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays the sound resources /soundN.wav, one at a time. */
public final class Sound {
    private Player player;

    /** Loops -1 repeats until stopped; failures of the phone's audio are ignored. */
    public final void play(int id, int loops) {
        // Only one player exists at a time. The previous one is closed even if the new one then
        // fails.
        close();

        try {
            // E.g. id 0 plays /sound0.wav.
            player = Manager.createPlayer(ResourceLoader.openResource(new StringBuffer().append("/sound").append(id).append(".wav").toString()), "audio/x-wav");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception _ex) {
        }
    }

    public final void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception _ex) {
        }
    }

    public final void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
