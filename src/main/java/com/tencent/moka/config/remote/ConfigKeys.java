package com.tencent.moka.config.remote;

/**
 * 配置接口key
 */
public class ConfigKeys {
    //辅助应用配置
    public static String assistAppKey = "1_assist_app_conf";

    //用户ABTest bucket id
    public static String bucketIdKey = "2_bucket_id";

    //用户举报相关配置
    public static String tipOffKey = "3_tip_off";

    //运营商配置
    public static String operatorInfoKey = "4_operator_info";

    //日志上报配置
    public static String logReportKey = "5_log_report_config";
}
