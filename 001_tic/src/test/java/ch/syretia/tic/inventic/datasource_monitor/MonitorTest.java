/*
 * Runs the DataSource monitor end to end against a JMX connector server on loopback, which is
 * reached through an RMI registry and has one standard MBean registered in the platform MBean
 * server. Each sampling test builds a Config through monitor, runs JMXMonitorHandler, passes its
 * results to ResultCSVWriter and reads out.csv back from the temporary directory. startJmx has to
 * run first because uri is only set there, and the connector is stopped once after all tests. The
 * other tests check the shipped config.properties and that an unreachable URI ends in a
 * RuntimeException.
 */
package ch.syretia.tic.inventic.datasource_monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.syretia.tic.inventic.datasource_monitor.JMX.JMXMonitorHandler;
import ch.syretia.tic.inventic.datasource_monitor.configuration.ConfigFactory;
import ch.syretia.tic.inventic.datasource_monitor.domain.Config;
import ch.syretia.tic.inventic.datasource_monitor.output.ResultCSVWriter;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.time.Duration;
import java.util.List;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The monitor job as App joins it, against a JMX connector server on loopback.
 */
class MonitorTest {

    /**
     * A standard MBean: the interface name is Pool plus MBean, so registerMBean exposes the
     * getters as the attributes NumActive, MaxTotal and NumIdle.
     */
    public interface PoolMBean {
        int getNumActive();
        int getMaxTotal();
        Integer getNumIdle();
    }

    public static class Pool implements PoolMBean {
        public int getNumActive() { return 3; }
        public int getMaxTotal() { return 8; }
        /**
         * Returns null so the CSV shows how a null attribute value is written, which is as the
         * text null.
         */
        public Integer getNumIdle() { return null; }
    }

    private static JMXConnectorServer connectorServer;
    private static String uri;

    @TempDir
    Path dir;

    @BeforeAll
    static void startJmx() throws Exception {
        // Makes the RMI stubs handed out by the connector name loopback instead of this machine's
        // network address.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        int port = freePort();
        LocateRegistry.createRegistry(port);
        uri = "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi";
        var mbeanServer = ManagementFactory.getPlatformMBeanServer();
        // This name matches the pattern test:type=DataSource,* that monitor passes in its Config.
        mbeanServer.registerMBean(new Pool(), new ObjectName("test:type=DataSource,name=\"jdbc/test\""));
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(uri), null, mbeanServer);
        connectorServer.start();
    }

    @AfterAll
    static void stopJmx() throws Exception {
        connectorServer.stop();
    }

    /**
     * Binding port 0 makes the system pick a free port, and the socket closes before the number is
     * returned, so nothing is listening on that port afterwards.
     */
    private static int freePort() throws Exception {
        try (var socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private List<String> monitor(String uri, String... attributes) throws Exception {
        var conf = new Config(dir + "/", uri, new ObjectName("test:type=DataSource,*"), attributes,
                Duration.ofMillis(250), 100L);
        var results = new JMXMonitorHandler(conf).run();
        new ResultCSVWriter(conf).writeToFile(results.get());
        return Files.readAllLines(dir.resolve("out.csv"));
    }

    @Test
    void samplesTheConfiguredMBeanIntoCsv() throws Exception {
        var lines = monitor(uri, "MaxTotal", "NumActive");

        assertEquals("attributes at (ms),MaxTotal,NumActive", lines.get(0));
        // The header plus at least two samples.
        assertTrue(lines.size() >= 3, lines.toString());
        long previous = -1;
        for (var line : lines.subList(1, lines.size())) {
            // The limit -1 keeps trailing empty cells, so an empty last column still counts; cell
            // 0 is the sample time in ms, which must rise strictly from row to row.
            var cells = line.split(",", -1);
            assertEquals(List.of("8", "3"), List.of(cells[1], cells[2]), line);
            assertTrue(Long.parseLong(cells[0]) > previous, line);
            previous = Long.parseLong(cells[0]);
        }
    }

    @Test
    void writesAnEmptyCellForAMissingAttributeAndNullForANullValue() throws Exception {
        var lines = monitor(uri, "NumActive", "missing", "MaxTotal", "NumIdle");

        assertEquals("attributes at (ms),NumActive,missing,MaxTotal,NumIdle", lines.get(0));
        assertTrue(lines.size() >= 3, lines.toString());
        // Columns follow the requested order: NumActive is 3, the unknown attribute missing gets
        // an empty cell, MaxTotal is 8 and NumIdle is written as null.
        lines.subList(1, lines.size()).forEach(line -> assertTrue(line.matches("\\d+,3,,8,null"), line));
    }

    @Test
    void loadsTheShippedConfig() {
        var conf = ConfigFactory.newInstance().createConfigFromPropFile("config.properties");

        assertEquals("service:jmx:rmi:///jndi/rmi://localhost:9010/jmxrmi", conf.uri);
        assertEquals("Catalina", conf.dataSourceON.getDomain());
        assertArrayEquals(new String[] {"numActive", "numIdle", "maxTotal"}, conf.attributes);
        assertEquals(1000L, conf.timeout);
    }

    @Test
    void failsOnAnUnreachableJmxUri() throws Exception {
        // No registry is bound on this port, so connecting to this URI fails.
        var closed = "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + freePort() + "/jmxrmi";

        assertThrows(RuntimeException.class, () -> monitor(closed, "NumActive"));
    }
}
