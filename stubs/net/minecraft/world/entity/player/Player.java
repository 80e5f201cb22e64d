// Stand-in for Minecraft: a player: profile (its UUID is the profile's), game-mode checks left to the side's class.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;

    protected Player(Level level, GameProfile gameProfile) {
        super(level, "minecraft:player", 20f);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override public abstract boolean isSpectator();

    public abstract boolean isCreative();

    @Override public float getEyeHeight() { return 1.62f; }

    /** Creative and spectator players take only kill damage. */
    @Override public boolean isInvulnerableTo(DamageSource source) {
        // Only GENERIC_KILL gets through here; Minecraft uses the abilities' invulnerable flag and
        // lets any damage tagged as bypassing invulnerability through.
        return (isCreative() || isSpectator()) && !source.is(DamageTypes.GENERIC_KILL);
    }

    /** A dead player stays in the world. */
    @Override protected void die(DamageSource source) {
    }
}
