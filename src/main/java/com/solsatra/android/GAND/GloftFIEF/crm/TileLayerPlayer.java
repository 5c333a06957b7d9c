/*
 * Holds three parts in one class: a seven-channel sound player, a set of scrolled tile or
 * solid-colour layers drawn through a wrapping offscreen buffer, and a per-instance sprite
 * animation clock. Most sound entry points do nothing until initChannels sets enabled. Sound
 * requests go through startChannel, which reserves a channel and pushes commands into a
 * per-channel ring queue; updateChannels, called once per frame, runs at most one queued command
 * per channel and advances volume, tempo and rate ramps through updateChannel. initLayers must run
 * before loadTileLayer or initBufferLayer; drawLayers then refills only what scrolled into view
 * and blits the buffer to the screen in up to four wrapped parts. rectCount and layerRects collect
 * the redrawn buffer areas that drawToLayerBuffer and computeLayerBounds read back. Each instance
 * holds a sprite sheet, a sequence and a frame, moved on by advanceFrame and drawn by paint.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

import app.view.DrawTarget;
import b.a.c.Controllable;
import b.a.c.Manager;
import b.a.c.Player;
import b.a.c.a.RateControl;
import b.a.c.a.TempoControl;
import b.a.c.a.VolumeControl;
import java.io.ByteArrayInputStream;

/**
 * All sound and layer state is static and shared by every instance; only the fields from alpha
 * down belong to one animation instance.
 */
public final class TileLayerPlayer implements Runnable {
    /**
     * Per-channel player state: 0 no player, 1 loaded by loadChannelSound, 2 started, 3 paused by
     * a completed event 5 fade.
     */
    private static int[] channelStates;
    /**
     * Volume each channel should hold before volumeScale is applied; setVolumeScale reapplies
     * these values.
     */
    private static int[] channelTargetVolumes;
    /**
     * Filled with 1 by initChannels and set back to 1 when a stop fade completes; isChannelActive
     * treats any other value as active.
     */
    private static int[] channelRates;
    /**
     * Ring queues of channel commands: 7 channels × 12 slots × 7 ints (command, sound, priority,
     * volume, loops, rate, delay), addressed through queueSlot.
     */
    private static int[] queueRects;
    /**
     * Index of the oldest queued command of each channel, kept in 0..11 by wrapIndex12.
     */
    private static int[] queueHeads;
    private static int[] queueCounts;
    /**
     * Priority of the sound on each channel; startChannel takes over a busy channel only when its
     * value is greater than the requested priority.
     */
    private static byte[] channelPriorities;
    /**
     * Scratch record filled by dequeueRect: slots 0-6 mirror one queue entry and slot 7 holds the
     * queue count before the removal.
     */
    private static int[] commandBuffer;
    /**
     * Four ints per channel at channel*4: event code, target volume, duration in ms and start
     * volume, written by setChannelState and consumed by updateChannel.
     */
    private static int[] pendingVolumeEvents;
    /**
     * Same four-int layout for tempo ramps, with the second slot the target tempo and the third
     * read as a step per second.
     */
    private static int[] pendingTempoEvents;
    /**
     * Same layout for playback-rate ramps: event code, target rate, duration and start rate.
     */
    private static int[] pendingRateEvents;
    /**
     * Set by updateChannel when the play position shows the sound has just started or looped, and
     * cleared at the end of the same call.
     */
    private static boolean[] channelTempoReached;
    /**
     * True while a volume event runs; updateChannels pops no command from such a channel, so
     * queued commands wait until the fade ends.
     */
    private static boolean[] channelIdle;
    private static boolean[] channelRateDone;
    /**
     * Time each volume ramp began, the origin of its linear interpolation.
     */
    private static long[] channelStartTimes;
    private static long[] rateStartTimes;
    /**
     * Last time read for ramp interpolation, shared by every ramp.
     */
    private static long currentTime;
    /**
     * Sound reserved on each channel by startChannel until command 2 starts it, -1 when none;
     * findChannel and isChannelActive count a reserved channel as busy.
     */
    private static int[] channelOwners;
    /**
     * Set when a stop command 3 or 4 begins its fade; it blocks further commands on the channel
     * until updateChannel finishes the fade.
     */
    private static boolean[] channelStopped;
    /**
     * Volume a channel was started at, used by command 6 as the level to fade back to.
     */
    private static int[] channelPositions;
    private static int elapsedTicks;
    /**
     * Indexed by sound: when true the sound plays through its cachedPlayers entry and never enters
     * the channel queue.
     */
    private static boolean[] channelLoaded;
    private static Player[] cachedPlayers;
    /**
     * Per sound, the value returned by RateControl.setRate during a cached-player rate fade.
     */
    private static int[] channelVolumes;
    /**
     * Per-sound rate fade for cached players: start and target rate, interpolated by
     * updateChannels over fadeElapsed milliseconds from fadeStartTimes while fadeActive is set.
     */
    private static int[] fadeStartVolumes;
    private static int[] fadeTargetVolumes;
    /**
     * Percentage applied to every channel volume, 100 after initChannels; refreshChannel
     * multiplies by it and getVolumeLevel divides by it.
     */
    static int volumeScale;
    /**
     * Number of sound slots, 53 after initChannels; loops over sounds run up to this bound.
     */
    private static int channelCount;
    private static boolean initialized;
    /**
     * Gate for most sound methods; false until initChannels runs, so calls made earlier return
     * without effect.
     */
    private static boolean enabled;
    /**
     * Raw sound bytes per slot; loadSound clears its entry again once a player has been built from
     * it.
     */
    private static byte[][] soundData;
    /**
     * Data type of each loaded sound as reported by the pack loader, passed to GLLib.getMimeType.
     */
    private static int[] soundIds;
    /**
     * Player bound to each channel; it may be the shared prefetched player of a sound from
     * soundPlayers.
     */
    private static Player[] activePlayers;
    /**
     * Players built and prefetched by loadSound, one per sound slot; stopChannel stops but does
     * not close these, so they can be started again.
     */
    private static Player[] soundPlayers;
    /**
     * Time a channel last started a sound; startChannel takes the oldest among equal priorities,
     * and updateChannels pops commands only once the current time is past it.
     */
    private static long[] channelTickTimes;
    /**
     * Sound bound to each channel, -1 when none.
     */
    private static int[] channelSoundIds;
    /**
     * Loop count of the sound last started on each channel.
     */
    private static int[] channelLoops;
    private static int[] fadeElapsed;
    private static long[] fadeStartTimes;
    private static boolean[] fadeActive;
    /**
     * Slots 0 and 1 hold the view width and height, slots 2 and 5 the tile width and height.
     */
    private static int[] screenSize;
    /**
     * Twenty ints per layer: 0-1 both 1 to draw, 2-3 map size in tiles or cell size, 4 fill
     * colour, 5-6 map pixel size or buffered area origin, 7-8 buffer size, 9-12 cached tile range
     * or refill state, 13-14 scroll, 15 flag bits, 16-17 extra scroll, 18-19 view size.
     */
    static int[][] layerAttributes;
    /**
     * Per layer, entry 0 holds 16-bit tile indices and entry 1 optional per-tile flag bytes, both
     * in row-major map order.
     */
    private static byte[][][] layerFrameData;
    /**
     * One offscreen image per layer; tile layers other than 0 take over layer 0's image and
     * graphics.
     */
    private static Holder[][] layerImages;
    private static DrawTarget[][] layerGraphics;
    /**
     * Up to 50 dirty rectangles per layer as x, y, width and height in buffer coordinates.
     */
    private static int[][][] layerRects;
    /**
     * Count of recorded dirty rectangles, one counter for all layers; drawLayers resets it for a
     * layer flagged 128.
     */
    private static int rectCount;
    private static SpriteSheet[] layerSources;
    /**
     * Extra data attached by setLayerData and dropped by resetLayerSlot.
     */
    private static byte[][][] layerExtraData;
    /**
     * Multiplier applied to each animation frame's time value; setFrame copies it into
     * frameDuration.
     */
    private static int defaultFrameDuration = 66;
    private static final int TILE_SIZE;
    private static final int MAX_TEMPO;
    /**
     * Must be true for startChannel and updateChannels to do anything.
     */
    private static boolean useNativeLayers;
    private static boolean soundSuspended;
    /**
     * Set by initLayers; layer setup and drawing return early until then.
     */
    private static boolean layersReady;
    /**
     * Number of layer slots allocated by initLayers; drawLayers with -1 draws slots 0 up to this
     * bound in order.
     */
    private static int maxLayers;
    private static int activeLayer;
    private static int previousLayer;
    private static int layerMode;
    /**
     * Equals the 20 attribute ints allocated per layer.
     */
    private static final int ATTRIBUTE_COUNT;
    /**
     * Equals the 50 dirty-rectangle slots allocated per layer.
     */
    private static final int MAX_RECTS;
    /**
     * Layer drawing scale in percent; drawLayers divides the view size by it, and tile and sprite
     * drawing switch option 18 on with it whenever it is not 100.
     */
    private static int scalePercent;
    protected int alpha;
    protected SpriteSheet source;
    /**
     * Sequence being played, -1 for none; the instance methods treat a negative value as nothing
     * to advance or draw.
     */
    protected int sequenceIndex;
    protected int frameIndex;
    /**
     * Time gathered toward the current frame, in the units of the elapsed values passed to
     * advanceFrame.
     */
    private int frameElapsed;
    private int frameDuration;
    /**
     * Replays left after the current pass: 0 stops at the last frame, a positive value counts
     * down, a negative value repeats forever.
     */
    private int repeatCount;
    private boolean sequenceDone;
    /**
     * Scale percent used by paint; -1 or 100 draws unscaled.
     */
    private int savedRate;
    /**
     * Palette selected for paint, -1 to keep the sheet's active palette.
     */
    private int savedSequence;
    protected int positionX;
    protected int positionY;

    static {
        TILE_SIZE = 7;
        MAX_TEMPO = 50;
        useNativeLayers = true;
        soundSuspended = false;
        layersReady = false;
        maxLayers = 3;
        activeLayer = -1;
        previousLayer = -1;
        layerMode = 0;
        ATTRIBUTE_COUNT = 20;
        MAX_RECTS = 50;
        scalePercent = 100;
    }

    public TileLayerPlayer() {
        resetState();
    }

    /**
     * The position is set before setSource, which leaves the instance with no sequence until
     * setFrame or playAnimation picks one.
     */
    public TileLayerPlayer(SpriteSheet sprite, int x, int y) {
        resetState();
        this.positionX = x;
        this.positionY = y;
        setSource(sprite);
    }

    /**
     * Offset of a queue entry in queueRects: each channel owns 12 × 7 = 84 ints and each entry 7,
     * so channel 2, index 3 starts at 168 + 21 = 189.
     */
    private static final int queueSlot(int channel, int index) {
        return channel * 12 * 7 + index * 7;
    }

    /**
     * Stops every use of one sound. A sound flagged in channelLoaded is stopped on its cached
     * player at once; otherwise each channel holding it gets command 3, which updateChannels turns
     * into a fade to zero over fadeTime ms. channelIdle is cleared so the queue is serviced on the
     * next update.
     */
    static final void onChannelStopped(int sound, int fadeTime) {
        if (enabled) {
            if (channelLoaded[sound]) {
                try {
                    cachedPlayers[sound].stop();
                } catch (Exception e) {
                }
            } else {
                for (int channel = 0; channel < 7; channel++) {
                    if (channelSoundIds[channel] == sound) {
                        channelIdle[channel] = false;
                        queueLayerTile(channel, 3, -1, fadeTime);
                    }
                }
            }
        }
    }

    /**
     * Binds a sound to a channel after stopping whatever was there. The prefetched player from
     * soundPlayers is reused when present; otherwise one is built from the raw bytes. With
     * neither, the channel stays in state 0 and a following command 2 finds nothing to start.
     */
    private static void loadChannelSound(int channel, int sound) {
        stopChannel(channel);
        activePlayers[channel] = soundPlayers[sound];
        if (activePlayers[channel] == null) {
            if (soundData[sound] == null) {
                return;
            }
            Manager.setCachingHint(channelLoaded[sound]);
            ByteArrayInputStream stream = new ByteArrayInputStream(soundData[sound]);
            GLLib.getMimeType(soundIds[sound]);
            activePlayers[channel] = Manager.createPlayer(stream);
        }
        if (activePlayers[channel] != null) {
            channelStates[channel] = 1;
            channelSoundIds[channel] = sound;
        }
    }

    /**
     * Sets the player's level after scaling by volumeScale: volume 80 at scale 50 sets level 40.
     * Nothing happens while sound is off or no player is on the channel.
     */
    private static void refreshChannel(int channel, int volume) {
        if (enabled && activePlayers[channel] != null) {
            ((VolumeControl) ((Controllable) activePlayers[channel]).getControl("VolumeControl")).setLevel(volume * volumeScale / 100);
        }
    }

    /**
     * Reports whether the channel found for this id exposes a TempoControl; false while sound is
     * off or no channel is found.
     */
    private static boolean hasTempoControl(int sound, int tempo) {
        boolean found;
        if (!enabled) {
            found = false;
        } else {
            int channel = findChannel(sound);
            found = channel == -1 ? false
                    : (TempoControl) ((Controllable) activePlayers[channel]).getControl("TempoControl") != null;
        }
        return found;
    }

    /**
     * Tests bits of attribute 15 and is true when any bit of the mask is set, so a combined mask
     * such as 273 (256|16|1) matches a layer having any one of those flags.
     */
    private static boolean hasFlag(int layer, int flag) {
        return (layerAttributes[layer][15] & flag) != 0;
    }

    /**
     * With flag 8 the y axis counts from the bottom of the map: map height 480, view height 320
     * and y 10 give 150. Applying the formula twice gives back the input, which getLayerY relies
     * on.
     */
    private static final int adjustOffsetY(int layer, int y) {
        return hasFlag(layer, 8) ? layerAttributes[layer][6] - screenSize[1] - y : y;
    }

    /**
     * Sets up layers without a tile size, so no tile data arrays exist and only solid-colour
     * buffer layers can be used.
     */
    public static void init(int viewWidth, int viewHeight) {
        initLayers(viewWidth, viewHeight, 0, 0);
    }

    /**
     * Starts a sound and returns its channel, or -1 when sound is off, the sound uses a cached
     * player, or no channel can be taken. Queue-based sounds do not play at once: the channel is
     * reserved through channelOwners and command 2 is queued for updateChannels.
     */
    private static int startChannel(int sound, int loops, int volume, int priority, boolean flag, int extra) {
        int channel;
        if (enabled && enabled && useNativeLayers) {
            Manager.setCachingHint(channelLoaded[sound]);
            if (channelLoaded[sound]) {
                // A loop count of 0 means endless and is passed to the player as -1;
                // updateChannels maps queued sounds the same way.
                if (loops == 0) {
                    cachedPlayers[sound].setLoopCount(-1);
                } else {
                    cachedPlayers[sound].setLoopCount(loops);
                }
                // A pending rate fade for this sound is cut short: its target becomes the start
                // rate and the fade record is cleared.
                int rate = 100000;
                if (fadeActive[sound]) {
                    rate = fadeTargetVolumes[sound];
                    fadeStartVolumes[sound] = 0;
                    fadeTargetVolumes[sound] = 0;
                    fadeElapsed[sound] = 0;
                    fadeStartTimes[sound] = 0L;
                    fadeActive[sound] = false;
                }
                try {
                    // Player priority runs opposite to channel priority, so channel priority 0 is
                    // passed as 15.
                    cachedPlayers[sound].play(volume, 15 - priority, rate);
                } catch (Exception e) {
                }
                channel = -1;
            } else {
                channel = findFreeChannel();
                if (channel == -1) {
                    // no free channel: take over one by priority and start time
                    channel = -1;
                    // The scan keeps the channel with the largest priority value above the
                    // requested one, taking the earliest channelTickTimes among ties. Requested 3
                    // against values 5, 2, 7 picks the third channel; against 5, 2, 5 it picks
                    // whichever of the first and third started earlier; with no value above 3 it
                    // returns -1.
                    int threshold = priority;
                    for (int candidate = 0; candidate < 7; candidate++) {
                        int candidatePriority = channelPriorities[candidate];
                        if (threshold < candidatePriority) {
                            channel = candidate;
                        } else {
                            if (threshold != candidatePriority || threshold <= priority) {
                                continue;
                            }
                            if (channel != -1) {
                                if (candidate == -1) {
                                    candidatePriority = threshold;
                                } else if (channelTickTimes[channel] <= channelTickTimes[candidate]) {
                                    candidatePriority = threshold;
                                } else {
                                    channel = candidate;
                                    candidatePriority = threshold;
                                }
                            } else {
                                channel = candidate;
                                candidatePriority = threshold;
                            }
                        }
                        threshold = candidatePriority;
                    }
                    if (channel == -1) {
                        return -1;
                    }
                }
                // Reserving the channel here makes findChannel and isChannelActive treat it as
                // busy before command 2 has run.
                channelOwners[channel] = sound;
                if (sound < 0) {
                    channel = -1;
                } else {
                    channelPriorities[channel] = (byte) priority;
                    channelIdle[channel] = false;
                    // A sound still audible on the channel is faded out over 50 ms through command
                    // 4 first; updateChannels runs one command per channel per update and waits
                    // while that fade keeps channelIdle set, so the new start follows the fade.
                    if (activePlayers[channel] != null && activePlayers[channel].getState() == Player.STARTED
                            && !channelStopped[channel]) {
                        queueLayerTile(channel, 4, -1, 50);
                    }
                    // A channel already fading after a stop gets an event 4 whose target is its
                    // present volume, so the next updateChannel reaches the target at once and
                    // stops the old player.
                    if (channelStopped[channel]) {
                        try {
                            setChannelState(4, channel, getVolumeLevel(channel), 50);
                        } catch (Exception e) {
                        }
                    }
                    // Command 2 is queued with delay 0, so updateChannels starts the sound at its
                    // volume instead of fading in.
                    queueRect(channel, 2, sound, priority, volume, loops, -1, 0);
                    // Kept so command 6 can fade the channel back to this volume.
                    channelPositions[channel] = volume;
                }
            }
        } else {
            channel = -1;
        }
        return channel;
    }

    /**
     * Sets up slot 0 as a solid-colour buffer layer, always on layer 0. The buffer is one cell
     * larger than the view on each axis, so a 240×320 view with 16×16 cells gives 256×336, and the
     * image is enlarged to at least minWidth × minHeight. Attribute 9 set to 1 makes drawLayers
     * fill the whole buffer on its next call.
     */
    public static void initBufferLayer(int layer, int cellWidth, int cellHeight, int minWidth, int minHeight, int color) {
        if (layersReady) {
            resetLayerSlot(0, false);
            layerAttributes[0][2] = cellWidth;
            layerAttributes[0][3] = cellHeight;
            layerAttributes[0][4] = color;
            layerAttributes[0][7] = screenSize[0] + cellWidth;
            layerAttributes[0][8] = screenSize[1] + cellHeight;
            int bufferWidth = layerAttributes[0][7];
            int imageWidth = bufferWidth >= minWidth ? bufferWidth : minWidth;
            int bufferHeight = layerAttributes[0][8];
            int imageHeight = bufferHeight >= minHeight ? bufferHeight : minHeight;
            layerImages[0][0] = Holder.create(imageWidth, imageHeight);
            layerGraphics[0][0] = layerImages[0][0].wrapped.getGraphics();
            // 64 marks the layer as owning its image, 128 turns on dirty-rectangle recording, 4
            // buffered drawing and 256 the solid-colour cell mode.
            setLayerFlag(0, 64, true);
            setLayerFlag(0, 128, true);
            setLayerFlag(0, 4, true);
            setLayerFlag(0, 256, true);
            layerAttributes[0][9] = 1;
            layerAttributes[0][10] = 0;
            layerAttributes[0][5] = 0;
            layerAttributes[0][6] = 0;
            layerAttributes[0][0] = 1;
            layerAttributes[0][1] = 1;
            layerAttributes[0][13] = 0;
            layerAttributes[0][14] = 0;
        }
    }

    /**
     * Draws one sprite frame into a layer's wrapping buffer at world position x, y, limited to the
     * recorded dirty rectangles unless fullRedraw is set. Nothing is drawn when the layer is not
     * buffered, or without fullRedraw when no rectangle is recorded.
     */
    private static void drawToLayerBuffer(int slot, int layer, Object item, int reserved, int frame, int x, int y,
            int width, int height, int flags, boolean fullRedraw) {
        if (hasFlag(layer, 4) && (rectCount != 0 || fullRedraw)) {
            int[] attributes = layerAttributes[layer];
            // The frame's box relative to its anchor, scaled by effectParams[18][1] percent when
            // option 18 is on.
            int offsetX = ((SpriteSheet) item).getFrameX(frame);
            int offsetY = ((SpriteSheet) item).getFrameY(frame);
            int frameWidth = ((SpriteSheet) item).getFrameWidth(frame);
            int frameHeight = ((SpriteSheet) item).getFrameHeight(frame);
            if (GLLib.isOptionSet(18)) {
                int scale = GLLib.effectParams[18][1];
                offsetX = offsetX * scale / 100;
                offsetY = offsetY * scale / 100;
                frameWidth = frameWidth * scale / 100;
                frameHeight = frameHeight * scale / 100;
            }
            // Flag 1 mirrors the box horizontally and flag 2 vertically around the anchor; flag 4
            // turns it a quarter turn, exchanging width and height.
            if ((flags & 1) != 0) {
                offsetX = -offsetX - frameWidth;
            }
            if ((flags & 2) != 0) {
                offsetY = -offsetY - frameHeight;
            }
            int drawOffsetY;
            int boxWidth;
            if ((flags & 4) != 0) {
                drawOffsetY = offsetX;
                offsetX = -offsetY - frameHeight;
                boxWidth = frameHeight;
                frameHeight = frameWidth;
            } else {
                drawOffsetY = offsetY;
                boxWidth = frameWidth;
            }
            int localY = adjustOffsetY(layer, y);
            int scrollX = attributes[13];
            int scrollY = attributes[14];
            int cellWidth;
            int cellHeight;
            if (hasFlag(layer, 256)) {
                cellWidth = attributes[2];
                cellHeight = attributes[3];
            } else {
                cellWidth = screenSize[2];
                cellHeight = screenSize[5];
            }
            // Scroll is rounded down to a whole cell even when negative: scrollX -20 with 16-pixel
            // cells gives remainder -4 and aligned origin -32, the origin the buffer contents are
            // laid out from.
            int remainderX = scrollX % cellWidth;
            int remainderY = scrollY % cellHeight;
            int alignedX = scrollX - (remainderX < 0 ? cellWidth + remainderX : remainderX);
            int alignedY = scrollY - (remainderY < 0 ? cellHeight + remainderY : remainderY);
            int relativeX = x - alignedX;
            int relativeY = localY - alignedY;
            // For layers matching 273 or 290 a negative aligned origin is wrapped into the buffer:
            // -32 in a 256-wide buffer gives 224. bufferX, bufferY is where the aligned origin
            // sits in the buffer, and rightSpace, bottomSpace are the pixels left before its
            // edges.
            int wrappedX = hasFlag(layer, 273) && alignedX < 0 ? attributes[7] + alignedX % attributes[7] : alignedX;
            int wrappedY = hasFlag(layer, 290) && alignedY < 0 ? attributes[8] + alignedY % attributes[8] : alignedY;
            int bufferX = wrappedX % attributes[7];
            int bufferY = wrappedY % attributes[8];
            int rightSpace = attributes[7] - bufferX;
            int bottomSpace = attributes[8] - bufferY;
            DrawTarget graphics = layerGraphics[layer][0];
            int clipX = GLLib.getClipX(graphics, true);
            int clipY = GLLib.getClipY(graphics, true);
            int clipWidth = GLLib.getClipWidth(graphics, true);
            int clipHeight = GLLib.getClipHeight(graphics, true);
            // A full redraw runs the loop once with no rectangle; otherwise each recorded
            // rectangle is tried, last first.
            int count = !fullRedraw ? rectCount : 1;
            int bufferWidth = attributes[7];
            int bufferHeight = attributes[8];
            // SpriteSheet.GAME_WIDTH and GAME_HEIGHT hold the buffer size while drawing into it
            // and get their saved values back at the end.
            int savedWidth = SpriteSheet.GAME_WIDTH;
            int savedHeight = SpriteSheet.GAME_HEIGHT;
            SpriteSheet.GAME_WIDTH = bufferWidth;
            SpriteSheet.GAME_HEIGHT = bufferHeight;
            int left = relativeX + offsetX;
            int top = relativeY + drawOffsetY;
            int right = left + boxWidth;
            int bottom = top + frameHeight;
            for (int passX = 0; passX <= 0; passX++) {
                for (int passY = 0; passY <= 0; passY++) {
                    // The frame is skipped when its box lies wholly outside the buffer extent.
                    if (left <= bufferWidth && bottom >= 0 && right >= 0 && top <= bufferHeight) {
                        int rectIndex = count;
                        while (true) {
                            rectIndex--;
                            if (rectIndex < 0) {
                                break;
                            }
                            int[] rect = null;
                            if (!fullRedraw) {
                                rect = layerRects[layer][rectIndex];
                                // Rectangles are stored in buffer coordinates; subtracting
                                // bufferX, and adding a buffer width when they lie left of the
                                // origin, turns them into the same origin-relative space as left
                                // and right.
                                int rectX = rect[0] - bufferX;
                                if (rect[0] < bufferX) {
                                    rectX += attributes[7];
                                }
                                if (left >= rect[2] + rectX || right < rectX) {
                                    continue;
                                }
                                int rectY = rect[1] - bufferY;
                                if (rect[1] < bufferY) {
                                    rectY += attributes[8];
                                }
                                if (top >= rect[3] + rectY || bottom < rectY) {
                                    continue;
                                }
                            }
                            // The frame is drawn once for each buffer quadrant it reaches: the
                            // part before the right and bottom edges lands at bufferX + left, and
                            // parts past an edge are shifted back by rightSpace or bottomSpace to
                            // the start of the buffer. An origin of 0 cannot wrap, so those extra
                            // draws are skipped.
                            if (left < rightSpace) {
                                if (top < bottomSpace) {
                                    drawClippedItem(graphics, item, frame, flags, bufferX, bufferY, rightSpace, bottomSpace,
                                            bufferX + left - offsetX, bufferY + top - drawOffsetY, width, height, 0, clipX,
                                            clipY, clipWidth, clipHeight, rect, fullRedraw);
                                }
                                if (bottom >= bottomSpace && bufferY != 0) {
                                    drawClippedItem(graphics, item, frame, flags, bufferX, 0, rightSpace, bufferY,
                                            bufferX + left - offsetX, top - drawOffsetY - bottomSpace, width, height, 0,
                                            clipX, clipY, clipWidth, clipHeight, rect, fullRedraw);
                                }
                            }
                            if (right >= rightSpace && bufferX != 0) {
                                if (top < bottomSpace) {
                                    drawClippedItem(graphics, item, frame, flags, 0, bufferY, bufferX, bottomSpace,
                                            left - offsetX - rightSpace, bufferY + top - drawOffsetY, width, height, 0,
                                            clipX, clipY, clipWidth, clipHeight, rect, fullRedraw);
                                }
                                if (bottom >= bottomSpace && bufferY != 0) {
                                    drawClippedItem(graphics, item, frame, flags, 0, 0, bufferX, bufferY,
                                            left - offsetX - rightSpace, top - drawOffsetY - bottomSpace, width, height, 0,
                                            clipX, clipY, clipWidth, clipHeight, rect, fullRedraw);
                                }
                            }
                        }
                    }
                }
            }
            // The caller's clip and the sheet's game size are restored before returning.
            GLLib.setClip(graphics, clipX, clipY, clipWidth, clipHeight, true);
            SpriteSheet.GAME_WIDTH = savedWidth;
            SpriteSheet.GAME_HEIGHT = savedHeight;
        }
    }

    /**
     * Draws a sprite frame onto layer 0, whichever layer number is given: into its buffer when
     * flag 4 is set, otherwise straight to GLLib.graphics shifted by the layer's scroll. When
     * scalePercent is not 100 the scaling option is switched on for this call only.
     */
    public static final void drawSpriteOnLayer(int layer, SpriteSheet sprite, int frame, int x, int y, int flags,
            boolean flag) {
        if (scalePercent != 100) {
            GLLib.setOption(18, false);
            GLLib.effectParams[18][1] = scalePercent;
            GLLib.setEffectsActive(true);
        }
        if (hasFlag(0, 4)) {
            drawToLayerBuffer(0, 0, sprite, 0, frame, x, y, 0, 0, flags, false);
        } else {
            sprite.drawFrame(GLLib.graphics, frame, x - layerAttributes[0][13], y - getLayerY(0), flags);
        }
        if (scalePercent != 100) {
            GLLib.setEffectsActive(false);
            GLLib.clearOption(18, false);
        }
    }

    /**
     * Sets a layer up as a tile map. header starts with the map width and height in tiles as
     * shorts; tileData holds 16-bit tile indices and flagData optional per-tile flags. Layer 0
     * must be loaded first, because other layers take over its image and graphics. The layer
     * starts visible, wrapping on both axes, with nothing cached, so the next drawLayers renders
     * it whole.
     */
    public static void loadTileLayer(int layer, byte[] header, byte[] tileData, byte[] flagData, SpriteSheet tiles,
            int offsetX, int offsetY, int width, int height) {
        if (layersReady) {
            resetLayerSlot(layer, false);
            layerAttributes[layer][18] = 0;
            layerAttributes[layer][19] = 0;
            layerAttributes[layer][18] = screenSize[0];
            layerAttributes[layer][19] = screenSize[1];
            layerFrameData[layer][0] = tileData;
            layerFrameData[layer][1] = flagData;
            layerAttributes[layer][2] = GLLib.readShort(header, 0);
            layerAttributes[layer][3] = GLLib.readShort(header, 2);
            // Map size in pixels, the limit for scroll clamping and for drawLayers when the layer
            // does not wrap.
            layerAttributes[layer][5] = layerAttributes[layer][2] * screenSize[2];
            layerAttributes[layer][6] = layerAttributes[layer][3] * screenSize[5];
            layerSources[layer] = tiles;
            int viewWidth = screenSize[0];
            int viewHeight = screenSize[1];
            if (layer >= 0) {
                viewWidth = layerAttributes[layer][18];
                viewHeight = layerAttributes[layer][19];
            }
            // The buffer is the view rounded down to whole tiles plus one tile, plus one more when
            // the view is not a whole number of tiles: 240 with 16-pixel tiles gives 256, 250
            // gives 272.
            int remainderX = viewWidth % screenSize[2];
            int extraColumns;
            if (remainderX != 0) {
                extraColumns = 1;
            } else {
                extraColumns = 0;
            }
            extraColumns++;
            layerAttributes[layer][7] = viewWidth - remainderX + extraColumns * screenSize[2];
            int remainderY = viewHeight % screenSize[5];
            int extraRows;
            if (remainderY != 0) {
                extraRows = 1;
            } else {
                extraRows = 0;
            }
            extraRows++;
            layerAttributes[layer][8] = viewHeight - remainderY + extraRows * screenSize[5];
            // Only layer 0 owns an image, rebuilt when missing or of another size; the other
            // layers draw into that same image.
            if (0 == layer) {
                if (layerImages[layer][0] == null
                        || layerImages[layer][0].wrapped.getWidth() != layerAttributes[layer][7]
                        || layerImages[layer][0].wrapped.getHeight() != layerAttributes[layer][8]) {
                    recreateLayerImage(layer);
                }
                setLayerFlag(layer, 64, true);
            } else {
                layerImages[layer][0] = layerImages[0][0];
                layerGraphics[layer][0] = layerGraphics[0][0];
            }
            setLayerFlag(layer, 4, true);
            // Dirty-rectangle recording is switched on only for a layer that owns its image.
            if (hasFlag(layer, 64)) {
                setLayerFlag(layer, 128, true);
            }
            // -1 in the cached column and row range means no tiles are in the buffer yet.
            layerAttributes[layer][9] = -1;
            layerAttributes[layer][10] = -1;
            layerAttributes[layer][11] = -1;
            layerAttributes[layer][12] = -1;
            layerAttributes[layer][0] = 1;
            layerAttributes[layer][1] = 1;
            layerAttributes[layer][13] = 0;
            layerAttributes[layer][14] = 0;
            layerAttributes[layer][16] = 0;
            layerAttributes[layer][17] = 0;
            setLayerFlag(layer, 1, true);
            setLayerFlag(layer, 16, false);
            setLayerFlag(layer, 2, true);
            setLayerFlag(layer, 32, false);
            setLayerFlag(layer, 8, false);
        }
    }

    /**
     * Copies one rectangle of a layer buffer to the screen by clipping to the destination and
     * drawing the whole image offset so that srcX, srcY lands on destX, destY. Parts wholly
     * outside the saved clip are skipped, and the caller restores the saved clip before each call.
     */
    private static void blitLayerPart(DrawTarget graphics, int layer, int srcX, int srcY, int width, int height,
            int destX, int destY, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (destX <= clipX + clipWidth && destY <= clipY + clipHeight && destX + width >= clipX
                && destY + height >= clipY) {
            GLLib.clipRect(graphics, destX, destY, width, height, true);
            GLLib.drawImage(graphics, layerImages[layer][0], destX - srcX, destY - srcY, 20, true);
        }
    }

    /**
     * Draws one item limited to the saved clip, then to one buffer quadrant, then, unless
     * fullRedraw, to one dirty rectangle. kind selects how item is read: 0 a SpriteSheet frame, 5
     * an int array of RGB pixels, 4 an image, 1 an outline rectangle, 2 and 3 a filled rectangle.
     */
    private static void drawClippedItem(DrawTarget graphics, Object item, int frame, int flags, int areaX, int areaY,
            int areaWidth, int areaHeight, int x, int y, int width, int height, int kind, int clipX, int clipY,
            int clipWidth, int clipHeight, int[] rect, boolean fullRedraw) {
        GLLib.setClip(graphics, clipX, clipY, clipWidth, clipHeight, true);
        GLLib.clipRect(graphics, areaX, areaY, areaWidth, areaHeight, true);
        if (!fullRedraw) {
            GLLib.clipRect(graphics, rect[0], rect[1], rect[2], rect[3], true);
        }
        if (kind == 0) {
            ((SpriteSheet) item).drawFrame(graphics, frame, x, y, flags);
        } else if (kind == 5) {
            GLLib.drawRGB(graphics, (int[]) item, 0, width, x, y, width, height, true, false, flags, -1, true);
        } else if (kind == 4) {
            GLLib.drawImage(graphics, (Holder) item, x, y, 20, true);
        } else if (kind == 1) {
            GLLib.drawRect(graphics, x, y, width, height, true);
        } else if (kind == 2) {
            GLLib.fillRect(graphics, x, y, width, height, true);
        } else if (kind == 3) {
            GLLib.fillRect(graphics, x, y, width, height, true);
        }
    }

    /**
     * Loads a sound from a pack into its slot and builds a prefetched player for it. The raw bytes
     * are dropped once the player exists, so later plays reuse soundPlayers. Nothing is stored
     * when the data is null or empty or the id is negative.
     */
    static void loadSound(String packName, int sound, boolean cached, int level) {
        if (enabled && sound >= 0) {
            GLLib.openPack(packName);
            byte[] data = GLLib.loadPackData(sound);
            int dataType = GLLib.lastDataType;
            if (enabled && data != null && data.length > 0) {
                soundData[sound] = data;
                soundIds[sound] = dataType;
                ByteArrayInputStream stream = new ByteArrayInputStream(soundData[sound]);
                GLLib.getMimeType(soundIds[sound]);
                soundPlayers[sound] = Manager.createPlayer(stream);
                soundPlayers[sound].prefetch();
                soundData[sound] = null;
            }
        }
    }

    /**
     * Reads an unsigned entry of a layer data block: a 16-bit value at byte offset index*2 when
     * wide, otherwise one byte. renderLayer treats tile 65535 as an empty cell.
     */
    private static int readLayerValue(int layer, int dataIndex, int index, boolean wide) {
        return wide ? GLLib.readShort(layerFrameData[layer][dataIndex], index << 1) & 0xffff
                : layerFrameData[layer][dataIndex][index] & 0xff;
    }

    /**
     * Sets the scroll, converting y for bottom-up layers, then clamps each axis whose flag 16 or
     * 32 is set so the view stays inside the map: map width 640 and view 240 allow x from 0 to
     * 399.
     */
    public static final void setLayerOffset(int layer, int x, int y) {
        layerAttributes[layer][13] = x;
        layerAttributes[layer][14] = adjustOffsetY(layer, y);
        if (hasFlag(layer, 16)) {
            if (layerAttributes[layer][13] < 0) {
                layerAttributes[layer][13] = 0;
            } else if (layerAttributes[layer][13] + screenSize[0] >= layerAttributes[layer][5]) {
                layerAttributes[layer][13] = layerAttributes[layer][5] - screenSize[0] - 1;
            }
        }
        if (hasFlag(layer, 32)) {
            if (layerAttributes[layer][14] < 0) {
                layerAttributes[layer][14] = 0;
            } else if (layerAttributes[layer][14] + screenSize[1] >= layerAttributes[layer][6]) {
                layerAttributes[layer][14] = layerAttributes[layer][6] - screenSize[1] - 1;
            }
        }
    }

    /**
     * Appends a dirty rectangle at the shared rectCount index; drawToLayerBuffer and
     * computeLayerBounds read these back.
     */
    private static final void addLayerRect(int layer, int x, int y, int width, int height) {
        int[] rect = layerRects[layer][rectCount];
        rect[0] = x;
        rect[1] = y;
        rect[2] = width;
        rect[3] = height;
        rectCount++;
    }

    /**
     * Appends a command at the tail of the channel's ring queue. The duplicate test compares the
     * command code alone, so a second command 2 for another sound is dropped while the first still
     * waits. updateChannels reads delay as a fade duration.
     */
    private static void enqueueCommand(int channel, int command, int sound, int priority, int volume, int loops,
            int rate, int delay) {
        if (enabled) {
            int head = queueHeads[channel];
            int count = queueCounts[channel];
            // tail is head plus count wrapped, so head 10 with 3 queued gives 1.
            int tail = wrapIndex12(head + count);
            // a command already waiting in the queue is not queued twice
            for (int back = 0; back < count; back++) {
                int slot = queueSlot(channel, wrapIndex12(tail - back - 1));
                if (queueRects[slot] == command) {
                    return;
                }
            }
            int slot = queueSlot(channel, tail);
            queueRects[slot] = command;
            queueRects[slot + 1] = sound;
            queueRects[slot + 2] = priority;
            queueRects[slot + 3] = volume;
            queueRects[slot + 4] = loops;
            queueRects[slot + 5] = rate;
            queueRects[slot + 6] = delay;
            queueCounts[channel]++;
        }
    }

    /**
     * Sets or clears the given bits of attribute 15, leaving the others as they are.
     */
    private static void setLayerFlag(int layer, int flag, boolean value) {
        if (value) {
            layerAttributes[layer][15] |= flag;
        } else {
            layerAttributes[layer][15] &= ~flag;
        }
    }

    /**
     * Pops the oldest command into command[0..6] and stores the count before popping in
     * command[7]; a 0 there tells the caller the queue was empty and slots 0-6 still hold older
     * data.
     */
    private static void dequeueRect(int channel, int[] command) {
        command[7] = queueCounts[channel];
        if (queueCounts[channel] > 0) {
            int slot = queueSlot(channel, queueHeads[channel]);
            System.arraycopy(queueRects, slot, command, 0, 7);
            queueHeads[channel] = wrapIndex12(queueHeads[channel] + 1);
            queueCounts[channel]--;
        }
    }

    /**
     * Brings a layer's buffer up to date with its scroll and draws it at x, y on graphics; layer
     * -1 draws each slot from 0 up to maxLayers - 1. Buffered layers refill only what scrolled
     * into view, and with a null graphics only the buffer is updated. Unbuffered layers render
     * their tiles straight to graphics.
     */
    public static void drawLayers(DrawTarget graphics, int x, int y, int layer) {
        if (layersReady) {
            if (layer == -1) {
                for (int index = 0; index < maxLayers; index++) {
                    drawLayers(graphics, x, y, index);
                }
            } else {
                // The view size is divided by the scale percent: 240 at scale 200 becomes 120. A
                // zero result, such as a layer never given a view size, falls back to the screen
                // size.
                int viewWidth = layerAttributes[layer][18] * 100 / scalePercent;
                int viewHeight = layerAttributes[layer][19] * 100 / scalePercent;
                if (viewWidth == 0) {
                    layerAttributes[layer][18] = screenSize[0];
                    viewWidth = layerAttributes[layer][18];
                }
                if (viewHeight == 0) {
                    layerAttributes[layer][19] = screenSize[1];
                    viewHeight = layerAttributes[layer][19];
                }
                int[] attributes = layerAttributes[layer];
                // Attributes 0 and 1 must both be 1 for the layer to be updated or drawn.
                if (attributes[0] == 1 && attributes[1] == 1) {
                    int scrollX = attributes[13] + attributes[16];
                    int scrollY = attributes[14] + attributes[17];
                    if (hasFlag(layer, 4)) {
                        int clipX = 0;
                        int clipY = 0;
                        int clipWidth = 0;
                        int clipHeight = 0;
                        if (GLLib.isGraphicsValid(graphics)) {
                            clipX = GLLib.getClipX(graphics, true);
                            clipY = GLLib.getClipY(graphics, true);
                            clipWidth = GLLib.getClipWidth(graphics, true);
                            clipHeight = GLLib.getClipHeight(graphics, true);
                        }
                        // Rectangles recorded during this call replace those of the previous draw.
                        if (hasFlag(layer, 128)) {
                            rectCount = 0;
                        }
                        // A solid-colour layer keeps attributes 5 and 6 as the world position of
                        // the buffer's top-left cell.
                        if (hasFlag(layer, 256)) {
                            int viewX = attributes[13];
                            int viewY = attributes[14];
                            int screenWidth = screenSize[0];
                            int screenHeight = screenSize[1];
                            int areaLeft = attributes[5];
                            int areaTop = attributes[6];
                            int areaRight = areaLeft + attributes[7];
                            int areaBottom = areaTop + attributes[8];
                            int cellWidth = attributes[2];
                            int cellHeight = attributes[3];
                            boolean resetRequested;
                            if (attributes[9] > 0) {
                                resetRequested = true;
                            } else {
                                resetRequested = false;
                            }
                            int floorX;
                            // Negative positions are moved down by one cell less one pixel so the
                            // division below rounds toward minus infinity: -5 with 16-pixel cells
                            // gives -20 / 16 = -1, cell origin -16.
                            if (viewX < 0) {
                                floorX = viewX - (cellWidth - 1);
                            } else {
                                floorX = viewX;
                            }
                            int floorY;
                            if (viewY < 0) {
                                floorY = viewY - (cellHeight - 1);
                            } else {
                                floorY = viewY;
                            }
                            // With area left 32, view x 20 and 16-pixel cells, a strip from 16 to
                            // 32 is filled at full buffer height and the area origin moves to 16.
                            if (!resetRequested && GLLib.rectsIntersect(areaLeft, areaTop, areaRight - 1, areaBottom - 1,
                                    viewX, viewY, viewX + screenWidth - 1, viewY + screenHeight - 1)) {
                                // only the newly exposed strips are refilled
                                int filledWidth;
                                int shiftX;
                                if (viewX < areaLeft) {
                                    int newLeft = floorX / cellWidth * cellWidth;
                                    int newTop = floorY / cellHeight * cellHeight;
                                    filledWidth = areaLeft - newLeft;
                                    int fillHeight = attributes[8];
                                    attributes[5] = newLeft;
                                    fillLayerRect(layer, newLeft, newTop, filledWidth, fillHeight);
                                    shiftX = filledWidth;
                                } else if (viewX + screenWidth >= areaRight) {
                                    int newTop = floorY / cellHeight * cellHeight;
                                    filledWidth = ((viewX + screenWidth - areaRight) / cellWidth + 1) * cellWidth;
                                    int fillHeight = attributes[8];
                                    attributes[5] = floorX / cellWidth * cellWidth;
                                    fillLayerRect(layer, areaRight, newTop, filledWidth, fillHeight);
                                    shiftX = 0;
                                } else {
                                    filledWidth = 0;
                                    shiftX = 0;
                                }
                                // The vertical strip leaves out the width filled above so the
                                // corner is not filled twice; shiftX moves it right of a new left
                                // strip.
                                if (viewY < areaTop) {
                                    int fillX = shiftX + floorX / cellWidth * cellWidth;
                                    int newTop = floorY / cellHeight * cellHeight;
                                    int fillWidth = attributes[7] - filledWidth;
                                    attributes[6] = newTop;
                                    fillLayerRect(layer, fillX, newTop, fillWidth, areaTop - newTop);
                                } else if (viewY + screenHeight >= areaBottom) {
                                    int fillX = floorX / cellWidth * cellWidth + shiftX;
                                    int fillWidth = attributes[7] - filledWidth;
                                    int fillHeight = ((viewY + screenHeight - areaBottom) / cellHeight + 1) * cellHeight;
                                    attributes[6] = floorY / cellHeight * cellHeight;
                                    fillLayerRect(layer, fillX, areaBottom, fillWidth, fillHeight);
                                }
                                // Attribute 10 records whether the last update was partial (0) or
                                // a full refill (1).
                                attributes[10] = 0;
                            } else {
                                // No overlap or a pending reset: the whole buffer is refilled from
                                // the view's cell origin and the reset request is cleared.
                                int newLeft = floorX / cellWidth * cellWidth;
                                int newTop = floorY / cellHeight * cellHeight;
                                fillLayerRect(layer, newLeft, newTop, attributes[7], attributes[8]);
                                attributes[5] = newLeft;
                                attributes[6] = newTop;
                                if (resetRequested) {
                                    attributes[9] = 0;
                                }
                                attributes[10] = 1;
                            }
                        } else {
                            // Tile layers cache the column range in attributes 9 and 11 and the
                            // row range in 10 and 12, and render only what lies outside it: moving
                            // from columns 0..15 to 1..16 renders column 16 alone.
                            int tileScrollX = scrollX < 0 ? scrollX - screenSize[2] : scrollX;
                            int tileScrollY = scrollY < 0 ? scrollY - screenSize[5] : scrollY;
                            int firstColumn = tileScrollX / screenSize[2];
                            int firstRow = tileScrollY / screenSize[5];
                            int lastColumn = attributes[7] / screenSize[2] + firstColumn - 1;
                            int lastRow = attributes[8] / screenSize[5] + firstRow - 1;
                            int rowEnd;
                            int rowStart;
                            // rowStart..rowEnd is the run of new rows: none when the range is
                            // unchanged, the rows above the old top when scrolling up, all rows
                            // when the old range is wholly out of view, otherwise the rows below
                            // the old bottom.
                            if (attributes[10] == firstRow && attributes[12] == lastRow) {
                                rowEnd = 0;
                                rowStart = 0;
                            } else if (attributes[10] >= firstRow && attributes[12] >= lastRow) {
                                if (attributes[10] > lastRow) {
                                    rowEnd = lastRow;
                                    rowStart = firstRow;
                                } else {
                                    rowEnd = attributes[10] - 1;
                                    rowStart = firstRow;
                                }
                            } else if (attributes[12] < firstRow) {
                                rowEnd = lastRow;
                                rowStart = firstRow;
                            } else {
                                rowStart = attributes[12] + 1;
                                rowEnd = lastRow;
                            }
                            if (attributes[9] != firstColumn || attributes[11] != lastColumn) {
                                int columnEnd;
                                int columnStart;
                                if (attributes[9] >= firstColumn && attributes[11] >= lastColumn) {
                                    if (attributes[9] > lastColumn) {
                                        columnEnd = lastColumn;
                                        columnStart = firstColumn;
                                    } else {
                                        columnEnd = attributes[9] - 1;
                                        columnStart = firstColumn;
                                    }
                                } else if (attributes[11] < firstColumn) {
                                    columnEnd = lastColumn;
                                    columnStart = firstColumn;
                                } else {
                                    columnStart = attributes[11] + 1;
                                    columnEnd = lastColumn;
                                }
                                // New columns are drawn only for the rows the row pass below will
                                // not draw, so each corner tile is rendered once.
                                int rowCount = lastRow - firstRow;
                                int startRow;
                                if (attributes[10] == firstRow && attributes[12] == lastRow) {
                                    startRow = firstRow;
                                } else if (attributes[10] >= firstRow && attributes[12] >= lastRow) {
                                    rowCount -= rowEnd - rowStart + 1;
                                    startRow = firstRow + (rowEnd - rowStart + 1);
                                } else {
                                    rowCount -= rowEnd - rowStart + 1;
                                    startRow = firstRow;
                                }
                                // rowCount and the column span are inclusive end-minus-start
                                // values as renderLayer expects; a negative rowCount means every
                                // row is new and the row pass covers them.
                                if (rowCount >= 0) {
                                    renderLayer(layerGraphics[layer][0], layer, columnStart, startRow,
                                            columnEnd - columnStart, rowCount, 0, 0);
                                }
                                attributes[9] = firstColumn;
                                attributes[11] = lastColumn;
                            }
                            // New rows are drawn across the whole column span.
                            if (attributes[10] != firstRow || attributes[12] != lastRow) {
                                renderLayer(layerGraphics[layer][0], layer, firstColumn, rowStart,
                                        lastColumn - firstColumn, rowEnd - rowStart, 0, 0);
                                attributes[10] = firstRow;
                                attributes[12] = lastRow;
                            }
                        }
                        // Without wrap or clamp flags the view is held inside the map and the
                        // screen position moved instead: at scrollX -10 the layer is drawn 10
                        // pixels further right starting from buffer column 0.
                        if (graphics != null) {
                            if (!hasFlag(layer, 273)) {
                                if (scrollX < 0) {
                                    x -= scrollX;
                                    scrollX = 0;
                                } else if (scrollX > attributes[5] - viewWidth) {
                                    x -= scrollX - (attributes[5] - viewWidth);
                                    scrollX = attributes[5] - viewWidth;
                                }
                            } else {
                                // Wrapping layers add buffer widths until the scroll is
                                // non-negative so the modulo below stays in range.
                                for (; scrollX < 0; scrollX += attributes[7]) {
                                }
                            }
                            if (!hasFlag(layer, 290)) {
                                if (scrollY < 0) {
                                    y -= scrollY;
                                    scrollY = 0;
                                } else if (scrollY > attributes[6] - viewHeight) {
                                    y -= scrollY - (attributes[6] - viewHeight);
                                    scrollY = attributes[6] - viewHeight;
                                }
                            } else {
                                for (; scrollY < 0; scrollY += attributes[8]) {
                                }
                            }
                            // source and end are the view's left and right edges inside the
                            // buffer; when end is not past source the view crosses the buffer edge
                            // and is split. Buffer 256, view 240, scroll 100: source 100, end 84,
                            // so 156 pixels come from 100 onward and 84 from 0, drawn at x + 156.
                            int sourceX = scrollX % attributes[7];
                            int sourceY = scrollY % attributes[8];
                            int endX = (scrollX + viewWidth) % attributes[7];
                            int endY = (scrollY + viewHeight) % attributes[8];
                            GLLib.setClip(graphics, clipX, clipY, clipWidth, clipHeight, true);
                            // the buffer wraps around, so up to four parts are blitted
                            if (endX > sourceX) {
                                if (endY > sourceY) {
                                    blitLayerPart(graphics, layer, sourceX, sourceY, viewWidth, viewHeight, x, y, clipX,
                                            clipY, clipWidth, clipHeight);
                                } else {
                                    blitLayerPart(graphics, layer, sourceX, sourceY, viewWidth, viewHeight - endY, x, y,
                                            clipX, clipY, clipWidth, clipHeight);
                                    GLLib.setClip(graphics, clipX, clipY, clipWidth, clipHeight, true);
                                    blitLayerPart(graphics, layer, sourceX, 0, viewWidth, endY, x, viewHeight - endY + y,
                                            clipX, clipY, clipWidth, clipHeight);
                                }
                            } else if (endY > sourceY) {
                                blitLayerPart(graphics, layer, sourceX, sourceY, viewWidth - endX, viewHeight, x, y,
                                        clipX, clipY, clipWidth, clipHeight);
                                GLLib.setClip(graphics, clipX, clipY, clipWidth, clipHeight, true);
                                blitLayerPart(graphics, layer, 0, sourceY, endX, viewHeight, viewWidth - endX + x, y,
                                        clipX, clipY, clipWidth, clipHeight);
                            } else {
                                blitLayerPart(graphics, layer, sourceX, sourceY, viewWidth - endX, viewHeight - endY, x,
                                        y, clipX, clipY, clipWidth, clipHeight);
                                GLLib.setClip(graphics, clipX, clipY, clipWidth, clipHeight, true);
                                blitLayerPart(graphics, layer, sourceX, 0, viewWidth - endX, endY, x,
                                        viewHeight - endY + y, clipX, clipY, clipWidth, clipHeight);
                                GLLib.setClip(graphics, clipX, clipY, clipWidth, clipHeight, true);
                                blitLayerPart(graphics, layer, 0, sourceY, endX, viewHeight - endY, viewWidth - endX + x,
                                        y, clipX, clipY, clipWidth, clipHeight);
                                GLLib.setClip(graphics, clipX, clipY, clipWidth, clipHeight, true);
                                blitLayerPart(graphics, layer, 0, 0, endX, endY, viewWidth - endX + x,
                                        viewHeight - endY + y, clipX, clipY, clipWidth, clipHeight);
                            }
                            GLLib.setClip(graphics, clipX, clipY, clipWidth, clipHeight, true);
                        }
                    } else if (graphics != null) {
                        // Tiles go straight to the target; the column count covers the view plus a
                        // partly visible tile, and drawing starts at the first tile's edge, so
                        // scroll 20 with 16-pixel tiles draws column 1 at x - 4.
                        int tileScrollX = scrollX < 0 ? scrollX - screenSize[2] : scrollX;
                        int tileScrollY = scrollY < 0 ? scrollY - screenSize[5] : scrollY;
                        int firstColumn = tileScrollX / screenSize[2];
                        int firstRow = tileScrollY / screenSize[5];
                        int columns = viewWidth / screenSize[2];
                        int columnCount = screenSize[2] * columns < viewWidth ? columns + 1 : columns;
                        int rows = viewHeight / screenSize[5];
                        renderLayer(graphics, layer, firstColumn, firstRow, columnCount,
                                screenSize[5] * rows < viewHeight ? rows + 1 : rows,
                                screenSize[2] * firstColumn - scrollX + x, screenSize[5] * firstRow - scrollY + y);
                    }
                }
            }
        }
    }

    /**
     * Brings an index into 0..11 by steps of 12: 13 gives 1, -1 gives 11.
     */
    private static final int wrapIndex12(int index) {
        for (; index >= 12; index -= 12) {
        }
        for (; index < 0; index += 12) {
        }
        return index;
    }

    /**
     * Allocates all sound state once for 7 channels and 53 sound slots and turns sound on; later
     * calls do nothing. Queues start empty, no channel holds a sound or an owner, and each
     * channel's rate flag is 1.
     */
    static void initChannels(int option) {
        if (!initialized) {
            activePlayers = new Player[7];
            soundPlayers = new Player[53];
            channelPositions = new int[7];
            channelSoundIds = new int[7];
            channelLoops = new int[7];
            channelStates = new int[7];
            channelTargetVolumes = new int[7];
            channelRates = new int[7];
            GLLib.fillArray(channelRates, 1);
            queueRects = new int[588];
            queueHeads = new int[7];
            queueCounts = new int[7];
            channelPriorities = new byte[7];
            commandBuffer = new int[8];
            pendingVolumeEvents = new int[28];
            pendingTempoEvents = new int[28];
            pendingRateEvents = new int[28];
            channelTempoReached = new boolean[7];
            channelIdle = new boolean[7];
            channelRateDone = new boolean[7];
            channelStartTimes = new long[7];
            rateStartTimes = new long[7];
            channelStopped = new boolean[7];
            channelOwners = new int[7];
            channelLoaded = new boolean[53];
            channelVolumes = new int[53];
            fadeStartVolumes = new int[53];
            fadeTargetVolumes = new int[53];
            fadeElapsed = new int[53];
            fadeStartTimes = new long[53];
            fadeActive = new boolean[53];
            cachedPlayers = new Player[53];
            Manager.setPlayerLimit(10);
            GLLib.fillArray(channelOwners, -1);
            for (int channel = 0; channel < 7; channel++) {
                pendingVolumeEvents[channel << 2] = 0;
                pendingTempoEvents[channel << 2] = 0;
                channelTempoReached[channel] = false;
            }
            elapsedTicks = 0;
            for (int channel = 0; channel < 7; channel++) {
                channelSoundIds[channel] = -1;
                queueHeads[channel] = 0;
                queueCounts[channel] = 0;
            }
            channelCount = 53;
            soundData = new byte[53][];
            soundIds = new int[channelCount];
            channelTickTimes = new long[7];
            volumeScale = 100;
            enabled = true;
            initialized = true;
        }
    }

    /**
     * True when a slot has raw bytes or a built player; an id past the arrays gives false.
     */
    static boolean hasSound(int sound) {
        return soundData != null && sound < soundData.length && soundData[sound] != null
                || soundPlayers != null && sound < soundPlayers.length && soundPlayers[sound] != null;
    }

    /**
     * Changes the volume percentage and reapplies each channel's target volume with it; an
     * exception on one channel ends the loop, leaving later channels at the old scale.
     */
    static void setVolumeScale(int scale) {
        if (enabled && enabled) {
            volumeScale = scale;
            int channel = 0;
            while (channel < 7) {
                try {
                    refreshChannel(channel, channelTargetVolumes[channel]);
                    channel++;
                } catch (Exception e) {
                    return;
                }
            }
            return;
        }
    }

    /**
     * Inverse of refreshChannel: reads the player level and removes volumeScale, so level 40 at
     * scale 50 reads as 80. Any failure, including a missing player or a scale of 0, gives 0.
     */
    private static int getVolumeLevel(int channel) {
        int level = 0;
        if (enabled) {
            try {
                level = ((VolumeControl) ((Controllable) activePlayers[channel]).getControl("VolumeControl")).getLevel() * 100 * 100
                        / (volumeScale * 100);
            } catch (Exception e) {
            }
        }
        return level;
    }

    /**
     * Finds the channel holding a sound: one reserved for it by startChannel comes first, else one
     * bound to it and still active, including a channel fading after a stop. Returns -1 when none
     * matches.
     */
    private static int findChannel(int sound) {
        for (int channel = 0; channel < 7; channel++) {
            try {
                if (channelOwners[channel] == sound) {
                    return channel;
                }
                if (channelSoundIds[channel] == sound && isChannelActive(channel, true)) {
                    return channel;
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * A sound counts as playing from the moment startChannel reserves a channel, before its player
     * has started.
     */
    protected static boolean isPlaying(int sound) {
        return enabled && findChannel(sound) != -1;
    }

    /**
     * Stops the channel's player and unbinds it; a player built for one play is closed, while a
     * sound's shared prefetched player is only stopped so it can start again.
     */
    private static void stopChannel(int channel) {
        if (enabled) {
            if (activePlayers[channel] != null) {
                activePlayers[channel].stop();
                int sound = channelSoundIds[channel];
                if (sound < 0 || soundPlayers[sound] == null) {
                    activePlayers[channel].close();
                }
                activePlayers[channel] = null;
            }
            channelStates[channel] = 0;
            channelSoundIds[channel] = -1;
        }
    }

    /**
     * Asks every sound to stop with the given fade and runs one update so the stop commands begin
     * right away.
     */
    private static void stopAllChannels(int fadeTime) {
        if (enabled) {
            for (int sound = 0; sound < channelCount; sound++) {
                onChannelStopped(sound, fadeTime);
            }
            updateChannels();
        }
    }

    /**
     * Media time of the channel found for the id, or -1 when sound is off, nothing is found or the
     * player fails.
     */
    private static long getPlayPosition(int sound) {
        long position = -1L;
        if (enabled) {
            int channel = findChannel(sound);
            if (channel != -1) {
                try {
                    position = activePlayers[channel].getMediaTime();
                } catch (Exception e) {
                }
            }
        }
        return position;
    }

    /**
     * Tempo of the channel found for the id, or -1 when sound is off, nothing is found or no
     * TempoControl is available.
     */
    private static int getTempo(int sound) {
        int tempo;
        if (!enabled) {
            tempo = -1;
        } else {
            int channel = findChannel(sound);
            if (channel == -1) {
                tempo = -1;
            } else {
                try {
                    TempoControl control = (TempoControl) ((Controllable) activePlayers[channel])
                            .getControl("TempoControl");
                    if (control != null) {
                        return control.getTempo();
                    }
                } catch (Exception e) {
                }
                tempo = -1;
            }
        }
        return tempo;
    }

    /**
     * Takes a channel index directly, unlike getTempo; -1 when sound is off, the channel is -1 or
     * no RateControl is available.
     */
    private static int getRate(int channel) {
        int rate = -1;
        if (enabled && channel != -1) {
            try {
                RateControl control = (RateControl) ((Controllable) activePlayers[channel]).getControl("RateControl");
                if (control != null) {
                    return control.getRate();
                }
            } catch (Exception e) {
            }
            rate = -1;
        }
        return rate;
    }

    /**
     * Advances one channel's volume, tempo and rate ramps by a frame. Volume ramps run linearly
     * from the start level to the target over the duration and, on reaching it, apply the event's
     * ending: 2 marks the channel playing, 3 and 4 stop the player and clear channelStopped, 5
     * pauses it. The event is then cleared, which unblocks the queue.
     */
    private static void updateChannel(int channel) {
        // elapsedTicks is shared by all channels and emptied on every call, so each channel sees
        // the frame time just added.
        if ((elapsedTicks += GLLib.frameTime) >= 0) {
            int elapsed = elapsedTicks;
            elapsedTicks = 0;
            long position = getPlayPosition(channel);
            // A play position within elapsed*1000 marks the sound as started or looped during this
            // frame.
            if (position >= 0L && position <= elapsed * 1000) {
                channelTempoReached[channel] = true;
            }
            int base = channel << 2;
            int volumeEvent = pendingVolumeEvents[base];
            try {
                // A failing activity check ends the update for this channel.
                isChannelActive(channel, true);
            } catch (Exception e) {
                return;
            }
            if (volumeEvent != 0 && volumeEvent != 1) {
                // decreasing holds when the start level is at or above the target; it sets the
                // clamp direction.
                boolean decreasing = pendingVolumeEvents[base + 3] >= pendingVolumeEvents[base + 1];
                int target = pendingVolumeEvents[base + 1];
                int start = pendingVolumeEvents[base + 3];
                int volume;
                try {
                    int level = getVolumeLevel(channel);
                    currentTime = GLLib.getTime();
                    int duration = pendingVolumeEvents[base + 2];
                    if (duration == 0) {
                        volume = target;
                    } else {
                        // A stop fade of a WAV sound steps down 2 per update from the current
                        // level instead of following the time line.
                        if (volumeEvent == 3
                                && GLLib.getMimeType(soundIds[channelSoundIds[channel]]).compareTo("audio/x-wav") == 0) {
                            volume = level - 2;
                        } else {
                            // Start 100, target 0, duration 500 ms and 250 ms passed give 50.
                            long startLevel = start;
                            volume = (int) ((target - start) * (currentTime - channelStartTimes[channel]) / duration
                                    + startLevel);
                        }
                        // An overshoot past the target is cut back to it.
                        if (decreasing && volume < target || !decreasing && volume > target) {
                            channelTargetVolumes[channel] = target;
                            volume = target;
                        }
                    }
                } catch (Exception e) {
                    // Any failure jumps straight to the target so the event can still complete.
                    channelTargetVolumes[channel] = target;
                    volume = target;
                }
                refreshChannel(channel, volume);
                // Event 7 resumes a paused channel: the player is restarted and the event replaced
                // by a fade-in, event 2, to the same volume over the same time.
                if (volumeEvent == 7) {
                    if (channelStates[channel] == 3) {
                        try {
                            if (channelStates[channel] == 3 && activePlayers[channel] != null) {
                                activePlayers[channel].start();
                                channelStates[channel] = 2;
                            }
                        } catch (Exception e) {
                        }
                    }
                    int resumeVolume = pendingVolumeEvents[base + 1];
                    int resumeTime = pendingVolumeEvents[base + 2];
                    if (enabled) {
                        setChannelState(2, channel, resumeVolume, resumeTime);
                        channelPositions[channel] = resumeVolume;
                    }
                }
                if (decreasing && volume <= target || !decreasing && volume >= target) {
                    switch (volumeEvent) {
                        case 2:
                            channelStates[channel] = 2;
                            break;
                        case 3:
                        case 4:
                            try {
                                if (activePlayers[channel] != null) {
                                    stopChannel(channel);
                                    channelRates[channel] = 1;
                                    channelStates[channel] = 1;
                                    channelTickTimes[channel] = 0L;
                                }
                                channelStopped[channel] = false;
                                break;
                            } catch (Exception e) {
                                break;
                            }
                        case 5:
                            try {
                                if (activePlayers[channel] != null) {
                                    activePlayers[channel].stop();
                                    channelStates[channel] = 3;
                                }
                                break;
                            } catch (Exception e) {
                                break;
                            }
                        default:
                            break;
                    }
                    // Clearing the event also clears channelIdle, letting updateChannels pop the
                    // next queued command.
                    setChannelState(0, channel, 0, 0);
                    channelIdle[channel] = false;
                }
            }
            int tempoEvent = pendingTempoEvents[base];
            if (tempoEvent != 0 && tempoEvent != 1) {
                int targetTempo = pendingTempoEvents[base + 1];
                int tempo = -1;
                try {
                    tempo = getTempo(channel);
                    int step;
                    // Tempo moves by its per-second step scaled to the frame time, at least 1 per
                    // update: step 1000 over 33 ms gives 33.
                    if (1 > pendingTempoEvents[base + 2] * elapsed / 1000) {
                        step = 1;
                    } else {
                        step = pendingTempoEvents[base + 2] * elapsed / 1000;
                    }
                    if (tempo < targetTempo) {
                        if (targetTempo < tempo + step) {
                            tempo = targetTempo;
                        } else {
                            tempo += step;
                        }
                    } else if (targetTempo > tempo - step) {
                        tempo = targetTempo;
                    } else {
                        tempo -= step;
                    }
                    hasTempoControl(channel, tempo);
                } catch (Exception e) {
                    setChannelEvent(0, channel, 0, 0);
                }
                // The ramp is marked done, event 1 with the target kept, once the tempo is
                // unreadable or within 500 of the target.
                if (tempo < 0 || (tempo - targetTempo < 0 ? -(tempo - targetTempo) : tempo - targetTempo) < 500) {
                    setChannelEvent(1, channel, 0, 0);
                }
            } else if (channelTempoReached[channel] && tempoEvent == 1) {
                try {
                    int targetTempo = pendingTempoEvents[base + 1];
                    int tempo = getTempo(channel);
                    if ((tempo - targetTempo < 0 ? -(tempo - targetTempo) : tempo - targetTempo) >= 500) {
                        hasTempoControl(channel, targetTempo);
                    }
                } catch (Exception e) {
                }
            }
            int rateEvent = pendingRateEvents[base];
            // Rate ramps use the same interpolation and clamp as volume ramps; on completion the
            // record is cleared and its start slot set to the current rate, or 100000 when
            // unreadable, ready for the next ramp.
            if (rateEvent != 0 && rateEvent != 1) {
                boolean decreasing = pendingRateEvents[base + 3] >= pendingRateEvents[base + 1];
                int targetRate = pendingRateEvents[base + 1];
                int startRate = pendingRateEvents[base + 3];
                int rate;
                try {
                    getRate(channel);
                    currentTime = GLLib.getTime();
                    int duration = pendingRateEvents[base + 2];
                    int current;
                    if (duration == 0) {
                        current = targetRate;
                    } else {
                        current = (int) (startRate
                                + (targetRate - startRate) * (currentTime - rateStartTimes[channel]) / duration);
                    }
                    rate = decreasing && current < targetRate || !decreasing && current > targetRate ? targetRate
                            : current;
                } catch (Exception e) {
                    rate = targetRate;
                }
                if (activePlayers[channel] != null) {
                    RateControl control = (RateControl) ((Controllable) activePlayers[channel]).getControl("RateControl");
                    if (control != null) {
                        control.setRate(rate);
                    }
                }
                if (decreasing && rate <= targetRate || !decreasing && rate >= targetRate) {
                    int slot = channel << 2;
                    pendingRateEvents[slot] = 0;
                    pendingRateEvents[slot + 1] = 0;
                    pendingRateEvents[slot + 2] = 0;
                    pendingRateEvents[slot + 3] = getRate(channel) != -1 ? getRate(channel) : 100000;
                    rateStartTimes[channel] = GLLib.getTime();
                    channelRateDone[channel] = true;
                    channelRateDone[channel] = false;
                }
            }
            channelTempoReached[channel] = false;
        }
    }

    /**
     * Allocates a buffer image of the layer's buffer size and its graphics; on failure the old
     * entries stay.
     */
    private static void recreateLayerImage(int layer) {
        try {
            layerImages[layer][0] = Holder.create(layerAttributes[layer][7], layerAttributes[layer][8]);
            layerGraphics[layer][0] = layerImages[layer][0].wrapped.getGraphics();
        } catch (Exception e) {
        }
    }

    /**
     * Resets a layer's attributes and gives it new, empty image and graphics holders; with
     * attributes 0 and 1 now 0 the layer is not drawn until loaded again.
     */
    public static void clearLayer(int layer) {
        resetLayerSlot(layer, true);
    }

    /**
     * Scroll y in the caller's orientation: for bottom-up layers attribute 14 is converted back
     * through the same formula adjustOffsetY uses.
     */
    public static final int getLayerY(int layer) {
        return hasFlag(layer, 8) ? layerAttributes[layer][6] - screenSize[1] - layerAttributes[layer][14]
                : layerAttributes[layer][14];
    }

    /**
     * Forces a full redraw on the next drawLayers: a solid-colour layer gets its reset request
     * set, a tile layer forgets its cached tile range.
     */
    public static void resetLayerAnimation(int layer) {
        if (layersReady) {
            if (hasFlag(layer, 256)) {
                layerAttributes[layer][9] = 1;
            } else {
                layerAttributes[layer][9] = -1;
                layerAttributes[layer][10] = -1;
                layerAttributes[layer][11] = -1;
                layerAttributes[layer][12] = -1;
            }
        }
    }

    /**
     * Queues a channel command carrying only a code and a delay, with every other field -1.
     */
    private static final void queueLayerTile(int channel, int command, int argument, int delay) {
        queueRect(channel, command, -1, -1, -1, -1, -1, delay);
    }

    /**
     * Marks a world-space area of a buffered layer for redraw. A solid-colour layer refills the
     * part inside its buffered extent; a tile layer re-renders those tiles of the area that are
     * also in its cached range. Areas outside the buffered part are left alone.
     */
    public static void clipLayer(int layer, int x, int y, int width, int height) {
        if (hasFlag(layer, 4)) {
            if (hasFlag(layer, 256)) {
                int[] attributes = layerAttributes[layer];
                int areaLeft = attributes[5];
                int areaTop = attributes[6];
                int areaRight = attributes[7] + areaLeft;
                int areaBottom = areaTop + attributes[8];
                int right = x + width;
                int bottom = y + height;
                if (bottom > areaTop && areaBottom > y && right > areaLeft && areaRight > x) {
                    if (x < areaLeft) {
                        width -= areaLeft - x;
                        x = areaLeft;
                    }
                    if (y < areaTop) {
                        height -= areaTop - y;
                        y = areaTop;
                    }
                    // Width and height are cut at the right and bottom of the buffered area: x 300
                    // with width 40 against area right 320 fills 20.
                    fillLayerRect(layer, x, y, right > areaRight ? areaRight - x : width,
                            bottom > areaBottom ? areaBottom - y : height);
                }
            } else {
                int[] attributes = layerAttributes[layer];
                int areaLeft = attributes[9] * screenSize[2];
                int areaTop = attributes[10] * screenSize[5];
                int areaRight = attributes[7] + areaLeft;
                int areaBottom = attributes[8] + areaTop;
                if (y + height > areaTop && areaBottom > y && x + width > areaLeft && areaRight > x) {
                    // Negative coordinates are moved down one tile so the division rounds toward
                    // minus infinity.
                    if (x < 0) {
                        x -= screenSize[2];
                    }
                    if (y < 0) {
                        y -= screenSize[5];
                    }
                    int firstColumn = x / screenSize[2];
                    int firstRow = y / screenSize[5];
                    int lastColumn = (x + width - 1) / screenSize[2];
                    int lastRow = (y + height - 1) / screenSize[5];
                    if (firstColumn < attributes[9]) {
                        firstColumn = attributes[9];
                    }
                    if (firstRow < attributes[10]) {
                        firstRow = attributes[10];
                    }
                    // The tile range is clamped to the cached range, giving inclusive spans as
                    // renderLayer expects.
                    int endColumn = lastColumn > attributes[11] ? attributes[11] : lastColumn;
                    int endRow = lastRow > attributes[12] ? attributes[12] : lastRow;
                    int columnCount = endColumn - firstColumn;
                    int rowCount = endRow - firstRow;
                    renderLayer(layerGraphics[layer][0], layer, firstColumn, firstRow, columnCount, rowCount, 0, 0);
                }
            }
        }
    }

    private static void queueRect(int channel, int command, int sound, int priority, int volume, int loops, int rate,
            int delay) {
        enqueueCommand(channel, command, sound, priority, volume, loops, rate, delay);
    }

    /**
     * Gathers the dirty rectangles of layer 0, whichever layer is given, into one world-space box
     * in bounds as left, top, right and bottom, right and bottom exclusive. Each rectangle is
     * turned from buffer to world coordinates by adding the aligned scroll origin and undoing the
     * buffer wrap. With no rectangles, bounds is left as it was.
     */
    public static void computeLayerBounds(int layer, int[] bounds) {
        int count = rectCount;
        if (count > 0) {
            int bufferWidth = layerAttributes[0][7];
            int bufferHeight = layerAttributes[0][8];
            int[] attributes = layerAttributes[0];
            int scrollX = attributes[13];
            int scrollY = attributes[14];
            int cellWidth;
            int cellHeight;
            if (hasFlag(0, 256)) {
                cellWidth = attributes[2];
                cellHeight = attributes[3];
            } else {
                cellWidth = screenSize[2];
                cellHeight = screenSize[5];
            }
            // The aligned origin and buffer position are found as in drawToLayerBuffer, so the two
            // stay consistent.
            int remainderX = scrollX % cellWidth;
            int remainderY = scrollY % cellHeight;
            int alignedX = scrollX - (remainderX < 0 ? cellWidth + remainderX : remainderX);
            int alignedY = scrollY - (remainderY < 0 ? cellHeight + remainderY : remainderY);
            int bufferX;
            if (hasFlag(0, 273) && alignedX < 0) {
                bufferX = attributes[7] + alignedX % attributes[7];
            } else {
                bufferX = alignedX % attributes[7];
            }
            int bufferY;
            if (hasFlag(0, 290) && alignedY < 0) {
                bufferY = attributes[8] + alignedY % attributes[8];
            } else {
                bufferY = alignedY % attributes[8];
            }
            int[][] rects = layerRects[0];
            int[] first = rects[0];
            // With aligned origin 256 in a 256-wide buffer, bufferX is 0 and a rectangle at buffer
            // x 16 maps to world x 272.
            bounds[0] = first[0] + alignedX - bufferX;
            if (first[0] < bufferX) {
                bounds[0] += bufferWidth;
            }
            bounds[1] = first[1] + alignedY - bufferY;
            if (first[1] < bufferY) {
                bounds[1] += bufferHeight;
            }
            bounds[2] = bounds[0] + first[2];
            int top = bounds[1];
            bounds[3] = first[3] + top;
            // The other rectangles widen the box through GLLib.addToBounds.
            for (int index = 1; index < count; index++) {
                int[] rect = rects[index];
                int rectX = rect[0] + alignedX - bufferX;
                if (rect[0] < bufferX) {
                    rectX += bufferWidth;
                }
                int rectY = rect[1] + alignedY - bufferY;
                if (rect[1] < bufferY) {
                    rectY += bufferHeight;
                }
                GLLib.addToBounds(bounds, rectX, rectY, rect[2] + rectX, rect[3] + rectY);
            }
        }
    }

    /**
     * Renders a block of map tiles from column, row, with columns and rows as inclusive spans
     * where 0 draws one tile. When buffered, each tile goes to its fixed slot in the wrapping
     * buffer, its pixel position modulo the buffer size, with destX, destY added. Wrapping axes
     * fold the start back into the map, clamped axes (16, 32) are left as given, other axes are
     * trimmed to the map. A layer flagged 128 then records the drawn area as dirty rectangles.
     */
    private static void renderLayer(DrawTarget graphics, int layer, int column, int row, int columns, int rows,
            int destX, int destY) {
        boolean buffered = hasFlag(layer, 4);
        boolean wrapX = hasFlag(layer, 1);
        boolean wrapY = hasFlag(layer, 2);
        int mapWidth = layerAttributes[layer][2];
        int mapHeight = layerAttributes[layer][3];
        int tileWidth = screenSize[2];
        int tileHeight = screenSize[5];
        int tileCount = mapWidth * mapHeight;
        if (buffered) {
            // Column 20 with 16-pixel tiles in a 256-wide buffer lands at 320 % 256 = 64.
            destX = screenSize[2] * column % layerAttributes[layer][7] + destX;
            destY = screenSize[5] * row % layerAttributes[layer][8] + destY;
            if (destX < 0) {
                destX += layerAttributes[layer][7];
            }
            if (destY < 0) {
                destY += layerAttributes[layer][8];
            }
        }
        if (wrapX) {
            for (; column < 0; column += mapWidth) {
            }
            for (; column >= mapWidth; column -= mapWidth) {
            }
        } else if (!hasFlag(layer, 16)) {
            // Columns left of the map are dropped and the destination moved right by their width:
            // column -2 with 16-pixel tiles starts at column 0, 32 pixels further on.
            if (column < 0) {
                destX -= column * tileWidth;
                columns += column;
                column = 0;
                if (buffered && destX >= layerAttributes[layer][7]) {
                    destX = 0;
                }
            }
            // The span is cut to end at the last map column: column 10, span 10, map width 16
            // leaves span 5, columns 10 to 15.
            if (column + columns >= mapWidth) {
                columns = mapWidth - column - 1;
            }
            if (columns < 0) {
                return;
            }
        }
        if (wrapY) {
            for (; row < 0; row += mapHeight) {
            }
            for (; row >= mapHeight; row -= mapHeight) {
            }
        } else if (!hasFlag(layer, 32)) {
            if (row < 0) {
                destY -= row * tileHeight;
                rows += row;
                row = 0;
                if (buffered && destY >= layerAttributes[layer][8]) {
                    destY = 0;
                }
            }
            if (row + rows >= mapHeight) {
                rows = mapHeight - row - 1;
            }
            if (rows < 0) {
                return;
            }
        }
        int drawY = destY;
        int drawX = destX;
        rowLoop: while (true) {
            int rowsLeft = rows - 1;
            if (rows >= 0) {
                int tileColumn = column;
                int columnsLeft = columns;
                drawX = destX;
                while (true) {
                    int nextColumnsLeft = columnsLeft - 1;
                    columnBlock: {
                        if (columnsLeft >= 0) {
                            int index = tileColumn + row * mapWidth;
                            // Indices past the map end and tile 65535 leave the cell untouched.
                            if (index < tileCount) {
                                int tile = readLayerValue(layer, 0, index, true);
                                if ((tile == 65535 ? 1 : 0) == 0) {
                                    int stride = layerAttributes[layer][2];
                                    int tileX = index % stride;
                                    int tileY = index / stride;
                                    int tileFlags;
                                    if (layerFrameData[layer][1] == null) {
                                        tileFlags = 0;
                                    } else {
                                        tileFlags = readLayerValue(layer, 1, index, false);
                                    }
                                    if (scalePercent != 100) {
                                        GLLib.setOption(18, false);
                                        GLLib.effectParams[18][1] = scalePercent;
                                        GLLib.setEffectsActive(true);
                                    }
                                    // A sheet without parts draws the tile as a module at tile
                                    // size; otherwise it is drawn as a frame whose anchor is moved
                                    // by a tile width or height according to flags 1, 2 and 4.
                                    if (layerSources[layer].getPartCount() == 0) {
                                        layerSources[layer].drawModule(graphics, tile, drawX, drawY, tileFlags,
                                                screenSize[2], screenSize[5]);
                                    } else {
                                        int posY;
                                        int posX;
                                        if ((tileFlags & 4) != 0) {
                                            if ((tileFlags & 1) != 0 && (tileFlags & 2) != 0) {
                                                posY = drawY + tileWidth;
                                                posX = drawX;
                                            } else if ((tileFlags & 1) != 0) {
                                                posX = drawX + tileHeight;
                                                posY = drawY + tileWidth;
                                            } else if ((tileFlags & 2) == 0) {
                                                posX = drawX + tileHeight;
                                                posY = drawY;
                                            } else {
                                                posY = drawY;
                                                posX = drawX;
                                            }
                                        } else {
                                            posX = (tileFlags & 1) != 0 ? drawX + tileWidth : drawX;
                                            posY = (tileFlags & 2) != 0 ? drawY + tileHeight : drawY;
                                        }
                                        layerSources[layer].drawFrame(graphics, tile, posX, posY, tileFlags);
                                    }
                                    if (scalePercent != 100) {
                                        GLLib.setEffectsActive(false);
                                        GLLib.clearOption(18, false);
                                    }
                                }
                            }
                            drawX += tileWidth;
                            tileColumn++;
                            // Past the last map column a non-wrapping row ends; a wrapping one
                            // carries on from column 0.
                            if (tileColumn >= mapWidth) {
                                if (!wrapX) {
                                    break columnBlock;
                                }
                                tileColumn = 0;
                            }
                            // In the buffer, drawing continues at x 0 once the right edge is
                            // reached.
                            if (buffered && drawX >= layerAttributes[layer][7]) {
                                drawX = 0;
                                columnsLeft = nextColumnsLeft;
                                continue;
                            }
                            columnsLeft = nextColumnsLeft;
                            continue;
                        }
                    }
                    drawY += tileHeight;
                    row++;
                    if (row >= mapHeight) {
                        if (!wrapY) {
                            break;
                        }
                        row = 0;
                    }
                    if (buffered && drawY >= layerAttributes[layer][8]) {
                        drawY = 0;
                        rows = rowsLeft;
                        continue rowLoop;
                    }
                    rows = rowsLeft;
                    continue rowLoop;
                }
            }
            if (hasFlag(layer, 128)) {
                // record the redrawn area, split where it wraps around the buffer
                int wrappedWidth;
                // drawX at or before destX means the rows wrapped across the buffer's right edge:
                // the main part then reaches that edge and wrappedWidth is the part drawn from x
                // 0. drawY is likewise kept only when the rows wrapped vertically, and pieces 1 to
                // 3 are added only when their part exists.
                if (drawX > destX) {
                    wrappedWidth = 0;
                } else {
                    int bufferWidth = layerAttributes[layer][7];
                    wrappedWidth = drawX;
                    drawX = bufferWidth;
                }
                int bottomEdge;
                if (drawY > destY) {
                    bottomEdge = drawY;
                    drawY = 0;
                } else {
                    bottomEdge = layerAttributes[layer][8];
                }
                for (int part = 0; part < 4; part++) {
                    if ((part != 1 && part != 3 || wrappedWidth != 0) && (part != 2 && part != 3 || drawY != 0)) {
                        addLayerRect(layer, part != 0 && part != 2 ? 0 : destX, part != 0 && part != 1 ? 0 : destY,
                                part != 0 && part != 2 ? wrappedWidth : drawX - destX,
                                part != 0 && part != 1 ? drawY : bottomEdge - destY);
                    }
                }
            }
            break;
        }
    }

    /**
     * Puts an instance into its idle state: no source or sequence, one pass, and marked finished
     * so the next setFrame restarts.
     */
    private void resetState() {
        positionX = 0;
        positionY = 0;
        sequenceIndex = -1;
        frameIndex = 0;
        source = null;
        alpha = 0;
        frameElapsed = 0;
        repeatCount = 1;
        savedSequence = -1;
        sequenceDone = true;
        savedRate = -1;
    }

    /**
     * Frame time from the sheet times frameDuration, so 2 × 66 = 132; 0 with no sequence.
     */
    private int getFrameLength() {
        return sequenceIndex >= 0 ? source.getAnimFrameTime(sequenceIndex, frameIndex) * frameDuration : 0;
    }

    /**
     * First channel with an empty queue that is neither reserved nor playing; a stopped channel
     * fading out counts as free because includeStopped is false here.
     */
    private static final int findFreeChannel() {
        for (int channel = 0; channel < 7; channel++) {
            try {
                if (queueCounts[channel] == 0 && !isChannelActive(channel, false)) {
                    return channel;
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Per-frame sound update. Cached-player rate fades advance first. Then for each channel a
     * player that has ended is released, one queued command runs if the channel is not in a fade,
     * not stopped and past its last start time, and updateChannel advances its ramps.
     */
    static void updateChannels() {
        if (enabled && useNativeLayers && enabled) {
            for (int sound = 0; sound < channelCount; sound++) {
                if (fadeActive[sound]) {
                    boolean decreasing = fadeStartVolumes[sound] >= fadeTargetVolumes[sound];
                    int target = fadeTargetVolumes[sound];
                    int start = fadeStartVolumes[sound];
                    currentTime = GLLib.getTime();
                    int duration = fadeElapsed[sound];
                    int rate;
                    if (duration == 0) {
                        rate = fadeTargetVolumes[sound];
                    } else {
                        // Start 100000, target 50000, duration 1000 ms and 200 ms passed give
                        // 90000.
                        rate = (int) (start + (target - start) * (currentTime - fadeStartTimes[sound]) / duration);
                    }
                    if (decreasing && rate < target || !decreasing && rate > target) {
                        rate = target;
                    }
                    RateControl control = (RateControl) ((Controllable) cachedPlayers[sound]).getControl("RateControl");
                    channelVolumes[sound] = control.setRate(rate);
                    if (decreasing && rate <= target || !decreasing && rate >= target) {
                        fadeStartVolumes[sound] = 0;
                        fadeTargetVolumes[sound] = 0;
                        fadeElapsed[sound] = 0;
                        fadeStartTimes[sound] = 0L;
                        fadeActive[sound] = false;
                    }
                }
            }
            for (int channel = 0; channel < 7; channel++) {
                try {
                    if (activePlayers[channel] != null && !isChannelActive(channel, true)) {
                        stopChannel(channel);
                    }
                } catch (Exception e) {
                }
                if (!channelIdle[channel] && !channelStopped[channel]
                        && GLLib.getTime() - channelTickTimes[channel] > 0L) {
                    dequeueRect(channel, commandBuffer);
                    if (commandBuffer[7] > 0) {
                        try {
                            // Commands: 0 load, 1 stop at once, 2 start, 3 and 4 fade out and
                            // stop, 5 fade out and pause, 6 fade back to the start volume, 7 set
                            // rate.
                            switch (commandBuffer[0]) {
                                case 0: {
                                    int sound = commandBuffer[1];
                                    loadChannelSound(channel, sound);
                                    break;
                                }
                                case 1:
                                    stopChannel(channel);
                                    break;
                                case 2: {
                                    // A start with a delay begins silent and ramps to its volume
                                    // over that delay; without one it plays at once at its volume.
                                    // While sound is paused the reservation is dropped and nothing
                                    // starts.
                                    activePlayers[channel] = null;
                                    int volume;
                                    if (commandBuffer[6] == 0) {
                                        volume = commandBuffer[3];
                                    } else {
                                        volume = 0;
                                    }
                                    int sound = commandBuffer[1];
                                    int priority = commandBuffer[2];
                                    int loops = commandBuffer[4];
                                    if (GLLib.soundPaused) {
                                        channelOwners[channel] = -1;
                                    } else {
                                        loadChannelSound(channel, sound);
                                        if (!GLLib.soundPaused) {
                                            if (channelStates[channel] == 1 && activePlayers[channel] != null) {
                                                if (loops == 0) {
                                                    activePlayers[channel].setLoopCount(-1);
                                                } else {
                                                    activePlayers[channel].setLoopCount(loops);
                                                }
                                                // Rewinding to 0 matters because a prefetched player
                                                // may be reused from an earlier play.
                                                activePlayers[channel].setMediaTime(0L);
                                                activePlayers[channel].start();
                                                channelOwners[channel] = -1;
                                                channelStates[channel] = 2;
                                                channelTargetVolumes[channel] = volume;
                                                refreshChannel(channel, volume);
                                                channelLoops[channel] = loops;
                                                channelPriorities[channel] = (byte) priority;
                                                channelSoundIds[channel] = sound;
                                                channelTickTimes[channel] = GLLib.getTime();
                                            } else {
                                                channelOwners[channel] = -1;
                                            }
                                        }
                                    }
                                    // Delayed start: fade in to the requested volume over the
                                    // delay.
                                    if (volume == 0 && commandBuffer[6] != 0) {
                                        setChannelState(2, channel, commandBuffer[3], commandBuffer[6]);
                                    }
                                    break;
                                }
                                case 3:
                                    setChannelState(3, channel, 0, commandBuffer[6]);
                                    // channelStopped holds back further commands until the fade
                                    // ends.
                                    channelStopped[channel] = true;
                                    break;
                                case 4:
                                    setChannelState(4, channel, 0, commandBuffer[6]);
                                    channelStopped[channel] = true;
                                    break;
                                case 5:
                                    // Pause and resume are ignored on a channel already stopping.
                                    if (!channelStopped[channel]) {
                                        setChannelState(5, channel, 0, commandBuffer[6]);
                                    }
                                    break;
                                case 6:
                                    if (!channelStopped[channel]) {
                                        setChannelState(7, channel, channelPositions[channel], commandBuffer[6]);
                                    }
                                    break;
                                case 7:
                                    if (!channelStopped[channel]) {
                                        int rate = commandBuffer[5];
                                        RateControl control = null;
                                        if (activePlayers[channel] != null) {
                                            control = (RateControl) ((Controllable) activePlayers[channel])
                                                    .getControl("RateControl");
                                        }
                                        if (control != null) {
                                            control.setRate(rate);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                updateChannel(channel);
            }
        }
    }

    /**
     * Stops every sound with a 500 ms fade.
     */
    static void updateAll() {
        stopAllChannels(500);
    }

    /**
     * Stops every sound without a fade, ignoring any failure.
     */
    static void stopAll() {
        if (enabled) {
            try {
                stopAllChannels(0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Public entry for playing a sound; the result is as described for startChannel.
     */
    static int playSound(int sound, int loops, int volume, int priority) {
        return startChannel(sound, loops, volume, priority, false, 0);
    }

    /**
     * Fills an area with the layer colour in buffer space and records each filled piece as a dirty
     * rectangle. The position is wrapped into the buffer, and parts past the right or bottom edge
     * are drawn at the opposite side: in a 256-wide buffer, x 240 width 32 fills 16 pixels at 0
     * and 16 at 240.
     */
    private static void fillLayerRect(int layer, int x, int y, int width, int height) {
        DrawTarget graphics = layerGraphics[layer][0];
        graphics.setColor(layerAttributes[layer][4]);
        int bufferWidth = layerAttributes[layer][7];
        int bufferHeight = layerAttributes[layer][8];
        int left = x % bufferWidth;
        if (left < 0) {
            left += bufferWidth;
        }
        int top = y % bufferHeight;
        if (top < 0) {
            top += bufferHeight;
        }
        // areas crossing the buffer edge are wrapped to the opposite side
        if (left + width > bufferWidth) {
            int stripHeight;
            if (top + height > bufferHeight) {
                GLLib.fillRect(graphics, 0, 0, left + width - bufferWidth, top + height - bufferHeight, true);
                addLayerRect(layer, 0, 0, left + width - bufferWidth, top + height - bufferHeight);
                stripHeight = bufferHeight - top;
            } else {
                stripHeight = height;
            }
            GLLib.fillRect(graphics, 0, top, left + width - bufferWidth, stripHeight, true);
            addLayerRect(layer, 0, top, left + width - bufferWidth, stripHeight);
            width = bufferWidth - left;
        }
        if (top + height > bufferHeight) {
            GLLib.fillRect(graphics, left, 0, width, top + height - bufferHeight, true);
            addLayerRect(layer, left, 0, width, top + height - bufferHeight);
            height = bufferHeight - top;
        }
        GLLib.fillRect(graphics, left, top, width, height, true);
        addLayerRect(layer, left, top, width, height);
    }

    /**
     * A channel is active when sound is on and it has a player or a reservation, and its player is
     * started, absent or reserved, or its rate flag is not 1. A stopped channel counts only with
     * includeStopped. Channels 7 and up are never active.
     */
    private static boolean isChannelActive(int channel, boolean includeStopped) {
        return enabled && channel < 7 && (activePlayers[channel] != null || channelOwners[channel] != -1)
                ? (activePlayers[channel] == null || activePlayers[channel].getState() == Player.STARTED
                        || channelOwners[channel] != -1 || channelRates[channel] != 1)
                        && (!channelStopped[channel] || includeStopped)
                : false;
    }

    /**
     * Starts a volume event: records code, target and duration, takes the present volume as the
     * start and now as the start time. It sets channelIdle, holding back the queue until
     * updateChannel completes the event; event 0 is the cleared state.
     */
    private static void setChannelState(int event, int channel, int target, int duration) {
        int base = channel << 2;
        pendingVolumeEvents[base] = event;
        pendingVolumeEvents[base + 1] = target;
        pendingVolumeEvents[base + 2] = duration;
        pendingVolumeEvents[base + 3] = getVolumeLevel(channel);
        channelStartTimes[channel] = GLLib.getTime();
        channelIdle[channel] = true;
    }

    /**
     * Gives a layer fresh zeroed attributes, which also hides it and clears its flags, and drops
     * its tile data, source and extra data. With createSlots the image and graphics holders are
     * replaced by empty ones; otherwise the current image stays for reuse.
     */
    private static void resetLayerSlot(int layer, boolean createSlots) {
        if (layersReady) {
            layerAttributes[layer] = new int[20];
            if (createSlots) {
                layerImages[layer] = new Holder[1];
                layerGraphics[layer] = new DrawTarget[1];
            }
            if (layerFrameData != null) {
                layerFrameData[layer] = new byte[2][];
                layerSources[layer] = null;
            }
            if (layerExtraData != null && layerExtraData[layer] != null) {
                int length = layerExtraData[layer].length;
                for (int index = 0; index < length; index++) {
                    layerExtraData[layer][index] = null;
                }
                layerExtraData[layer] = null;
            }
        }
    }

    /**
     * Sets a channel's tempo event code; any code but 1 also clears target and step, while 1 keeps
     * the target for later checks.
     */
    private static void setChannelEvent(int event, int channel, int target, int duration) {
        int base = channel << 2;
        pendingTempoEvents[base] = event;
        if (event != 1) {
            pendingTempoEvents[base + 1] = 0;
            pendingTempoEvents[base + 2] = 0;
        }
    }

    /**
     * Attaches one data block to a layer, creating the holders on first use.
     */
    public static final void setLayerData(int layer, byte[] data) {
        if (layerExtraData == null) {
            layerExtraData = new byte[maxLayers][][];
        }
        if (layerExtraData[layer] == null) {
            layerExtraData[layer] = new byte[1][];
        }
        layerExtraData[layer][0] = data;
    }

    /**
     * Allocates layer state for maxLayers slots and records the view size; tile size is stored and
     * tile data arrays made only when both tile dimensions are positive. It must run before any
     * other layer call, since those read these arrays.
     */
    public static void initLayers(int viewWidth, int viewHeight, int tileWidth, int tileHeight) {
        screenSize = new int[8];
        layerAttributes = new int[maxLayers][20];
        layerImages = new Holder[maxLayers][1];
        layerGraphics = new DrawTarget[maxLayers][1];
        if (tileWidth > 0 && tileHeight > 0) {
            layerFrameData = new byte[maxLayers][2][];
            layerSources = new SpriteSheet[maxLayers];
            screenSize[2] = tileWidth;
            screenSize[4] = 0;
            screenSize[5] = tileHeight;
            screenSize[7] = 0;
        }
        layerRects = new int[maxLayers][50][4];
        screenSize[0] = viewWidth;
        screenSize[1] = viewHeight;
        layersReady = true;
    }

    /**
     * Selects a sequence to play loops times, a negative count repeating forever. Failed checks
     * only call debugBreak and the call goes on. The same sequence while still running is left
     * alone, so calling this each frame keeps it going rather than restarting it. Sequence -1
     * selects nothing.
     */
    public final void setFrame(int sequence, int loops) {
        if (source == null) {
            GLLib.debugBreak();
        }
        if (sequence >= source.getFrameSlotCount()) {
            GLLib.debugBreak();
        }
        if (loops == 0) {
            GLLib.debugBreak();
        }
        if (sequenceDone || sequence != this.sequenceIndex) {
            this.sequenceIndex = sequence;
            frameDuration = defaultFrameDuration;
            if (this.sequenceIndex >= 0) {
                frameIndex = 0 % getSequenceLength();
                frameElapsed = 0;
            }
            // loops 1 gives repeatCount 0, a single pass; loops 3 gives 2 replays.
            repeatCount = loops - 1;
            sequenceDone = false;
        }
    }

    /**
     * Always restarts the sequence, even one already running, by switching to none first; it plays
     * once.
     */
    public final void playAnimation(int sequence, int mode, boolean force) {
        setFrame(-1, 1);
        setFrame(sequence, 1);
    }

    /**
     * A null source clears the sequence; any other source starts with no sequence selected.
     */
    public final void setSource(SpriteSheet source) {
        this.source = source;
        if (source != null) {
            setFrame(-1, -1);
        } else {
            sequenceIndex = -1;
        }
    }

    /**
     * Steps through frames by whole frame lengths of the time already stored, then adds elapsed,
     * so time given in one call moves frames on the next. With every frame 132 long and 300
     * stored, two frames pass and 36 remain before elapsed is added. At the last frame the
     * sequence wraps while replays remain and ends at repeatCount 0; a zero-length frame stops the
     * loop.
     */
    public final void advanceFrame(int elapsed) {
        if (!sequenceDone && sequenceIndex >= 0) {
            int frameLength = getFrameLength();
            if (frameLength != 0) {
                while (frameElapsed >= frameLength) {
                    frameElapsed -= frameLength;
                    if (frameIndex < source.getFrameSlot(sequenceIndex) - 1) {
                        frameIndex++;
                    } else {
                        if (repeatCount == 0) {
                            sequenceDone = true;
                            break;
                        }
                        if (repeatCount > 0) {
                            repeatCount--;
                        }
                        frameIndex = 0;
                    }
                    frameLength = getFrameLength();
                    if (frameLength == 0) {
                        break;
                    }
                }
                frameElapsed += elapsed;
                return;
            }
        }
    }

    /**
     * Sheet frame index for the current step, -1 with no source or sequence.
     */
    public final int getFrameId() {
        return source != null && sequenceIndex != -1 ? source.getFrameSrcIndex(sequenceIndex, frameIndex) : -1;
    }

    public final int getSequenceLength() {
        return sequenceIndex >= 0 ? this.source.getFrameSlot(sequenceIndex) : -1;
    }

    /**
     * True with no sequence, never true while repeating forever, otherwise the done flag.
     */
    public final boolean isSequenceDone() {
        return sequenceIndex < 0 ? true : repeatCount < 0 ? false : sequenceDone;
    }

    /**
     * Draws the current frame at the instance position on GLLib.graphics, scaled by savedRate
     * unless option 18 is already on, and with savedSequence as a temporary palette that is
     * switched back afterwards.
     */
    public final void paint() {
        if (sequenceIndex >= 0) {
            boolean scaled;
            if (savedRate != -1 && savedRate != 100 && !GLLib.isOptionSet(18)) {
                GLLib.setOption(18, false);
                GLLib.setScaleEffect(savedRate);
                scaled = true;
            } else {
                scaled = false;
            }
            if (savedSequence != -1) {
                int previousPalette = source.getActivePalette();
                source.selectPalette(savedSequence);
                source.drawFramePartAt(GLLib.graphics, sequenceIndex, frameIndex, positionX, positionY, 0);
                source.selectPalette(previousPalette);
            } else {
                source.drawFramePartAt(GLLib.graphics, sequenceIndex, frameIndex, positionX, positionY, 0);
            }
            if (scaled) {
                // Effect bits are cleared only when this call switched scaling on.
                GLLib.effectFlags &= ~0xcd7e0;
            }
        }
    }

    /**
     * Empty; all updates come from explicit calls such as updateChannels, drawLayers and
     * advanceFrame.
     */
    @Override
    public final void run() {
    }
}
