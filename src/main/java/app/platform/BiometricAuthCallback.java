/*
 * Turns a biometric prompt's outcome into a boolean reply on a channel result: true on success and
 * false on error.
 */
package app.platform;

import android.hardware.biometrics.BiometricPrompt;

import java.util.Objects;

import results.CallResult;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final CallResult callback;

    public BiometricAuthCallback(CallResult result) {
        super();
        this.callback = result;
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        Objects.requireNonNull(errString);
        this.callback.success(Boolean.FALSE);
    }

    /**
     * A single unrecognised attempt sends nothing, so the reply is left to a later success or
     * error.
     */
    @Override
    public final void onAuthenticationFailed() {
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
        Objects.requireNonNull(authResult);
        this.callback.success(Boolean.TRUE);
    }
}
