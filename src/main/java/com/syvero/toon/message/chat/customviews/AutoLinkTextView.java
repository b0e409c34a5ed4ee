/*
 * Turns web addresses in text into tappable links, drawn with or without underline. matchUrl marks
 * a SpannableString and returns it for the caller to set.
 */
package com.syvero.toon.message.chat.customviews;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * A text view whose web addresses open when tapped.
 */
public class AutoLinkTextView extends TextView {
    private boolean underLine = true;

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** marks each web address in the text as a link and returns the text */
    public SpannableString matchUrl(SpannableString text) {
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String url = m.group();
            text.setSpan(new Link(url.contains("://") ? url : "http://" + url), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Links already on the text count too; with none, the movement method is left unchanged.
        if (text.getSpans(0, text.length(), Link.class).length > 0) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        return text;
    }

    public void setIsUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    private class Link extends URLSpan {
        Link(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Read when the link is drawn, so setIsUnderLine takes effect at the next redraw.
            ds.setUnderlineText(underLine);
        }
    }
}
