/*
 * Mutable set of public render settings with no logic of its own; any holder can read or change
 * them.
 */
package com.fendetra.waterripple.renderer;

/**
 * 渲染参数
 */
public class RippleParams {
    public int width;
    public int height;
    public int meshWidth;
    public int meshHeight;
    public int rippleIndex;
    public float glWidth;
    public float glHeight;
    public float speedX;
    public float speedY;
    public int rotate;
    public int preview;
    public float xOffset;
    // 波纹模式和大小
    public int mode;
    public float size;
}
