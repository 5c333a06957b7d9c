package b.a.c.a;

/**
 * MMAPI's RateControl, in 1000ths of a percent: setRate returns the rate set.
 */
public interface RateControl {
    int getRate();

    /**
     * 100000 is normal speed. AndroidPlayer stores any value as given.
     */
    int setRate(int rate);
}
