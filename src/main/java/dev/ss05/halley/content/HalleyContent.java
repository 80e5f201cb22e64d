/*
 * Declares the addon's five blocks and six sound events on two deferred registers under the mod
 * id. The public holders stand for entries that exist only after register() has attached both
 * registers to the mod event bus and registration has run. Blocks differ only in strength,
 * collision and light level.
 */
package dev.ss05.halley.content;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The addon's blocks and sounds. */
public final class HalleyContent {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(HalleyAddon.MOD_ID);
    private static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(Registries.SOUND_EVENT, HalleyAddon.MOD_ID);

    /** The thin ash Proxima leaves on burnt ground. */
    public static final DeferredBlock<Block> PROXIMA_ASH = BLOCKS.registerSimpleBlock("proxima_ash",
        BlockBehaviour.Properties.of().strength(0.1f).noCollission());
    /** Luna's moon. */
    public static final DeferredBlock<Block> MOON_CHEESE = BLOCKS.registerSimpleBlock("moon_cheese",
        BlockBehaviour.Properties.of().strength(1.0f));
    /**
     * Softer than plain moon cheese, at strength 0.8 against 1.0.
     */
    public static final DeferredBlock<Block> HOLEY_MOON_CHEESE = BLOCKS.registerSimpleBlock("holey_moon_cheese",
        BlockBehaviour.Properties.of().strength(0.8f));
    /** The one block at the moon's heart; it glows. */
    public static final DeferredBlock<Block> MOLTEN_MOON_CHEESE = BLOCKS.registerSimpleBlock("molten_moon_cheese",
        BlockBehaviour.Properties.of().strength(1.0f).lightLevel(state -> 15));
    /** Left here and there in Proxima's glassy bowl; it glows faintly. */
    public static final DeferredBlock<Block> SOLAR_RESIDUE = BLOCKS.registerSimpleBlock("solar_residue",
        BlockBehaviour.Properties.of().strength(1.5f).lightLevel(state -> 7));

    /** The hum of a radiation zone. */
    public static final DeferredHolder<SoundEvent, SoundEvent> HUM = sound("proxima_hum");
    /**
     * Like HUM, each of these uses its registry name as its event id.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> PROXIMA_FLASH = sound("proxima_flash");
    public static final DeferredHolder<SoundEvent, SoundEvent> PROXIMA_FRONT = sound("proxima_front");
    public static final DeferredHolder<SoundEvent, SoundEvent> PROXIMA_INHALE = sound("proxima_inhale");
    public static final DeferredHolder<SoundEvent, SoundEvent> PROXIMA_IMPACT = sound("proxima_impact");
    public static final DeferredHolder<SoundEvent, SoundEvent> PROXIMA_WAVE = sound("proxima_wave");

    private HalleyContent() {}

    /**
     * The registry name and the sound event's id are the same name in the mod namespace. The event
     * is created with variable range, so no fixed range is set here.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(HalleyAddon.id(name)));
    }

    /** Call once with the mod event bus. */
    public static void register(IEventBus modBus) {
        // Attaches both registers. Until the bus fires registration, the holders above resolve to
        // nothing.
        BLOCKS.register(modBus);
        SOUNDS.register(modBus);
    }
}
