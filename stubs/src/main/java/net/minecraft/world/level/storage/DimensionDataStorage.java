// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * A level's saved data, each kind in its own JSON file <dataFolder>/<namespace>/<path>.json,
 * written through the kind's codec.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);

    private final Path dataFolder;
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The loaded data of this kind; read from its file the first time, or new when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData cached = cache.get(type.id());
        if (cached != null) {
            return (T) cached;
        }
        T data = read(type);
        if (data == null) {
            data = type.constructor().get();
        }
        cache.put(type.id(), data);
        types.put(type.id(), type);
        return data;
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = getDataFile(type.id());
        if (!Files.exists(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement json = new JsonParser().parse(reader);
            return type.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        } catch (IOException | RuntimeException exception) {
            // As the game: unreadable data is logged and the kind starts fresh.
            LOGGER.error("Error loading saved data: {}", type.id(), exception);
            return null;
        }
    }

    /** Writes every dirty data kind to its file. */
    public void save() {
        for (Map.Entry<Identifier, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                write(types.get(entry.getKey()), entry.getValue());
                entry.getValue().setDirty(false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        JsonElement json = type.codec().encodeStart(JsonOps.INSTANCE, (T) data).getOrThrow();
        Path file = getDataFile(type.id());
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(json, writer);
            }
        } catch (IOException exception) {
            LOGGER.error("Could not save data {}", type.id(), exception);
        }
    }

    private Path getDataFile(Identifier id) {
        return dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }
}
