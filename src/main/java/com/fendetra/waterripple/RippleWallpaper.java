/*
 * Runs the ripple live wallpaper. Each engine creates a RenderScriptGL context when its surface
 * appears. On the first size change it binds the context to the surface and builds a
 * RippleRenderer, and afterwards it forwards resizes, scroll offsets, commands and visibility to
 * that renderer. Losing the surface or destroying the engine releases both.
 */
package com.fendetra.waterripple;

import android.content.Context;
import android.os.Bundle;
import android.renderscript.RenderScript;
import android.renderscript.RenderScriptGL;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.fendetra.waterripple.renderer.RippleRenderer;
import com.fendetra.waterripple.utils.AppConfig;

/**
 * 波纹动态壁纸服务：每个 Engine 用 RenderScript 驱动一个 RippleRenderer
 */
public class RippleWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new RippleEngine();
	}

	/**
	 * The system may run more than one engine at a time, each with its own context and renderer.
	 */
	class RippleEngine extends Engine {
		RenderScriptGL renderScript;
		RippleRenderer renderer;

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			renderScript = new RenderScriptGL(RippleWallpaper.this, new RenderScriptGL.SurfaceConfig());
			renderScript.setPriority(RenderScript.Priority.LOW);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderScript.setSurface(holder, width, height);
			// Only the first size change builds the renderer; later ones resize it in place and
			// keep its state.
			if (renderer == null) {
				renderer = new RippleRenderer(width, height, RippleWallpaper.this);
				renderer.attach(renderScript, getResources(), isPreview());
				// 与预览页相同：读取设置页保存的大小
				AppConfig.rippleSize = getSharedPreferences("setinfo", Context.MODE_PRIVATE).getFloat("size", 5.0f);
				renderer.setRipple(AppConfig.rippleMode, AppConfig.rippleSize);
				// The root script is attached last, after mode and size are set.
				renderer.attachRootScript();
			} else {
				renderer.onSizeChanged(width, height);
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixels, int yPixels) {
			// Offsets and commands can arrive before the first size change; they are dropped until
			// a renderer exists.
			if (renderer != null) {
				renderer.onOffsetChanged(xOffset, yOffset);
				renderer.onOffsetStepChanged(xOffset, yOffset, xPixels, yPixels);
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			return renderer == null ? null : renderer.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Visibility only toggles the root script's attachment, and is ignored before a
			// renderer exists.
			if (renderer == null) {
				return;
			}
			if (visible) {
				renderer.attachRootScript();
			} else {
				renderer.detachRootScript();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			release();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			release();
		}

		/**
		 * Both teardown paths call this; nulling the fields makes a second call a no-op, and the
		 * renderer is destroyed before the context it uses.
		 */
		private void release() {
			if (renderer != null) {
				renderer.onDestroy();
				renderer = null;
			}
			if (renderScript != null) {
				renderScript.destroy();
				renderScript = null;
			}
		}
	}
}
