/*
 * Holds the fixtures that test classes reach through static imports: the store folder, the
 * server's base URL and the Spring context, all set once by the static initializer, plus helpers
 * to get beans and download links.
 */
package com.weltato.fileserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import standin.FileCenterStandIn;

/**
 * Starts the stand-in servers of stubs/ once per test run on a free loopback port, points the
 * settings at them with system properties and loads the project's Spring context.
 */
final class StandInContext {

    static final Path STORE;
    static final String BASE;
    static final ClassPathXmlApplicationContext CONTEXT;

    static {
        try {
            STORE = Files.createTempDirectory("standin-store");
            // Port 0 lets the server pick a free port. The ids and keys here must equal the
            // properties set below, because the server refuses requests signed with anything else.
            int port = new FileCenterStandIn(STORE, "test-customer", "test-key", "test-sms", "test-sms-key").start(0);
            BASE = "http://127.0.0.1:" + port + "/";
            // These are set before the context is built, so they are in place when it loads;
            // fileServerUrlLocal reaches the same server through localhost.
            System.setProperty("fileServerUrl", BASE);
            System.setProperty("fileServerUrlLocal", "http://localhost:" + port + "/");
            System.setProperty("nasServerUrl", BASE + "nas");
            System.setProperty("smsServerUrl", BASE + "sms/");
            System.setProperty("customerId", "test-customer");
            System.setProperty("customerKey", "test-key");
            System.setProperty("smsCustomerId", "test-sms");
            System.setProperty("smsCustomerKey", "test-sms-key");
            CONTEXT = new ClassPathXmlApplicationContext("fileserver-context.xml");
        } catch (IOException e) {
            // If startup fails, class initialization fails, and any later use of this class in the
            // run fails with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private StandInContext() {
    }

    static <T> T bean(Class<T> type) {
        return CONTEXT.getBean(type);
    }

    static byte[] fetch(String url) throws IOException {
        // An HTTP error status, such as the server's 404 for a missing file, makes openStream
        // throw an IOException instead of returning the error text.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static String fetchText(String url) throws IOException {
        return new String(fetch(url), "UTF-8");
    }
}
