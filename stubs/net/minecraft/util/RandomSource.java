// Stand-in for Minecraft: a random source over java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new JavaRandom(new Random()); }

    static RandomSource create(long seed) { return new JavaRandom(new Random(seed)); }

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();
}

final class JavaRandom implements RandomSource {
    private final Random random;

    JavaRandom(Random random) {
        this.random = random;
    }

    @Override public int nextInt(int bound) { return random.nextInt(bound); }

    @Override public long nextLong() { return random.nextLong(); }

    @Override public boolean nextBoolean() { return random.nextBoolean(); }

    @Override public float nextFloat() { return random.nextFloat(); }

    @Override public double nextDouble() { return random.nextDouble(); }

    @Override public double nextGaussian() { return random.nextGaussian(); }
}
