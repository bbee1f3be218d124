// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public int getId() {
        return 9;
    }

    public boolean add(Tag tag) {
        // Accepts mixed types; the game's ListTag throws on a mismatch.
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    int elementType() {
        return list.isEmpty() ? 0 : list.get(0).getId();
    }
}
