// Stand-in for Minecraft's text Component: literal or translated text, read as a plain string.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(false, text, new Object[0], null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(true, key, args, null);
    }
}
