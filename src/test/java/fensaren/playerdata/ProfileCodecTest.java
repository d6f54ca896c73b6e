/*
 * Exercises PlayerProfilesSavedData.CODEC through Gson JSON with JsonOps. A full profile must
 * parse and encode back to the same JSON. Missing or out-of-range fields must come back defaulted
 * or repaired. A bad UUID key or an unknown item must give an error result.
 */
package fensaren.playerdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Objects;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;

/** PlayerProfilesSavedData's codec, as the world's saved data reads and writes it. */
class ProfileCodecTest {
    /**
     * A fixed player UUID, used as the key under profiles.
     */
    private static final String ID = "a01e3843-e521-3998-958a-f459800e4d11";

    private static JsonElement json(String text) {
        return new JsonParser().parse(text);
    }

    @Test
    void profilesRoundTripThroughJson() {
        // The registries fill as their classes load, as the game's bootstrap does.
        Objects.requireNonNull(Items.STRING);
        Objects.requireNonNull(DataComponents.CUSTOM_DATA);
        JsonElement saved = json("{\"profiles\":{\"" + ID + "\":{\"pearls\":120,\"rodLevel\":3,\"rodXp\":5,"
                + "\"chanceLevel\":2,\"appraisalLevel\":3,\"rodEquipped\":true,"
                + "\"obtainedCatchIds\":[\"a:b\",\"c:d\"],\"storageCapacity\":72,"
                + "\"storageContents\":[{\"id\":\"minecraft:string\",\"count\":5,"
                + "\"components\":{\"minecraft:custom_data\":{\"owner\":\"x\"}}}],"
                + "\"overflowContents\":[{\"id\":\"minecraft:paper\",\"count\":1}]}}}");
        // getOrThrow turns an error result into an exception, which fails the test.
        PlayerProfilesSavedData data = PlayerProfilesSavedData.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow();
        PlayerProfile profile = data.get(UUID.fromString(ID));
        assertEquals(120, profile.getPearls());
        assertEquals(5, profile.getStorageContents().get(0).getCount());
        // The input sets every field, so equality after encoding means the encoder writes each
        // field back under the same name with the same value and adds none.
        assertEquals(saved, PlayerProfilesSavedData.CODEC.encodeStart(JsonOps.INSTANCE, data).getOrThrow());

        // Missing fields take their defaults, and out-of-range values are repaired.
        PlayerProfile repaired = PlayerProfilesSavedData.CODEC.parse(JsonOps.INSTANCE,
                json("{\"profiles\":{\"" + ID + "\":{\"rodLevel\":3,\"chanceLevel\":5,\"storageCapacity\":40,\"pearls\":-4}}}"))
                .getOrThrow().get(UUID.fromString(ID));
        // A chanceLevel of 5 with rodLevel 3 comes back as 3, a capacity of 40 as 72 and pearls of
        // −4 as 0.
        assertEquals(3, repaired.getChanceLevel());
        assertEquals(72, repaired.getStorageCapacity());
        assertEquals(0, repaired.getPearls());
        assertTrue(repaired.getStorageContents().isEmpty());
    }

    @Test
    void badUuidKeyOrBadValueIsAnErrorResult() {
        DataResult<PlayerProfilesSavedData> badKey = PlayerProfilesSavedData.CODEC.parse(JsonOps.INSTANCE,
                json("{\"profiles\":{\"not-a-uuid\":{\"pearls\":1}}}"));
        assertTrue(badKey.isError());
        // The test matches both the message wording and the offending key, so changing either text
        // breaks it.
        assertTrue(badKey.error().orElseThrow().message().contains("Invalid player UUID in Reelbound profile data: not-a-uuid"));

        DataResult<PlayerProfilesSavedData> badStack = PlayerProfilesSavedData.CODEC.parse(JsonOps.INSTANCE,
                json("{\"profiles\":{\"" + ID + "\":{\"storageContents\":[{\"id\":\"minecraft:no_such_item\",\"count\":1}]}}}"));
        // An unknown item id turns the whole parse into an error carrying this message prefix.
        assertTrue(badStack.error().orElseThrow().message().startsWith("Reelbound player profile ItemStack deserialization failed"));
    }
}
