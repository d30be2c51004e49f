package com.cyvilio.petowner.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.dataModels.models.Goal;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.network.request.LoginRequest;
import com.cyvilio.petowner.network.request.RemovePetGoalRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Requests reach an HTTP server through NetworkManager and PetPaceHurlStack, and replies reach their listeners. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    private static final LinkedBlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            received.add(new String[] {exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    body.toString("UTF-8"), exchange.getRequestHeaders().getFirst("platform_name")});
            byte[] reply = "{\"token\":\"abc\",\"success\":true}".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("petowner.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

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

        assertEquals("abc", await(reply).getString("token"));
        String[] sent = received.poll(5, TimeUnit.SECONDS);
        assertEquals("POST", sent[0]);
        assertEquals("/auth/login", sent[1]);
        JSONObject body = new JSONObject(sent[2]);
        assertEquals("ann@example.com", body.getString("username"));
        assertEquals("secret1", body.getString("password"));
        assertEquals("android", sent[3]);
    }

    @Test
    public void deleteCarriesItsBody() throws Exception {
        Pet pet = new Pet();
        pet.setPetID(7);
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
}
