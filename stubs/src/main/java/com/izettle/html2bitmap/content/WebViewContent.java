// Stand-in for the Html2Bitmap library, written from this app's calls to it; the HTML to render.
package com.izettle.html2bitmap.content;

public class WebViewContent {
    private final String html;

    private WebViewContent(String html) {
        this.html = html;
    }

    public static WebViewContent html(String html) {
        return new WebViewContent(html);
    }

    public String getHtml() {
        return html;
    }
}
