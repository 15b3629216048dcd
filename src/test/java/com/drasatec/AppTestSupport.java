package com.drasatec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared test helpers: users on the backend stand-in, and the app launched and logged in through its screens. */
public final class AppTestSupport {
    public static final String PASSWORD = "abc12345";

    private AppTestSupport() {
    }

    public static String newPhone() {
        return "13" + String.format("%09d", Math.abs(System.nanoTime()) % 1000000000L);
    }

    /** POSTs a form to the app's fixed backend address (the JVM's proxy setting sends it to the stand-in). */
    public static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://203.0.113.10:8080" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** What the backend stand-in has printed so far. */
    public static String backendLog() throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/stubs/backend.log")), StandardCharsets.UTF_8);
    }

    /** The last SMS code that the backend stand-in printed for this phone. */
    public static String smsCode(String phone) throws Exception {
        Matcher m = Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(backendLog());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Registers a user on the backend (which creates its XMPP account); returns its XMPP account. */
    public static String registerOnBackend(String phone) throws Exception {
        post("/moblie/send_sms_for_register.do", "phone", phone, "flag", "reg");
        String answer = post("/moblie/add_new_user.do", "phone", phone, "phone_code", smsCode(phone), "password", PASSWORD);
        Matcher m = Pattern.compile("\"openfireaccount\":\"([^\"]+)\"").matcher(answer);
        assertTrue(answer, m.find());
        return m.group(1);
    }

    /** Runs the main looper, its clock included (screens post delayed reloads), until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** Starts the app as the launcher does and returns the activity it shows. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.bindServices(app);
        return Host.follow(Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 1500), 500);
    }

    /** Waits until the activity starts another one, then starts that one and returns it. */
    public static Activity next(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Host.start(intent, 500);
    }

    /** From a fresh start: the chooser, then the login screen with phone and password, up to the main tabs. */
    public static Activity login(String phone, String password) throws Exception {
        Activity chooser = launch();
        chooser.findViewById(R.id.tologin).performClick();
        Activity login = next(chooser);
        ((EditText) login.findViewById(R.id.loginUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.login).performClick();
        return next(login);
    }
}
