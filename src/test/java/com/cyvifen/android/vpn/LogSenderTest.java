package com.cyvifen.android.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.time.Duration;

import standin.BackendStandIn;

/** Log lines go through LogSender to the UDP logger (port 8077) of the server. */
@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {

    /** Runs this test's log lines that the app handed to LogSender, in order. */
    private static void runLogSender(ServiceController<LogSender> sender) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (next.getComponent().getClassName().equals(LogSender.class.getName())
                    && next.getStringExtra(LogSender.extraKey).startsWith("test "))
                sender.withIntent(next).startCommand(0, 1);
    }

    private static boolean arrived(String message) throws InterruptedException {
        String line = DeviceInfo.deviceId + ": " + message;
        for (int i = 0; i < 50 && !BackendStandIn.logLines.contains(line); i++)
            Thread.sleep(100);
        return BackendStandIn.logLines.contains(line);
    }

    @Test
    public void linesReachLoggerWithinPerMinuteLimit() throws Exception {
        BackendStandIn server = BackendStandIn.start(0, Files.createTempDirectory("backend").toFile(), 8077);
        try {
            // the application resolved the server's address and opened the logger socket
            for (int i = 0; i < 50 && PrimaryServerClient.loggerSocket == null; i++)
                Thread.sleep(100);
            ServiceController<LogSender> sender = Robolectric.buildService(LogSender.class).create();

            for (int i = 0; i < LogSender.limit + 5; i++)
                PrimaryServerClient.sendLog("test line " + i);
            VpnLoop.logMessage(true, "test important");
            runLogSender(sender);
            assertTrue(arrived("test important"));
            int lines = 0;
            for (String line : BackendStandIn.logLines.toArray(new String[0]))
                if (line.contains(": test line "))
                    lines++;
            assertEquals(LogSender.limit, lines);
            assertFalse(BackendStandIn.logLines.contains(DeviceInfo.deviceId + ": test line " + LogSender.limit));

            // the next minute lets lines through again
            ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
            PrimaryServerClient.sendLog("test next minute");
            runLogSender(sender);
            assertTrue(arrived("test next minute"));
        } finally {
            server.stop();
        }
    }
}
