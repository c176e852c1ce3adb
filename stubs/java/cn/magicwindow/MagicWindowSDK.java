/** Stand-in for the MagicWindow deep-link SDK (not served by any registry): nothing to start. */
package cn.magicwindow;

public class MagicWindowSDK {
    public static void initSDK(MWConfiguration config) {
    }
}
