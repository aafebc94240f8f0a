package com.jalnotra.web;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jalnotra.web.listener.AdCallback;
import com.jalnotra.web.listener.AdEventListener;

/**
 * A view holding the WebView of a web ad, filling this view.
 */
public class AdWebViewHelper extends FrameLayout {

    private final WebView mWebView;

    /**
     * The listeners declare no events yet, so they are not kept; javaScript turns on the page's
     * JavaScript.
     */
    public AdWebViewHelper(Context context, AdEventListener eventListener, AdCallback callback, boolean javaScript) {
        super(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(javaScript);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return mWebView;
    }
}
