// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A list that refuses nulls. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list = new ArrayList<>();

    private NonNullList() {
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>();
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public void add(int index, E value) {
        list.add(index, Objects.requireNonNull(value, "value"));
    }

    @Override
    public int size() {
        return list.size();
    }
}
