// Stand-in for Minecraft's text component (Minecraft is served by no registry): plain text only.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
