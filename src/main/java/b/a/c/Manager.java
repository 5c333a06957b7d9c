package b.a.c;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import b.a.c.a.RateControl;
import b.a.c.a.VolumeControl;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MMAPI's Manager. Players play on Android's MediaPlayer.
 */
public final class Manager {

    private Manager() {
    }

    /**
     * A player for the stream's bytes; MediaPlayer finds the format in the data itself.
     */
    public static Player createPlayer(InputStream stream) {
        // The whole stream is held in memory because the data source must answer reads at any
        // position. A read failure gives null, not a player.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new AndroidPlayer(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * MediaPlayer needs neither the caching hint nor the player limit MMAPI devices took.
     */
    public static void setCachingHint(boolean cached) {
    }

    public static void setPlayerLimit(int players) {
    }

    private static final class AndroidPlayer implements Player, Controllable, VolumeControl, RateControl {
        private final MediaPlayer player = new MediaPlayer();
        /**
         * Any value below PREFETCHED makes the first prefetch prepare the player.
         */
        private int state = 100;
        private int loopsLeft = 0;
        private int volume = 100;
        /**
         * 100000 is normal speed and 100 is full volume, the units Player documents.
         */
        private int rate = 100000;

        AndroidPlayer(final byte[] data) {
            player.setDataSource(new MediaDataSource() {
                @Override
                public int readAt(long position, byte[] buffer, int offset, int size) {
                    // At or past the end, -1 tells MediaPlayer the data is exhausted.
                    if (position >= data.length) {
                        return -1;
                    }
                    // Capped at the bytes left. For example, 10 bytes at position 8 with size 4096
                    // copies 2.
                    int n = (int) Math.min(size, data.length - position);
                    System.arraycopy(data, (int) position, buffer, offset, n);
                    return n;
                }

                @Override
                public long getSize() {
                    return data.length;
                }

                @Override
                public void close() {
                }
            });
            // A finite loop count plays the sound again until it is used up.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A count of 3 plays three times: the completions take loopsLeft from 3 to 2,
                    // then 2 to 1, and then stop. Counts of 0 or 1 play once.
                    if (loopsLeft > 1) {
                        loopsLeft--;
                        mp.seekTo(0);
                        mp.start();
                    } else {
                        // PREFETCHED after the last play, so start can play the sound again.
                        state = PREFETCHED;
                    }
                }
            });
        }

        @Override
        public void prefetch() {
            // Prepares only once. If prepare fails, the state stays below PREFETCHED, and start
            // then does nothing.
            if (state < PREFETCHED) {
                try {
                    player.prepare();
                    state = PREFETCHED;
                } catch (IOException e) {
                }
            }
        }

        @Override
        public void start() {
            prefetch();
            if (state == PREFETCHED) {
                player.start();
                state = STARTED;
            }
        }

        @Override
        public void stop() {
            if (state == STARTED) {
                // Pause, not stop, so the player stays prepared and start resumes from the current
                // position.
                player.pause();
                state = PREFETCHED;
            }
        }

        @Override
        public void close() {
            player.release();
            state = CLOSED;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public void setLoopCount(int count) {
            // -1 loops inside MediaPlayer, so no completion fires. Finite counts are counted down
            // by the completion listener.
            player.setLooping(count == -1);
            loopsLeft = count;
        }

        @Override
        public long getMediaTime() {
            // Milliseconds to microseconds: 1500 ms reads as 1500000.
            return player.getCurrentPosition() * 1000L;
        }

        @Override
        public long setMediaTime(long time) {
            // Microseconds to milliseconds, truncated: 2500999 seeks to 2500 ms. The time asked
            // for is returned, not the time reached.
            player.seekTo((int) (time / 1000));
            return time;
        }

        @Override
        public void play(int volume, int priority, int rate) {
            // Volume and rate are set before start, so playback begins with them.
            setLevel(volume);
            setRate(rate);
            start();
        }

        /**
         * Sampled sound has volume and rate controls, and no tempo.
         */
        @Override
        public Object getControl(String name) {
            return "VolumeControl".equals(name) || "RateControl".equals(name) ? this : null;
        }

        @Override
        public int getLevel() {
            return volume;
        }

        @Override
        public int setLevel(int level) {
            volume = level;
            // No clamping. A level of 50 sets 0.5 on both channels.
            player.setVolume(level / 100f, level / 100f);
            return level;
        }

        @Override
        public int getRate() {
            return rate;
        }

        @Override
        public int setRate(int rate) {
            // Speed reaches MediaPlayer only once prepared. Before that, the rate is only stored.
            // For example, 150000 gives speed 1.5.
            if (state >= PREFETCHED) {
                player.setPlaybackParams(new PlaybackParams().setSpeed(rate / 100000f));
            }
            this.rate = rate;
            return rate;
        }
    }
}
