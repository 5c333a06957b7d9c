package b.a.c.a;

/**
 * MMAPI's TempoControl.
 */
public interface TempoControl {
    /**
     * AndroidPlayer's getControl never returns a TempoControl.
     */
    int getTempo();
}
