// Stand-in for the dual-SIM vendor SDK: there is no per-phone dual-SIM solution to fetch.
package tmsdk.common.dual.module.phoneadapter;

public class PhoneAdapterUtil {
    public static void fetchSoluAndSave() {
    }
}
