// Stand-in data reader for the backend and lock stand-ins: the rooms file they share.
package com.mitanor.stubs;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Stand-in support: reads rooms.properties, the data file that KeyBackendServer (the backend) and
 * SimulatedLock (a door's lock) share, from the project root the build runs in.
 */
final class Rooms {
  static final Path FILE = Paths.get(System.getProperty("user.dir"), "stubs", "host", "com", "mitanor", "stubs", "rooms.properties");

  private final Properties properties = new Properties();

  Rooms() throws IOException {
    try (Reader reader = Files.newBufferedReader(FILE)) {
      properties.load(reader);
    }
  }

  /**
   * The BLE protocol version as hex, for example "0100".
   */
  String version() {
    return properties.getProperty("version");
  }

  /**
   * The key image and the authentication secret (hex) of a room's key type, or null when the file
   * has no such key.
   */
  String[] key(String companyId, String roomId, String keyType) {
    String value = properties.getProperty(companyId + "/" + roomId + "/" + keyType);
    return value == null ? null : value.trim().split("\\s+");
  }
}
