/*
 * Draws the water ripple live wallpaper: a grid mesh is textured with a background bitmap, and a
 * custom vertex shader shifts each vertex's texture coordinates around up to ten drop uniforms so
 * the image appears to ripple. createRootScript builds the RippleScript, then the mesh, shared
 * parameters, vertex programs, blend stores, fragment programs and background, and hands each
 * piece to the script. Taps, touches and the initial attach become mesh grid indices passed to the
 * script as drops, while offset and size changes keep parameters and projection in step.
 */
package com.fendetra.waterripple.renderer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Matrix4f;
import android.renderscript.Mesh;
import android.renderscript.ProgramFragment;
import android.renderscript.ProgramFragmentFixedFunction;
import android.renderscript.ProgramStore;
import android.renderscript.ProgramVertex;
import android.renderscript.ProgramVertexFixedFunction;
import android.renderscript.Sampler;
import android.renderscript.ScriptC;
import android.view.MotionEvent;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.utils.AppConfig;
import com.fendetra.waterripple.utils.ImageCache;
import com.fendetra.waterripple.RippleScript;
import com.fendetra.waterripple.BackgroundTexture;

import java.util.Random;
import java.util.TimeZone;

/**
 * 波纹动态壁纸
 */
public class RippleRenderer extends BaseRenderer {
    private Context context;

    private Allocation rippleUniforms;
    private ProgramVertex rippleVertex;
    private ProgramVertex fixedVertex;
    private ProgramVertexFixedFunction.Constants projectionConstants;

    private Sampler sampler;

    private ProgramFragment modulateFragment;
    private ProgramFragment replaceFragment;

    private ProgramStore additiveStore;
    private ProgramStore alphaStore;

    private RippleScript rippleScript;
    private BackgroundTexture backgroundTexture;
    private float aspectRatio;
    private int meshRows;
    private int meshColumns;
    private Mesh mesh;

    private RippleParams params;
    private final BitmapFactory.Options decodeOptions;
    private BroadcastReceiver screenOffReceiver;

    /**
     * Background bitmaps are decoded at half width and half height (inSampleSize 2) in ARGB_8888;
     * the receiver registered here stays attached to the given context until onDestroy.
     */
    public RippleRenderer(int width, int height, Context context) {
        super(width, height);
        this.decodeOptions = new BitmapFactory.Options();
        this.screenOffReceiver = new ScreenOffReceiver(this);
        this.decodeOptions.inPurgeable = true;
        this.decodeOptions.inInputShareable = true;
        this.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        this.decodeOptions.inSampleSize = 2;
        this.context = context;
        registerScreenReceiver();
    }

    /**
     * Returns minValue when the range is empty or inverted; otherwise scales a uniform float in
     * [0,1) into the range, e.g. min -0.001, max 0.001 and a draw of 0.75 give 0.0005.
     */
    public static float randomInRange(float minValue, float maxValue) {
        if (minValue >= maxValue) {
            return minValue;
        }
        Random random = new Random();
        float percent = random.nextFloat();
        return minValue + (percent * (maxValue - minValue));
    }

    /**
     * Builds a grid spanning x from -1 to 1 with a fixed 51 columns and a row count scaled by the
     * screen's aspect. For 1080x1920, xTesselation = 1920*48/1080 = 85 (truncated), yTesselation =
     * 87, so 88 rows of 51 vertices, and aspectRatio = 3840/1080 ≈ 3.56.
     */
    private void buildMesh() {
        int screenWidth = this.width;
        int screenHeight = this.height;
        int smallSide = screenWidth > screenHeight ? screenHeight : screenWidth;
        int maxSide = screenWidth > screenHeight ? screenWidth : screenHeight;
        int tesselation = 48;
        int xTesselation = (int) ((float) (maxSide * tesselation) / smallSide);
        this.aspectRatio = (float) (maxSide * 2) / smallSide;
        int yTesselation = xTesselation + 2;
        Mesh.TriangleMeshBuilder meshBuilder = new Mesh.TriangleMeshBuilder(this.renderScript, 2, 0);
        int row = 0;
        while (row <= yTesselation) {
            int xVal = 50;
            float yNorm = (float) row / yTesselation * 2.0f - 1.0f;
            // Rows run past -1..1 by the long-to-short side ratio, about ±1.78 for 1080x1920, so
            // the long side is covered at the short side's scale.
            float yVal = yNorm * maxSide / smallSide;
            int j = 0;
            while (j <= xVal) {
                meshBuilder.addVertex(2.0f * ((float) j / xVal) - 1.0f, yVal);
                j++;
            }
            row++;
        }
        // 相邻行交替三角形的对角线方向
        for (int yIndex = 0; yIndex < yTesselation; yIndex++) {
            // Even and odd rows split their quads along opposite diagonals, giving an alternating
            // pattern; each quad still yields exactly two triangles.
            int oddRow = yIndex & 1;
            // 51 is the vertex count per row (j runs 0..50), so this is the first vertex index of
            // row yIndex, and firstRowIndex that of the next row.
            int rowStartIndex = yIndex * 51;
            int firstRowIndex = rowStartIndex + 51;
            for (int xIndex = 0; xIndex < 50; xIndex++) {
                int idx0 = rowStartIndex + xIndex;
                int idx1 = idx0 + 1;
                int idx2 = firstRowIndex + xIndex;
                int idx3 = idx2 + 1;
                if (oddRow == 0) {
                    meshBuilder.addTriangle(idx0, idx1, idx2);
                    meshBuilder.addTriangle(idx1, idx3, idx2);
                } else {
                    meshBuilder.addTriangle(idx0, idx3, idx2);
                    meshBuilder.addTriangle(idx0, idx1, idx3);
                }
            }
        }
        this.mesh = meshBuilder.create(true);
        // meshColumns and meshRows record the vertex grid size that setupParams passes on and that
        // addRipple scales touch positions against.
        this.meshColumns = 51;
        this.meshRows = yTesselation + 1;
        this.rippleScript.setRippleMesh(this.mesh);
    }

    /**
     * Must run after buildMesh, which sets meshColumns, meshRows and aspectRatio. glWidth stays 2,
     * the mesh's x span, while glHeight takes aspectRatio, its full y span; drift speeds are drawn
     * once per script build, e.g. speedX within ±0.001.
     */
    private void setupParams() {
        this.params = new RippleParams();
        this.params.width = this.width;
        this.params.height = this.height;
        this.params.meshWidth = this.meshColumns;
        this.params.meshHeight = this.meshRows;
        this.params.rippleIndex = 0;
        this.params.glWidth = 2.0f;
        this.params.glHeight = this.aspectRatio;
        this.params.speedX = randomInRange(-0.001f, 0.001f);
        this.params.speedY = randomInRange(8.0E-5f, 0.0002f);
        this.params.rotate = this.width > this.height ? 1 : 0;
        this.params.preview = isPreview() ? 1 : 0;
        this.rippleScript.setGlWidth(this.params.glWidth);
        this.rippleScript.setGlHeight(this.params.glHeight);
        this.rippleScript.setMeshWidth(this.params.meshWidth);
        this.rippleScript.setMeshHeight(this.params.meshHeight);
        this.rippleScript.setXOffset(0.0f);
        this.rippleScript.setRotate(this.params.rotate);
    }

    private void initFragmentPrograms() {
        Sampler.Builder samplerBuilder = new Sampler.Builder(this.renderScript);
        samplerBuilder.setMinification(Sampler.Value.LINEAR);
        samplerBuilder.setMagnification(Sampler.Value.LINEAR);
        samplerBuilder.setWrapS(Sampler.Value.CLAMP);
        samplerBuilder.setWrapT(Sampler.Value.CLAMP);
        this.sampler = samplerBuilder.create();
        ProgramFragmentFixedFunction.Builder replaceBuilder = new ProgramFragmentFixedFunction.Builder(this.renderScript);
        // REPLACE outputs the texture colour unchanged; the MODULATE program below multiplies it
        // by the vertex colour, and both share one linear, edge-clamped sampler on slot 0.
        replaceBuilder.setTexture(ProgramFragmentFixedFunction.Builder.EnvMode.REPLACE, ProgramFragmentFixedFunction.Builder.Format.RGBA, 0);
        this.replaceFragment = replaceBuilder.create();
        this.replaceFragment.bindSampler(this.sampler, 0);
        this.rippleScript.setReplaceFragment(this.replaceFragment);
        ProgramFragmentFixedFunction.Builder modulateBuilder = new ProgramFragmentFixedFunction.Builder(this.renderScript);
        modulateBuilder.setTexture(ProgramFragmentFixedFunction.Builder.EnvMode.MODULATE, ProgramFragmentFixedFunction.Builder.Format.RGBA, 0);
        this.modulateFragment = modulateBuilder.create();
        this.modulateFragment.bindSampler(this.sampler, 0);
        this.rippleScript.setModulateFragment(this.modulateFragment);
    }

    /**
     * Both stores ignore depth (ALWAYS); the additive one adds source to destination (ONE, ONE),
     * the other blends by source alpha.
     */
    private void initStores() {
        ProgramStore.Builder additiveBuilder = new ProgramStore.Builder(this.renderScript);
        additiveBuilder.setDepthFunc(ProgramStore.DepthFunc.ALWAYS);
        additiveBuilder.setBlendFunc(ProgramStore.BlendSrcFunc.ONE, ProgramStore.BlendDstFunc.ONE);
        additiveBuilder.setDitherEnabled(false);
        additiveBuilder.setDepthMaskEnabled(true);
        this.additiveStore = additiveBuilder.create();
        ProgramStore.Builder alphaBuilder = new ProgramStore.Builder(this.renderScript);
        alphaBuilder.setDepthFunc(ProgramStore.DepthFunc.ALWAYS);
        alphaBuilder.setBlendFunc(ProgramStore.BlendSrcFunc.SRC_ALPHA, ProgramStore.BlendDstFunc.ONE_MINUS_SRC_ALPHA);
        alphaBuilder.setDitherEnabled(false);
        alphaBuilder.setDepthMaskEnabled(true);
        this.alphaStore = alphaBuilder.create();
        this.rippleScript.setAlphaStore(this.alphaStore);
        this.rippleScript.setAdditiveStore(this.additiveStore);
    }

    private void initVertexPrograms() {
        this.projectionConstants = new ProgramVertexFixedFunction.Constants(this.renderScript);
        Matrix4f m = new Matrix4f();
        // The normalized projection is built from the current surface size; onSizeChanged rebuilds
        // it into the same constants object.
        m.loadProjectionNormalized(this.width, this.height);
        this.projectionConstants.setProjection(m);
        this.fixedVertex = new ProgramVertexFixedFunction.Builder(this.renderScript).create();
        ((ProgramVertexFixedFunction) this.fixedVertex).bindConstants(this.projectionConstants);
        this.rippleScript.setFixedVertex(this.fixedVertex);
        // The background texture's allocation doubles as the uniform block of the ripple shader:
        // its type is registered as the shader's constants and bound at slot 0.
        this.backgroundTexture = new BackgroundTexture(this.renderScript, 1);
        this.rippleUniforms = this.backgroundTexture.getAllocation();
        ProgramVertex.Builder builder = new ProgramVertex.Builder(this.renderScript);
        // In the shader, addDrop treats a drop as centre xy, strength z and radius w: inside the
        // radius, texture coordinates shift along the vector from vertex to centre by
        // z*dist*sin(w-dist)/w². Positions are first mapped from -1..1 to 0..50 by 0..84 grid
        // units, so drop centres use mesh units. Portrait samples a quarter-width, scroll-shifted
        // slice of the texture; landscape samples half by 0.3125 and stretches x distances by 2.5.
        builder.setShader("\nvarying vec4 varColor;\nvarying vec2 varTex0;\nvec2 addDrop(vec4 d, vec2 pos, float dxMul) {\n  vec2 ret = vec2(0.0, 0.0);\n  vec2 delta = d.xy - pos;\n  delta.x *= dxMul;\n  float dist = length(delta);\n  if (dist < d.w) { \n    float amp = d.z * dist;\n    amp /= d.w * d.w;\n    amp *= sin(d.w - dist);\n    ret = delta * amp;\n  }\n  return ret;\n}\nvoid main() {\n  vec2 pos = ATTRIB_position.xy;\n  gl_Position = vec4(pos.x, pos.y, 0.0, 1.0);\n  float dxMul = 1.0;\n  varTex0 = vec2((pos.x +1.0), (-pos.y+1.0));\n  if (UNI_Rotate < 0.9) {\n    varTex0.xy *= vec2(0.25, 0.5);\n    varTex0.x += UNI_Offset.x * 0.5;\n    pos.x += UNI_Offset.x * 2.0;\n  } else {\n    varTex0.xy *= vec2(0.5, 0.3125);\n    dxMul = 2.5;\n  }\n  varColor = vec4(1.0, 1.0, 1.0, 1.0);\n  pos.xy += vec2(1.0, 1.0);\n  pos.xy *= vec2(25.0, 42.0);\n  varTex0.xy += addDrop(UNI_Drop01, pos, dxMul);\n  varTex0.xy += addDrop(UNI_Drop02, pos, dxMul);\n  varTex0.xy += addDrop(UNI_Drop03, pos, dxMul);\n  varTex0.xy += addDrop(UNI_Drop04, pos, dxMul);\n  varTex0.xy += addDrop(UNI_Drop05, pos, dxMul);\n  varTex0.xy += addDrop(UNI_Drop06, pos, dxMul);\n  varTex0.xy += addDrop(UNI_Drop07, pos, dxMul);\n  varTex0.xy += addDrop(UNI_Drop08, pos, dxMul);\n  varTex0.xy += addDrop(UNI_Drop09, pos, dxMul);\n  varTex0.xy += addDrop(UNI_Drop10, pos, dxMul);\n}\n");
        builder.addConstant(this.rippleUniforms.getType());
        // The shader's input layout is taken from the mesh's vertex allocation, so buildMesh must
        // have run first.
        builder.addInput(this.mesh.getVertexAllocation(0).getType().getElement());
        this.rippleVertex = builder.create();
        this.rippleVertex.bindConstants(this.rippleUniforms, 0);
        this.rippleScript.setRippleVertex(this.rippleVertex);
    }

    @Override
    public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        if ("android.wallpaper.tap".equals(action) || "android.wallpaper.secondaryTap".equals(action) || "android.home.drop".equals(action)) {
            // In portrait the touch x is shifted by width*xOffset into the scrolled wallpaper's
            // coordinates; in landscape the raw x is used. For width 1080 and xOffset 0.5, a tap
            // at x=100 becomes 640.
            float xval = (this.params.rotate == 0 ? this.params.width * this.params.xOffset : 0.0f) + x;
            addRipple(xval, y);
        }
        return null;
    }

    @Override
    public void attachRootScript() {
        super.attachRootScript();
        // Each time the script is bound, one drop is placed at a random point in the middle half
        // of the screen, e.g. x in [270, 810) for width 1080.
        int x = this.params.width / 4 + (int) (Math.random() * (this.params.width / 2));
        int y = this.params.height / 4 + (int) (Math.random() * (this.params.height / 2));
        addRipple((this.params.rotate == 0 ? this.params.xOffset * this.params.width : 0.0f) + x, y);
    }

    @Override
    public void onOffsetChanged(float xOffset, float yOffset) {
        // Forwards both offsets without storing them; params.xOffset changes only in
        // onOffsetStepChanged.
        this.rippleScript.setOffsets(xOffset, yOffset);
    }

    @Override
    public void onOffsetStepChanged(float xOffset, float yOffset, int xPixels, int yPixels) {
        // Kept in params because tap, touch and attach positions add width*xOffset in portrait.
        this.params.xOffset = xOffset;
        this.rippleScript.setXOffset(this.params.xOffset);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        this.params.width = w;
        this.params.height = h;
        // The script is told the new size and orientation before resize runs, and the projection
        // is rebuilt for the new surface.
        this.params.rotate = w > h ? 1 : 0;
        this.rippleScript.setWidth(this.params.width);
        this.rippleScript.setHeight(this.params.height);
        this.rippleScript.setRotate(this.params.rotate);
        this.rippleScript.resize();
        Matrix4f proj = new Matrix4f();
        proj.loadProjectionNormalized(this.width, this.height);
        this.projectionConstants.setProjection(proj);
    }

    @Override
    public void onTouch(MotionEvent ev) {
        float xval = ev.getX() + (this.params.rotate == 0 ? this.params.width * this.params.xOffset : 0.0f);
        addRipple(xval, ev.getY());
    }

    @Override
    protected ScriptC createRootScript() {
        // Order matters: the script must exist before the builders store objects on it, buildMesh
        // must precede setupParams and initVertexPrograms, and setUniforms needs the
        // backgroundTexture created in initVertexPrograms. params is also created here, so the
        // input callbacks need attach to have run first.
        this.rippleScript = new RippleScript(this.renderScript, this.resources, R.raw.fall);
        buildMesh();
        setupParams();
        initVertexPrograms();
        initStores();
        initFragmentPrograms();
        setBackground();
        this.rippleScript.setTimeZone(TimeZone.getDefault().getID());
        this.rippleScript.setUniforms(this.backgroundTexture);
        return this.rippleScript;
    }

    /**
     * 由位图创建纹理
     *
     * @param bitmap 位图
     */
    public Allocation createAllocation(Bitmap bitmap) {
        return Allocation.createFromBitmap(this.renderScript, bitmap);
    }

    public void setBackground() {
        // Loads AppConfig.backgroundImage with the half-size decode options and uploads it as a
        // new texture allocation for the script.
        Bitmap background = ImageCache.getInstance().loadBitmap(this.context, AppConfig.backgroundImage, this.decodeOptions);
        this.rippleScript.setBackground(createAllocation(background));
    }

    /**
     * 增加波纹
     *
     * @param xval         x轴
     * @param yval         y轴
     */
    public void addRipple(float xval, float yval) {
        // Converts pixels to grid indices by the fraction of the surface size, truncating; for
        // 1080x1920 with 51 columns and 88 rows, a point at (540, 960) gives indices (25, 44).
        int xIndex = (int) (xval / this.width * this.meshColumns);
        int yIndex = (int) (yval / this.height * this.meshRows);
        this.rippleScript.addDrop(xIndex, yIndex);
    }

    /**
     * 波纹模式和大小（设置页的 1、5、20），交给脚本生成水滴
     */
    public void setRipple(int mode, float size) {
        this.params.mode = mode;
        this.params.size = size;
        this.rippleScript.setRipple(mode, size);
    }

    public void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.context.registerReceiver(screenOffReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (screenOffReceiver != null) {
            context.unregisterReceiver(screenOffReceiver);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the background the same way as setBackground, picking up a changed
        // AppConfig.backgroundImage.
        Bitmap background = ImageCache.getInstance().loadBitmap(this.context, AppConfig.backgroundImage, this.decodeOptions);
        this.rippleScript.setBackground(createAllocation(background));
    }
}
