package b.a.c;

/**
 * MMAPI's Player: prefetch realizes and prefetches; getMediaTime and setMediaTime are in
 * microseconds; a loop count of -1 loops forever.
 */
public interface Player {
    /**
     * Code compares states by order, CLOSED < PREFETCHED < STARTED, so keep them ascending.
     */
    int PREFETCHED = 300;
    int STARTED = 400;
    int CLOSED = 0;

    void start();

    void stop();

    void close();

    int getState();

    void setLoopCount(int count);

    void prefetch();

    long getMediaTime();

    long setMediaTime(long time);

    /**
     * Starts the sound at a volume (0 to 100) and a rate (1000ths of a percent, 100000 normal).
     */
    void play(int volume, int priority, int rate);
}
