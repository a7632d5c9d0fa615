package weaver.general;

/**
 * e-cology 宿主 weaver.general.Util 的替身，只含本模块调用的成员。
 */
public class Util {

    /**
     * 转为字符串，null 返回 ""
     */
    public static String null2String(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 转为整数，无法转换时返回 -1
     */
    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
