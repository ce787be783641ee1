package owg.gl.text;

public interface FontBuilder {
    /**
     * Both implementations treat maxWidth <= 0 as no wrap limit and a negative lineHeight as the
     * default height.
     */
    int getWidth(CharSequence str, int maxWidth);

    int getHeight(CharSequence str, int lineHeight, int maxWidth);

    int getDefaultLineHeight();

    //halign and valign are the fractions of the line width and text height by which the text is shifted left and up.
    void build(Text output, CharSequence str, int lineHeight, int maxWidth, float halign, float valign);

    int getBaseline();
}
