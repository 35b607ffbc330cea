package com.dranotra.dell.brz002;

import org.junit.rules.ExternalResource;

import java.io.File;

import stubserver.StubServer;

/**
 * Starts a fresh stand-in server for each test on a free port of this machine and points the app
 * at it through the brz.server setting.
 */
public class ServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(new File("stubs/server/data")).start(0);
        System.setProperty("brz.server", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("brz.server");
    }
}
