/** Stand-in for the Tapjoy SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.tapjoy;

public interface TJPlacementListener {
    void onContentDismiss(TJPlacement placement);

    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);

    void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId);

    void onRequestSuccess(TJPlacement placement);

    void onRequestFailure(TJPlacement placement, TJError error);

    void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity);
}
