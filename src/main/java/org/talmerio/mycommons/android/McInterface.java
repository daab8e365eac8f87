package org.talmerio.mycommons.android;

/**
 * <p>
 * 框架接口类，存放框架的版本信息
 * </p>
 */
public class McInterface {
    /**
     * 框架版本说明
     */
    static final String name = "v1.0.2";
    /**
     * 框架版本号
     */
    static final int version = 2;
    
    /**
     * 获取版本号
     * 
     * @return 版本号
     */
    public static int getVersion() {
        // Returns the compile-time constant, so callers built against another version keep their
        // own inlined value.
        return version;
    }
    
    /**
     * 获取版本名称
     * 
     * @return 版本名称
     */
    public static String getVersionName() {
        return name;
    }

}
