package app.core;

/**
 * @description 全局配置
 */
public class GlobalConfig {
    //=======================Fields====================================
    /** debug模式开关 */
    public static boolean debugMode = false;
    /** 日志开关 */
    public static boolean loggingEnabled = true;
    /** 分享开关 */
    public static boolean shareEnabled = true;
    /** 产品标签*/
    public static String label = "";
    /** 设备id*/
    public static String deviceId;
}
