/*
 * Part of the RenderScript stand-in: Robolectric enables every compat change whatever the target
 * SDK, so ScriptC would refuse to load as if the app targeted API 36; this shadow lets it load.
 */
package com.fendetra.stubs;

import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScriptC.class)
public class ShadowScriptC {

	@Implementation
	protected static void throwExceptionIfScriptCUnsupported() {
	}
}
