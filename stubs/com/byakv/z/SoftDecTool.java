// Stand-in for outside code (a decision helper the bridge feeds): it keeps the last value and time
// it was given in acs and act, where the bridge reads them.
package com.byakv.z;

public class SoftDecTool {
    public static double acs;
    public static long act;

    public static void ua(double value, long time) {
        acs = value;
        act = time;
    }
}
