/*
 * Polls one MBean's configured attributes on a background task and collects timestamped snapshots.
 * The constructor connects and resolves the configured name to a concrete MBean. run starts a loop
 * that ends when the duration elapses or when stop clears the shared volatile flag; each pass
 * records getAttributes and then sleeps.
 */
package ch.syretia.tic.inventic.datasource_monitor.JMX;

import ch.syretia.tic.inventic.datasource_monitor.domain.Config;
import ch.syretia.tic.inventic.datasource_monitor.domain.Result;
import ch.syretia.tic.inventic.datasource_monitor.domain.TestResults;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class JMXMonitorHandler {
    public Config conf;
    public MBeanServerConnection server;
    public ObjectName dataSourceON;

    private volatile boolean isRunning = false;

    public JMXMonitorHandler(Config conf) {
        this.conf = conf;
        this.server = new JMXConnection(conf.uri).server;

        try {
            // queryNames treats the configured name as a pattern: if several MBeans match, findAny
            // picks one, and if none match the field becomes null.
            this.dataSourceON = server.queryNames(conf.dataSourceON, null)
                    .stream()
                    .findAny()
                    .orElse(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public CompletableFuture<TestResults> run() {
        // The flag is set here rather than inside the task, so a stop call made right after run
        // returns is not overwritten when the task starts.
        isRunning = true;
        return CompletableFuture.supplyAsync(() -> {
            var list = new ArrayList<Result>();
            var start = Instant.now();

            // The check runs before each sample, so with PT10S the last sample starts before ten
            // seconds have passed.
            while (Duration.between(start, Instant.now()).minus(conf.testingDuration).isNegative() && isRunning) {
                list.add(new Result(Instant.now(), getAttributes()));

                try {
                    // timeout is the pause between samples, in milliseconds.
                    Thread.sleep(conf.timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return new TestResults(start, list);
        });
    }

    public void stop(){
        isRunning = false;
    }

    private HashMap<String, String> getAttributes() {
        var attrs = new HashMap<String, String>();

        try {
            server.getAttributes(dataSourceON, conf.attributes)
                    .asList()
                    .forEach(attribute ->
                            attrs.put(attribute.getName(), String.valueOf(attribute.getValue()))
                    );

        } catch (InstanceNotFoundException | ReflectionException | IOException e) {
            // The sample is still recorded, with an empty map; attributes the server cannot read
            // are simply left out of the list.
            e.printStackTrace();
        }
        return attrs;
    }


}
