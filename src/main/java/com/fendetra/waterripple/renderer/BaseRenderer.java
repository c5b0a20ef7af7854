/*
 * Defines the life cycle a RenderScript wallpaper renderer follows: it is built with a surface
 * size, attach hands it the RenderScriptGL context and resources and builds its root script, and
 * attachRootScript and detachRootScript bind or unbind that script for drawing. Input and offset
 * callbacks default to doing nothing, so subclasses override only what they use.
 */
package com.fendetra.waterripple.renderer;

import android.content.res.Resources;
import android.os.Bundle;
import android.renderscript.RenderScriptGL;
import android.renderscript.ScriptC;
import android.view.MotionEvent;

/**
 * 基类
 */
public abstract class BaseRenderer {
    protected int height;
    protected int width;
    protected Resources resources;
    protected RenderScriptGL renderScript;
    protected ScriptC rootScript;
    protected boolean preview;

    public BaseRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    protected abstract ScriptC createRootScript();

    public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        return null;
    }

    public void onOffsetChanged(float xOffset, float yOffset) {
    }

    public void onOffsetStepChanged(float xOffset, float yOffset, int xPixels, int yPixels) {
    }

    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Fields are set before createRootScript runs, because subclasses read renderScript, resources
     * and preview while building the script; attachRootScript must come after this call.
     */
    public void attach(RenderScriptGL renderScriptGL, Resources res, boolean preview) {
        this.renderScript = renderScriptGL;
        this.resources = res;
        this.preview = preview;
        this.rootScript = createRootScript();
    }

    public void onTouch(MotionEvent motionEvent) {
    }

    public void onDestroy() {
    }

    public void onRefresh() {
    }

    public boolean isPreview() {
        return this.preview;
    }

    public void attachRootScript() {
        this.renderScript.bindRootScript(this.rootScript);
    }

    public void detachRootScript() {
        this.renderScript.bindRootScript(null);
    }
}
