/*
 * Builds a filter group in which a Gaussian blur filter feeds a two-texture soft-color filter
 * nested inside it, with blur size and intensity as its tunable values. Both values are kept in
 * fields, so onInitialized can find the intensity uniform and push them once the GL programs
 * exist.
 */
package org.lasque.tusdk.core.filters.base;

import android.opengl.GLES20;

import org.lasque.tusdk.core.gpuimage.GPUImageFilterGroup;
import org.lasque.tusdk.core.gpuimage.extend.TuSdkGPUImageTwoTextureFilter;

/**
 * TuSdkGPUSoftColorFilter 模糊后叠加柔色处理的滤镜组
 * 
 */
public class TuSdkGPUSoftColorFilter extends GPUImageFilterGroup
{
	private TuSdkGaussianBlurFiveRadiusFilter blurFilter;  
	private TuSdkGPUImageTwoTextureFilter softColorFilter;
	
	private int intensityLocation;
	private float blurSize = 1.0f;
	private float intensity = 1.0f;
	
    public TuSdkGPUSoftColorFilter()
    {
        super(null);
        this.blurFilter = new TuSdkGaussianBlurFiveRadiusFilter(); 
        this.addFilter(blurFilter);
        
        this.softColorFilter = new TuSdkGPUImageTwoTextureFilter("-ss1");
        // The soft-color stage is attached to the blur filter, not to this group, so the group
        // directly holds only the blur filter.
        this.blurFilter.addFilter(softColorFilter);
    }
    
    /**
     * 模糊大小
     */
    public float getBlurSize()
    {
    	return this.blurSize;
    }
    
    public float getIntensity()
    {
    	return this.intensity;
    }
    
    
    @Override
	public void onInitialized()
    {
		super.onInitialized(); 
		// This runs after super.onInitialized has built the programs. Reapplying the stored values
		// then sends any that were set before initialization.
		this.intensityLocation = GLES20.glGetUniformLocation(softColorFilter.getProgram(), "intensity");
		this.setBlurSize(this.blurSize);
		this.setIntensity(this.intensity);
    }

    /**
     * 设置模糊大小
     * 
     * @param blurSize
     */
    public void setBlurSize(float blurSize)
    {
    	this.blurSize = blurSize;
    	this.blurFilter.setBlurSize(blurSize);
        
    }
    
    /**
     * 强度
     * 
     * @param intensity
     */
    public void setIntensity(float intensity)
    {
    	this.intensity = intensity;
    	// The intensity uniform location is only resolved in onInitialized. Before that, the field
    	// is still zero.
    	this.softColorFilter.setFloat(this.intensityLocation, intensity);
        
    }
    
}
