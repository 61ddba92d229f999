/*
 * A camera device whose release finishes when the returned result does.
 */
package impl;

import listenable.ListenableResult;

/**
 * A camera device; release is done when its result is.
 */
public interface CameraHandle {
    ListenableResult release();
}
