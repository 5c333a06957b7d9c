package b.a.c.a;

/**
 * MMAPI's VolumeControl.
 */
public interface b_2 {
    int getLevel();
}
