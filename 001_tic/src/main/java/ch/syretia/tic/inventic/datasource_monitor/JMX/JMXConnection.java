/*
 * Opens a JMX connector to a service URL and exposes its MBean server connection to code in the
 * same package; closing it closes the connector.
 */
package ch.syretia.tic.inventic.datasource_monitor.JMX;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JMXConnection implements AutoCloseable {
    private final JMXConnector connector;
    final MBeanServerConnection server;

    public JMXConnection(String uri) {
        try {
            var target = new JMXServiceURL(uri);
            this.connector = JMXConnectorFactory.connect(target);
            this.server = connector.getMBeanServerConnection();
        } catch (IOException e) {
            // Checked IO failures from parsing the URL or connecting are rethrown unchecked, so
            // construction either yields a connected server or throws.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        try {
            connector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
