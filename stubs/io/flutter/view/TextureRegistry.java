// Stand-in for the Flutter engine's TextureRegistry, which is not served as a package: only the
// surface producer members that this app calls. The Flutter engine hands in the real one.
package io.flutter.view;

import android.view.Surface;

public interface TextureRegistry {
    interface SurfaceProducer {
        void setCallback(Callback callback);

        void setSize(int width, int height);

        Surface getSurface();

        interface Callback {
            /** The producer is about to release its surface. */
            void onSurfaceCleanup();
        }
    }
}
