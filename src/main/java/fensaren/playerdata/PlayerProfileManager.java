/*
 * Gives server code access to player profiles held in a PlayerProfilesSavedData. get(ServerLevel)
 * returns a new thin wrapper on each call, always over the overworld's data storage, so any level
 * of the same server reaches the same profiles. Lookups of existing profiles pass them through
 * RodProgressionService.normalizeProgress before returning them, and getOrCreate hands missing
 * players to savedData.create. MAX_STORAGE_CAPACITY is the upper bound PlayerProfile uses for
 * storage capacity.
 */
package fensaren.playerdata;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import fensaren.progression.RodProgressionService;

public final class PlayerProfileManager {
    public static final int MAX_STORAGE_CAPACITY = 1000000;

    private final PlayerProfilesSavedData savedData;

    private PlayerProfileManager(PlayerProfilesSavedData savedData) {
        this.savedData = savedData;
    }

    public static PlayerProfileManager get(ServerLevel level) {
        Objects.requireNonNull(level, "level");
        ServerLevel overworld = level.getServer().overworld();
        // The data is created on first access with the TYPE definition and reused after that.
        PlayerProfilesSavedData data = overworld.getDataStorage().computeIfAbsent(PlayerProfilesSavedData.TYPE);
        return new PlayerProfileManager(data);
    }

    public Optional<PlayerProfile> get(UUID playerId) {
        PlayerProfile profile = this.savedData.get(Objects.requireNonNull(playerId, "playerId"));
        if (profile != null) {
            // Normalizing here means every read returns progress already adjusted by
            // RodProgressionService. That call may change the profile.
            RodProgressionService.normalizeProgress(profile);
        }
        return Optional.ofNullable(profile);
    }

    public Optional<PlayerProfile> get(ServerPlayer player) {
        return this.get(Objects.requireNonNull(player, "player").getUUID());
    }

    public PlayerProfile getOrCreate(UUID playerId) {
        Objects.requireNonNull(playerId, "playerId");
        PlayerProfile existing = this.savedData.get(playerId);
        if (existing != null) {
            RodProgressionService.normalizeProgress(existing);
            return existing;
        }
        // The newly created profile is returned without passing through normalizeProgress.
        return this.savedData.create(playerId);
    }

    public PlayerProfile getOrCreate(ServerPlayer player) {
        return this.getOrCreate(Objects.requireNonNull(player, "player").getUUID());
    }
}
