/*
 * Sends real HTTP requests from the app's request classes to a local JDK HttpServer started once
 * for the class. The server records each request's method, path, body and platform_name header in
 * a shared queue, and it answers every request with the same JSON object. Each test queues a
 * request through NetworkManager, pumps the main looper until the listener gets a reply, then
 * polls the queue for what was sent. The base URL goes in a system property set before any test
 * runs. Every test must consume exactly its own queue entries, or later polls read the wrong
 * request.
 */
package com.cyvilio.petowner.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.dataModels.models.Goal;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.PetEvent;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.manager.StaticDataManager;
import com.cyvilio.petowner.network.request.LoginRequest;
import com.cyvilio.petowner.network.request.RemovePetGoalRequest;
import com.cyvilio.petowner.network.request.UpdatePetEventRequest;
import com.cyvilio.petowner.network.request.UpdatePetRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Requests reach an HTTP server through NetworkManager and PetPaceHurlStack, and replies reach their listeners. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /**
     * One entry per request: method, URI, body as UTF-8, and the platform_name header.
     */
    private static final LinkedBlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole request body until the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            received.add(new String[] {exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    body.toString("UTF-8"), exchange.getRequestHeaders().getFirst("platform_name")});
            // Every path gets this object. A request that expects a list therefore fails, which is
            // how the breed test forces its failures.
            byte[] reply = "{\"token\":\"abc\",\"success\":true}".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The real port is known only after start, and it is written into the property the tests
        // send to.
        System.setProperty("petowner.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Idles the main looper up to 200 times with 25 ms pauses, about five seconds, so replies
     * posted there reach the listener. It returns null on timeout, and the caller then fails on
     * its next use of the reply.
     */
    private static <T> T await(AtomicReference<T> reply) throws InterruptedException {
        for (int i = 0; i < 200 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return reply.get();
    }

    @Test
    public void postSendsBodyAndHeadersAndDeliversParsedReply() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PPApplication);
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        LoginRequest request = new LoginRequest("ann@example.com", "secret1");
        request.setListener(reply::set);
        NetworkManager.getInstance().addToRequestQueue(request);

        // The listener gets the reply already parsed into a JSONObject.
        assertEquals("abc", await(reply).getString("token"));
        String[] sent = received.poll(5, TimeUnit.SECONDS);
        assertEquals("POST", sent[0]);
        assertEquals("/auth/login", sent[1]);
        JSONObject body = new JSONObject(sent[2]);
        assertEquals("ann@example.com", body.getString("username"));
        assertEquals("secret1", body.getString("password"));
        // Every request carries the platform_name header with the value android.
        assertEquals("android", sent[3]);
    }

    @Test
    public void deleteCarriesItsBody() throws Exception {
        Pet pet = new Pet();
        pet.setPetID(7);
        // The goal is built from JSON, and the DELETE body must carry these same fields.
        Goal goal = new Goal(new JSONObject("{\"id\":12,\"petId\":7,\"type\":\"activity\",\"target\":60}"));
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        RemovePetGoalRequest request = new RemovePetGoalRequest(pet, goal);
        request.setListener(reply::set);
        NetworkManager.getInstance().addToRequestQueue(request);

        assertNotNull(await(reply));
        String[] sent = received.poll(5, TimeUnit.SECONDS);
        assertEquals("DELETE", sent[0]);
        assertEquals("/goal", sent[1]);
        JSONObject body = new JSONObject(sent[2]);
        assertEquals(7, body.getInt("petId"));
        assertEquals(60, body.getInt("target"));
        assertEquals(12, body.getInt("id"));
    }

    @Test
    public void idsAndDatesGoOutInAsciiDigitsOnAPhoneInArabic() throws Exception {
        Pet pet = new Pet();
        pet.setPetID(3);
        Calendar birth = Calendar.getInstance();
        // Seconds are left as they are; only the date is sent.
        birth.set(2020, Calendar.MAY, 17, 12, 0);
        pet.setDateOfBirth(birth.getTimeInMillis());
        PetEvent event = new PetEvent();
        event.parse(new JSONObject("{\"id\":7,\"category\":\"care\",\"event\":\"walk\",\"eventDisplay\":\"Walk\",\"time\":0,\"status\":3}"));
        Locale phone = Locale.getDefault();
        // Egyptian Arabic formats numbers with non-ASCII digits by default. Only construction runs
        // under it, and the finally block restores the locale so other tests are unaffected.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        UpdatePetEventRequest eventRequest;
        UpdatePetRequest petRequest;
        try {
            eventRequest = new UpdatePetEventRequest(pet, event, "Long walk", 0, null);
            petRequest = new UpdatePetRequest(pet);
        } finally {
            Locale.setDefault(phone);
        }

        AtomicReference<JSONObject> eventReply = new AtomicReference<>();
        eventRequest.setListener(eventReply::set);
        NetworkManager.getInstance().addToRequestQueue(eventRequest);
        await(eventReply);
        // Event id 7 and pet id 3 must appear in ASCII digits in the path.
        assertEquals("/events/7/pet/3", received.poll(5, TimeUnit.SECONDS)[1]);

        AtomicReference<JSONObject> petReply = new AtomicReference<>();
        petRequest.setListener(petReply::set);
        NetworkManager.getInstance().addToRequestQueue(petRequest);
        await(petReply);
        String[] sent = received.poll(5, TimeUnit.SECONDS);
        assertEquals("/my/pets/3", sent[1]);
        // The date of birth goes out as yyyy-MM-dd in ASCII digits.
        assertEquals("2020-05-17", new JSONObject(sent[2]).getString("dob"));
    }

    @Test
    public void onlyAConnectedNetworkMakesTheConnectionAvailable() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager networks = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing first means only the networks added below count.
        networks.clearAllNetworks();
        // A network that went away before its info was read has none; the Wi-Fi one has lost its connection.
        networks.addNetwork(ShadowNetwork.newInstance(1), null);
        networks.addNetwork(ShadowNetwork.newInstance(2), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkManager.connectionIsAvailable(app));
        networks.addNetwork(ShadowNetwork.newInstance(3), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // One connected mobile network is enough, even alongside the disconnected ones.
        assertTrue(NetworkManager.connectionIsAvailable(app));
    }

    @Test
    public void breedListsThatBothFailReportOnce() throws Exception {
        AtomicInteger reports = new AtomicInteger();
        // The server answers an object where a list is due, so both breed requests fail.
        StaticDataManager.getAllBreedsData(error -> reports.incrementAndGet());
        // Both breed requests must reach the server before the failures are counted.
        assertNotNull(received.poll(5, TimeUnit.SECONDS));
        assertNotNull(received.poll(5, TimeUnit.SECONDS));
        // About one second of idling lets both error replies reach the callback, so a second
        // report would be counted here.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, reports.get());
    }
}
