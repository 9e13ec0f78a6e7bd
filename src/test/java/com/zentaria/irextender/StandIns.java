package com.zentaria.irextender;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What lies outside the app in a run: the WAN broker (mosquitto), the IR extender boards and the
 * IR code server (stubs/), started once per JVM, and the host's part of Robolectric (Paho's
 * service bound, the phone on a Wi-Fi network on this machine).
 */
public final class StandIns {
    public static final String BOARD_1 = "aabbccddee01", BOARD_2 = "aabbccddee02", NEW_BOARD = "aabbccddee03";
    public static final File BOARD_LOG = new File("target/board.log");
    private static MqttService paho;
    private static long lastPing;
    private static final List<Process> processes = new ArrayList<Process>();

    public static synchronized void start() throws Exception {
        if (!processes.isEmpty()) return;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> processes.forEach(Process::destroy)));
        run(new File("target/wan-broker.log"), "mosquitto", "-c", "stubs/mosquitto-wan.conf");
        waitForPort("127.0.0.1", GlobalVariable.server_WAN_mqtt_port);
        run(BOARD_LOG, "/usr/bin/python3", "-u", "stubs/board.py", "--board", "127.0.0.2=" + BOARD_1,
                "--board", "127.0.0.3=" + BOARD_2, "--new", "127.0.0.4=" + NEW_BOARD);
        run(new File("target/irserver.log"), "/usr/bin/python3", "-u", "stubs/irserver.py");
        waitForPort("127.0.0.2", GlobalVariable.server_LAN_mqtt_port);
        waitForPort("127.0.0.3", GlobalVariable.server_LAN_mqtt_port);
        waitForPort("127.0.0.1", 5566);
        for (int i = 0; i < 100 && !boardLog().contains("READY"); i++) Thread.sleep(100);
    }

    private static void run(File log, String... command) throws Exception {
        processes.add(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start());
    }

    private static void waitForPort(String host, int port) throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(host, port), 200);
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(host + ":" + port + " did not open");
    }

    public static String boardLog() throws Exception {
        return new String(Files.readAllBytes(BOARD_LOG.toPath()), StandardCharsets.UTF_8);
    }

    /** Binds Paho's service, as Android would, and puts the phone on 127.0.0.1/8 with the new board as gateway. */
    public static void host() {
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = paho = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android: unbinding leaves the client its service
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        dhcp.gateway = 0x0400007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** The user's way to the boards: the IR extender list finds them and connects both. */
    public static IR_SmartConfig connectBoards() throws Exception {
        IR_SmartConfig list = Robolectric.buildActivity(IR_SmartConfig.class).setup().get();
        if (!idleUntil(() -> connectedBoards(list) == 2, 20000)) throw new AssertionError("the boards did not connect");
        return list;
    }

    public static int connectedBoards(Context context) {
        int n = 0;
        for (Connection c : Connections.getInstance(context).getConnections().values()) {
            if (c.getConnectionType() == Connection.ConnectionType.LAN && c.isConnected()) n++;
        }
        return n;
    }

    /** Robolectric keeps alarms without firing them: the host fires Paho's keep-alive alarms, each client pings when due. */
    private static void firePings() {
        if (paho == null || System.currentTimeMillis() - lastPing < 1000) return;
        lastPing = System.currentTimeMillis();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) paho.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().startsWith("MqttService.pingSender.")) alarms.fireAlarm(alarm);
        }
    }

    /** Runs the main looper (where Paho calls back) until done says so, or timeout ms pass. */
    public static boolean idleUntil(java.util.function.BooleanSupplier done, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper();
            firePings();
            Thread.sleep(50);
        }
        return true;
    }
}
