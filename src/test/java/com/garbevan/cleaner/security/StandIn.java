package com.garbevan.cleaner.security;

import com.garbevan.cleaner.stubs.StandInServer;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in server (stubs/server) around each test: {@code @Rule public StandIn standIn =
 * new StandIn();} then configure {@code standIn.server} (setLatest, addBlack, addWhite) and read
 * {@code standIn.server.rates}. Its certificate is the test JVM's trust store (pom.xml argLine).
 */
public class StandIn extends ExternalResource {

    public final StandInServer server = new StandInServer();

    @Override
    protected void before() throws Exception {
        server.start(System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword"));
    }

    @Override
    protected void after() {
        server.stop();
    }
}
