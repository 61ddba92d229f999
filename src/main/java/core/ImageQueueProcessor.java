/*
 * Moves images from an image reader into a local queue, taking no more images than the pending
 * count allows.
 */
package core;

import impl.ImageReaderHandle;

import java.util.ArrayDeque;

/**
 * Takes the images that are pending on a reader into its own queue.
 */
public final class ImageQueueProcessor {
    /**
     * Guards pendingImages and images together.
     */
    public final Object lock = new Object();
    /**
     * Count of images still to take from the reader; process lowers it by one for each image it
     * takes.
     */
    public int pendingImages;
    public final ArrayDeque<CapturedImage> images = new ArrayDeque<>();

    public final void process(ImageReaderHandle reader) {
        synchronized (lock) {
            // Stops at the first null image and leaves the count as it is. With pendingImages 3
            // and a reader that yields one image and then null, one image is queued and the count
            // stays 2 for a later call.
            while (pendingImages > 0) {
                CapturedImage image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                pendingImages--;
                images.addLast(image);
            }
        }
    }
}
