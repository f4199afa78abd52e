// Stand-in for the outside link-builder SDK: one piece of text in a TextView to turn into a
// clickable link, with its colour, underline and click listener (applied by LinkBuilder).
package com.klinker.android.link_builder;

/**
 * A clickable phrase: every occurrence of the text in the TextView becomes a link.
 */
public class Link {

    /** Told which phrase was clicked. */
    public interface OnClickListener {
        void onClick(String clickedText);
    }

    final String text;
    /** 0 keeps the TextView's own link colour. */
    int textColor;
    boolean underlined = true;
    OnClickListener clickListener;

    public Link(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }
}
