package jp.cyriria.host;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stand-in for the RMS real-time server (stubs/rms/server.js: Node.js, socket.io 0.9;
 * `npm ci` in stubs/rms installs it) once for this process, on the port of the app's rmsUrl, and
 * stops it when the process ends. publish() plays the game server's part: it posts an event into a
 * channel, and the server relays it to the channel's members. The console's "rms.publish" does so.
 */
public class RmsServer {
    private static RmsServer running;

    /** rms.publish <channel> <event> [params as JSON]: publishes into a channel the bridge joins. */
    public static final Console.HostCommand PUBLISH = new Console.HostCommand() {
        @Override
        public void run(Console console, List<String> args) throws Exception {
            if (args.size() < 2) {
                throw new IllegalArgumentException("rms.publish <channel> <event> [params as JSON]");
            }
            JSONObject body = new JSONObject().put("channel", args.get(0)).put("event", args.get(1))
                    .put("params", new JSONObject(args.size() > 2 ? args.get(2) : "{}"));
            System.out.println("=> " + start().publish(body));
        }
    };

    private final URL url;
    private Process process;

    private RmsServer(URL url) {
        this.url = url;
    }

    /** Starts the server once for this process, where the app's rmsUrl points, and returns it. */
    public static synchronized RmsServer start() throws IOException {
        if (running == null) {
            Context app = RuntimeEnvironment.getApplication();
            RmsServer rms = new RmsServer(new URL(app.getString(app.getResources().getIdentifier(
                    "rmsUrl", "string", app.getPackageName()))));
            rms.process = new ProcessBuilder("node", "stubs/rms/server.js", String.valueOf(rms.url.getPort()))
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            final Process process = rms.process;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    process.destroy();
                }
            });
            // The server prints one line once it listens; its standard input stays open until we end.
            String line = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
            if (line == null || !line.startsWith("listening")) {
                process.destroy();
                throw new IOException("the RMS stand-in did not start (npm ci in stubs/rms?): " + line);
            }
            running = rms;
        }
        return running;
    }

    /**
     * Posts {"channel", "event", "params"} (with "app_id" and "provider_id" for an RmsClient's
     * channel) and returns the server's answer: {"room", "event", "receivers"}.
     */
    public JSONObject publish(JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url, "/publish").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            answer.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(answer.toString("UTF-8"));
    }
}
