package com.tormerex.core.view.richview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows rich (HTML) text, such as a mail body; when input is enabled the text can be edited in
 * place.
 */
public class RichEditor extends WebView {

    private String html = "";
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

    private void render() {
        loadDataWithBaseURL(null, "<html><body><div contenteditable=\"" + inputEnabled + "\">" + html
                + "</div></body></html>", "text/html", "UTF-8", null);
    }
}
