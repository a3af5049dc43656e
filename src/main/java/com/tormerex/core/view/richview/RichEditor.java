package com.tormerex.core.view.richview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Shows rich (HTML) text, such as a mail body; when input is enabled the text can be edited in
 * place.
 */
public class RichEditor extends WebView {

    private volatile String html = "";
    private boolean inputEnabled = true;

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        this.html = html == null ? "" : html;
        render();
    }

    public String getHtml() {
        return html;
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
        render();
    }

    /**
     * The page reports each edit here (on the page's own thread), so getHtml and the next render
     * keep what the user typed.
     */
    @JavascriptInterface
    public void onInput(String html) {
        this.html = html;
    }

    private void render() {
        getSettings().setJavaScriptEnabled(inputEnabled);
        addJavascriptInterface(this, "editor");
        loadDataWithBaseURL(null, "<html><body><div contenteditable=\"" + inputEnabled + "\" oninput=\"editor.onInput(this.innerHTML)\">" + html
                + "</div></body></html>", "text/html", "UTF-8", null);
    }
}
