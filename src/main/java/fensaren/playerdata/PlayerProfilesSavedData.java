/*
 * Holds every player's profile for the world in one saved-data object keyed by UUID, and persists
 * it through a codec as a map under "profiles". Decoding goes through the map constructor, which
 * rejects null entries, binds each profile's dirty callback to this object's setDirty, and
 * normalizes rod progress. create adds a default profile with the same binding and marks the data
 * dirty at once. get returns null for an id with no profile.
 */
package fensaren.playerdata;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import fensaren.progression.RodProgressionService;

/** One authoritative collection of all Reelbound player records for the world. */
final class PlayerProfilesSavedData extends SavedData {
    /**
     * Keys are stored as UUID strings. A string that does not parse becomes a DataResult error
     * instead of an exception, so decoding fails through the codec's error path.
     */
    private static final Codec<Map<UUID, PlayerProfile>> PROFILES_CODEC = Codec.unboundedMap(
            Codec.STRING.comapFlatMap(value -> {
                try {
                    return DataResult.success(UUID.fromString(value));
                } catch (IllegalArgumentException exception) {
                    return DataResult.error(() -> "Invalid player UUID in Reelbound profile data: " + value);
                }
            }, UUID::toString),
            PlayerProfile.CODEC);

    /**
     * A missing "profiles" field decodes as an empty map. Encoding reads the live map.
     */
    static final Codec<PlayerProfilesSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            PROFILES_CODEC.optionalFieldOf("profiles", Map.of()).forGetter(data -> data.profiles))
            .apply(instance, PlayerProfilesSavedData::new));

    /**
     * The no-argument constructor supplies an empty instance when the world has no stored data
     * yet.
     */
    static final SavedDataType<PlayerProfilesSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("reelbound-glf253ba", "player_profiles"),
            PlayerProfilesSavedData::new,
            CODEC,
            null);

    private final Map<UUID, PlayerProfile> profiles = new HashMap<>();

    private PlayerProfilesSavedData() {
        this(Map.of());
    }

    private PlayerProfilesSavedData(Map<UUID, PlayerProfile> profiles) {
        profiles.forEach((playerId, profile) -> {
            if (playerId == null || profile == null) {
                throw new IllegalArgumentException("Reelbound player profile data contains a null profile entry");
            }

            // The hook is bound before normalizing, so it is already in place for any setter calls
            // that normalizeProgress makes.
            profile.bindDirtyCallback(this::setDirty);
            RodProgressionService.normalizeProgress(profile);
            this.profiles.put(playerId, profile);
        });
    }

    PlayerProfile get(UUID playerId) {
        return profiles.get(playerId);
    }

    /**
     * HashMap.put replaces any profile already stored under this id.
     */
    PlayerProfile create(UUID playerId) {
        final var profile = PlayerProfile.createDefault();
        profile.bindDirtyCallback(this::setDirty);
        profiles.put(playerId, profile);
        setDirty();
        return profile;
    }
}
