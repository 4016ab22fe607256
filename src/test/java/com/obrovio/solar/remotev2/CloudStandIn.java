/*
 * Starts the Node cloud server as a child process and learns its port from the server's first
 * output line. The constructor then stores that address as the app's server address. Later calls
 * go over plain HTTP with OkHttp, one new client per request. stop destroys the process and then
 * waits for it.
 */
package com.obrovio.solar.remotev2;

import com.obrovio.solar.remotev2.models.TinyDB;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the cloud stand-in (stubs/cloud/server.js) on a free port of 127.0.0.1 and points the
 * app's server_address setting at it. Tests give it values and weather through post/put.
 */
public class CloudStandIn {

    private final Process process;
    public final int port;

    public CloudStandIn() throws IOException {
        // The port is not fixed here; the one actually used is read back from the first output
        // line. Stderr is inherited so server errors appear in the test output.
        process = new ProcessBuilder("node", "stubs/cloud/server.js", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server prints a line; readLine gives null if the process exits first.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening ")) {
            process.destroy();
            throw new IOException("cloud stand-in did not start: " + line);
        }
        // For example, "listening 43211" gives 43211; trim drops trailing whitespace.
        port = Integer.parseInt(line.substring("listening ".length()).trim());
        // This can only run once the port is known; from then on the app's cloud requests reach
        // this process.
        new TinyDB(RuntimeEnvironment.getApplication()).putString("server_address", address());
    }

    public String address() {
        return "127.0.0.1:" + port;
    }

    public String get(String path) throws IOException {
        Request request = new Request.Builder().url("http://" + address() + path).build();
        // execute is synchronous and the body is returned whatever the HTTP status.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    public String post(String path, String json) throws IOException {
        return send("POST", path, json);
    }

    public String put(String path, String json) throws IOException {
        return send("PUT", path, json);
    }

    private String send(String method, String path, String json) throws IOException {
        Request request = new Request.Builder().url("http://" + address() + path)
                .method(method, RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // waitFor blocks until the process has exited, so a later test does not start while it is
        // still running.
        process.waitFor();
    }
}
