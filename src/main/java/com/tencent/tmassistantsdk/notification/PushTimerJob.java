/*
 * Decides on a timer whether to show a push notification, and for the manager path builds the
 * notification itself. run() reads the cached push config and checks the allowed hour window, the
 * stored show count and last show time, notification permission and whether the helper app is
 * installed. It then either calls requestManagerPush() or asks PushEngine to fetch a push.
 * requestManagerPush() decodes message configs from a file, and pickPushItem() or
 * pickFallbackItem() chooses a memory-boost (id 0) or space-clean (id 1) item, each gated by
 * checkPushCondition(), which reads and writes last-push times in a map file. The chosen item goes
 * to PushDispatcher, and getDelay() gives the timer period from the config interval.
 */
package com.tencent.tmassistantsdk.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantbase.util.Logger;
import com.tencent.tmassistantsdk.TMAssistantCallYYB_V1;
import com.tencent.tmassistantsdk.TMAssistantCallYYB_V2;
import com.tencent.tmassistantsdk.notification.cache.PushConfigCache;
import com.tencent.tmassistantsdk.notification.engine.PushEngine;
import com.tencent.tmassistantsdk.notification.timer.AbstractDelayedTask;
import com.tencent.tmassistantsdk.notification.util.FileSizeFormatter;
import com.tencent.tmassistantsdk.notification.util.FileUtils;
import com.tencent.tmassistantsdk.notification.util.JceDecoder;
import com.tencent.tmassistantsdk.notification.util.MemoryInfo;
import com.tencent.tmassistantsdk.notification.util.NotificationUtils;
import com.tencent.tmassistantsdk.notification.protocol.jce.Button;
import com.tencent.tmassistantsdk.notification.protocol.jce.ContextItem;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushConfig;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushMsgCfg;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushMsgItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class PushTimerJob extends AbstractDelayedTask
{

  /**
   * Created lazily by getInstance(), which is synchronized so that concurrent first calls still
   * produce a single object.
   */
  public static PushTimerJob instance;
  /**
   * Set true when run() starts and reset to false only on the null-config early return, so after a
   * full run it stays true.
   */
  private boolean running = false;

  /**
   * When true, the next run() that finds a config skips every check and request, and then clears
   * the flag, so one set suppresses one such run.
   */
  public static boolean sendingSuppressed = false;
  /**
   * Last space-clean push time in milliseconds, reloaded from the manager config map when a stored
   * value exists. At 0 the gap check always passes.
   */
  long lastRubbishPushTime = 0L;
  /**
   * Last memory-boost push time in milliseconds, handled the same way as lastRubbishPushTime.
   */
  long lastMemPushTime = 0L;
  /**
   * Snapshot taken at construction; run(), getDelay() and isInEffectiveTime() each read the cache
   * again instead of using this field.
   */
  private PushConfig pushConfig = PushConfigCache.getInstance().getPushConfig();

  public boolean isRunning()
  {
    return this.running;
  }

  public static synchronized PushTimerJob getInstance()
  {
    if (instance == null)
      instance = new PushTimerJob();
    return instance;
  }

  @Override
  public void run()
  {
	  
	  Logger.debug("GetPushTimerJob", "jxlhPush GetPushItemTimerJob works and getPush..."); 
	  running = true;
	  // Read again on every run so that an updated cached config takes effect without recreating
	  // the singleton.
	  PushConfig pushConfig = PushConfigCache.getInstance().getPushConfig();
	  Logger.debug("GetPushTimerJob", "jxlhPush timJobWork pushConfig = " + pushConfig); 
		  
	  if(pushConfig == null)
	  {
	      Logger.warn("GetPushTimerJob", "jxlhPush pushConfig为空,上下文context="+ ContextHolder.getInstance().getContext()); 
	      running = false;
		  return;
	  }
	  
	  if(!sendingSuppressed)
	  {
		  if(isInEffectiveTime())
		  {
			  int showedCount = 0;
			  long passTime = System.currentTimeMillis();
	
			  // push_config.txt holds showed_count and last_showtime as strings. A missing key
			  // leaves the count at 0, or passTime at the current epoch millis, which exceeds any
			  // interval.
			  String pushItemConfigPath = FileUtils.getPushDir() + "/push_config.txt";
			  HashMap<String, String> pushItemConfigMap = new HashMap<String, String>();
			  pushItemConfigMap = (HashMap<String, String>) FileUtils.readMap(pushItemConfigPath);
			  if (pushItemConfigMap != null) 
			  {
				  String showCount = pushItemConfigMap.get("showed_count");
				  if(showCount != null)
				  {
					  showedCount = Integer.parseInt(showCount);
				  }
				  String lastTime = pushItemConfigMap.get("last_showtime");
				  if(lastTime != null)
				  {
					  // Converts the elapsed time to seconds and adds 5 seconds of slack. For
					  // example, last shown 7,195,000 ms ago gives 7195 + 5 = 7200, which meets an
					  // interval of 7200.
					  passTime = (passTime - Long.parseLong(lastTime)) / 1000 + 5;
				  }
			  }
			  else
			  {
				  Logger.debug("GetPushTimerJob", "jxlhPush map is null"); 
			  }
					  
			  Logger.debug("GetPushTimerJob", "jxlhPush pushConfig.upperTimes = " + pushConfig.upperTimes); 
			  Logger.debug("GetPushTimerJob", "jxlhPush showedCount = " + showedCount); 
			  boolean isSysPushClose = NotificationUtils.isNotificationEnabled(ContextHolder.getInstance().getContext());
			  Logger.debug("GetPushTimerJob", "jxlhPush isSysPushClose = " + isSysPushClose); 
			  Logger.debug("GetPushTimerJob", "jxlhPush passTime = " + passTime); 
			  Logger.debug("GetPushTimerJob", "jxlhPush pushConfig.interval = " + pushConfig.interval); 
			  Logger.debug("GetPushTimerJob", "jxlhPush isYYBInstalled = " + isYybInstalled()); 
			  // The push goes ahead only when the count is below upperTimes, the interval has
			  // elapsed, NotificationUtils reports true and the app is installed.
			  if ((showedCount < pushConfig.upperTimes) && (passTime >= pushConfig.interval) && (isSysPushClose) && (isYybInstalled()))
			  {
				  Logger.debug("GetPushTimerJob", "jxlhPush 已满足push下发条件下面请求push, push开关list=" + pushConfig.switchList); 
				  // A first switchList element of 4 selects the locally built manager push; an
				  // empty list or any other value falls through to PushEngine.
				  if ((pushConfig.switchList != null) && (pushConfig.switchList.size() > 0) && (pushConfig.switchList.get(0).intValue() == 4))
				  {
					  requestManagerPush();
				  }
				  else
			  	  {
					  Logger.debug("GetPushTimerJob", "jxlhPush work and GetPushEngine sendRequest..."); 
			  		  PushEngine.getInstance().requestPush();
			  	  }
			  }
			  else
			  {
				  Logger.warn("GetPushTimerJob", "jxlhPush 请检查时间间隔、显示次数以及应用宝是否安装...."); 
			  }
		  }
	  }
	  
	  // Cleared after every run that gets past the null-config check, whether or not sending was
	  // suppressed.
	  sendingSuppressed = false;
	  return ;
  }
  
  //管理push在此调用
  public void requestManagerPush() 
  {
	  // Keeps only messages of type 2 or 4 from push_manager.txt, picks among them at random, and
	  // uses the built-in items when none passes its checks.
	  Logger.debug("GetPushTimerJob", "jxlhPush 管理push打开,现请求管理push..."); 
	  String filePath =  FileUtils.getManagerDir() + "/push_manager.txt";
	  ArrayList<PushMsgItem> pushMgrList = null;
	  ArrayList<PushMsgItem> pushMgrList_2_4 = new ArrayList<PushMsgItem>();
	  byte[] pushMgrByte = FileUtils.readBytes(filePath);
	  PushMsgCfg pushMsgCfg = (PushMsgCfg) JceDecoder.parseFrom(pushMgrByte, PushMsgCfg.class);
	  if(pushMsgCfg != null && pushMsgCfg.pushMsgList.size() > 0)
	  {
		  pushMgrList = pushMsgCfg.pushMsgList;
		  for(PushMsgItem pi : pushMgrList)
		  {
			  if(pi.type == 2 || pi.type == 4)
			  {
				  pushMgrList_2_4.add(pi);
			  }
		  }
	  }
	  PushItem pushItem = pickPushItem(pushMgrList_2_4);
	  //列表中无满足条件的push时，使用内置push
	  if(pushItem == null)
	  {
		  // With 2, the fallback tries space clean (id 1) first, then memory boost (id 0).
		  pushItem = pickFallbackItem(2);
	  }
	  
	  if(pushItem != null)
	  {
		  Logger.info("GetPushTimerJob", "jxlhPush  管理pushItem="+ pushItem); 
		  PushDispatcher.getInstance().dispatch(PushDispatcher.MSG_SHOW_PUSH, pushItem);
	  }
	  else
	  {
		  Logger.warn("GetPushTimerJob", "jxlhPush  管理push打开,管理push未获取,请检查管理push获取条件是否已触发...."); 
	  }
	  return ;
  }

  
  /**
   * Returns true only when pItem may be shown now. On true it records the push time in
   * push_manager_config.txt and fills the $para placeholder, changing pItem in place. An id other
   * than 0 or 1 returns false.
   */
  private boolean checkPushCondition(PushItem pItem, PushMsgItem mi){
	  
	  boolean result = false;
	  boolean isOutTime = false;
	  
	  String cfgPath = FileUtils.getManagerDir() + "/push_manager_config.txt";
	  HashMap<String, String> map = (HashMap<String, String>) FileUtils.loadMap(cfgPath, false);
	  if (map == null) {
		  map = new HashMap<String, String>();
	  }
	  
	  if(pItem != null)
	  {
		  //手机加速
		  if((int) pItem.id == 0)
		  {
			  // The gap is in hours. The memory push defaults to 8, and mi.timeGap overrides it
			  // only when a message is given; fallback items pass null and keep the default.
			  double pushTimeGap = 8;
			  String memLastPushTime = map.get("last_mem_push_time");
			  if(mi != null)
			  {
				  pushTimeGap = mi.timeGap;
			  }
			  if(!TextUtils.isEmpty(memLastPushTime))
			  {
				  lastMemPushTime = Long.parseLong(memLastPushTime);
			  }
			  long curTime = System.currentTimeMillis();
			  //满足间隔要求
			  if((curTime - lastMemPushTime) >= (pushTimeGap * 60 * 60 * 1000)){
				  isOutTime = true;
			  }else{
				  isOutTime = false;
			  }
			  if(isOutTime){
				  // mem_push_threshold is the percent of memory in use that triggers the push; a
				  // missing or unparsable value keeps 50.
				  int memPushSetting = 50;//低于50%才不push
				  long totalMemory = 0;
				  long availableMemory = 0;
	    	  	  long threshold = 0;
				  try{
					  memPushSetting = Integer.parseInt(map.get("mem_push_threshold"));
				  }
				  catch(Exception e){}
				  ActivityManager am = (ActivityManager) ContextHolder.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
	    		  ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
	    		  am.getMemoryInfo(memInfo);
	    		  // Newer SDKs read total memory from the system MemoryInfo; older ones take it
	    		  // from the MemoryInfo helper class.
	    		  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
	    		  {
	    			  try
	    			  {
	    				  // When the system reports lowMemory, result stays false and no push is
	    				  // made.
	    				  if((memInfo != null) && (!memInfo.lowMemory))
	    				  {
							  totalMemory = memInfo.totalMem;
							  availableMemory = memInfo.availMem;
							  // The ceiling for available memory. For example, a setting of 70 and
							  // 4,000,000,000 total gives 30 × 4e9 / 100 = 1.2e9, and 1.0e9
							  // available yields true. A larger system threshold replaces the
							  // ceiling.
							  threshold = (100 - memPushSetting) * totalMemory / 100;
							  long sysThreshold = memInfo.threshold;
							  if(sysThreshold > threshold)
							  {
								  threshold = sysThreshold;
							  }
							  if (availableMemory <= threshold) {
								  result = true;
							  }else{
								  result = false;
							  }
	    				  }
	    			  }
	    			  catch(Throwable t) {}
	    		  }else{
	    			  try
					  {
						  MemoryInfo.getAvailableMemory();
						  availableMemory = memInfo.availMem;
						  totalMemory = MemoryInfo.getTotalMemory();
						  threshold = (100 - memPushSetting) * totalMemory / 100;
						  long sysThreshold = memInfo.threshold;
						  if(sysThreshold > threshold)
						  {
							  threshold = sysThreshold;
						  }
						  if (availableMemory <= threshold) {
							  result = true;
						  }else{
							  result = false;
						  }
					  }
		    		  catch(Throwable t) 
					  {}
	    		  }
	    		  
	    		  //替换$para为固定的内存占用百分比
	    		  if(result)
	    		  {
		    		  // The time is saved only when the push will be shown, so a rejected check
		    		  // does not restart the gap.
		    		  lastMemPushTime = System.currentTimeMillis();
		    		  map.put("last_mem_push_time", ""+System.currentTimeMillis());
		    		  FileUtils.saveMap(map, cfgPath);
		    		  if (pItem.title != null && pItem.title.contains("$para"))
		    		  {
		    			  // The placeholder gets the fixed text 75%, not a measured value.
		    			  pItem.title = pItem.title.replace("$para", "75%");
		    		  }
		    		  if (pItem.content != null && pItem.content.contains("$para"))
		    		  {
		    			  pItem.content = pItem.content.replace("$para", "75%");
		    		  }
	    		  }
	    		  else
	    		  {
	    			  Logger.info("GetPushTimerJob", "jxlhPush  手机加速push的手机内存足够，不出push");
	    		  }
			  }else{
				  Logger.info("GetPushTimerJob", "jxlhPush  手机加速push的时间间隔内，不出push");
			  }
		  }
		  
		  //空间清理
		  else if((int) pItem.id == 1)
		  {
			  // The space-clean push defaults to a 6-hour gap.
			  double pushTimeGap = 6;
			  String lastPushTime = map.get("last_rubblish_push_time");
			  String lastScanSize = map.get("last_rubblish_scan_size");
			  if(mi != null)
			  {
				  pushTimeGap = mi.timeGap;
			  }
			  if(!TextUtils.isEmpty(lastPushTime))
			  {
				  lastRubbishPushTime = Long.parseLong(lastPushTime);
			  }
			  long curTime = System.currentTimeMillis(); 
			  //满足间隔要求
			  if((curTime - lastRubbishPushTime) > (pushTimeGap * 60 * 60 * 1000)){
				  isOutTime = true;
			  }
			  else{
				  if(TextUtils.isEmpty(lastPushTime))
				  {
					  isOutTime = true;
				  }
				  else
				  {
					  isOutTime = false;
					  Logger.info("GetPushTimerJob", "jxlhPush  垃圾清理push的时间间隔内，不出push");
				  }
			  }
			  
			  //垃圾大小是否符合
			  long lastRubbishSize = 0;
			  // With no stored scan size, the size stays 0 and the title and content become
			  // generic texts without $para.
			  if(!TextUtils.isEmpty(lastScanSize))
			  {
				 lastRubbishSize = Long.parseLong(lastScanSize);
			  }
			  else
			  {
				  pItem.title = "垃圾堆积过多";
				  pItem.content = "发现大量垃圾,手机该清理啦";
			  }
			  // A scan size below rubblish_push_threshold blocks the push even when the gap allows
			  // it. For example, size 0 against a threshold of 100 gives a negative difference and
			  // is blocked.
			  String str = map.get("rubblish_push_threshold");
			  if(!TextUtils.isEmpty(str))
			  {
				  long rubbishSizeSetting = Long.parseLong(str);
				  if(lastRubbishSize - rubbishSizeSetting < 0)
				  {
					  isOutTime = false;
					  Logger.info("GetPushTimerJob", "jxlhPush  垃圾清理push的垃圾大小过小，不出push");
				  }
			  }

			  if(isOutTime){
				  lastRubbishPushTime = System.currentTimeMillis();
				  map.put("last_rubblish_push_time", ""+System.currentTimeMillis());
				  FileUtils.saveMap(map, cfgPath);
	    		  
	    		  if (pItem.title != null && pItem.title.contains("$para"))
	    		  {
	    			  String strSize = FileSizeFormatter.formatSize(lastRubbishSize);
	    			  pItem.title = pItem.title.replace("$para", strSize);
	    		  }
	    		  if (pItem.content != null && pItem.content.contains("$para"))
	    		  {
	    			  String strSize = FileSizeFormatter.formatSize(lastRubbishSize);
	    			  pItem.content = pItem.content.replace("$para", strSize);
	    		  }
			  }
			  // result is the time decision after the size check has had a chance to veto it.
			  result = isOutTime;
		  }
	  }
	return result;
  }
  
  /**
   * 随机选出一个推送类型
   * @param pList 待选push集合
   * @return 满足条件的推送，无则为null
   */
  public PushItem pickPushItem(ArrayList<PushMsgItem> pList){
	  // Picks a random message, then a random title and content from its contextList, which must
	  // be non-empty. A message that fails its check is removed from pList, which changes the
	  // caller's list, and the method recurses, so the recursion is at most as deep as the list is
	  // long.
	  PushItem pItem = null;
	  PushMsgItem mi = null;
	  
	  if((pList == null) || (pList.size() == 0))
	  {
		  return null;
	  }
	  
	  //随机选出一个{title,content}
	  mi = pList.get(new Random().nextInt(pList.size()));
	  pItem = new PushItem();
	  pItem.type = 4;//自定义推送
	  pItem.pushTemplate = 6;
	  pItem.button = new Button();
	  int randomCtx = new Random().nextInt(mi.contextList.size());
	  pItem.content = mi.contextList.get(randomCtx).context;
	  pItem.title = mi.contextList.get(randomCtx).title;
	  // Type 2 maps to id 0 (memory boost) and type 4 to id 1 (space clean); checkPushCondition
	  // branches on these ids.
	  switch(mi.type)
	  {
		  //手机加速push
		  case 2:
		  	  pItem.id = 0;
		  	  pItem.actionUrl = "tmast://mobileaccel";
		  	  pItem.button.actionUrl = "tmast://mobileaccel";
		  	  pItem.button.content = "立即加速";
		  	  break;
		  //空间清理push
		  case 4: 
		  	  pItem.id = 1;
		  	  pItem.actionUrl = "tmast://spaceclean";
		  	  pItem.button.actionUrl = "tmast://spaceclean";
		  	  pItem.button.content = "立即清理";
		  	  break;
		  default:
		  	  break;
	  }
	  
	  //检查条件，有一个条件不符合，则重新选择
	  if(!checkPushCondition(pItem, mi))
	  {
		  pList.remove(mi);
		  pItem = pickPushItem(pList);
	  }
	  return pItem;
  }
  
  //先获取push列表，如果都不符合push条件，根据顺序progressive获取优先级最高的满足条件push
  public PushItem pickFallbackItem(int i) {
	  // i counts down through the built-in items: 2 tries space clean, 1 tries memory boost, and 0
	  // or less returns null. Each check passes a null message, so the default gaps apply.
	  PushItem pItem = null;

	  if(i > 0)
	  {
		  //手机加速push
		  //空间清理push
		  pItem = new PushItem();
		  pItem.type = 4;//自定义推送
		  pItem.pushTemplate = 6;
		  pItem.button = new Button();
		  
		  switch(i-1)
		  {
			  case 0:
			  	  pItem.id = 0;
			  	  pItem.content = "手机后台进程过多卡爆了,加速可缓解卡顿";
			  	  pItem.title = "内存占用超过<font color='#F19D18'>$para</font>";
			  	  pItem.actionUrl = "tmast://mobileaccel";
			  	  pItem.button.actionUrl = "tmast://mobileaccel";
			  	  pItem.button.content = "立即加速";
			  	  break;
			  case 1:
			  	  pItem.id = 1;
			  	  pItem.content = "发现大量垃圾,手机该清理啦";
			  	  pItem.title = "垃圾堆积过多";
			  	  pItem.actionUrl = "tmast://spaceclean";
			  	  pItem.button.actionUrl = "tmast://spaceclean";
			  	  pItem.button.content = "立即清理";
			  	  break;
			  default:
			  	  break;
		  }
		  
		  if (!checkPushCondition(pItem, null)) {
			  pItem = pickFallbackItem(i - 1);
		  }
	  }
	  return pItem;
  }
  
  //判断应用宝是否已安装
  public boolean isYybInstalled()
  {
	  boolean installStatus = false;
	  // Starts as 1 so that an exception from the first query counts as not installed and triggers
	  // the second query.
	  int YYBinstalledStatus = 1;
	  try
	  {
		 YYBinstalledStatus = TMAssistantCallYYB_V1.getInstance().checkQQDownloaderInstalled();
	  }
	  catch(Exception e){e.printStackTrace();}
	  // Only status 1 asks the V2 interface; any other V1 result is used as is.
	  if(YYBinstalledStatus == 1)
	  {
	 	 try
	 	 {
	 		YYBinstalledStatus = TMAssistantCallYYB_V2.getInstance().checkQQDownloaderInstalled();
	 	 }
	     catch(Exception e){e.printStackTrace();}
	  }
	  
	  Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus (0为已安装/1为未安装) =" + YYBinstalledStatus);
      // Statuses 0 and 2 count as installed; 1 and any other value do not.
      if(YYBinstalledStatus == 0)// 已安装
      {
		  Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus 应用宝已安装");
    	  installStatus = true;
      }
      else if(YYBinstalledStatus == 1)// 未安装
      {
		  Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus 应用宝未安装");
    	  installStatus = false;
      }
      else if(YYBinstalledStatus == 2)// 已安装
      {
		  Logger.debug("GetPushTimerJob", "jxlhPush YYBinstalledStatus 应用宝已安装");
    	  installStatus = true;
      }
      else
      {	
    	  installStatus = false;
      }
	  return installStatus;
  }
  
  @Override
  public long getDelay()
  {
  	  // Falls back to 7200 when there is no config or the interval is 0 or less; run() compares
  	  // the same interval against passTime in seconds.
  	  long delay = 60 * 2 * 60L;
  	  
	  PushConfig pushConfig = PushConfigCache.getInstance().getPushConfig();
  	  Logger.debug("GetPushTimerJob", "jxlhPush getPeriod pushConfig = " + pushConfig); 
  	  if(pushConfig != null)
  	  {
  		  delay = pushConfig.interval;
  	  
  		  Logger.debug("GetPushTimerJob", "jxlhPush getPeriod pushConfig.interval=" + delay);
  		  
  		  if(delay <= 0)
  		  {
  			  delay = 60 * 2 * 60L;
  		  }
  	  }

  	  return delay;
  }
  
  private boolean isInEffectiveTime()
  {
	  Calendar calendar = Calendar.getInstance();
	  calendar.setTimeInMillis(System.currentTimeMillis());
	  int currHour = calendar.get(Calendar.HOUR_OF_DAY);
	  PushConfig pushConfig = PushConfigCache.getInstance().getPushConfig();
	  Logger.info("GetPushTimerJob", "jxlhPush isDuringEffectiveTime pushConfig = " + pushConfig); 
	  if(pushConfig != null)
	  {
		  Logger.debug("GetPushTimerJob", "jxlhPush isDuringEffectiveTime currHour = " + currHour + ",pushConfig.startTime = " + pushConfig.startTime + ",pushConfig.endTime = " + pushConfig.endTime);
		  // Both ends of the hour window are inclusive, so a start of 8 and an end of 22 allows
		  // 08:00 to 22:59. A start later than the end matches no hour.
		  return (currHour >= pushConfig.startTime) && (currHour <= pushConfig.endTime);
	  }
	  return false;
  }

}
