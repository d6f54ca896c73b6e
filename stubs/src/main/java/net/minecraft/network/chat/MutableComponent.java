// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * The only Component kind in the stand-in: its contents are either a literal text or a
 * translation key with arguments, plus a style and appended siblings.
 */
public class MutableComponent implements Component {
    // The game's translation placeholder syntax: %s, %1$s and %%.
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String text;
    private final String key;
    private final List<Object> args;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(String text, String key, List<Object> args, Style style, List<Component> siblings) {
        this.text = text;
        this.key = key;
        this.args = args;
        this.style = style;
        this.siblings = new ArrayList<>(siblings);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(Objects.requireNonNull(text, "text"), null, List.of(), Style.EMPTY, List.of());
    }

    static MutableComponent translatable(String key, Object... args) {
        // Arrays.asList keeps null arguments, which print as "null" like in the game.
        List<Object> copied = java.util.Collections.unmodifiableList(new ArrayList<>(Arrays.asList(args)));
        return new MutableComponent(null, Objects.requireNonNull(key, "key"), copied, Style.EMPTY, List.of());
    }

    /** Merges: fields set in the given style win, unset ones keep this component's values. */
    public MutableComponent withStyle(Style style) {
        this.style = Style.of(
                style.color() != null ? style.color() : this.style.color(),
                style.bold() != null ? style.bold() : this.style.bold(),
                style.italic() != null ? style.italic() : this.style.italic());
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // The stub's Style.applyFormat handles only bold. The game's formats also set colours,
        // italic, underline and reset.
        this.style = this.style.applyFormat(format);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling, "sibling"));
        return this;
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, args, style, siblings);
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text != null ? text : translate());
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    private String translate() {
        String template = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT.matcher(template);
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            out.append(template, end, matcher.start());
            end = matcher.end();
            String type = matcher.group(2);
            if (type.equals("%") && matcher.group(1) == null) {
                out.append('%');
                continue;
            }
            if (!type.equals("s")) {
                // The game shows the raw template when it holds a placeholder it cannot format.
                return template;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (index < 0 || index >= args.size()) {
                return template;
            }
            Object arg = args.get(index);
            out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
        }
        out.append(template, end, template.length());
        return out.toString();
    }

    String text() {
        return text;
    }

    String key() {
        return key;
    }

    List<Object> args() {
        return args;
    }

    Style style() {
        return style;
    }

    List<Component> siblings() {
        return siblings;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component
                && Objects.equals(text, component.text) && Objects.equals(key, component.key)
                && args.equals(component.args) && style.equals(component.style)
                && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, args, style, siblings);
    }

    @Override
    public String toString() {
        // Returns the plain text, where the game's toString prints a debug form holding contents,
        // siblings and style.
        return getString();
    }
}
