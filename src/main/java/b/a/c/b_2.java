package b.a.c;

/**
 * MMAPI's Controllable: dp is getControl, by the control's name.
 */
public interface b_2 {
    Object dp(String name);
}
