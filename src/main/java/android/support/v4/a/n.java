package android.support.v4.a;

/**
 * MMAPI's TempoControl: f is getTempo.
 */
public interface n {
    int f();
}
