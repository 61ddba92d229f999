package app.platform;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import de.lanmetix.norden.mobile.MainActivity;

import functions.ValueProducer;

import java.util.Objects;

import plugin.ContextHolder;

/**
 * Kind 0 yields the keystore alias of the protected store's key; any other kind yields the camera
 * service.
 */
public final class SuppliedValue implements ValueProducer {
    public final int kind;
    public final Object source;

    public SuppliedValue(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object produce() {
        switch (kind) {
            case 0:
                // Example: package name com.a.b gives the alias com.a.b.protected_store.v1.
                return ((MainActivity) source).getApplicationContext().getPackageName() + ".protected_store.v1";
            default:
                Object systemService = ((ContextHolder) source).context.getSystemService(Context.CAMERA_SERVICE);
                // Throws NullPointerException before the cast if the camera service is
                // unavailable.
                Objects.requireNonNull(systemService);
                return (CameraManager) systemService;
        }
    }
}
