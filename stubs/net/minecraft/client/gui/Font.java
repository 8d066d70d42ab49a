// Stand-in for Minecraft's font renderer (Minecraft is served by no registry): every character
// advances by the same width, and a line is lineHeight high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int CHARACTER_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(Component text) {
        // Minecraft sums each glyph's own advance instead.
        return text.getString().length() * CHARACTER_WIDTH;
    }
}
