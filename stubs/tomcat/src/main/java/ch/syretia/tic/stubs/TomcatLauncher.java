/*
 * Launcher for a real embedded Apache Tomcat, the host that the DataSource monitor (001_tic)
 * watches; not part of the project's programs. It serves remote JMX on localhost:9010 over the
 * platform MBean server, and HTTP on localhost:8080 with one context, /app, that holds the
 * DataSource jdbc/test (Tomcat's own DBCP). No database is needed until a connection is borrowed.
 */
package ch.syretia.tic.stubs;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;

import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;

public class TomcatLauncher {

    public static void main(String[] args) throws Exception {
        // RMI stubs would otherwise name this machine's network address instead of loopback.
        System.setProperty("java.rmi.server.hostname", "localhost");
        LocateRegistry.createRegistry(9010);
        JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:9010/jmxrmi"),
                null,
                ManagementFactory.getPlatformMBeanServer()
        ).start();

        var baseDir = Files.createTempDirectory("tomcat").toAbsolutePath().toString();
        var tomcat = new Tomcat();
        tomcat.setBaseDir(baseDir);
        tomcat.setHostname("localhost");
        tomcat.setPort(8080);
        tomcat.getConnector().setProperty("address", "localhost");
        // As in a standalone Tomcat, so its MBeans land in the domain "Catalina".
        tomcat.getEngine().setName("Catalina");
        tomcat.enableNaming();
        // Under exec:java the JNDI factories are only found through the launcher's class loader.
        tomcat.getServer().setParentClassLoader(TomcatLauncher.class.getClassLoader());

        Context context = tomcat.addContext("/app", baseDir);
        var dataSource = new ContextResource();
        dataSource.setName("jdbc/test");
        dataSource.setAuth("Container");
        dataSource.setType("javax.sql.DataSource");
        dataSource.setProperty("url", "jdbc:none:test");
        dataSource.setProperty("maxTotal", "8");
        context.getNamingResources().addResource(dataSource);

        tomcat.start();
        System.out.println("Tomcat started: HTTP on localhost:8080, JMX on localhost:9010");
        tomcat.getServer().await();
    }
}
