/*
 * Builds one struct type of ten float4 drop fields, a float4 offset and a float rotation, and
 * allocates count of them for script use and as graphics constants.
 */
package com.fendetra.waterripple;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

/**
 * 波纹顶点着色器读取的常量块（UNI_Drop01..UNI_Drop10、UNI_Offset、UNI_Rotate）
 */
public class BackgroundTexture {
	private final Allocation allocation;

	public BackgroundTexture(RenderScript rs, int count) {
		Element.Builder builder = new Element.Builder(rs);
		for (int i = 1; i <= 10; i++) {
			// The ternary gives Drop01 to Drop09, then Drop10 when i is 10; these names must stay
			// in step with the names the shader reads.
			builder.add(Element.F32_4(rs), i < 10 ? "Drop0" + i : "Drop" + i);
		}
		builder.add(Element.F32_4(rs), "Offset");
		builder.add(Element.F32(rs), "Rotate");
		allocation = Allocation.createSized(rs, builder.create(), count,
				Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_CONSTANTS);
	}

	public Allocation getAllocation() {
		return allocation;
	}
}
