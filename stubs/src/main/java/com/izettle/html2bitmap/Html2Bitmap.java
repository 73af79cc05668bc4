// Stand-in for the Html2Bitmap library, written from this app's calls to it; a plain renderer:
// draws the HTML's text (tags read by android.text.Html, no web view) black on white, 576 px wide.
package com.izettle.html2bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.izettle.html2bitmap.content.WebViewContent;

public class Html2Bitmap {
    private static final int WIDTH = 576;
    private static final float TEXT_SIZE = 24f;

    private final WebViewContent content;

    private Html2Bitmap(WebViewContent content) {
        this.content = content;
    }

    /** The rendered text, or null when the HTML holds no text. */
    public Bitmap getBitmap() {
        Spanned text = Html.fromHtml(content.getHtml(), Html.FROM_HTML_MODE_LEGACY);
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        if (end == 0) {
            return null;
        }
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, end, paint, WIDTH)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bitmap;
    }

    public static class Builder {
        private WebViewContent content;

        /** This renderer needs no context. */
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setContent(WebViewContent content) {
            this.content = content;
            return this;
        }

        public Html2Bitmap build() {
            return new Html2Bitmap(content);
        }
    }
}
