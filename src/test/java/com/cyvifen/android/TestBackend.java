package com.cyvifen.android;

import com.cyvifen.android.vpn.CyviFenApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.BackendStandIn;

/** Starts the backend stand-in on free ports with the given replies and points the app at it. */
public final class TestBackend {
    /** A small PNG image for the stand-in's images and the saved picture files. */
    public static final byte[] PNG = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4nGP4z8AARAwoFABE0AX7pM/egAAAAABJRU5ErkJggg==", 0);
    public static File dataDir;

    public static BackendStandIn start(String... replyLines) throws IOException {
        dataDir = Files.createTempDirectory("backend").toFile();
        replies(replyLines);
        BackendStandIn.requests.clear();
        BackendStandIn server = BackendStandIn.start(0, dataDir, 0);
        CyviFenApplication.serverHost = "localhost:" + server.port();
        return server;
    }

    /** The stand-in answers with these replies from now on. */
    public static void replies(String... replyLines) throws IOException {
        Files.write(new File(dataDir, "replies.properties").toPath(), String.join("\n", replyLines).getBytes("UTF-8"));
    }

    /** The fields of the last request for the command that reached the stand-in, or null. */
    public static java.util.Map<String, String> lastRequest(String command) {
        synchronized (BackendStandIn.requests) {
            for (int i = BackendStandIn.requests.size() - 1; i >= 0; i--)
                if (command.equals(BackendStandIn.requests.get(i).get("command")))
                    return BackendStandIn.requests.get(i);
        }
        return null;
    }
}
