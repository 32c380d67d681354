/** The player's settings. */
public final class Settings {
    /** Music and sounds play while this is on. */
    public static boolean musicOn = true;
}
