/*
 * Kind of catch, each carrying a lowercase path string.
 */
package fensaren.fishing;

public enum CatchCategory {
    FISH("fish"),
    TREASURE("treasure");

    private final String path;

    CatchCategory(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}
