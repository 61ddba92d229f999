/*
 * Answers a platform channel's method call through the given CallResult.
 */
package channels;

import messages.MethodInvocation;

import results.CallResult;

public interface CallHandler {
    void onMethodCall(MethodInvocation call, CallResult result);
}
