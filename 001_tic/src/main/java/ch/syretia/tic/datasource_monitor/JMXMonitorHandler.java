package ch.syretia.tic.datasource_monitor;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class JMXMonitorHandler {

    private volatile boolean isRunning = false;
    private JMXConnection conn;

    /**
     * Creates a handler connected to the JMX server at the given URI.
     *
     * @param JMXuri the JMX service URI
     */
    public JMXMonitorHandler(final String JMXuri) {

        try {
            this.conn = new JMXConnection(JMXuri);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts a data source monitor that will query to the mbean mentioned in params parameter
     *
     * @param params mbean params including 'dataSourceON', 'attributes', 'testingDuration' and 'timeout'
     * @return the focused mbeans results for the <code>testingDuration</code>
     */
    public CompletableFuture<List<Result>> run(final Config params) {
        // Only one run at a time: the flag is set before the task is queued, and it is cleared
        // only when the task ends or stop() is called.
        if (!isRunning) {
            isRunning = true;
            return CompletableFuture.supplyAsync(() -> {
                List<Result> list = new ArrayList<>();
                try {
                    // The name may be a pattern; any one matching MBean is taken, and with no
                    // match the name is null.
                    ObjectName serverObjectName = conn.server.queryNames(params.dataSourceON, null)
                            .stream()
                            .findAny()
                            .orElse(null);
                    Instant start = Instant.now();
                    // As long as the testingDuration has not been reached and this object has not been stopped by a call to stop()
                    while (Duration.between(start, Instant.now()).minus(params.testingDuration).isNegative() && isRunning) {
                        list.add(new Result(Instant.now(), getAttributes(params.attributes, serverObjectName, conn.server)));
                        try {
                            // An interruption is only printed and sampling goes on; only stop() or
                            // the elapsed duration ends the loop.
                            Thread.sleep(params.timeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Clears the flag so that run() can be called again.
                    isRunning = false;
                    return list;
                } catch (IOException | RuntimeException e) {
                    // Clears the flag before failing, so the future completes exceptionally and a
                    // later run is still allowed.
                    isRunning = false;
                    throw new RuntimeException(e);
                }
            });
        }
        throw new IllegalStateException("A DataSource monitor is already running.");
    }

    /**
     * Stop the data source monitor.
     */
    public void stop() {
        isRunning = false;
    }

    public boolean isRunning() {
        return isRunning;
    }

    private HashMap<String, String> getAttributes(String[] attributes, ObjectName objectName, MBeanServerConnection server) {
        HashMap<String, String> attrs = new HashMap<>();
        try {
            // Attributes the server cannot read are left out of the list, so the map may hold
            // fewer keys than requested. On a caught error it is empty.
            server.getAttributes(objectName, attributes).asList().forEach(attribute -> {
                attrs.put(attribute.getName(), String.valueOf(attribute.getValue()));
            });
        } catch (InstanceNotFoundException | ReflectionException | IOException e) {
            e.printStackTrace();
        }
        return attrs;
    }
}
