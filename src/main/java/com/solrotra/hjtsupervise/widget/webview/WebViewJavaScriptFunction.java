/*
 * Callback receiving a tag string when a JavaScript function fires.
 */
package com.solrotra.hjtsupervise.widget.webview;

public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
