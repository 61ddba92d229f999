/*
 * Drives PlatformChannelHandler in each role that its constructor kind selects, using direct
 * executors so every completion can be checked right away. Tests cover camera shutdown through
 * CameraRegistry and ReleaseTask, session and availability queries through completers, image
 * intake into the ZSL buffer and the image queue, handing over and releasing a preview surface,
 * and the forwarding, key-event and supplier roles. The small Camera and Producer classes
 * implement the device and engine interfaces, so the test controls when release and cleanup
 * happen.
 */
package app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.Surface;

import actions.FutureFunction;

import camera2.AvailabilityFetcher;
import camera2.CaptureSessionHolder;
import camera2.ZslController;

import concurrent.Completer;
import concurrent.CompleterFuture;

import core.CameraRuntime;
import core.CapturedImage;
import core.ImageQueueProcessor;
import core.PreviewSurfaceRequest;
import core.StateUpdate;
import core.UpdateListener;

import functions.MessageConsumer;

import impl.CameraHandle;
import impl.CameraRegistry;

import io.flutter.view.TextureRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listenable.ListenableResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import plugin.ContextHolder;
import plugin.KeyEventResponder;
import plugin.PreviewOwner;
import plugin.ResultForwarder;
import plugin.ValueForwarder;

import resources.ManagedResource;

import tasks.PendingTask;

/**
 * The camera and forwarding roles, each built as its caller builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformChannelHandlerTest {
    /**
     * Links the completer and its future both ways. Completer.set and fail dereference future, so
     * a bare new Completer() would throw on completion.
     */
    static Completer completer() {
        Completer completer = new Completer();
        completer.future = new CompleterFuture(completer);
        return completer;
    }

    /** A camera device whose release the test completes. */
    static final class Camera implements CameraHandle {
        /**
         * One future per camera, returned by every release call, so the test decides when the
         * release finishes; releases counts the calls.
         */
        final CompleterFuture released = completer().future;
        int releases;

        @Override
        public ListenableResult release() {
            releases++;
            return released;
        }
    }

    @Test
    public void shutdownCompletesAfterEveryCameraIsReleased() {
        // A direct executor runs listeners inside complete(), so the asserts after each complete
        // already see its effects.
        CameraRuntime runtime = new CameraRuntime(Runnable::run);
        CameraRegistry registry = runtime.cameraRegistry;
        Camera front = new Camera();
        Camera back = new Camera();
        registry.cameras.put("0", front);
        registry.cameras.put("1", back);
        // Kind 0 makes the handler shut the runtime down when a completer is attached.
        PlatformChannelHandler handler = new PlatformChannelHandler(0, runtime);

        Completer first = completer();
        // The first attach stops the lifecycle, asks each camera once to release, and leaves the
        // completer waiting on a new deinit future.
        assertEquals("CameraX shutdownInternal", handler.attach(first));
        assertTrue(runtime.lifecycle.stopped);
        ListenableResult deinit = registry.deinitFuture;
        Completer second = completer();
        handler.attach(second);
        // A second attach while deinit is pending reuses the same future instead of releasing
        // again, which the release counts of 1 confirm.
        assertSame(deinit, registry.deinitFuture);
        assertEquals(1, front.releases);
        assertEquals(1, back.releases);

        // With two cameras releasing, finishing one leaves a camera in the set, so neither
        // completer is done yet. Finishing the second empties the set, and both completers finish.
        front.released.complete(null);
        assertFalse(first.future.isDone());
        back.released.complete(null);
        assertTrue(first.future.isDone());
        assertTrue(second.future.isDone());

        // Once deinit has finished and been cleared, a new attach completes right away.
        Completer idle = completer();
        handler.attach(idle);
        assertTrue(idle.future.isDone());
    }

    @Test
    public void repeatingRequestCheckAndAvailabilityFetch() throws Exception {
        CaptureSessionHolder holder = new CaptureSessionHolder(Runnable::run);
        Completer none = completer();
        // Kind 7 checks the session's repeating request: null gives false, and any object gives
        // true.
        assertEquals("isRepeatingRequestAvailable", new PlatformChannelHandler(7, holder).attach(none));
        assertEquals(false, none.future.get());
        holder.repeatingRequest = new Object();
        Completer some = completer();
        new PlatformChannelHandler(7, holder).attach(some);
        assertEquals(true, some.future.get());

        // A shut-down ExecutorService rejects execute; the handler is expected to turn that
        // rejection into a failed future carrying the shutdown message, rather than throw from
        // attach.
        ExecutorService stopped = Executors.newSingleThreadExecutor();
        stopped.shutdown();
        Completer rejected = completer();
        new PlatformChannelHandler(7, new CaptureSessionHolder(stopped)).attach(rejected);
        try {
            rejected.future.get();
            throw new AssertionError("expected a failure");
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage().contains("Camera executor shut down"));
        }

        // Kind 9 reads the fetcher's availability on the fetcher's executor and completes with it
        // unchanged.
        AvailabilityFetcher fetcher = new AvailabilityFetcher(Runnable::run);
        fetcher.availability = "2 cameras";
        Completer fetched = completer();
        assertEquals("FetchData for CameraAvailability", new PlatformChannelHandler(9, fetcher).attach(fetched));
        assertEquals("2 cameras", fetched.future.get());
    }

    @Test
    public void zslKeepsTheNewestImagesAndLogsReaderFailures() {
        // Capacity 2 with a, b, null, c: the null reader result adds nothing, and c pushes a out,
        // leaving b then c.
        ZslController zsl = new ZslController(2);
        PlatformChannelHandler handler = new PlatformChannelHandler(10, zsl);
        CapturedImage a = new CapturedImage() { };
        CapturedImage b = new CapturedImage() { };
        CapturedImage c = new CapturedImage() { };
        for (CapturedImage image : Arrays.asList(a, b, null, c)) {
            // Each lambda is an ImageReaderHandle whose acquireLatestImage returns the captured
            // value.
            handler.onImageAvailable(() -> image);
        }
        assertEquals(Arrays.asList(b, c), new ArrayList<>(zsl.imageBuffer.images));

        // A reader that throws must not make onImageAvailable throw; the test expects a warning
        // under ZslControlImpl that carries the exception's message.
        handler.onImageAvailable(() -> {
            throw new IllegalStateException("reader closed");
        });
        assertTrue(ShadowLog.getLogsForTag("ZslControlImpl").get(0).msg.contains("reader closed"));
    }

    @Test
    public void imageProcessorTakesThePendingImage() {
        ImageQueueProcessor processor = new ImageQueueProcessor();
        CapturedImage image = new CapturedImage() { };
        // poll gives the image once and null after that, so exactly one image is taken and the
        // pending count ends at zero.
        ArrayDeque<CapturedImage> ready = new ArrayDeque<>(Arrays.asList(image));
        new PlatformChannelHandler(3, processor).onImageAvailable(ready::poll);
        assertEquals(Arrays.asList(image), new ArrayList<>(processor.images));
        assertEquals(0, processor.pendingImages);
    }

    /** Flutter's surface producer as the engine hands it in. */
    static final class Producer implements TextureRegistry.SurfaceProducer {
        /**
         * A real Surface over a SurfaceTexture, valid until released, so isValid shows whether
         * cleanup released it.
         */
        final Surface surface = new Surface(new SurfaceTexture(0));
        /**
         * The callback and size are recorded only so the test can inspect them and fire the
         * callback.
         */
        Callback callback;
        Size size;

        @Override
        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void setSize(int width, int height) {
            size = new Size(width, height);
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    @Test
    public void provideSurfaceSizesProducerAndReleasesSurfaceOnCleanup() {
        // Two resolutions show that the producer is sized from each request rather than to a fixed
        // value.
        for (Size resolution : Arrays.asList(new Size(1280, 720), new Size(640, 480))) {
            Producer producer = new Producer();
            PreviewSurfaceRequest request = new PreviewSurfaceRequest(resolution);
            // This constructor takes a PreviewOwner, null here, and the surface producer that
            // provideSurface draws from.
            new PlatformChannelHandler((PreviewOwner) null, producer).provideSurface(request);
            assertEquals(resolution, producer.size);
            assertSame(producer.surface, request.surface);
            assertTrue(producer.surface.isValid());

            // Firing cleanup runs the request's done, whose consumer releases the surface. The
            // assert right after it relies on that consumer running on the calling thread.
            producer.callback.onSurfaceCleanup();
            assertFalse(producer.surface.isValid());
        }
    }

    @Test
    public void forwardersHandOnResultsFailuresAndCompletion() {
        List<Object> seen = new ArrayList<>();
        // Kinds 2 and 4 pass onSuccess results straight on to their forwarders.
        new PlatformChannelHandler(2, (ResultForwarder) seen::add).onSuccess("forwarded");
        new PlatformChannelHandler(4, (ValueForwarder) seen::add).onSuccess("delivered");
        PlatformChannelHandler messages = new PlatformChannelHandler(5, (MessageConsumer) seen::add);
        // Kind 5 hands a failure's message to the consumer. An exception with no message is
        // expected as its toString, which is the class name.
        messages.onFailure(new Exception("Speicher voll"));
        messages.onFailure(new IllegalStateException());
        ListenableResult mapped = (listener, executor) -> { };
        // Kind 6 returns exactly the object the FutureFunction returns, not a wrapper.
        assertSame(mapped, new PlatformChannelHandler(6, (FutureFunction) input -> mapped).apply("in"));
        StateUpdate update = new StateUpdate() { };
        new PlatformChannelHandler(8, (UpdateListener) seen::add).onUpdate(update);
        // Kind 11 closes its resource when the observed task completes, whatever that task is.
        new PlatformChannelHandler(11, (ManagedResource) () -> seen.add("closed"))
            .onComplete(new PendingTask() { });
        // One list in call order proves that each role forwarded exactly once.
        assertEquals(Arrays.asList("forwarded", "delivered", "Speicher voll",
            "java.lang.IllegalStateException", update, "closed"), seen);
    }

    @Test
    public void keyEventReplyCountsOnlyHandledTrue() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        PlatformChannelHandler responder = new PlatformChannelHandler(12, (KeyEventResponder) handled::add);
        // Kind 13 wraps the kind-12 handler as a reply target that reads "handled" from a JSON
        // reply.
        PlatformChannelHandler reply = new PlatformChannelHandler(13, responder);
        reply.reply(new JSONObject().put("handled", true));
        reply.reply(new JSONObject().put("handled", false));
        // A null reply and a reply without "handled" both count as false, so only an explicit true
        // reports the key as handled.
        reply.reply(null);
        reply.reply(new JSONObject().put("type", "keydown"));
        assertEquals(Arrays.asList(true, false, false, false), handled);
    }

    @Test
    public void suppliedValueKindOneIsTheCameraService() {
        Context context = RuntimeEnvironment.getApplication();
        // SuppliedValue kind 1 is expected to yield the same CameraManager instance that the
        // context returns.
        assertSame(context.getSystemService(CameraManager.class),
            new SuppliedValue(1, new ContextHolder(context)).produce());
    }
}
