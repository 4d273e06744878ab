/*
 * Stand-in for the SQL Server that the app reaches through the jTDS JDBC driver. No SQL Server can be had here,
 * so this driver takes jTDS's class name, accepts jdbc:jtds:sqlserver: URLs and hands on to H2 in MS SQL Server
 * mode: one in-memory database per DatabaseName, living as long as the JVM, its tables made from jtds-schema.sql
 * (stubs/). It opens no socket, so the host named in the URL is never called. H2 has no DECLARE and answers only
 * the first statement of several: a T-SQL batch "declare @v int ... select @v = column, ... from ... <statement>"
 * is run here as its statements one after another in the connection's session (H2's @variables, SET(@v, value)),
 * answering the last one's result.
 */
package net.sourceforge.jtds.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver implements java.sql.Driver {

    private static final Pattern DATABASE_NAME = Pattern.compile("(?i);databaseName=([^;]+)");
    private static final Pattern DECLARE = Pattern.compile("(?i)^\\s*declare\\s+(@\\w+)\\s+\\w+\\s+");
    private static final Pattern ASSIGNING_SELECT =
            Pattern.compile("(?is)select\\s+(@\\w+\\s*=.*?)\\s+(from\\s.*?)\\s+((?:select|insert|update|delete)\\s.*)");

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
        // The user and password passed in info are not used: H2 is always opened as sa with an
        // empty password, where jTDS logs in with the given ones.
        Properties h2 = new Properties();
        h2.setProperty("user", "sa");
        h2.setProperty("password", "");
        Connection conn = new org.h2.Driver().connect("jdbc:h2:mem:" + database
                + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/jtds-schema.sql'", h2);
        return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("prepareStatement")) {
                        args[0] = batch(conn, (String) args[0]);
                    }
                    Object result = invoke(method, conn, args);
                    if (!method.getName().equals("createStatement")) {
                        return result;
                    }
                    return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {Statement.class},
                            (statement, call, callArgs) -> {
                                if (call.getName().startsWith("execute") && callArgs != null && callArgs[0] instanceof String) {
                                    callArgs[0] = batch(conn, (String) callArgs[0]);
                                }
                                return invoke(call, result, callArgs);
                            });
                });
    }

    /** Runs a T-SQL batch's declarations and assigning select in the session; answers the statement left. */
    private static String batch(Connection conn, String sql) throws SQLException {
        if (!DECLARE.matcher(sql).find()) {
            return sql;
        }
        try (Statement stmt = conn.createStatement()) {
            Matcher declare;
            while ((declare = DECLARE.matcher(sql)).find()) {
                stmt.execute("set " + declare.group(1) + " = null");
                sql = sql.substring(declare.end());
            }
            Matcher select = ASSIGNING_SELECT.matcher(sql);
            if (!select.matches()) {
                return sql;
            }
            StringBuilder assign = new StringBuilder();
            for (String assignment : select.group(1).split(",")) {
                String[] sides = assignment.split("=", 2);
                assign.append(assign.length() == 0 ? "select " : ", ").append("set(").append(sides[0].trim()).append(", ").append(sides[1].trim()).append(")");
            }
            stmt.execute(assign + " " + select.group(2));
            return select.group(3);
        }
    }

    private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:jtds:sqlserver:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // This gives no properties, where jTDS describes the connection properties it takes.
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
