package com.pellaro;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.Main;

/** Test classes with a stand-in server of their own, started before the first test and stopped after the last; the app finds it through aoao.server. */
public abstract class WithServer {
    protected static Main server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Main.start(0);
        System.setProperty("aoao.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
