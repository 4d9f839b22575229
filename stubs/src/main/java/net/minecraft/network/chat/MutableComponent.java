// Stand-in for Minecraft's MutableComponent: text with an optional colour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final boolean translatable;
    private final String text;
    private final Object[] args;
    private final ChatFormatting style;

    MutableComponent(boolean translatable, String text, Object[] args, ChatFormatting style) {
        this.translatable = translatable;
        this.text = text;
        this.args = args;
        this.style = style;
    }

    /**
     * Returns a new component and leaves this one unchanged, whereas Minecraft's withStyle changes
     * this one and returns it.
     */
    public MutableComponent withStyle(ChatFormatting style) {
        return new MutableComponent(translatable, text, args, style);
    }

    public ChatFormatting getStyle() {
        return style;
    }

    public Object[] getArgs() {
        return args.clone();
    }

    /** A translated text is looked up in the loaded en_us.json files and formatted with its arguments. */
    @Override
    public String getString() {
        if (!translatable) return text;
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        return String.format(Language.getInstance().getOrDefault(text), shown);
    }

    /** The saved and network form: kind, text or key, colour, then the arguments as text. */
    List<String> toParts() {
        List<String> parts = new ArrayList<>(List.of(translatable ? "translate" : "text", text, style == null ? "" : style.name()));
        for (Object arg : args) parts.add(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        return parts;
    }

    static MutableComponent fromParts(List<String> parts) {
        ChatFormatting style = parts.get(2).isEmpty() ? null : ChatFormatting.valueOf(parts.get(2));
        return new MutableComponent("translate".equals(parts.get(0)), parts.get(1), parts.subList(3, parts.size()).toArray(), style);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && toParts().equals(other.toParts());
    }

    @Override
    public int hashCode() {
        return Objects.hash(toParts());
    }

    @Override
    public String toString() {
        // The plain text, where Minecraft's toString shows the component's structure.
        return getString();
    }
}
