package weaver.conn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * e-cology 宿主 weaver.conn.RecordSetTrans 的替身：一个连接上的事务。
 */
public class RecordSetTrans {

    private final Connection conn;

    public RecordSetTrans() {
        try {
            conn = RecordSet.getConnection();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot connect", e);
        }
    }

    public void setAutoCommit(boolean autoCommit) {
        try {
            conn.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean executeUpdate(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            RecordSet.bind(ps, params);
            ps.executeUpdate();
            return true;
        }
    }

    public boolean commit() {
        try (Connection c = conn) {
            c.commit();
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean rollback() {
        try (Connection c = conn) {
            c.rollback();
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
