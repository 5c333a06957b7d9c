package b.a.c.a;

/**
 * MMAPI's VolumeControl, 0 to 100: setLevel returns the level set.
 */
public interface VolumeControl {
    int getLevel();

    /**
     * AndroidPlayer keeps the level unclamped and divides it by 100 for MediaPlayer.
     */
    int setLevel(int level);
}
