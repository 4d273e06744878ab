/*
 * Stand-in for the SQL Server that the app reaches through the jTDS JDBC driver. No SQL Server can be had here,
 * so this driver takes jTDS's class name, accepts jdbc:jtds:sqlserver: URLs and hands on to H2 in MS SQL Server
 * mode: one in-memory database per DatabaseName, living as long as the JVM, its tables made from jtds-schema.sql
 * (stubs/). It opens no socket, so the host named in the URL is never called.
 */
package net.sourceforge.jtds.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver implements java.sql.Driver {

    private static final Pattern DATABASE_NAME = Pattern.compile("(?i);databaseName=([^;]+)");

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Matcher name = DATABASE_NAME.matcher(url);
        String database = name.find() ? name.group(1) : "master";
        Properties h2 = new Properties();
        h2.setProperty("user", "sa");
        h2.setProperty("password", "");
        return new org.h2.Driver().connect("jdbc:h2:mem:" + database
                + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/jtds-schema.sql'", h2);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:jtds:sqlserver:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 3;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
