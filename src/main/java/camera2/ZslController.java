/*
 * Wraps an ImageRingBuffer, sized by the constructor's capacity, that holds the newest
 * zero-shutter-lag images.
 */
package camera2;

/**
 * Zero-shutter-lag control: keeps the newest captured images in a bounded buffer.
 */
public final class ZslController {
    public final ImageRingBuffer imageBuffer;

    public ZslController(int capacity) {
        imageBuffer = new ImageRingBuffer(capacity);
    }
}
