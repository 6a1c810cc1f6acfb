package com.mathworks.instutil;

/**
 * Small working replacement for the install utilities: told how many bytes were just copied.
 */
public interface IOObserver {
    /**
     * Called after each chunk with the number of bytes in that chunk. Throws
     * InterruptedException to stop the copy.
     */
    boolean updateBytes(long bytes) throws InterruptedException;
}
