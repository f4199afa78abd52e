// Stand-in for the outside link-builder SDK: puts a ClickableSpan on each occurrence of every
// Link's text in the TextView's current text and makes the TextView hand clicks to the spans.
package com.klinker.android.link_builder;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * LinkBuilder.on(textView), addLinks(links), build(): the links apply to the text the view holds
 * when build() runs.
 */
public class LinkBuilder {

    private final TextView m_textView;
    private final List<Link> m_links = new ArrayList<Link>();

    private LinkBuilder(TextView textView) {
        m_textView = textView;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView);
    }

    public void addLinks(List<Link> links) {
        m_links.addAll(links);
    }

    public void build() {
        SpannableString text = new SpannableString(m_textView.getText());
        String plain = text.toString();
        for (final Link link : m_links) {
            if (link.text == null || link.text.length() == 0) continue;
            int start = plain.indexOf(link.text);
            while (start >= 0) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (link.clickListener != null) link.clickListener.onClick(link.text);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        super.updateDrawState(paint);
                        if (link.textColor != 0) paint.setColor(link.textColor);
                        paint.setUnderlineText(link.underlined);
                    }
                }, start, start + link.text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = plain.indexOf(link.text, start + link.text.length());
            }
        }
        m_textView.setText(text);
        m_textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
