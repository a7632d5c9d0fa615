package weaver.hrm.company;

import weaver.conn.RecordSet;

/**
 * e-cology 宿主 weaver.hrm.company.DepartmentComInfo 的替身，读 hrmdepartment。
 */
public class DepartmentComInfo {

    /**
     * 在 acc 后依次接上 ",上级部门id"，直到顶级部门
     */
    public String getAllParentDepartId(String deptId, String acc) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select supdepid from hrmdepartment where id=?", deptId);
        if (!rs.next()) {
            return acc;
        }
        String supdepid = rs.getString("supdepid");
        if ("".equals(supdepid) || "0".equals(supdepid)) {
            return acc;
        }
        return getAllParentDepartId(supdepid, acc + "," + supdepid);
    }
}
