/*
 * Hosts the touch-driven ripple effect. surfaceCreated sets up the RenderScript GL context, the
 * "setinfo" preferences and a SoundPool with two sounds. surfaceChanged then binds the surface and
 * builds or resizes the RippleRenderer. Touch events go to the renderer, and lifting the finger
 * plays one of the sounds when the shared AppConfig.soundEnabled flag is set. Settings read from
 * preferences are written into AppConfig statics before they are used.
 */
package com.fendetra.waterripple;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.renderscript.RSSurfaceView;
import android.renderscript.RenderScript;
import android.renderscript.RenderScriptGL;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.renderer.RippleRenderer;
import com.fendetra.waterripple.utils.AppConfig;

import java.util.HashMap;

/**
 * Touch-driven ripple preview drawn with RenderScript; the renderer is created on the first
 * surfaceChanged and released, with the sounds, when the view leaves its window.
 */
public class PreView extends RSSurfaceView {

	private RippleRenderer ripple;
	private RenderScriptGL renderScript;
	private SoundPool soundPool;
	/**
	 * Maps key 1 to the drop sound and key 2 to the water sound; the values are SoundPool load
	 * ids.
	 */
	private HashMap soundIds;
	private SharedPreferences prefs;
	/**
	 * Set by any move after a down, and picks which sound plays on up.
	 */
	private boolean touchMoved = false;

	private Context context;

	public PreView(Context c) {
		this(c, null);
	}

	public PreView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Needs ripple and prefs already set. AppConfig.rippleMode is used as it stands, and only size
	 * (default 5) and the sound flag come from preferences.
	 */
	private void loadSettings() {

		AppConfig.rippleSize = prefs.getFloat("size", 5.0f);
		ripple.setRipple(AppConfig.rippleMode, AppConfig.rippleSize);
		AppConfig.soundEnabled = prefs.getBoolean("isSound", true);

	}

	/**
	 * The renderer is torn down before the RenderScript context it uses, and the surface is
	 * unbound before destroy. Nulling both lets the next surface callbacks build them again.
	 */
	private void releaseRenderer() {
		if (ripple != null) {
			ripple.onDestroy();
			ripple.detachRootScript();
			ripple = null;
		}
		if (renderScript != null) {
			renderScript.setSurface(null, 0, 0);
			renderScript.destroy();
			renderScript = null;
		}
	}

	/**
	 * Requires an existing renderer; the root script is detached around onRefresh and attached
	 * again afterwards.
	 */
	public void resume() {
		ripple.detachRootScript();

		ripple.onRefresh();
		ripple.attachRootScript();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseRenderer();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Move and down need the renderer that surfaceChanged creates. Returning true for every
		// event, including down, keeps the following move and up events coming to this view.
		switch (ev.getAction()) {

		case MotionEvent.ACTION_MOVE:
			touchMoved = true;
			ripple.onTouch(ev);
			// throttle ripples while dragging
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			break;
		case MotionEvent.ACTION_DOWN:
			touchMoved = false;
			ripple.onTouch(ev);
			break;
		case MotionEvent.ACTION_UP:
			// On lift, the water sound plays after a drag and the drop sound after a tap, at full
			// volume, priority 5, no loop and normal rate.
			if (AppConfig.soundEnabled) {

				if (touchMoved) {
					soundPool.play((Integer) soundIds.get(2), 1.0f, 1.0f, 5, 0, 1.0f);
				} else {
					soundPool.play((Integer) soundIds.get(1), 1.0f, 1.0f, 5, 0, 1.0f);
				}

			}
			break;
		}

		return true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.surfaceChanged(holder, format, width, height);

		if (renderScript != null) {
			renderScript.setSurface(holder, width, height);
		}
		// The first call builds the renderer at the surface size and applies preferences before
		// attaching the root script; later calls only resize it.
		if (ripple == null) {

			ripple = new RippleRenderer(width, height, context);
			ripple.attach(renderScript, getResources(), false);
			loadSettings();
			ripple.attachRootScript();
		} else {
			ripple.onSizeChanged(width, height);
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);

		prefs = context.getSharedPreferences("setinfo",
				Context.MODE_PRIVATE);
		RenderScriptGL.SurfaceConfig sc = new RenderScriptGL.SurfaceConfig();
		// The context is created once and kept across surface re-creation until the view detaches.
		if (renderScript == null) {

			renderScript = createRenderScriptGL(sc);
		}
		renderScript.setPriority(RenderScript.Priority.LOW);

		// Up to 10 streams at once, on the music stream. A recreated surface releases the
		// previous pool first.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundIds = new HashMap();
		soundIds.put(1, soundPool.load(context, R.raw.drop, 5));
		soundIds.put(2, soundPool.load(context, R.raw.water, 5));

	}

}
