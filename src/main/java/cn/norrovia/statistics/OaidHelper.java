/*
 * Fetches the OAID by reflection and returns an empty string if the class lookup or the call
 * fails.
 */
package cn.norrovia.statistics;

public class OaidHelper {
  public static String getOaid() {
    String oaid = "";
    try {
      Class<?> oaidClass = Class.forName("cn.norrovia.utils.ULOAID");
      oaid = (String) oaidClass.getMethod("getOAID").invoke(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return oaid;
  }
}
