/*
 * Wraps the compiled ripple script. Each setter writes one exported global by slot number, and
 * each action packs its arguments into a FieldPacker and invokes an exported function by slot. The
 * slot numbers must match the order in which the script exports its globals and functions, so a
 * change on either side shifts every later slot.
 */
package com.fendetra.waterripple;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.Mesh;
import android.renderscript.ProgramFragment;
import android.renderscript.ProgramStore;
import android.renderscript.ProgramVertex;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * 波纹脚本（res/raw/fall）的 Java 端：导出变量与函数
 */
public class RippleScript extends ScriptC {
	// 导出变量的槽位
	static final int VAR_RIPPLE_MESH = 0;
	static final int VAR_GL_WIDTH = 1;
	static final int VAR_GL_HEIGHT = 2;
	static final int VAR_MESH_WIDTH = 3;
	static final int VAR_MESH_HEIGHT = 4;
	static final int VAR_X_OFFSET = 5;
	static final int VAR_ROTATE = 6;
	static final int VAR_WIDTH = 7;
	static final int VAR_HEIGHT = 8;
	static final int VAR_REPLACE_FRAGMENT = 9;
	static final int VAR_MODULATE_FRAGMENT = 10;
	static final int VAR_ALPHA_STORE = 11;
	static final int VAR_ADDITIVE_STORE = 12;
	static final int VAR_FIXED_VERTEX = 13;
	static final int VAR_RIPPLE_VERTEX = 14;
	static final int VAR_BACKGROUND = 15;
	static final int VAR_UNIFORMS = 16;
	static final int VAR_RIPPLE_MODE = 17;
	static final int VAR_RIPPLE_SIZE = 18;
	// 导出函数的槽位
	public static final int FN_SET_OFFSETS = 0;
	public static final int FN_SET_TIME_ZONE = 1;
	public static final int FN_RESIZE = 2;
	public static final int FN_ADD_DROP = 3;

	/**
	 * id is the raw resource holding the compiled script, which ScriptC loads.
	 */
	public RippleScript(RenderScript rs, Resources resources, int id) {
		super(rs, resources, id);
	}

	public void setRippleMesh(Mesh mesh) {
		setVar(VAR_RIPPLE_MESH, mesh);
	}

	public void setGlWidth(float v) {
		setVar(VAR_GL_WIDTH, v);
	}

	public void setGlHeight(float v) {
		setVar(VAR_GL_HEIGHT, v);
	}

	public void setMeshWidth(int v) {
		setVar(VAR_MESH_WIDTH, v);
	}

	public void setMeshHeight(int v) {
		setVar(VAR_MESH_HEIGHT, v);
	}

	public void setXOffset(float v) {
		setVar(VAR_X_OFFSET, v);
	}

	public void setRotate(int v) {
		setVar(VAR_ROTATE, v);
	}

	public void setWidth(int v) {
		setVar(VAR_WIDTH, v);
	}

	public void setHeight(int v) {
		setVar(VAR_HEIGHT, v);
	}

	public void setReplaceFragment(ProgramFragment v) {
		setVar(VAR_REPLACE_FRAGMENT, v);
	}

	public void setModulateFragment(ProgramFragment v) {
		setVar(VAR_MODULATE_FRAGMENT, v);
	}

	public void setAlphaStore(ProgramStore v) {
		setVar(VAR_ALPHA_STORE, v);
	}

	public void setAdditiveStore(ProgramStore v) {
		setVar(VAR_ADDITIVE_STORE, v);
	}

	public void setFixedVertex(ProgramVertex v) {
		setVar(VAR_FIXED_VERTEX, v);
	}

	public void setRippleVertex(ProgramVertex v) {
		setVar(VAR_RIPPLE_VERTEX, v);
	}

	public void setBackground(Allocation v) {
		setVar(VAR_BACKGROUND, v);
	}

	public void setUniforms(BackgroundTexture v) {
		// Bound rather than set, so the script reads the BackgroundTexture allocation itself
		// instead of a copy of a value.
		bindAllocation(v.getAllocation(), VAR_UNIFORMS);
	}

	public void setRipple(int mode, float size) {
		// Two separate slots, mode first and then size.
		setVar(VAR_RIPPLE_MODE, mode);
		setVar(VAR_RIPPLE_SIZE, size);
	}

	public void setOffsets(float x, float y) {
		// Eight bytes hold two 4-byte floats, x first, matching the order of the function's
		// parameters.
		FieldPacker fp = new FieldPacker(8);
		fp.addF32(x);
		fp.addF32(y);
		invoke(FN_SET_OFFSETS, fp);
	}

	public void setTimeZone(String timeZone) {
		// Sent as a zero-terminated byte string in the platform charset: "UTC" gives 3 bytes plus
		// the 0, a 4-byte packer.
		byte[] bytes = timeZone.getBytes();
		FieldPacker fp = new FieldPacker(bytes.length + 1);
		for (int i = 0; i < bytes.length; i++) {
			fp.addI8(bytes[i]);
		}
		fp.addI8((byte) 0);
		invoke(FN_SET_TIME_ZONE, fp);
	}

	public void resize() {
		// Takes no arguments, so no packer is sent.
		invoke(FN_RESIZE);
	}

	public void addDrop(int x, int y) {
		// Two 32-bit ints, x then y, fill the 8 bytes.
		FieldPacker fp = new FieldPacker(8);
		fp.addI32(x);
		fp.addI32(y);
		invoke(FN_ADD_DROP, fp);
	}
}
