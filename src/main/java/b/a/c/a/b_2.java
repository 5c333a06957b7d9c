package b.a.c.a;

/**
 * MMAPI's VolumeControl, 0 to 100: setLevel returns the level set.
 */
public interface b_2 {
    int getLevel();

    int setLevel(int level);
}
