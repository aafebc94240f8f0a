/** Stand-in for the Dianyun (Changxian) streaming SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package cn.idianyun.streaming.listener;

import java.util.List;

public interface OnCheckPlayableListener {
    /** playables.get(i) tells whether blockIds.get(i) can be launched. */
    void onCheckPlayable(List<Integer> blockIds, List<Boolean> playables);
}
