// Stand-in for Minecraft: a block plus its property values; equal by value.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }

    public boolean isAir() { return owner.isAir; }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        // A new instance on every call, so compare states with equals; Minecraft returns the
        // shared state from the block's table, where == holds.
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(owner, changed);
    }

    /**
     * Always false here; Minecraft is true for blocks that hold a block entity, such as chests.
     */
    public boolean hasBlockEntity() { return false; }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // Only a full cube or nothing here; Minecraft uses each block's own shape.
        return owner.hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** Solid to movement (heightmaps MOTION_BLOCKING, entities landing). */
    public boolean blocksMotion() { return owner.hasCollision && !owner.isAir; }

    /** Here the same as blocksMotion (glass and leaves are solid, plants are not). */
    public boolean isSolid() { return blocksMotion(); }

    public boolean canOcclude() { return owner.canOcclude; }

    @Override public boolean equals(Object o) {
        return o instanceof BlockState s && s.owner == owner && s.values.equals(values);
    }

    @Override public int hashCode() { return 31 * System.identityHashCode(owner) + values.hashCode(); }

    @Override public String toString() {
        String name = String.valueOf(BuiltInRegistries.BLOCK.getKey(owner));
        return values.isEmpty() ? name : name + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + e.getValue()).sorted().collect(Collectors.joining(",", "[", "]"));
    }
}
