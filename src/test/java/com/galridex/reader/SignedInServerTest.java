package com.galridex.reader;

import com.galridex.stubs.ReaderServer;

import org.junit.After;
import org.junit.Before;

/** Base of the tests that run against the backend replacement with Ann signed in. */
public abstract class SignedInServerTest {

    protected ReaderServer server;

    @Before
    public void startServerAndSignIn() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.login("ann@example.com", "secret1");
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
