// Stand-in for Minecraft's NativeImage: the pixels are kept in memory as ABGR ints; only what npcplus calls.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    @Override
    public void close() {
    }
}
