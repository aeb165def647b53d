package com.mitanor.domain.services.network;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mitanor.domain.model.ElectricAccessKey;
import com.mitanor.domain.settings.Settings;
import com.mitanor.stubs.KeyBackendServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetworkServiceImpTest {
    /**
     * The request body sent to key/get in every test.
     */
    private static final String ROOM_101_DOOR = "company_id=1&room_id=101&cell_phone=555&key_type=door";
    private KeyBackendServer backend;
    /**
     * Points at a loopback port whose socket was closed at once, so nothing is expected to answer
     * there.
     */
    private String closedUrl;

    @Before
    public void startBackend() throws Exception {
        backend = KeyBackendServer.start(0);
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The port is read while the socket is bound; the try block then releases it.
            closedUrl = "http://" + host + ":" + socket.getLocalPort() + "/";
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("mitanor.api.url");
        System.clearProperty("mitanor.api.partner.url");
    }

    private NetworkServiceImp service(String apiUrl, String partnerUrl) {
        System.setProperty("mitanor.api.url", apiUrl);
        System.setProperty("mitanor.api.partner.url", partnerUrl);
        // A new client, Settings and Gson each time, built after the properties are set.
        return new NetworkServiceImp(new OkHttpClient(), new Settings(), new Gson());
    }

    private static TestObserver<ElectricAccessKey> post(NetworkServiceImp service, boolean isPartnerAPI, String data) {
        // awaitCount(1) waits until one value arrives or the stream ends, so error cases return
        // too.
        return service.post(ElectricAccessKey.class, isPartnerAPI, "key/get", data, "key").test()
                .awaitCount(1);
    }

    @Test
    public void postEmitsTheKeyUnderDtParsedWithGsonThenCompletes() {
        TestObserver<ElectricAccessKey> observer = post(service(backend.url(), closedUrl), false, ROOM_101_DOOR);
        // The backend's door key for room 101 is expected to start with "00".
        assertTrue(observer.values().get(0).getElectricKey().startsWith("00"));
        // Waits up to 5 seconds for the stream to end after its value, then requires completion
        // rather than an error.
        assertTrue(observer.awaitTerminalEvent(5, TimeUnit.SECONDS));
        observer.assertComplete();
    }

    @Test
    public void partnerFlagPostsToThePartnerApi() {
        // The main API URL is closed, so a key can only have come from the partner URL.
        assertTrue(post(service(closedUrl, backend.url()), true, ROOM_101_DOOR).values().get(0)
                .getElectricKey().startsWith("00"));
    }

    @Test
    public void errorAnswerNetworkFailureAndBadJsonGiveAnError() throws Exception {
        // Answers under /refused/ with err 1 (and a dt that must be ignored), elsewhere with no JSON.
        HttpServer answers = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answers.createContext("/", exchange -> {
            // Under /refused/ the answer carries err 1 along with a key, which must still give no
            // value; any other path gets an HTML body that is not JSON.
            byte[] body = (exchange.getRequestURI().getPath().startsWith("/refused/")
                    ? "{err:1, dt:{key:{electric_key:'00'}}}" : "<html>busy</html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answers.start();
        String answersUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + answers.getAddress().getPort() + "/";
        try {
            // Three failures in turn: an error answer, a refused connection and a non-JSON body.
            // Both URLs are the same, so the partner flag has no effect here.
            for (String apiUrl : new String[] {answersUrl + "refused/", closedUrl, answersUrl}) {
                post(service(apiUrl, apiUrl), false, ROOM_101_DOOR).assertNoValues().assertError(Exception.class);
            }
        } finally {
            answers.stop(0);
        }
    }
}
