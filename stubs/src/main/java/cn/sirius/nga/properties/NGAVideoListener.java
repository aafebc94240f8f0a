/** Stand-in for the Aliyun NGA SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package cn.sirius.nga.properties;

public interface NGAVideoListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onCompletedAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);
}
