/*
 * Image reader that hands out its latest image, or null when none is ready.
 */
package impl;

import core.CapturedImage;

/**
 * An image reader; acquireLatestImage gives null when no image is ready.
 */
public interface ImageReaderHandle {
    CapturedImage acquireLatestImage();
}
