/*
 * Checks that PriceTextLabel counts a point as a hit only where its text is drawn. The text's
 * rectangle is the font width scaled by fontSize over lineHeight, with fontSize as its height. It
 * is placed in the content box by the horizontal and vertical alignment, and a point must also lie
 * in the box itself. Each test builds its own label through label() and probes points just inside
 * and just outside that rectangle.
 */
package com.solnodor.gui.components;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.ui.elements.Label.TextStyle;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label.TextStyle.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label.TextStyle.Vertical;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

// The stand-in font draws 6 wide a character and 9 high a line; the label's box is x 10-110, y 20-50.
class PriceTextLabelTest {
    private static final String PRICE = "12.50"; // 30 wide at font size 9
    private static final String WIDE = "12345678901234567890"; // 120 wide, more than the box

    /**
     * Each call returns a new label, so the tests share no state.
     */
    private static PriceTextLabel label(String text, float fontSize, Horizontal horizontal,
            Vertical vertical) {
        PriceTextLabel label = new PriceTextLabel();
        label.setContentBox(10, 20, 100, 30);
        label.setTextStyle(new TextStyle(fontSize, horizontal, vertical));
        label.setText(Component.literal(text));
        return label;
    }

    @Test
    void hitsOnlyOnTheDrawnText() {
        // Centred: (100 - 30) / 2 = 35 puts the left edge at 10 + 35 = 45, and (30 - 9) / 2 = 10.5
        // puts the top at 20 + 10.5 = 30.5.
        PriceTextLabel label = label(PRICE, 9, Horizontal.CENTER, Vertical.CENTER); // text at x 45-75, y 30.5-39.5
        assertTrue(label.isIntersectWithPoint(60, 35));
        // (20, 35) is inside the box but left of the text's edge at 45.
        assertFalse(label.isIntersectWithPoint(20, 35));
        // y 22 is inside the box but above the text's top at 30.5.
        assertFalse(label.isIntersectWithPoint(60, 22));
    }

    @Test
    void neverHitsOnEmptyTextOrOutsideTheLabel() {
        // Empty text is 0 wide, so even the box's top-left corner, where LEFT and TOP would start
        // the text, misses.
        assertFalse(label("", 9, Horizontal.LEFT, Vertical.TOP).isIntersectWithPoint(10, 20));
        // RIGHT lets wide text start at x -10, but a point left of the box is still outside the label.
        assertFalse(label(WIDE, 9, Horizontal.RIGHT, Vertical.TOP).isIntersectWithPoint(5, 25));
    }

    @Test
    void horizontalAlignments() {
        PriceTextLabel left = label(PRICE, 9, Horizontal.LEFT, Vertical.TOP); // x 10-40
        assertTrue(left.isIntersectWithPoint(15, 25));
        // x 45 is still in the box but past the text's right end at 40.
        assertFalse(left.isIntersectWithPoint(45, 25));
        // 110 - 30 = 80.
        PriceTextLabel right = label(PRICE, 9, Horizontal.RIGHT, Vertical.TOP); // x 80-110
        assertTrue(right.isIntersectWithPoint(100, 25));
        assertFalse(right.isIntersectWithPoint(75, 25));
        // Wider text covers the whole row: CENTER pins it at the left edge, RIGHT starts it before the box.
        for (Horizontal alignment : new Horizontal[] {Horizontal.CENTER, Horizontal.RIGHT}) {
            PriceTextLabel wide = label(WIDE, 9, alignment, Vertical.TOP);
            assertTrue(wide.isIntersectWithPoint(10, 25));
            // 10 and 109 are the first and last whole columns of the 10-110 box, so both ends of
            // the row are covered.
            assertTrue(wide.isIntersectWithPoint(109, 25));
        }
    }

    @Test
    void verticalAlignments() {
        PriceTextLabel top = label(PRICE, 9, Horizontal.LEFT, Vertical.TOP); // y 20-29
        assertTrue(top.isIntersectWithPoint(20, 25));
        assertFalse(top.isIntersectWithPoint(20, 31));
        // 50 - 9 = 41.
        PriceTextLabel bottom = label(PRICE, 9, Horizontal.LEFT, Vertical.BOTTOM); // y 41-50
        assertTrue(bottom.isIntersectWithPoint(20, 45));
        assertFalse(bottom.isIntersectWithPoint(20, 39));
    }

    @Test
    void textWidthScalesWithFontSizeOverLineHeight() {
        PriceTextLabel label = label(PRICE, 18, Horizontal.LEFT, Vertical.TOP); // 30 * 18 / 9 = 60 wide, 18 high: x 10-70, y 20-38
        // y 35 is past the 29 that 9-high text would reach, so this hit shows that the height grew
        // with fontSize as well as the width.
        assertTrue(label.isIntersectWithPoint(65, 35));
        assertFalse(label.isIntersectWithPoint(75, 25));
    }
}
