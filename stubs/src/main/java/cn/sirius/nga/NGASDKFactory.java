/** Stand-in for the Aliyun NGA SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package cn.sirius.nga;

public class NGASDKFactory {

    private static NGASDK sSdk;

    /** Returns the one SDK instance, created on the first call. */
    public static NGASDK getNGASDK() {
        if (sSdk == null) {
            sSdk = new NGASDK();
        }
        return sSdk;
    }
}
