/*
 * Stores TrackingPayload text in internal files for three stream types: 1 for priority, 0 for
 * stream and 2 for batched. Each type has a primary file and an "_Async" copy. The static write()
 * and readSync() use the primary file without locks. consume() hands a payload over by copying the
 * primary file to the async file and then deleting the primary one. The async file is read,
 * checked, written and deleted through the singleton under a separate lock per type. Any other
 * type value writes nothing but reports success, and reads of it return null.
 */
package com.solsatra.android.GAND.GloftFIEF;

public final class StreamStore {
    private static String priorityKey = "GLOT_Priority";
    private static String streamKey = "GLOT_Stream";
    private static String batchedKey = "GLOT_Batched";
    private static String asyncSuffix = "_Async";
    private static StreamStore instance = null;

    /**
     * Guard only the async files; the primary files are never locked.
     */
    private final Object lockPriority = new Object();
    private final Object lockStream = new Object();
    private final Object lockBatched = new Object();

    /**
     * Lazy, and synchronized so that two threads calling this at the same time share one instance.
     */
    public static synchronized StreamStore getInstance() {
        if (instance == null)
            instance = new StreamStore();
        return instance;
    }

    /**
     * Writes the primary file without taking any lock. Returns false when the write fails.
     */
    public static boolean write(TrackingPayload payload, int streamType) {
        // The text is converted with the platform charset. A null payload throws
        // NullPointerException here, outside the try.
        byte[] data = payload.toString().getBytes();
        try {
            switch (streamType) {
                case 1:
                    if (!StorageUtils.writeInternalFile(priorityKey, data)) {
                        StorageUtils.logLine("CircularSynchronizer.serialize: cannot save '" + priorityKey + "' file!!!");
                        return false;
                    }
                    break;
                case 0:
                    if (!StorageUtils.writeInternalFile(streamKey, data)) {
                        StorageUtils.logLine("CircularSynchronizer.serialize: cannot save '" + streamKey + "' file!!!");
                        return false;
                    }
                    break;
                case 2:
                    if (!StorageUtils.writeInternalFile(batchedKey, data)) {
                        StorageUtils.logLine("CircularSynchronizer.serialize: cannot save '" + batchedKey + "' file!!!");
                        return false;
                    }
                    break;
            }
            // Also reached for an unknown type, with nothing written.
            return true;
        } catch (Exception ex) {
            StorageUtils.logException(ex);
            return false;
        }
    }

    /**
     * Returns null when the file is missing, the type is unknown or the text cannot be parsed;
     * parse errors are logged.
     */
    private static TrackingPayload readSync(int streamType) {
        byte[] data = null;
        switch (streamType) {
            case 1:
                data = StorageUtils.readInternalFile(priorityKey);
                break;
            case 0:
                data = StorageUtils.readInternalFile(streamKey);
                break;
            case 2:
                data = StorageUtils.readInternalFile(batchedKey);
                break;
        }

        if (data == null)
            return null;

        try {
            return new TrackingPayload(StorageUtils.bytesToString(data, 0));
        } catch (Exception ex) {
            StorageUtils.logException(ex);
        }

        return null;
    }

    /**
     * Same as readSync but on the async file, with the per-type lock held only during the file
     * read.
     */
    private TrackingPayload readAsync(int streamType) {
        byte[] data = null;
        switch (streamType) {
            case 1:
                synchronized (lockPriority) {
                    data = StorageUtils.readInternalFile(priorityKey + asyncSuffix);
                }
                break;
            case 0:
                synchronized (lockStream) {
                    data = StorageUtils.readInternalFile(streamKey + asyncSuffix);
                }
                break;
            case 2:
                synchronized (lockBatched) {
                    data = StorageUtils.readInternalFile(batchedKey + asyncSuffix);
                }
                break;
        }

        if (data == null)
            return null;

        try {
            return new TrackingPayload(StorageUtils.bytesToString(data, 0));
        } catch (Exception ex) {
            StorageUtils.logException(ex);
        }

        return null;
    }

    /**
     * Each type has its own lock, so writes to different streams never block each other. Like
     * write(), it returns false when the write fails.
     */
    public final boolean writeAsync(TrackingPayload payload, int streamType) {
        // As in write(), a null payload throws here, before the try.
        byte[] data = payload.toString().getBytes();
        try {
            switch (streamType) {
                case 1:
                    synchronized (lockPriority) {
                        if (!StorageUtils.writeInternalFile(priorityKey + asyncSuffix, data)) {
                            StorageUtils.logLine("CircularSynchronizer.serialize: cannot save '" + priorityKey + asyncSuffix + "' file!!!");
                            return false;
                        }
                    }
                    break;
                case 0:
                    synchronized (lockStream) {
                        if (!StorageUtils.writeInternalFile(streamKey + asyncSuffix, data)) {
                            StorageUtils.logLine("CircularSynchronizer.serialize: cannot save '" + streamKey + asyncSuffix + "' file!!!");
                            return false;
                        }
                    }
                    break;
                case 2:
                    synchronized (lockBatched) {
                        if (!StorageUtils.writeInternalFile(batchedKey + asyncSuffix, data)) {
                            StorageUtils.logLine("CircularSynchronizer.serialize: cannot save '" + batchedKey + asyncSuffix + "' file!!!");
                            return false;
                        }
                    }
                    break;
            }
            return true;
        } catch (Exception ex) {
            StorageUtils.logException(ex);
            return false;
        }
    }

    /**
     * Reads the primary file without removing it.
     */
    public final TrackingPayload load(int streamType) {
        return readSync(streamType);
    }

    public final boolean hasAsync(int streamType) {
        boolean exists = false;
        switch (streamType) {
            case 1:
                synchronized (lockPriority) {
                    exists = StorageUtils.internalFileExists(priorityKey + asyncSuffix);
                }
                break;
            case 0:
                synchronized (lockStream) {
                    exists = StorageUtils.internalFileExists(streamKey + asyncSuffix);
                }
                break;
            case 2:
                synchronized (lockBatched) {
                    exists = StorageUtils.internalFileExists(batchedKey + asyncSuffix);
                }
                break;
        }
        return exists;
    }

    /**
     * True only if the async file exists and parses. The lock is released between the two checks,
     * so a concurrent clearAsync can make this return false.
     */
    public final boolean isAsyncReady(int streamType) {
        return hasAsync(streamType) && readAsync(streamType) != null;
    }

    /**
     * Delete errors are ignored.
     */
    public final void clearAsync(int streamType) {
        try {
            switch (streamType) {
                case 1:
                    synchronized (lockPriority) {
                        StorageUtils.deleteInternalFile(priorityKey + asyncSuffix);
                    }
                    break;
                case 0:
                    synchronized (lockStream) {
                        StorageUtils.deleteInternalFile(streamKey + asyncSuffix);
                    }
                    break;
                case 2:
                    synchronized (lockBatched) {
                        StorageUtils.deleteInternalFile(batchedKey + asyncSuffix);
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The async copy is written before the primary file is deleted, so a failed copy returns null
     * and leaves the primary file in place. Any existing async copy is overwritten. If the delete
     * fails, the next consume returns the same payload again.
     */
    public final TrackingPayload consume(int streamType) {
        TrackingPayload payload = readSync(streamType);
        if (payload == null)
            return null;

        if (!writeAsync(payload, streamType))
            return null;

        try {
            switch (streamType) {
                case 1:
                    StorageUtils.deleteInternalFile(priorityKey);
                    break;
                case 0:
                    StorageUtils.deleteInternalFile(streamKey);
                    break;
                case 2:
                    StorageUtils.deleteInternalFile(batchedKey);
                    break;
            }
        } catch (Exception ex) {
        }

        return payload;
    }

    /**
     * Reads the async copy without deleting it; clearAsync removes it.
     */
    public final TrackingPayload getAsync(int streamType) {
        return readAsync(streamType);
    }
}
