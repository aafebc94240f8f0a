/** Stand-in for the Dianyun (Changxian) streaming SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package cn.idianyun.streaming.listener;

public interface DYSdkListener {
    void onStart();

    void onStop();

    /** Returns whether the host handled the download link. */
    boolean onDownloadClick(String appLink);
}
