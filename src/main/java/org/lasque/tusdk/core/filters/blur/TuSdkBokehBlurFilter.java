/*
 * Builds a bokeh effect as a filter group of four stages: a pass-through copy, a horizontal and a
 * vertical 9-tap Gaussian blur, and a two-texture blend. The blend keeps the image sharp inside a
 * circle and fades to the blurred image outside it. Each setting is stored in a field and sent to
 * the GPU through runOnDraw. onInit resolves the uniform locations those updates need and then
 * resends every stored value. FilterParameter exposes the settings with ranges, and applyArgs maps
 * named arguments back onto the setters.
 */
package org.lasque.tusdk.core.filters.blur;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.List;

import org.lasque.tusdk.core.gpuimage.GPUImageFilter;
import org.lasque.tusdk.core.gpuimage.GPUImageFilterGroup;
import org.lasque.tusdk.core.gpuimage.extend.FilterParameter;
import org.lasque.tusdk.core.gpuimage.extend.TuSdkGPUImageTwoTextureFilter;

public class TuSdkBokehBlurFilter extends GPUImageFilterGroup  implements FilterParameter.FilterParameterInterface
{


    Boolean initialized = false;
    private Boolean fixedAspectRatio = true;

    /**
     * Scales the blur step. Dividing it by the output width or height gives the texel offset sent
     * to the blur shaders.
     */
    float includeBlurSize;
    float excludeCircleRadius;
    /**
     * Circle center in texture coordinates. Its y value is flipped when sent to the shader.
     */
    PointF excludeCirclePoint;
    float excludeBlurSize;
    /**
     * Used by the blend shader to squeeze y around 0.5 before measuring distance from the center.
     */
    float excludeAspectRatio;

    GPUImageFilter horizontalBlurFilter;
    GPUImageFilter verticalBlurFilter;
    GPUImageFilter excludeFilter;

    /**
     * Uniform handles, filled in by onInit from the linked programs. They are zero until then.
     */
    int horizontalWidthOffsetLocation;
    int horizontalHeightOffsetLocation;
    int verticalWidthOffsetLocation;
    int verticalHeightOffsetLocation;
    int excludeCircleRadiusLocation;
    int excludeCirclePointLocation;
    int excludeBlurSizeLocation;
    int excludeAspectRatioLocation;




    public TuSdkBokehBlurFilter()
    {
        // With these defaults the image is fully sharp within 0.09375 of the center (0.1875 -
        // 0.09375) and fully blurred beyond 0.1875.
        this(1.0f, 0.1875f, new PointF(0.5f, 0.5f), 0.09375f, 1.0f);
    }

    public TuSdkBokehBlurFilter(float includeBlurSize, float excludeCircleRadius, PointF excludeCirclePoint, float excludeBlurSize, float excludeAspectRatio)
    {
        super(null);
        this.includeBlurSize = includeBlurSize;
        this.excludeCircleRadius = excludeCircleRadius;
        this.excludeCirclePoint = excludeCirclePoint;
        this.excludeBlurSize = excludeBlurSize;
        this.excludeAspectRatio = excludeAspectRatio;

        // The pass-through filter is index 0 in the group. onInit relies on the add order that
        // follows: indexes 1, 2 and 3.
        addFilter(new GPUImageFilter());

        // The nine fragment weights sum to 1.00 (0.05+0.09+0.12+0.15+0.18+0.15+0.12+0.09+0.05), so
        // overall brightness is kept. Alpha comes from the unblurred center sample.
        String horizontalBlurFragmentShaderString = "uniform sampler2D inputImageTexture;const lowp int GAUSSIAN_SAMPLES = 9;varying highp vec2 textureCoordinate;varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];void main(){\tlowp vec3 sum = vec3(0.0);   lowp vec4 fragColor=texture2D(inputImageTexture,textureCoordinate);    sum += texture2D(inputImageTexture, blurCoordinates[0]).rgb * 0.05;    sum += texture2D(inputImageTexture, blurCoordinates[1]).rgb * 0.09;    sum += texture2D(inputImageTexture, blurCoordinates[2]).rgb * 0.12;    sum += texture2D(inputImageTexture, blurCoordinates[3]).rgb * 0.15;    sum += texture2D(inputImageTexture, blurCoordinates[4]).rgb * 0.18;    sum += texture2D(inputImageTexture, blurCoordinates[5]).rgb * 0.15;    sum += texture2D(inputImageTexture, blurCoordinates[6]).rgb * 0.12;    sum += texture2D(inputImageTexture, blurCoordinates[7]).rgb * 0.09;    sum += texture2D(inputImageTexture, blurCoordinates[8]).rgb * 0.05;\tgl_FragColor = vec4(sum,fragColor.a);}";
        // The vertex shader places samples at offsets -4 to +4 times (texelWidthOffset,
        // texelHeightOffset). The horizontal and vertical passes share this source, and only the
        // uniform values set in setIncludeBlurSize decide the direction.
        String horizontalBlurVertexShaderString = "attribute vec4 position;attribute vec4 inputTextureCoordinate;const int GAUSSIAN_SAMPLES = 9;uniform float texelWidthOffset;uniform float texelHeightOffset;varying vec2 textureCoordinate;varying vec2 blurCoordinates[GAUSSIAN_SAMPLES];void main(){\tgl_Position = position;\ttextureCoordinate = inputTextureCoordinate.xy;\t// Calculate the positions for the blur\n\tint multiplier = 0;\tvec2 blurStep;   vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\tfor (int i = 0; i < GAUSSIAN_SAMPLES; i++)   {\t\tmultiplier = (i - ((GAUSSIAN_SAMPLES - 1) / 2));       // Blur in x (horizontal)\n       blurStep = float(multiplier) * singleStepOffset;\t\tblurCoordinates[i] = inputTextureCoordinate.xy + blurStep;\t}}";
        horizontalBlurFilter = new GPUImageFilter(horizontalBlurVertexShaderString, horizontalBlurFragmentShaderString);
        addFilter(horizontalBlurFilter);

        String verticalBlurVertexShaderString = "attribute vec4 position;attribute vec4 inputTextureCoordinate;const int GAUSSIAN_SAMPLES = 9;uniform float texelWidthOffset;uniform float texelHeightOffset;varying vec2 textureCoordinate;varying vec2 blurCoordinates[GAUSSIAN_SAMPLES];void main(){\tgl_Position = position;\ttextureCoordinate = inputTextureCoordinate.xy;\t// Calculate the positions for the blur\n\tint multiplier = 0;\tvec2 blurStep;   vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\tfor (int i = 0; i < GAUSSIAN_SAMPLES; i++)   {\t\tmultiplier = (i - ((GAUSSIAN_SAMPLES - 1) / 2));       // Blur in x (horizontal)\n       blurStep = float(multiplier) * singleStepOffset;\t\tblurCoordinates[i] = inputTextureCoordinate.xy + blurStep;\t}}";
        String verticalBlurFragmentShaderString = "uniform sampler2D inputImageTexture;const lowp int GAUSSIAN_SAMPLES = 9;varying highp vec2 textureCoordinate;varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];void main(){\tlowp vec3 sum = vec3(0.0);   lowp vec4 fragColor=texture2D(inputImageTexture,textureCoordinate);    sum += texture2D(inputImageTexture, blurCoordinates[0]).rgb * 0.05;    sum += texture2D(inputImageTexture, blurCoordinates[1]).rgb * 0.09;    sum += texture2D(inputImageTexture, blurCoordinates[2]).rgb * 0.12;    sum += texture2D(inputImageTexture, blurCoordinates[3]).rgb * 0.15;    sum += texture2D(inputImageTexture, blurCoordinates[4]).rgb * 0.18;    sum += texture2D(inputImageTexture, blurCoordinates[5]).rgb * 0.15;    sum += texture2D(inputImageTexture, blurCoordinates[6]).rgb * 0.12;    sum += texture2D(inputImageTexture, blurCoordinates[7]).rgb * 0.09;    sum += texture2D(inputImageTexture, blurCoordinates[8]).rgb * 0.05;\tgl_FragColor = vec4(sum,fragColor.a);}";
        verticalBlurFilter = new GPUImageFilter(verticalBlurVertexShaderString, verticalBlurFragmentShaderString);
        addFilter(verticalBlurFilter);

        // The y coordinate becomes y*ratio + 0.5 - 0.5*ratio. With a ratio of 0.5, y values from 0
        // to 1 map to 0.25 to 0.75. smoothstep over [radius - blurSize, radius] then gives the
        // blend weight between the sharp image and the blurred second input.
        String excludeFilterString = "varying highp vec2 textureCoordinate;varying highp vec2 textureCoordinate2;uniform sampler2D inputImageTexture;uniform sampler2D inputImageTexture2; uniform lowp float excludeCircleRadius;uniform lowp vec2 excludeCirclePoint;uniform lowp float excludeBlurSize;uniform highp float excludeAspectRatio;void main(){\tlowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\tlowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\thighp vec2 textureCoordinateToUse = vec2(textureCoordinate2.x, (textureCoordinate2.y * excludeAspectRatio + 0.5 - 0.5 * excludeAspectRatio));\thighp float distanceFromCenter = distance(excludeCirclePoint, textureCoordinateToUse);\tgl_FragColor = mix(sharpImageColor, blurredImageColor, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter));}";
        String excludeStandardVertexShaderString = "attribute vec4 position;attribute vec4 inputTextureCoordinate;attribute vec4 inputTextureCoordinate2;varying vec2 textureCoordinate;varying vec2 textureCoordinate2;void main(){    gl_Position = position;    textureCoordinate = inputTextureCoordinate.xy;    textureCoordinate2 = inputTextureCoordinate2.xy;}";
        excludeFilter = new TuSdkGPUImageTwoTextureFilter(excludeStandardVertexShaderString, excludeFilterString);
        addFilter(excludeFilter);
    }

    /**
     * Output size is read when the runnable runs, so the offset matches the size at draw time. For
     * example, 1.0 / 720 moves one texel per step, and the samples span ±4 texels.
     */
    private void setIncludeBlurSize(float includeBlurSize)
    {
        this.includeBlurSize = includeBlurSize;

        runOnDraw(new Runnable()
        {
            public void run()
            {
                horizontalBlurFilter.setFloat(horizontalWidthOffsetLocation, TuSdkBokehBlurFilter.this.includeBlurSize / getOutputWidth());
                horizontalBlurFilter.setFloat(horizontalHeightOffsetLocation, 0.0f);

                verticalBlurFilter.setFloat(verticalWidthOffsetLocation, 0.0f);
                verticalBlurFilter.setFloat(verticalHeightOffsetLocation, TuSdkBokehBlurFilter.this.includeBlurSize / getOutputHeight());
            }
        });
    }

    private void setExcludeCircleRadius(float excludeCircleRadius)
    {
        this.excludeCircleRadius = excludeCircleRadius;

        runOnDraw(new Runnable()
        {
            public void run()
            {
                excludeFilter.setFloat(excludeCircleRadiusLocation, TuSdkBokehBlurFilter.this.excludeCircleRadius);
            }
        });
    }

    /**
     * The shader expects y flipped, so (0.5, 0.3) is sent as (0.5, 0.7). The field keeps the
     * unflipped point.
     */
    private void setExcludeCirclePoint(final PointF point)
    {
        excludeCirclePoint = point;

        runOnDraw(new Runnable()
        {
            public void run()
            {
                excludeFilter.setPoint(excludeCirclePointLocation, new PointF(point.x, 1.0f - point.y));
            }
        });
    }

    private void setExcludeBlurSize(float excludeBlurSize)
    {
        this.excludeBlurSize = excludeBlurSize;

        runOnDraw(new Runnable()
        {
            public void run()
            {
                excludeFilter.setFloat(excludeBlurSizeLocation, TuSdkBokehBlurFilter.this.excludeBlurSize);
            }
        });
    }

    private void setExcludeAspectRatio(float excludeAspectRatio)
    {
        this.excludeAspectRatio = excludeAspectRatio;

        runOnDraw(new Runnable()
        {
            public void run()
            {
                excludeFilter.setFloat(excludeAspectRatioLocation, TuSdkBokehBlurFilter.this.excludeAspectRatio);
            }
        });
    }

    /**
     * Keys are matched case-insensitively, and unknown keys are ignored. X and Y are merged into
     * one point, taking any missing coordinate from the current center. Only X = 0.3 with a center
     * of (0.5, 0.5) gives (0.3, 0.5). The point is applied once, after the loop.
     */
    private void applyArgs(List<FilterParameter.FilterArg> args)
    {
        if (args == null) return;

        PointF excludePoint = null;

        for (FilterParameter.FilterArg arg : args)
        {
            if (arg.getKey().equalsIgnoreCase("includeBlurSize"))
            {
                setIncludeBlurSize(arg.getValue());
            } else if (arg.getKey().equalsIgnoreCase("excludeCircleRadius"))
            {
                setExcludeCircleRadius(arg.getValue());
            }
            else if (arg.getKey().equalsIgnoreCase("excludeBlurSize"))
            {
                setExcludeBlurSize(arg.getValue());
            }
            else if (arg.getKey().equalsIgnoreCase("excludeAspectRatio"))
            {
                setExcludeAspectRatio(arg.getValue());
            }
            else if (arg.getKey().equalsIgnoreCase("excludeCirclePointX"))
            {
                if (excludePoint == null) { excludePoint = new PointF(); excludePoint.y = excludeCirclePoint.y; }

                excludePoint.x = arg.getValue();
            }
            else if (arg.getKey().equalsIgnoreCase("excludeCirclePointY"))
            {
                if (excludePoint == null) { excludePoint = new PointF(); excludePoint.x = excludeCirclePoint.x; }

                excludePoint.y = arg.getValue();
            }


        }

        if (excludePoint != null) setExcludeCirclePoint(excludePoint);
    }


    @Override
    public FilterParameter getParameter()
    {
        // Built once, on the first call, using the field values at that moment as the initial
        // values. The ranges include 0 to 5 for includeBlurSize and 0 to 0.5 for excludeBlurSize.
        if (this.parameter == null)
        {
            this.parameter = new FilterParameter();

            parameter.appendFloatArg("includeBlurSize", includeBlurSize, 0.0f, 5f);
            parameter.appendFloatArg("excludeCircleRadius", excludeCircleRadius, 0.0f, 1.0f);
            parameter.appendFloatArg("excludeCirclePointX", excludeCirclePoint.x, 0.0f, 1.0f);
            parameter.appendFloatArg("excludeCirclePointY", excludeCirclePoint.y, 0.0f, 1.0f);
            parameter.appendFloatArg("excludeBlurSize", excludeBlurSize, 0.0f, 0.5f);
            parameter.appendFloatArg("excludeAspectRatio", excludeAspectRatio, 0.0f, 1.0f);

        }

        return this.parameter;
    }

    private FilterParameter parameter;

    @Override
    public void setParameter(FilterParameter parameter)
    {
        // Returns early for null or for a parameter that does not equal the current one. Otherwise
        // it stores the parameter and applies all of its args, not only changed ones.
        if (parameter == null || getParameter().equals(parameter) == false) return;

        this.parameter = parameter;

        applyArgs(this.parameter.getArgs());
    }

    @Override
    public void submitParameter()
    {
        FilterParameter currentParams = getParameter();

        // Only changed args are applied, so untouched settings are not queued again.
        applyArgs(currentParams.changedArgs());
    }


    @Override
    public void onInit()
    {
        super.onInit();

        // Reassigned from the group list by index, so these depend on the constructor's add order.
        horizontalBlurFilter = mFilters.get(1);
        verticalBlurFilter = mFilters.get(2);
        excludeFilter = mFilters.get(3);


        horizontalWidthOffsetLocation = GLES20.glGetUniformLocation(horizontalBlurFilter.getProgram(), "texelWidthOffset");
        horizontalHeightOffsetLocation = GLES20.glGetUniformLocation(horizontalBlurFilter.getProgram(), "texelHeightOffset");

        verticalWidthOffsetLocation = GLES20.glGetUniformLocation(verticalBlurFilter.getProgram(), "texelWidthOffset");
        verticalHeightOffsetLocation = GLES20.glGetUniformLocation(verticalBlurFilter.getProgram(), "texelHeightOffset");

        excludeCircleRadiusLocation = GLES20.glGetUniformLocation(excludeFilter.getProgram(), "excludeCircleRadius");
        excludeCirclePointLocation = GLES20.glGetUniformLocation(excludeFilter.getProgram(), "excludeCirclePoint");
        excludeBlurSizeLocation = GLES20.glGetUniformLocation(excludeFilter.getProgram(), "excludeBlurSize");
        excludeAspectRatioLocation = GLES20.glGetUniformLocation(excludeFilter.getProgram(), "excludeAspectRatio");


        // The setters below resend every stored value now that the uniform locations exist.
        initialized = true;

        setIncludeBlurSize(includeBlurSize);
        setExcludeCircleRadius(excludeCircleRadius);
        setExcludeCirclePoint(excludeCirclePoint);
        setExcludeBlurSize(excludeBlurSize);
        setExcludeAspectRatio(excludeAspectRatio);



    }

    @Override
    public void onOutputSizeChanged(final int width, final int height)
    {
        // The old size is captured before super updates it, so the aspect-ratio branch can detect
        // a real change.
        int originalWidth = super.getOutputWidth();
        int originalHeight = super.getOutputHeight();

        super.onOutputSizeChanged(width, height);

        // The blur offsets depend on output size, so they are recomputed for the new dimensions.
        setIncludeBlurSize(includeBlurSize);
        setExcludeCircleRadius(excludeCircleRadius);
        setExcludeCirclePoint(excludeCirclePoint);
        setExcludeBlurSize(excludeBlurSize);

        if ((!fixedAspectRatio) && ((super.getOutputWidth() != 0) || (super.getOutputHeight() != 0)) && ((originalWidth != super.getOutputWidth()) || (originalHeight != super.getOutputHeight())))
        {
            // The ratio is width over height, so a 720 x 1280 output gives 0.5625.
            float aspectRatio = ((float)super.getOutputWidth() / (float)super.getOutputHeight());

            excludeAspectRatio = aspectRatio;

            setExcludeAspectRatio(excludeAspectRatio);
        }
    }


}
