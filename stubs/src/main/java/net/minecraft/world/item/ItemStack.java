// Stands in for Minecraft's ItemStack: an item and a count; its CODEC writes both through any DynamicOps.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /**
     * Writes and reads only id and count; Minecraft's codec also carries data components.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Item must not be minecraft:air");
            }
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            map.put(ops.createString("count"), ops.createInt(stack.getCount()));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.get(input, "id").flatMap(ops::getStringValue).flatMap(id -> {
                Identifier key = Identifier.tryParse(id);
                Item item = key == null ? null : BuiltInRegistries.ITEM.getValue(key);
                if (item == null || item == Items.AIR) {
                    return DataResult.error(() -> "Unknown item: " + id);
                }
                // Any count is kept here; Minecraft's codec only accepts 1 to 99.
                int count = ops.get(input, "count").flatMap(ops::getNumberValue).resultOrPartial(message -> { }).map(Number::intValue).orElse(1);
                return DataResult.success(new ItemStack(item, count));
            });
        }
    };
    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /**
     * Compares items only; Minecraft also requires equal data components.
     */
    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack split(int amount) {
        ItemStack split = copyWithCount(Math.min(amount, getCount()));
        shrink(split.getCount());
        return split;
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
