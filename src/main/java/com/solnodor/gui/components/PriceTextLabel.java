/*
 * Hit-tests this label against the box its text actually occupies rather than its whole content
 * area, so empty text never counts as hovered and a point must first pass the element's own test.
 */
package com.solnodor.gui.components;

import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

public final class PriceTextLabel extends Label {

  @Override
  public boolean isIntersectWithPoint(double localX, double localY) {
    if (this.getText().getString().isEmpty()) {
      return false;
    } else if (!super.isIntersectWithPoint(localX, localY)) {
      return false;
    } else {
      float fontSize = this.getTextStyle().fontSize();
      // scale the font's natural text width to the configured font size
      float textWidth = this.getFont().width(this.getText()) * fontSize / this.getFont().lineHeight;
      float x = this.getContentX();
      float y = this.getContentY();
      x += switch (this.getTextStyle().textAlignHorizontal()) {
        case LEFT -> 0.0F;
        // Centred text wider than the content area starts at the left edge instead of a negative
        // offset.
        case CENTER -> textWidth > this.getContentWidth() ? 0.0F : (this.getContentWidth() - textWidth) / 2.0F;
        case RIGHT -> this.getContentWidth() - textWidth;
      };
      y += switch (this.getTextStyle().textAlignVertical()) {
        case TOP -> 0.0F;
        // The text box height is the font size, so content height 20 with size 8 gives offset 6.
        case CENTER -> (this.getContentHeight() - fontSize) / 2.0F;
        case BOTTOM -> this.getContentHeight() - fontSize;
      };
      return isMouseOverRect(x, y, textWidth, fontSize, localX, localY);
    }
  }
}
