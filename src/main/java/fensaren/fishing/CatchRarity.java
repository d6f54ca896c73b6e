package fensaren.fishing;

/** Catch rarity tiers, ordered from the lowest to the highest minimum value. */
public enum CatchRarity {
    /**
     * Each tier needs a case in BiomeCatchEconomy.minimumValue, whose switch has no default.
     */
    SEAFOAM("seafoam"),
    CORAL("coral"),
    PEARL("pearl"),
    ABYSSAL("abyssal"),
    MYTHIC("mythic"),
    LEVIATHAN("leviathan");

    private final String path;

    CatchRarity(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}
