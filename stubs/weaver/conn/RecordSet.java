/*
 * Opens a new JDBC connection for every call and closes it before returning. executeQuery copies
 * every row into memory as strings together with the column labels, and next and getString then
 * walk that copy, so rows stay readable after the connection closes and each query replaces the
 * previous rows. SQL errors come back as IllegalStateException, so both execute methods either
 * return true or throw. getString matches labels case-insensitively and gives "" for NULL or an
 * unknown column, and it needs a next call first because the cursor starts before the first row.
 */
package weaver.conn;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * e-cology 宿主 weaver.conn.RecordSet 的替身：在设置 db.url/db.user/db.password
 * （weaver.properties 或同名系统属性）所指的数据库上以 JDBC 执行 SQL。
 */
public class RecordSet {

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = RecordSet.class.getClassLoader().getResourceAsStream("weaver.properties")) {
            if (in != null) {
                SETTINGS.load(in);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read weaver.properties", e);
        }
    }

    private String[] columnNames = new String[0];
    private final List<String[]> rows = new ArrayList<>();
    private int cursor = -1;

    /**
     * 读取设置，系统属性优先
     */
    public static String getSetting(String key) {
        return System.getProperty(key, SETTINGS.getProperty(key, ""));
    }

    static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(getSetting("db.url"), getSetting("db.user"), getSetting("db.password"));
    }

    static void bind(PreparedStatement ps, Object... params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    /**
     * 执行查询，结果读入内存
     */
    public boolean executeQuery(String sql, Object... params) {
        rows.clear();
        cursor = -1;
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet resultSet = ps.executeQuery()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                columnNames = new String[meta.getColumnCount()];
                for (int i = 0; i < columnNames.length; i++) {
                    columnNames[i] = meta.getColumnLabel(i + 1);
                }
                while (resultSet.next()) {
                    String[] row = new String[columnNames.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = resultSet.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException("query failed: " + sql, e);
        }
    }

    /**
     * 执行增删改
     */
    public boolean executeUpdate(String sql, Object... params) {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            bind(ps, params);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException("update failed: " + sql, e);
        }
    }

    public boolean next() {
        return ++cursor < rows.size();
    }

    public String[] getColumnName() {
        return columnNames;
    }

    /**
     * 当前行某列的值，SQL NULL 返回 ""
     */
    public String getString(String columnName) {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(columnName)) {
                String value = rows.get(cursor)[i];
                return value == null ? "" : value;
            }
        }
        return "";
    }
}
