/*
 * Activity base that keeps a plain HashMap from channel name to the CallHandler that answers calls
 * on that channel.
 */
package app.activity;

import android.app.Activity;

import channels.CallHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands where the Flutter activity stands: holds the platform channels' handlers by channel name.
 */
public abstract class BaseActivity extends Activity {
    public final Map<String, CallHandler> channels = new HashMap<>();
}
