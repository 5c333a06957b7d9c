package b.a.c;

/**
 * MMAPI's Controllable: a control by its name.
 */
public interface Controllable {
    /**
     * AndroidPlayer answers only "VolumeControl" and "RateControl", and gives null for any other
     * name.
     */
    Object getControl(String name);
}
