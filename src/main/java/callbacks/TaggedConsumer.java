/*
 * Consumer that releases a Surface when the request using it reports its outcome.
 */
package callbacks;

import android.view.Surface;

import java.util.function.Consumer;

/**
 * Kind 1 releases the surface once the request is done with it.
 */
public final class TaggedConsumer implements Consumer {
    public final int kind;
    public final Surface surface;

    public TaggedConsumer(int kind, Surface surface) {
        this.kind = kind;
        this.surface = surface;
    }

    @Override
    public final void accept(Object outcome) {
        // Neither the outcome nor kind is checked, so every accept releases the surface and it
        // must not be called while the surface is still in use.
        surface.release();
    }
}
