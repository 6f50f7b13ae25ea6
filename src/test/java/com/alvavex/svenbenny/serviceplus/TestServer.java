/*
 * Launches the server as a separate java process on a free port, waits for its first output line,
 * and then drains its merged output into a list on a background thread so that count can query it
 * from the test thread. stop kills the process and waits for it to exit.
 */
package com.alvavex.svenbenny.serviceplus;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the ServicePlus server replacement (stubs/serviceplus) as a child process on a free port and
 * keeps the request lines it logs.
 */
public final class TestServer {
  public final String url;
  private final Process process;
  private final List<String> log = new ArrayList<>();

  public TestServer() throws Exception {
    int port;
    // Port 0 makes the OS pick a free port; the socket is closed again so the child can bind that
    // port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    url = "http://127.0.0.1:" + port + "/";
    // Runs the server's single source file with the JDK's own java; the working directory is
    // user.dir so the relative stubs paths resolve, and stderr is merged into the read stream.
    process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "stubs/serviceplus/ServicePlusServer.java", String.valueOf(port), "stubs/serviceplus/data")
        .directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
    // Kills the child if the JVM exits without stop being called.
    Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
    // Blocks until the first line arrives, so the constructor returns only once the server reports
    // that it is listening.
    if (!out.readLine().startsWith("ServicePlus server listening")) {
      throw new IllegalStateException("server did not start");
    }
    // The reading thread ends when the stream closes after the process dies; its exceptions are
    // dropped.
    new Thread() {
      @Override
      public void run() {
        try {
          for (String line; (line = out.readLine()) != null; ) {
            // Locked because count reads the list on the test thread.
            synchronized (log) {
              log.add(line);
            }
          }
        } catch (Exception e) {
        }
      }
    }.start();
  }

  /** The number of logged lines starting with the given request, e.g. "GET /v5/library 200". */
  public int count(String start) {
    int n = 0;
    synchronized (log) {
      for (String line : log) {
        n += line.startsWith(start) ? 1 : 0;
      }
    }
    return n;
  }

  /** Ends the server and waits until it is gone, so that the next request finds no server. */
  public void stop() {
    process.destroy();
    try {
      // Waits for exit so the port is closed before the next request.
      process.waitFor();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
