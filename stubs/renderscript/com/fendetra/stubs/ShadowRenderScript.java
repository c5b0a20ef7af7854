/*
 * Stand-in for the RenderScript runtime, a renderer that cannot run here: a Robolectric shadow of
 * android.renderscript.RenderScript's native calls (registered in robolectric.properties). It hands
 * out object ids (the same id for the same Element or Type arguments, as the runtime does), lets
 * the context be created, blocks the message thread until the context is torn down, and records
 * each script variable set, each invocation and the bound root script, so that a run can read back
 * what the renderer asked for. Nothing is drawn.
 */
package com.fendetra.stubs;

import android.renderscript.RenderScript;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric routes the listed native RenderScript calls here instead of to the native runtime.
 * Every creator draws from one static counter that all contexts share, and reset() never rewinds
 * it or the cached Element and Type ids. The set, bind and invoke calls go into static fields that
 * persist across tests until reset() runs.
 */
@Implements(RenderScript.class)
public class ShadowRenderScript {
	private static long nextId = 1;
	private static final Map<String, Long> ids = new HashMap<>();
	private static final Set<Long> deinitialized = new HashSet<>();

	/** The last value set on each script variable slot. */
	public static final Map<Integer, Object> vars = new HashMap<>();
	/** Each invocation: {slot, packed arguments (little-endian, may be empty)}. */
	public static final List<Object[]> invokes = new ArrayList<>();
	/** The script bound as root (0 when none). */
	public static long rootScript;

	public static synchronized void reset() {
		vars.clear();
		invokes.clear();
		rootScript = 0;
	}

	/** The packed arguments of every invocation of slot, in order. */
	public static synchronized List<ByteBuffer> invocations(int slot) {
		List<ByteBuffer> list = new ArrayList<>();
		for (Object[] call : invokes) {
			if ((Integer) call[0] == slot) {
				list.add(ByteBuffer.wrap((byte[]) call[1]).order(ByteOrder.LITTLE_ENDIAN));
			}
		}
		return list;
	}

	private static synchronized long newId() {
		return nextId++;
	}

	private static synchronized long idFor(String key) {
		Long id = ids.get(key);
		if (id == null) {
			id = nextId++;
			ids.put(key, id);
		}
		return id;
	}

	@Implementation
	protected static String getCachePath() {
		return System.getProperty("java.io.tmpdir");
	}

	@Implementation
	protected long nDeviceCreate() {
		return newId();
	}

	@Implementation
	protected long rsnContextCreateGL(long dev, int ver, int sdkVer, int colorMin, int colorPref, int alphaMin,
			int alphaPref, int depthMin, int depthPref, int stencilMin, int stencilPref, int samplesMin,
			int samplesPref, float samplesQ, int dpi) {
		return newId();
	}

	@Implementation
	protected long rsnContextCreate(long dev, int ver, int sdkVer, int contextType) {
		return newId();
	}

	@Implementation
	protected int nContextPeekMessage(long con, int[] data) throws InterruptedException {
		synchronized (deinitialized) {
			while (!deinitialized.contains(con)) {
				deinitialized.wait();
			}
		}
		return 0;
	}

	@Implementation
	protected void nContextDeinitToClient(long con) {
		synchronized (deinitialized) {
			deinitialized.add(con);
			deinitialized.notifyAll();
		}
	}

	@Implementation
	protected long rsnElementCreate(long con, long type, int kind, boolean norm, int size) {
		return idFor("element " + type + " " + kind + " " + norm + " " + size);
	}

	@Implementation
	protected long rsnElementCreate2(long con, long[] elements, String[] names, int[] arraySizes) {
		return idFor("element " + Arrays.toString(elements) + Arrays.toString(names) + Arrays.toString(arraySizes));
	}

	@Implementation
	protected long rsnTypeCreate(long con, long eid, int x, int y, int z, boolean mips, boolean faces, int yuv) {
		return idFor("type " + eid + " " + x + " " + y + " " + z + " " + mips + " " + faces + " " + yuv);
	}

	@Implementation
	protected long rsnAllocationCreateTyped(long con, long type, int mip, int usage, long pointer) {
		return newId();
	}

	@Implementation
	protected long rsnAllocationCreateFromBitmap(long con, long type, int mip, android.graphics.Bitmap bmp, int usage) {
		return newId();
	}

	@Implementation
	protected long rsnAllocationCreateBitmapBackedAllocation(long con, long type, int mip, android.graphics.Bitmap bmp,
			int usage) {
		return newId();
	}

	@Implementation
	protected long rsnScriptCCreate(long con, String resName, String cacheDir, byte[] script, int length) {
		// Script creation ignores the bytecode and always returns a new id, so a script that the
		// runtime would fail to load is never reported as failing here.
		return newId();
	}

	@Implementation
	protected long rsnSamplerCreate(long con, int magFilter, int minFilter, int wrapS, int wrapT, int wrapR, float aniso) {
		return newId();
	}

	@Implementation
	protected long rsnProgramStoreCreate(long con, boolean r, boolean g, boolean b, boolean a, boolean depthMask,
			boolean dither, int srcMode, int dstMode, int depthFunc) {
		return newId();
	}

	@Implementation
	protected long rsnProgramRasterCreate(long con, boolean pointSprite, int cullMode) {
		return newId();
	}

	@Implementation
	protected long rsnProgramFragmentCreate(long con, String shader, String[] texNames, long[] params) {
		return newId();
	}

	@Implementation
	protected long rsnProgramVertexCreate(long con, String shader, String[] texNames, long[] params) {
		return newId();
	}

	@Implementation
	protected long rsnMeshCreate(long con, long[] vtx, long[] idx, int[] prim) {
		return newId();
	}

	@Implementation
	protected void rsnContextSetSurface(long con, int w, int h, Surface sur) {
	}

	@Implementation
	protected void rsnContextBindRootScript(long con, long script) {
		synchronized (ShadowRenderScript.class) {
			rootScript = script;
		}
	}

	@Implementation
	protected void rsnScriptSetVarI(long con, long script, int slot, int val) {
		setVar(slot, val);
	}

	@Implementation
	protected void rsnScriptSetVarF(long con, long script, int slot, float val) {
		setVar(slot, val);
	}

	@Implementation
	protected void rsnScriptSetVarObj(long con, long script, int slot, long val) {
		setVar(slot, val);
	}

	@Implementation
	protected void rsnScriptBindAllocation(long con, long script, long alloc, int slot) {
		setVar(slot, alloc);
	}

	@Implementation
	protected void rsnScriptInvoke(long con, long script, int slot) {
		rsnScriptInvokeV(con, script, slot, new byte[0]);
	}

	@Implementation
	protected void rsnScriptInvokeV(long con, long script, int slot, byte[] params) {
		synchronized (ShadowRenderScript.class) {
			invokes.add(new Object[] {slot, params.clone()});
		}
	}

	private static synchronized void setVar(int slot, Object val) {
		vars.put(slot, val);
	}
}
