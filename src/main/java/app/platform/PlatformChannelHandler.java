/*
 * Routes callbacks from platform channels, camera code, futures and image readers to one wrapped
 * target per instance. The kind field chooses which branch of a multi-branch method runs and what
 * type target is cast to. Its method-call handler serves app requests: opening allowed links, the
 * device lock check, encrypted preference storage and biometric unlock, with any exception turned
 * into one generic error reply. Other methods forward results, failures, state updates and
 * key-event replies to the target, close resources when tasks finish, and feed images or preview
 * surfaces to camera code. Camera shutdown releases every registered camera and hands the
 * completer on once deinitialisation ends.
 */
package app.platform;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import actions.FutureFunction;
import actions.TaggedAction;

import callbacks.TaggedConsumer;

import camera2.AvailabilityFetcher;
import camera2.CameraCore;
import camera2.CaptureSessionHolder;
import camera2.SessionTask;
import camera2.ZslController;

import channels.CallHandler;
import channels.MessageReply;

import concurrent.Completer;
import concurrent.CompleterFuture;
import concurrent.PendingSignal;
import concurrent.Resolver;

import core.CameraRuntime;
import core.CapturedImage;
import core.ImageQueueProcessor;
import core.PreviewSurfaceRequest;
import core.StateUpdate;
import core.SurfaceRequestHandler;
import core.UpdateListener;

import de.lanmetix.norden.mobile.MainActivity;

import functions.MessageConsumer;

import futures.AsyncMapper;
import futures.ImmediateFutures;
import futures.SingleArgTask;

import impl.CameraHandle;
import impl.CameraRegistry;
import impl.ImageAvailableListener;
import impl.ImageReaderHandle;
import impl.ReleaseTask;

import io.flutter.view.TextureRegistry;

import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;

import lang.Checks;

import listenable.ListenableResult;

import messages.MethodInvocation;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.KeyEventResponder;
import plugin.PreviewOwner;
import plugin.ResultForwarder;
import plugin.ValueForwarder;

import resources.ManagedResource;

import results.CallResult;

import tasks.PendingTask;
import tasks.TaskCallback;
import tasks.TaskObserver;
import tasks.TaskWatcher;

import util.ExecutorSource;
import util.LogHelper;

// Each instance serves a single role, selected by kind.
public final class PlatformChannelHandler implements CallHandler, SurfaceRequestHandler, TaskObserver, TaskWatcher, TaskCallback, Resolver, ImageAvailableListener, AsyncMapper, UpdateListener, MessageReply {
    /**
     * Chooses the branch in attach, onImageAvailable and onSuccess; target must have the type that
     * branch casts it to, or a ClassCastException follows.
     */
    public final int kind;
    public final Object target;

    public PlatformChannelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Preview-surface form: sets kind 1 with the surface producer as target; owner is not kept.
     */
    public PlatformChannelHandler(PreviewOwner owner, TextureRegistry.SurfaceProducer producer) {
        this.kind = 1;
        this.target = producer;
    }


    /**
     * Kinds 7 and 9 queue a task on the target's executor that is given completer; any other kind
     * shuts down the camera runtime. The returned string names the operation.
     */
    @Override
    public Object attach(Completer completer) {
        switch (kind) {
            case 7:
                CaptureSessionHolder sessionHolder = (CaptureSessionHolder) target;
                try {
                    sessionHolder.executor.execute(new SessionTask(sessionHolder, completer, 0));
                } catch (RejectedExecutionException unused) {
                    completer.fail(new RuntimeException("Unable to check if repeating request is available. Camera executor shut down."));
                }
                return "isRepeatingRequestAvailable";
            case 9:
                AvailabilityFetcher fetcher = (AvailabilityFetcher) target;
                fetcher.executor.execute(new TaggedAction(18, fetcher, completer));
                return "FetchData for CameraAvailability";
            default:
                CameraRuntime runtime = (CameraRuntime) target;
                runtime.lifecycle.stop();
                CameraRegistry registry = runtime.cameraRegistry;
                ListenableResult deinitFuture;
                // Under the registry lock: with no cameras, a pending deinit future is reused, or
                // else an already-done future is used and not stored. With cameras, a deinit
                // future is created only if none exists, so repeated shutdowns share it.
                synchronized (registry.lock) {
                    deinitFuture = registry.deinitFuture;
                    if (registry.cameras.isEmpty()) {
                        if (deinitFuture == null) {
                            deinitFuture = ImmediateFutures.DONE;
                        }
                    } else {
                        if (deinitFuture == null) {
                            Completer deinitCompleter = new Completer();
                            // The completer and its future reference each other, so the registry
                            // can later complete the future through deinitCompleter.
                            deinitCompleter.cancellation = new PendingSignal();
                            CompleterFuture future = new CompleterFuture(deinitCompleter);
                            deinitFuture = future;
                            deinitCompleter.future = future;
                            deinitCompleter.tag = CameraCore.class;
                            try {
                                // The same lock is already held here; Java monitors are reentrant,
                                // so this nested block does not block.
                                synchronized (registry.lock) {
                                    registry.deinitCompleter = deinitCompleter;
                                }
                                deinitCompleter.tag = "CameraRepository-deinit";
                            } catch (Exception e) {
                                // If storing the completer throws, the future fails with that
                                // exception.
                                future.failWith(e);
                            }
                            registry.deinitFuture = future;
                        }
                        // Cameras are recorded as releasing before their release starts, and each
                        // release gets a listener. The map is then cleared, so a later shutdown
                        // sees an empty registry and reuses the pending future.
                        registry.releasingCameras.addAll(registry.cameras.values());
                        for (CameraHandle camera : registry.cameras.values()) {
                            camera.release().addListener(new ReleaseTask(1, registry, camera), ExecutorSource.get());
                        }
                        registry.cameras.clear();
                    }
                }
                // When the deinit future finishes, a task holding completer runs on the runtime
                // executor; with no cameras and no pending deinit, the future is already done.
                deinitFuture.addListener(new TaggedAction(22, runtime, completer), runtime.executor);
                return "CameraX shutdownInternal";
        }
    }

    /**
     * Sends the exception's message to the consumer; when getLocalizedMessage is null, toString is
     * used instead, which still gives the class name.
     */
    @Override
    public void onFailure(Exception exception) {
        MessageConsumer consumer = (MessageConsumer) target;
        String localizedMessage = exception.getLocalizedMessage();
        if (localizedMessage == null) {
            localizedMessage = exception.toString();
        }
        consumer.accept(localizedMessage);
    }

    @Override
    public void onImageAvailable(ImageReaderHandle reader) {
        // Kind 10 buffers the latest image in the target's buffer, skipping a null image and
        // logging an IllegalStateException from acquiring it. Other kinds count and process the
        // image.
        switch (kind) {
            case 10:
                ZslController zslControl = (ZslController) target;
                Objects.requireNonNull(zslControl);
                try {
                    CapturedImage image = reader.acquireLatestImage();
                    if (image != null) {
                        zslControl.imageBuffer.enqueue(image);
                    }
                } catch (IllegalStateException e) {
                    LogHelper.warn("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.getMessage());
                }
                return;
            default:
                ImageQueueProcessor processor = (ImageQueueProcessor) target;
                synchronized (processor.lock) {
                    // The pending count is raised under the processor lock before processing, so
                    // the image is counted even while process runs.
                    processor.pendingImages = processor.pendingImages + 1;
                }
                processor.process(reader);
                return;
        }
    }

    /**
     * Delegates to the target's transform and casts the outcome to a future; a result of any other
     * type throws ClassCastException.
     */
    @Override
    public ListenableResult apply(Object input) {
        return (ListenableResult) ((FutureFunction) target).transform(input);
    }

    @Override
    public void onUpdate(StateUpdate update) {
        ((UpdateListener) target).onUpdate(update);
    }

    /**
     * Registers a callback on the producer, sizes the producer to the requested resolution, and
     * hands its surface to the request.
     */
    @Override
    public void provideSurface(PreviewSurfaceRequest request) {
        TextureRegistry.SurfaceProducer surfaceProducer = (TextureRegistry.SurfaceProducer) target;
        Objects.requireNonNull(request);
        surfaceProducer.setCallback(new SingleArgTask(14, request));
        Size size = request.resolution;
        // Example: a 1280x720 resolution sets the producer to width 1280 and height 720 before its
        // surface is taken.
        surfaceProducer.setSize(size.getWidth(), size.getHeight());
        Surface surface = surfaceProducer.getSurface();
        Objects.requireNonNull(surface);
        // The supply callback runs on the caller's thread, so no worker thread is left behind.
        request.supply(surface, ExecutorSource.get(), new TaggedConsumer(1, surface));
    }

    /**
     * Kind 2 forwards the result to a result forwarder; any other kind delivers it to a value
     * forwarder.
     */
    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 2:
                ((ResultForwarder) target).forward(result);
                break;
            default:
                ((ValueForwarder) target).deliver(result);
                break;
        }
    }

    /**
     * Target is a wrapping handler whose own target receives the verdict. A null message, or a
     * JSON error (which is logged), counts as not handled, false.
     */
    @Override
    public void reply(Object message) {
        PlatformChannelHandler outer = (PlatformChannelHandler) target;
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponder) outer.target).onHandled(handled);
    }

    /**
     * Closes the resource whenever the task completes, whatever its outcome; the task itself must
     * not be null.
     */
    @Override
    public void onComplete(PendingTask task) {
        ManagedResource resource = (ManagedResource) target;
        Objects.requireNonNull(task);
        resource.close();
    }

    /**
     * Dispatches on the method name; each matched case replies or hands the result on, then
     * returns. Any exception, including a ClassCastException from a non-string argument, becomes
     * one platform_error reply without details.
     */
    @Override
    public void onMethodCall(MethodInvocation call, CallResult result) {
        MainActivity activity = (MainActivity) target;
        Objects.requireNonNull(call);
        try {
            switch (call.method) {
                case "openUrl": {
                    String url = (String) call.argument("url");
                    if (url == null) {
                        throw new IllegalArgumentException("url fehlt");
                    }
                    Uri uri = Uri.parse(url);
                    // Only HTTPS links to the allowed download host are opened.
                    if (!Checks.areEqual(uri.getScheme(), "https") || !Checks.areEqual(uri.getHost(), "downloads.example")
                            && !Checks.areEqual(uri.getHost(), "www.downloads.example")) {
                        throw new IllegalArgumentException("Downloadlink nicht freigegeben");
                    }
                    // The link opens through an ACTION_VIEW intent, and true is sent only after
                    // startActivity returns.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    result.success(Boolean.TRUE);
                    return;
                }
                case "biometricAvailable": {
                    Object systemService = activity.getSystemService(Context.KEYGUARD_SERVICE);
                    // Answers from the keyguard: true when the device is secured with a PIN,
                    // pattern or password, whether or not a biometric is enrolled.
                    result.success(((KeyguardManager) systemService).isDeviceSecure());
                    return;
                }
                case "secureDelete": {
                    String key = (String) call.argument("key");
                    // The key is validated before any storage access; whatever that check throws
                    // ends as platform_error.
                    MainActivity.requireValidKey(key);
                    // commit writes synchronously and returns false on failure, which becomes an
                    // exception and thus the generic error reply.
                    if (!activity.getSharedPreferences(activity.storeName, Context.MODE_PRIVATE).edit().remove(key).commit()) {
                        throw new IllegalStateException("Sicheres L\u00f6schen fehlgeschlagen");
                    }
                    result.success(null);
                    return;
                }
                case "deviceInfo": {
                    Objects.requireNonNull(activity);
                    result.success(MainActivity.deviceInfo());
                    return;
                }
                case "secureClear": {
                    // device.id is read before clearing and written back in the same editor, so
                    // one commit wipes every other entry yet keeps the device id. The editor
                    // applies clear first, whatever the call order.
                    String deviceId = activity.getSharedPreferences(activity.storeName, Context.MODE_PRIVATE).getString("device.id", null);
                    SharedPreferences.Editor editor = activity.getSharedPreferences(activity.storeName, Context.MODE_PRIVATE).edit().clear();
                    if (deviceId != null) {
                        editor.putString("device.id", deviceId);
                    }
                    if (!editor.commit()) {
                        throw new IllegalStateException("Sicheres L\u00f6schen fehlgeschlagen");
                    }
                    result.success(null);
                    return;
                }
                case "secureWrite": {
                    String key = (String) call.argument("key");
                    MainActivity.requireValidKey(key);
                    String value = (String) call.argument("value");
                    if (value == null) {
                        throw new IllegalArgumentException("value fehlt");
                    }
                    // The stored value is the output of encrypt, which also receives the key;
                    // secureRead reverses it with decrypt for the same key.
                    if (!activity.getSharedPreferences(activity.storeName, Context.MODE_PRIVATE).edit().putString(key, activity.encrypt(key, value)).commit()) {
                        throw new IllegalStateException("Sicheres Speichern fehlgeschlagen");
                    }
                    result.success(null);
                    return;
                }
                case "secureRead": {
                    String key = (String) call.argument("key");
                    MainActivity.requireValidKey(key);
                    String stored = activity.getSharedPreferences(activity.storeName, Context.MODE_PRIVATE).getString(key, null);
                    // A key with no stored value answers null without calling decrypt.
                    result.success(stored != null ? activity.decrypt(key, stored) : null);
                    return;
                }
                case "authenticate": {
                    String reason = (String) call.argument("reason");
                    // The result is handed to the activity to answer later, so this case returns
                    // without replying; a missing reason uses a default prompt text.
                    activity.authenticate(reason == null ? "App entsperren" : reason, result);
                    return;
                }
                default:
                    break;
            }
            // Reached only when no case matched.
            result.notImplemented();
        } catch (Exception unused) {
            result.error("platform_error", "Gesch\u00fctzte Ger\u00e4tefunktion fehlgeschlagen.", null);
        }
    }
}
