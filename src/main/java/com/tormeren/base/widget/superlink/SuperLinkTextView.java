package com.tormeren.base.widget.superlink;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView whose links (the URLSpans of its text, e.g. an &lt;a href&gt; in a string resource)
 * are drawn in the super link colour and hand their url to a listener when clicked.
 */
public class SuperLinkTextView extends TextView {

    private int superLinkColor = Color.BLUE;
    private OnSuperLinkClickListener superLinkClickListener;

    public SuperLinkTextView(Context context) {
        super(context);
    }

    public SuperLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuperLinkColor(int color) {
        superLinkColor = color;
        applySuperLinks();
    }

    public void setSuperLinkClickListener(OnSuperLinkClickListener listener) {
        superLinkClickListener = listener;
        applySuperLinks();
    }

    /**
     * Converts the text already set, so setText must come before either setter. Each URLSpan
     * becomes a ClickableSpan over the same range.
     */
    private void applySuperLinks() {
        SpannableString text = new SpannableString(getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // Kept in a final local because the URLSpan is removed below and cannot be asked at
            // click time.
            final String url = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Removing the URLSpan first keeps its own click and link style from also applying.
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener is read at click time, so with none set a click does nothing.
                    if (superLinkClickListener != null) {
                        superLinkClickListener.onClick(widget, url);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Read at draw time. On a second call no URLSpan is left, but setText redraws
                    // with the new colour.
                    ds.setColor(superLinkColor);
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Without LinkMovementMethod, touches never reach the ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnSuperLinkClickListener {
        void onClick(View view, String url);
    }
}
