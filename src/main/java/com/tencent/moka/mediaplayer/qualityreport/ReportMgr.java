package com.tencent.moka.mediaplayer.qualityreport;

public class ReportMgr {}
