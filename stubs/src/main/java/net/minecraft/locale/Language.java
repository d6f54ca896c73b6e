// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** en_us only: every assets/NAMESPACE/lang/en_us.json on the class path, read once. */
public final class Language {
    private static final String FILE = "lang/en_us.json";
    private static final List<String> VANILLA_PREFIXES =
            List.of("item.minecraft.", "block.minecraft.", "enchantment.minecraft.", "biome.minecraft.");
    private static Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(Collections.unmodifiableMap(load()));
        }
        return instance;
    }

    /**
     * An unknown key comes back as the key itself. The stand-in ships no vanilla language file,
     * so vanilla item, block, enchantment and biome keys get a plain name from their last part:
     * "item.minecraft.iron_ingot" reads "Iron Ingot".
     */
    public String getOrDefault(String key) {
        String value = translations.get(key);
        if (value != null) {
            return value;
        }
        for (String prefix : VANILLA_PREFIXES) {
            if (key.startsWith(prefix) && key.length() > prefix.length()) {
                return plainName(key.substring(key.lastIndexOf('.') + 1));
            }
        }
        return key;
    }

    private static String plainName(String path) {
        StringBuilder builder = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return builder.toString();
    }

    private static Map<String, String> load() {
        Map<String, String> translations = new HashMap<>();
        try {
            ClassLoader loader = Language.class.getClassLoader();
            // Every assets root on the class path is scanned and its files merged into one map, a
            // key repeated in a later file overwriting the earlier value, while the game chooses
            // files by resource pack and selected language.
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                for (URL file : langFiles(roots.nextElement())) {
                    read(file, translations);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("could not list the class path's language files", exception);
        }
        return translations;
    }

    /**
     * The en_us.json files under one "assets" folder, in a directory or inside a jar (found through
     * the jar's "assets/" directory entry, which jar and Maven builds write).
     */
    private static List<URL> langFiles(URL assets) throws IOException {
        List<URL> files = new ArrayList<>();
        if (assets.getProtocol().equals("file")) {
            Path root;
            try {
                root = Path.of(assets.toURI());
            } catch (URISyntaxException exception) {
                throw new IOException(exception);
            }
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                    Path file = namespace.resolve(FILE);
                    if (Files.isRegularFile(file)) {
                        files.add(file.toUri().toURL());
                    }
                }
            }
        } else if (assets.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) assets.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                String jarUrl = connection.getJarFileURL().toString();
                jar.stream()
                        .map(entry -> entry.getName())
                        .filter(name -> name.startsWith("assets/") && name.endsWith("/" + FILE)
                                && name.chars().filter(c -> c == '/').count() == 3)
                        .forEach(name -> {
                            try {
                                files.add(new URL("jar:" + jarUrl + "!/" + name));
                            } catch (IOException exception) {
                                throw new UncheckedIOException(exception);
                            }
                        });
            }
        }
        return files;
    }

    private static void read(URL file, Map<String, String> translations) throws IOException {
        try (InputStream in = file.openStream();
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject object = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Values are stored verbatim; the game's loader rewrites %d and %f style
                // placeholders to %s, which this stub does not.
                translations.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
