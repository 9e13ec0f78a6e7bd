/*
 * Checks that the device list reports a server it cannot reach. After setUp calls StandIns.start
 * and StandIns.host, the test confirms the all-devices URL is reachable. It then ends the child
 * process running stubs/irserver.py and waits until its port refuses connections. Finally it opens
 * the device list and expects a cannot-connect toast, no adapter, an unreachable URL and a screen
 * still open.
 */
package com.zentaria.irextender.db;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.R;
import com.zentaria.irextender.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;

import static com.zentaria.irextender.db.AddTvRemoteTest.openDevices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.host();
    }

    @Test
    public void showsTheDeviceListCannotConnect() throws Exception {
        String devicesPage = GlobalVariable.url_all_devices.substring("http://".length());
        // Proving the server is reachable first means the later false result comes from the
        // shutdown and not from a bad URL.
        assertTrue(new FoolProof().isURLReachable(RuntimeEnvironment.getApplication(), devicesPage));
        // the IR code server this JVM started goes down
        ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("stubs/irserver.py"))
                .forEach(ProcessHandle::destroy);
        // Polls for up to 5000 ms. A connect that succeeds returns false and keeps waiting, and
        // any exception counts as the server being down.
        assertTrue(StandIns.idleUntil(() -> { try (Socket s = new Socket("127.0.0.1", 5566)) { return false; } catch (Exception e) { return true; } }, 5000));
        SelectDeviceActivity devices = openDevices();
        // The toast may appear only after later looper passes, so the test waits up to 10 s for
        // one before it reads the text.
        assertTrue(StandIns.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(devices.getString(R.string.cannot_connect_server), ShadowToast.getTextOfLatestToast());
        assertNull(devices.getListView().getAdapter());
        assertFalse(new FoolProof().isURLReachable(devices, devicesPage));
        // After the failure the screen stays open and does not finish.
        assertFalse(devices.isFinishing());
    }
}
