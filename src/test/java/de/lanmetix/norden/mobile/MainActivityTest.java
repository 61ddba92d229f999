/*
 * Drives MainActivity's platform channel under Robolectric the way the Flutter side would. Each
 * test gets a freshly set-up activity, sends a MethodInvocation to the CallHandler registered
 * under the platform channel name, drains the main looper, and checks what the Answers recorder
 * collected. The in-memory keystore provider is installed once for the class, so code asking for
 * the AndroidKeyStore finds one. store() opens the same preferences file the activity writes, so
 * tests can inspect ciphertext or plant entries directly. setDeviceSecure flips the shadow
 * KeyguardManager, which decides the biometric and authenticate answers.
 */
package de.lanmetix.norden.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import channels.CallHandler;

import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import keystore.AndroidKeyStoreProvider;

import messages.MethodInvocation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBuild;

import results.CallResult;

/**
 * Starts the app and calls its platform channel as the Flutter side does.
 * Run the app: mvn -B test -Dtest=MainActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Records each answer as "success:<value>", "error:<code>" or "notImplemented". */
    static final class Answers implements CallResult {
        /**
         * Answers are appended in the order the handler reports them, so a handler answering twice
         * shows up as two entries.
         */
        final List<Object> answers = new ArrayList<>();

        @Override
        public void success(Object result) {
            // Maps are kept unwrapped so deviceInfo's fields can be read, and everything else,
            // null included, becomes a string, so an empty success reads "success:null".
            answers.add(result instanceof Map ? result : "success:" + result);
        }

        @Override
        public void error(String code, String message, Object details) {
            // Only the code is kept, so tests cannot assert on the message or details.
            answers.add("error:" + code);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    }

    /**
     * JUnit creates a new test instance for every test method, so each test starts with its own
     * activity that setup() has driven through create, start and resume.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @BeforeClass
    public static void installKeystore() {
        // Runs before any instance is built, so the provider is present before the first activity
        // starts; Security.addProvider does nothing if a provider with the same name is already
        // installed.
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    Object call(String method, Object... keysAndValues) {
        // Returns only the first answer, or null when none has arrived yet, which is distinct from
        // the string "success:null".
        Answers result = send(method, keysAndValues);
        return result.answers.isEmpty() ? null : result.answers.get(0);
    }

    Answers send(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments come in key, value pairs, so call("openUrl", "url", u) builds {url=u}; an odd
        // count throws ArrayIndexOutOfBoundsException and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Answers result = new Answers();
        // If nothing is registered under this name, handler is null and the next line throws
        // NullPointerException.
        CallHandler handler = activity.channels.get("de.lanmetix.norden.mobile/platform");
        handler.onMethodCall(new MethodInvocation(method, arguments), result);
        // Runs tasks posted to the main looper, so answers delivered asynchronously are recorded
        // before the caller looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    SharedPreferences store() {
        return activity.getSharedPreferences("ffn_protected_store_v1", Context.MODE_PRIVATE);
    }

    void setDeviceSecure(boolean secure) {
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(secure);
    }

    @Test
    public void deviceInfoAnswersNameVersionAndModel() {
        assertEquals("de.lanmetix.norden.mobile", activity.getPackageName());
        ShadowBuild.setManufacturer("Fairphone");
        ShadowBuild.setModel("FP5");
        Map info = (Map) call("deviceInfo");
        assertEquals("Fairphone FP5", info.get("name"));
        assertEquals(Build.VERSION.RELEASE, info.get("android_version"));
        assertEquals("FP5", info.get("model"));

        // With an empty manufacturer the name falls back to the model alone.
        ShadowBuild.setManufacturer("");
        assertEquals("FP5", ((Map) call("deviceInfo")).get("name"));
    }

    @Test
    public void openUrlOpensOnlyHttpsDownloadHosts() {
        // Both the bare download host and its www subdomain are accepted.
        for (String url : Arrays.asList("https://downloads.example/app.apk", "https://www.downloads.example/x")) {
            assertEquals("success:true", call("openUrl", "url", url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // A plain http URL, a foreign host and a null url each answer platform_error and start no
        // activity.
        for (String url : Arrays.asList("http://downloads.example/x", "https://other.example/x", null)) {
            assertEquals("error:platform_error", call("openUrl", "url", url));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void biometricAvailableFollowsTheSecureLockScreen() {
        // Robolectric's keyguard reports an insecure device until setDeviceSecure(true).
        assertEquals("success:false", call("biometricAvailable"));
        setDeviceSecure(true);
        assertEquals("success:true", call("biometricAvailable"));
    }

    @Test
    public void secureWriteAndReadKeepEachKeyEncrypted() {
        assertEquals("success:null", call("secureWrite", "key", "token", "value", "geheim"));
        assertEquals("success:null", call("secureWrite", "key", "user.name", "value", "anna"));
        assertEquals("success:geheim", call("secureRead", "key", "token"));
        assertEquals("success:anna", call("secureRead", "key", "user.name"));
        String stored = store().getString("token", null);
        assertFalse(stored.contains("geheim"));

        // A ciphertext copied under another key must fail to decrypt, so a stored value cannot be
        // moved between keys.
        store().edit().putString("copy", stored).commit();
        assertEquals("error:platform_error", call("secureRead", "key", "copy"));
        // A missing key answers success with null, not an error.
        assertEquals("success:null", call("secureRead", "key", "absent"));
        // An empty key, one containing a slash and one of 101 characters are all refused; dotted
        // keys such as "user.name" are accepted above.
        for (String key : Arrays.asList("", "a/b", "k".repeat(101))) {
            assertEquals("error:platform_error", call("secureWrite", "key", key, "value", "v"));
        }
        // A write without a value is refused.
        assertEquals("error:platform_error", call("secureWrite", "key", "token"));
    }

    @Test
    public void secureDeleteAndClearRemoveEntries() {
        // Entries are planted raw rather than through secureWrite, so delete and clear are tested
        // without decryption.
        store().edit().putString("device.id", "id-1").putString("a", "1").putString("b", "2").commit();
        assertEquals("success:null", call("secureDelete", "key", "a"));
        assertEquals(Arrays.asList("b", "device.id"), sortedKeys());

        // Clear removes every entry except device.id, whose value stays intact.
        assertEquals("success:null", call("secureClear"));
        assertEquals(Arrays.asList("device.id"), sortedKeys());
        assertEquals("id-1", store().getString("device.id", null));
    }

    List<String> sortedKeys() {
        List<String> keys = new ArrayList<>(store().getAll().keySet());
        // Natural ordering makes the comparison independent of the map's key order.
        keys.sort(null);
        return keys;
    }

    @Test
    public void authenticateAnswersThePromptsOutcome() {
        // On an insecure device the answer is false and no prompt is shown.
        assertEquals("success:false", call("authenticate", "reason", "Anmelden"));
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        setDeviceSecure(true);
        // With a secure device the answer stays pending until the prompt resolves.
        Answers succeeded = send("authenticate");
        assertTrue(succeeded.answers.isEmpty());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success:true"), succeeded.answers);

        Answers failed = send("authenticate");
        assertTrue(failed.answers.isEmpty());
        // A prompt error answers success with false, not an error answer.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Zu viele Versuche");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success:false"), failed.answers);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // An unhandled method name reaches notImplemented rather than an error.
        assertEquals("notImplemented", call("shareFile", "path", "/tmp/x"));
    }
}
