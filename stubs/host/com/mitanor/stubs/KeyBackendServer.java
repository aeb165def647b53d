// Stand-in for the backend that issues room keys (the API host Settings names): a small HTTP server on this machine.
package com.mitanor.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * Stand-in for the backend that issues room keys (the API host of Settings.API_URL): answers the
 * form POST of KeyServiceImp ("key/get" with company_id, room_id, cell_phone, key_type) from
 * rooms.properties, with {"err":0,"dt":{"key":{"electric_key":<hex>}}} where the hex is the key in
 * the TLV layout SaltoAccessKey parses (tag 00 version, 01 image, 02 authentication; one length
 * byte each), or err 1 for a room or key type the file lacks. Listens on this machine's loopback
 * address; point the app at url() with -Dmitanor.api.url.
 */
public final class KeyBackendServer {
  private final Rooms rooms;
  private final HttpServer server;

  private KeyBackendServer(int port) throws IOException {
    rooms = new Rooms();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/key/get", this::getKey);
  }

  /**
   * Starts the server on the given port, or on a free one when port is 0.
   */
  public static KeyBackendServer start(int port) throws IOException {
    KeyBackendServer backend = new KeyBackendServer(port);
    backend.server.start();
    return backend;
  }

  public void stop() {
    server.stop(0);
  }

  /**
   * The API base URL, ending in "/", for the mitanor.api.url system property.
   */
  public String url() {
    InetSocketAddress address = server.getAddress();
    return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
  }

  private void getKey(HttpExchange exchange) throws IOException {
    Map<String, String> form = new HashMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String pair : body.split("&")) {
      String[] nameAndValue = pair.split("=", 2);
      if (nameAndValue.length == 2) {
        form.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
      }
    }

    Map<String, Object> answer = new HashMap<>();
    String[] key = rooms.key(form.get("company_id"), form.get("room_id"), form.get("key_type"));
    if (key == null) {
      answer.put("err", 1);
      answer.put("msg", "Unknown room or key type");
    } else {
      Map<String, String> electricKey = new HashMap<>();
      electricKey.put("electric_key", buildKeyHex(rooms.version(), key[0], key[1]));
      answer.put("err", 0);
      answer.put("dt", Map.of("key", electricKey));
    }

    byte[] response = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(200, response.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(response);
    }
  }

  private static String buildKeyHex(String version, String image, String authentication) {
    ByteArrayOutputStream tlv = new ByteArrayOutputStream();
    String[] values = {version, image, authentication};
    for (int tag = 0; tag < values.length; tag++) {
      byte[] value = HexFormat.of().parseHex(values[tag]);
      tlv.write(tag);
      tlv.write(value.length);
      tlv.writeBytes(value);
    }
    return HexFormat.of().withUpperCase().formatHex(tlv.toByteArray());
  }

  /**
   * Runs the backend by hand: the optional argument is the port (default 0, a free one).
   */
  public static void main(String[] args) throws IOException {
    KeyBackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Key backend listening; start the app with -Dmitanor.api.url=" + backend.url());
  }
}
