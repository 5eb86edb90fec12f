/*
 * Keeps one process-wide registry that starts one UpdateChecker thread for each component name.
 * The checkers call back through the static helpers to fetch an update package over a URL and to
 * report the installation result. fetch throws while the update location property is unset.
 * install only logs whether an update passed verification.
 */
package com.bravirel.net2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the library's components and keeps an update check running for
 * each. Updates are looked up under the location given by the system property
 * {@value #UPDATE_LOCATION}; while it is not set, no check contacts any host.
 */
public class ClientRegistry {
    public static final String UPDATE_LOCATION = "com.bravirel.update.location";

    /**
     * Created lazily under the class lock on the first getInstance call.
     */
    private static ClientRegistry instance;

    private final Logger logger = Logger.getLogger(ClientRegistry.class);
    private final Map checkers = new HashMap();

    public static synchronized ClientRegistry getInstance() {
        if (instance == null) {
            instance = new ClientRegistry();
        }
        return instance;
    }

    /**
     * Starts the update check of a component once.
     */
    public synchronized void register(String name, String key, String checksum) {
        // A repeated name is ignored, so the first key and checksum stay in effect for that
        // component.
        if (!checkers.containsKey(name)) {
            UpdateChecker checker = new UpdateChecker(this, name, key, checksum);
            checkers.put(name, checker);
            checker.start();
        }
    }

    private UpdatePackage fetch(String name) throws IOException {
        String location = System.getProperty(UPDATE_LOCATION);
        if (location == null) {
            throw new IOException("no update location");
        }
        // The address is the property value followed by the name, URL-encoded in UTF-8, so the
        // name "a b" is appended as "a+b".
        InputStream in = new URL(location + URLEncoder.encode(name, "UTF-8")).openStream();
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole response into memory in 4096-byte chunks. The finally block closes
            // the stream even when reading fails.
            for (int n; (n = in.read(buffer)) != -1;) {
                data.write(buffer, 0, n);
            }
            return new UpdatePackage(name, data.toByteArray());
        } finally {
            in.close();
        }
    }

    /**
     * Only logs the result: info when the update was verified, warn when it was not.
     */
    void install(UpdatePackage update, boolean verified) {
        if (verified) {
            logger.info("update " + update.getName() + " installed");
        } else {
            logger.warn("update " + update.getName() + " failed verification and was not installed");
        }
    }

    static Logger getLogger(ClientRegistry registry) {
        return registry.logger;
    }

    static UpdatePackage fetchPackage(ClientRegistry registry, String name, String key, String token) throws IOException {
        return registry.fetch(name);
    }

    static ClientRegistry getInstaller(ClientRegistry registry) {
        return registry;
    }
}
