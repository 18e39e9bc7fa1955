/*
 * A WebView that reports each scroll change to one optional listener, passing itself along with
 * the new and old horizontal and vertical offsets.
 */
package org.elvilio.oneclickvd;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

class NestedWebView extends WebView {

    private OnScrollChangedListener scrollListener;

    public NestedWebView(Context context) {
        super(context);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setScrollListener(OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base WebView handling runs first, and the listener is called afterwards, only when
        // one is set.
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollListener)
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(WebView v, int l, int t, int oldl, int oldt);
    }

}
