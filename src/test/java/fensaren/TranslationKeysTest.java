/*
 * Checks that each translation key the main sources can produce has English text, by reading the
 * sources as plain text rather than running them. A regex finds quoted keys. A literal ending in a
 * dot is a prefix, expanded from enum paths or from string lists that lineWith, between and
 * strings cut out of named source files. The sorted key set is then checked against the JSON
 * object that readLang loads, and every absent key is reported in one failure.
 */
package fensaren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import fensaren.fishing.CatchCategory;
import fensaren.fishing.CatchRarity;

/**
 * Every translation key the mod's code uses must have English text in en_us.json, so a new key
 * without text fails here instead of printing as a raw key in the game.
 */
class TranslationKeysTest {
    /**
     * The namespace is embedded in every key pattern and built key below, and it also names the
     * assets folder that holds the lang file.
     */
    private static final String NS = "reelbound-glf253ba";
    private static final String LANG = "assets/" + NS + "/lang/en_us.json";
    /**
     * Matches a quoted literal made of a listed kind, the namespace, a dot, then letters, digits,
     * underscores and dots. So "screen.reelbound-glf253ba.rarity." matches as a prefix, while a
     * key with any other character after the namespace is not seen at all.
     */
    private static final Pattern KEY_LITERAL = Pattern.compile(
            "\"((?:command|message|screen|key|item|entity|itemGroup)\\." + Pattern.quote(NS) + "\\.[A-Za-z0-9_.]*)\"");
    /**
     * Only quoted lowercase letters, digits and underscores count as values, so a literal with a
     * dot, capital or hyphen inside a scanned snippet is skipped.
     */
    private static final Pattern STRING = Pattern.compile("\"([a-z0-9_]+)\"");

    @Test
    void everyKeyTheCodeUsesHasEnglishText() throws IOException {
        Map<String, String> sources = readSources();
        String all = String.join("\n", sources.values());

        // Literal keys; a literal ending in '.' is only the start of a key built at run time.
        Set<String> keys = new TreeSet<>();
        Set<String> prefixes = new TreeSet<>();
        Matcher literal = KEY_LITERAL.matcher(all);
        while (literal.find()) {
            (literal.group(1).endsWith(".") ? prefixes : keys).add(literal.group(1));
        }

        // Run-time keys, expanded from the enums and lists they are built from.
        Map<String, Set<String>> suffixes = new HashMap<>();
        // Each entry pairs a run-time prefix with the suffixes appended to it; the rarity and
        // category suffixes come from the compiled enums' path() values, not from source text.
        suffixes.put("screen." + NS + ".rarity.",
                Arrays.stream(CatchRarity.values()).map(CatchRarity::path).collect(Collectors.toSet()));
        suffixes.put("screen." + NS + ".category.",
                Arrays.stream(CatchCategory.values()).map(CatchCategory::path).collect(Collectors.toSet()));
        // Only the first line containing filterKeys(int is read, so filter names on later lines
        // are missed; if CollectionScreen.java was not read, sources.get gives null and lineWith
        // throws NullPointerException.
        suffixes.put("screen." + NS + ".filter.", strings(lineWith(sources.get("CollectionScreen.java"), "filterKeys(int")));
        // Cuts from the first "String[] keys={" to the next "}", so the marker's spacing in
        // ShopScreen.java must match exactly.
        suffixes.put("screen." + NS + ".shop_category.", strings(between(sources.get("ShopScreen.java"), "String[] keys={", "}")));
        // Item ids merge from the first string array in ModItems.java, the signature rod constant
        // and the first argument of each fish( or treasure( call in CatchCatalog.java.
        Set<String> itemIds = strings(between(sources.get("ModItems.java"), "new String[] {", "}"));
        itemIds.addAll(matches(sources.get("ModItems.java"), "SIGNATURE_FISHING_ROD_ID\\s*=\\s*\"([a-z0-9_]+)\""));
        itemIds.addAll(matches(sources.get("CatchCatalog.java"), "(?:fish|treasure)\\(\\s*\"([a-z0-9_]+)\""));
        suffixes.put("item." + NS + ".", itemIds);
        // Only prefixes seen as literals are expanded; one with no map entry, or with an empty
        // entry, fails the test, and entries no literal uses are never checked.
        for (String prefix : prefixes) {
            Set<String> values = suffixes.get(prefix);
            assertNotNull(values, "the test does not know how to expand run-time keys " + prefix + "*");
            assertFalse(values.isEmpty(), "no values found for run-time keys " + prefix + "*");
            values.forEach(value -> keys.add(prefix + value));
        }
        // A key mapping category is shown through key.category.<namespace>.<path>.
        for (String path : matches(all, "Category\\.register\\(Identifier\\.fromNamespaceAndPath\\([^,]+,\\s*\"([a-z0-9_]+)\"")) {
            keys.add("key.category." + NS + "." + path);
        }

        JsonObject lang = readLang();
        // keys is a TreeSet, so the missing keys are listed alphabetically in the failure message.
        List<String> missing = keys.stream().filter(key -> !lang.has(key)).toList();
        assertTrue(missing.isEmpty(), "keys without English text in " + LANG + ": " + missing);
    }

    private static Map<String, String> readSources() throws IOException {
        // Trying ../src/main/java first lets the test run from the project root or from a folder
        // one level below it.
        Path root = Stream.of("../src/main/java", "src/main/java").map(Path::of)
                .filter(Files::isDirectory).findFirst()
                .orElseThrow(() -> new IllegalStateException("mod sources not found from " + Path.of("").toAbsolutePath()));
        Map<String, String> sources = new HashMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                // Entries are keyed by simple name only, so same-named files in different packages
                // are joined into one entry that every lookup by name sees.
                sources.merge(file.getFileName().toString(), Files.readString(file), (a, b) -> a + "\n" + b);
            }
        }
        return sources;
    }

    private static JsonObject readLang() throws IOException {
        InputStream in = TranslationKeysTest.class.getResourceAsStream("/" + LANG);
        if (in == null) {
            Path file = Stream.of("../src/main/resources/", "src/main/resources/").map(dir -> Path.of(dir + LANG))
                    .filter(Files::isRegularFile).findFirst()
                    .orElseThrow(() -> new IllegalStateException(LANG + " not found"));
            in = Files.newInputStream(file);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static String lineWith(String text, String marker) {
        return text.lines().filter(line -> line.contains(marker)).findFirst()
                .orElseThrow(() -> new IllegalStateException("no line with " + marker));
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            throw new IllegalStateException("no " + start + " in the sources");
        }
        from += start.length();
        // If end never follows start, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        return text.substring(from, text.indexOf(end, from));
    }

    private static Set<String> strings(String text) {
        return matches(text, STRING.pattern());
    }

    private static Set<String> matches(String text, String regex) {
        // LinkedHashSet keeps first-seen order and drops repeats; every regex passed in needs a
        // capturing group 1, which is the collected value.
        Set<String> found = new LinkedHashSet<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            found.add(matcher.group(1));
        }
        return found;
    }
}
