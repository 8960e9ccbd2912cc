package com.talvinix;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A test against a fresh stand-in server with the plug-in enabled. */
public abstract class PluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    TestServer host;

    @Before
    public void start() throws Exception {
        // A fresh folder and a new server for each test, so no known-pigs file carries over
        // between tests.
        host = new TestServer(folder.getRoot()).enable();
    }
}
