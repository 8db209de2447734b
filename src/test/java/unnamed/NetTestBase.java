/*
 * Starts a ReplacementServer before each test and points the host setting at it; afterwards it
 * stops the server and clears the HostSetting property, so one test's host never leaks into the
 * next.
 */
package unnamed;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import replacements.ReplacementServer;

/** The network tests' host: the replacement servers, with the host setting pointing at them. */
public abstract class NetTestBase {
    protected ReplacementServer server;
    protected Context context;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        server.useAsHostBase();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HostSetting.KEY);
    }
}
