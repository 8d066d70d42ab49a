// Stand-in for LDLib2's Label (no registry serves LDLib2): a text element with a text style and a
// font, laid out by its host into one box, which here is also its content box.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class Label {
    public record TextStyle(float fontSize, Horizontal textAlignHorizontal, Vertical textAlignVertical) {
        public enum Horizontal { LEFT, CENTER, RIGHT }

        public enum Vertical { TOP, CENTER, BOTTOM }
    }

    private final Font font = new Font();
    private Component text = Component.literal("");
    private TextStyle textStyle = new TextStyle(font.lineHeight, TextStyle.Horizontal.LEFT, TextStyle.Vertical.TOP);
    private float contentX, contentY, contentWidth, contentHeight;

    public Component getText() {
        return text;
    }

    public void setText(Component text) {
        this.text = text;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public Font getFont() {
        return font;
    }

    public void setContentBox(float x, float y, float width, float height) {
        contentX = x;
        contentY = y;
        contentWidth = width;
        contentHeight = height;
    }

    public float getContentX() {
        return contentX;
    }

    public float getContentY() {
        return contentY;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    /** Whether the point, in the same coordinates as the box, lies inside the label's box. */
    public boolean isIntersectWithPoint(double x, double y) {
        return isMouseOverRect(contentX, contentY, contentWidth, contentHeight, x, y);
    }

    public static boolean isMouseOverRect(float x, float y, float width, float height, double pointX, double pointY) {
        return pointX >= x && pointX < x + width && pointY >= y && pointY < y + height;
    }
}
