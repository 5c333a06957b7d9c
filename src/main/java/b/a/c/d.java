package b.a.c;

/**
 * MMAPI's Player, under the names the game calls: fX is setLoopCount (-1 loops forever), si
 * realizes and prefetches, sj is getMediaTime and f setMediaTime, both in microseconds.
 */
public interface d {
    int PREFETCHED = 300;
    int STARTED = 400;
    int CLOSED = 0;

    void start();

    void stop();

    void close();

    int getState();

    void fX(int count);

    void si();

    long sj();

    long f(long time);

    /**
     * Starts the sound at a volume (0 to 100) and a rate (1000ths of a percent, 100000 normal).
     */
    void H(int volume, int priority, int rate);
}
