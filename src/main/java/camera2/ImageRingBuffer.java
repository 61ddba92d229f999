/*
 * Fixed-capacity queue of captured images that drops the oldest entry when a new one overflows it.
 */
package camera2;

import core.CapturedImage;

import java.util.ArrayDeque;

/**
 * Keeps the newest images, at most capacity of them; the oldest is dropped first.
 */
public final class ImageRingBuffer {
    public final int capacity;
    public final ArrayDeque<CapturedImage> images = new ArrayDeque<>();

    public ImageRingBuffer(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Appends first, then trims from the front, so with capacity 2 adding a, b, c leaves b, c. A
     * capacity of 0 or less keeps nothing.
     */
    public final synchronized void enqueue(CapturedImage image) {
        images.addLast(image);
        while (images.size() > capacity) {
            images.removeFirst();
        }
    }
}
