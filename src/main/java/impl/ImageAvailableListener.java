/*
 * Called with the reader when it has an image available.
 */
package impl;

public interface ImageAvailableListener {
    void onImageAvailable(ImageReaderHandle reader);
}
