package b.a.c.a;

/**
 * MMAPI's RateControl, in 1000ths of a percent: sk is getRate, fY setRate (it returns the rate
 * set).
 */
public interface a_2 {
    int sk();

    int fY(int rate);
}
