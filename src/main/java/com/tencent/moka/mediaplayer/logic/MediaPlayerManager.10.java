package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo.DefnInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig.AdConfig;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.report.PlayReporter;
import com.tencent.moka.mediaplayer.utils.DefinitionComparator;
import com.tencent.moka.mediaplayer.utils.ExecutorHolder;
import com.tencent.moka.mediaplayer.utils.Logger;
import com.tencent.moka.mediaplayer.utils.NetworkUtil;
import com.tencent.moka.mediaplayer.utils.NumberParser;
import com.tencent.moka.mediaplayer.videoad.AdCallback;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
	
	//视频广告状态，和mgr的状态是不等价的
    public enum VideoAdState {
    	/**
    	 * Ad states are tracked apart from PlayerMgrState, and one does not follow from the other.
    	 */
    	AD_STATE_NONE, 
    	AD_STATE_CGIING, 
    	AD_STATE_PREPARING, 
    	AD_STATE_PREPARED, 
    	AD_STATE_PLAYING, 
    	AD_STATE_DONE
	}
    
    
    
    
  //播放管理器状态
    public enum PlayerMgrState {
    	/**
    	 * Declaration order matters: handlePlayInfoData compares these constants by ordinal().
    	 */
    	STATE_IDLE, 
    	STATE_CGIING, //开始调用getvideoinfo创建CGI发送请求了，包含准备广告过程
    	STATE_CGIED, //getvideoinfo请求返回了
    	STATE_PREPARING, //正片的prepared阶段
    	STATE_PREPARED, //准备完成了，可以播放了
    	STATE_RUNNING, //开始播放正片了
    	STATE_COMPLETE, 
    	STATE_ERROR, 
    	STATE_STOPPED_CAN_CONTINUE 
	}
    
    
    
    

    class PositionInfo {
    	int start;
    	int end;
    	int duration;
    	
	}
    
    
    private static int sInstanceCount = 0;
    private EventHandler handler;
    private String logTag = "MediaPlayerMgr";
    
    
    private Timer timer;
    
    

    private int retryCount = 0;
    private Context context;


    /**
     * Request id for definition switches. -1 means none.
     */
    private int playId = -1;
    /**
     * Request id for the main getvinfo request. -1 means none.
     */
    private int playId2 = -1;
    private IPlayManager playManager = null;
    private CgiRequester playerCore = null;


    private TVK_PlayerVideoInfo playerVideoInfo = null;
    private TVK_PlayerVideoInfo lastPlayerVideoInfo = null;

    private ListenerManager listener;

    private int errorCode = 0;
    private long savedPosition = 0L;
    
    
    private float playbackSpeed = -1.0F;

    private String currentVid = "";
    private boolean autoPlayFlag = false;
    
    //标志目前是否取消播放了
    private boolean isCanceled = false;
    
    
  //播放管理器状态
    private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;
    //播放器状态上报的状态
    private IPlayerBase.PlayerState playerState2 = IPlayerBase.PlayerState.IDLE;
    private volatile boolean isOpening = false;

    private long lastPosition = 0L;
    private long elapsedTime = 0L;
    private long bufferStartTime = 0L;
    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
    private VideoInfo videoInfo;

    private VideoAdState adState = VideoAdState.AD_STATE_NONE;
    private int adErrorCount = 0;
    private int adCgiCount = 0;
    
    
    private int playRate = 1;
    
    
    //广告是否已经加载完成播出的标志
    private boolean isAdDownloadDone = false;
    //是否已经开始了预下载的标志
    private boolean isPreparedDownload = false;

    
    private HashMap<String, VideoInfo> videoInfoCache;

    private PlayerQualityReport qualityReport;
    private PlayReporter reporter;
    
    
    PositionInfo counters;
    private long cgiStartTime;
    
    private AdLoader adLoader2;
    private PlayerCodeTable formatResolver;

    private PreAdPlayer adController;
    private boolean hasPlayBackup = false;
    private AdCallback adCallback;
    /**
     * -1 until a getvinfo response fills this and the next three fields.
     */
    private int firstSeekPosition = -1;
    private int audioCode = -1;
    private int bufferTarget = -1;
    private int bitrateLevel = -1;
    private TVK_NetVideoInfo netVideoInfo = null;
    private ArrayList<Integer> bufferedPositions;
    private boolean forceH264 = false;
    


	/**
	 * Holds the manager weakly, so a registered receiver does not keep it alive.
	 */
	static class NetworkChangeReceiver extends BroadcastReceiver {
        private WeakReference<MediaPlayerManager> managerRef;

        public NetworkChangeReceiver(MediaPlayerManager playerManager) {
            managerRef = new WeakReference<>(playerManager);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The network refresh runs on the executor, so onNetworkSwitch below may run before
            // the refresh has finished.
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A failed refresh is ignored, and the change is still logged and announced.
                    try {
                        NetworkUtil.refreshNetworkInfo(context);
                    } catch (Exception e) {
                        //do nothing
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
                    NetworkUtil.notifyNetworkChanged(context);
                }
            });
            MediaPlayerManager playerManager = managerRef.get();
            if (playerManager != null) {
                playerManager.onNetworkSwitch(context);
            }

        }
    }
	
	
	synchronized private void handlePlayInfoData(int playID, VideoInfo vInfo) {
        //在这里当前vInfo有可能为null
        if (vInfo != null) {
            // When "previd" is set, the vid from the response replaces the requested vid, both
            // here and in the quality report.
            if (playerVideoInfo != null && playerVideoInfo.getExtraInfoMap() != null &&
                    playerVideoInfo.getExtraInfoMap().containsKey("previd")) {
                playerVideoInfo.setVid(vInfo.getVid());
                if (qualityReport != null) {
                    qualityReport.setVid(vInfo.getVid());
                }
            }
        }
        //HEVC能力不足时重新请求
        if (vInfo != null && vInfo.getCurDefinition() != null && !TextUtils.isEmpty(vInfo.getCurDefinition().getDefn()) && vInfo.isHevc()) {
           int codecType = 0;
            if (playerVideoInfo != null && playerVideoInfo.getConfigMap() != null && playerVideoInfo.getConfigMap().containsKey("sysplayer_hevc_cap") && !TextUtils.isEmpty(playerVideoInfo.getConfigMap().get("sysplayer_hevc_cap"))) {
                codecType = NumberParser.parseInt(playerVideoInfo.getConfigMap().get("sysplayer_hevc_cap"), 0);
            }
            // Any positive configured capability is passed as 28. Zero, a missing key or an
            // unparsable value (parsed as 0) is passed as 0.
            if (codecType > 0) {
                codecType = 28;
            }
            int ret = NetworkUtil.checkHevcSupport(vInfo.getCurDefinition().getDefn(), codecType);
            // A result of zero or less means this HEVC definition cannot be played. The same vid
            // is requested again with H.264 forced from savedPosition. The early return skips the
            // logo, skip-position and routing steps for this response.
            if (ret <= 0) {


                // Raises playerState to mgrState only if it lags behind. The comparison uses
                // declaration order, so reordering the PlayerMgrState constants changes this
                // check.
                if (playerState.ordinal() < mgrState.ordinal()) {
                    playerState = mgrState;
                }
                // Buffered positions are cleared before switching to H.264.
                bufferedPositions = null;
                forceH264 = true;
                switchDefinitionInner(currentVid, savedPosition);
                return;
            }
        }
        updateLogo(vInfo);
        updateSkipPosition(vInfo);
        // The definition-switch request id is checked first, so a switch response is never treated
        // as a carousel or main response.
        if (playId == playID) {//换分辨率请求的返回
            handleSwitchDefinitionData(playID, vInfo);
        } else if (mgrState == PlayerMgrState.STATE_RUNNING && lastPlayerVideoInfo != null && 8 == lastPlayerVideoInfo.getPlayType()) {
            //轮播
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, lunbo");
            // A carousel refresh with no data stops the main request id and reports error 123/107.
            if (vInfo == null){
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoData data is null, return error");
                if (playId2 > 0 && playManager != null) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIDownloadProxy.stopPlay(mPlayID=%d)", playId2);
                    playManager.stopPlay(playId2);
                }
                notifyError(123, 107, 0, 0, "", null);
                return;
            }
            try {
                if (vInfo != null) {
                    // VideoInfo is assigned to a TVK_NetVideoInfo field, so it must be a subtype
                    // of it.
                    netVideoInfo = vInfo;
                    firstSeekPosition = vInfo.getFirstSeekPosition();
                    audioCode = vInfo.getAudioCode();
                    bufferTarget = vInfo.getBufferTarget();
                    bitrateLevel = vInfo.getBitrateLevel();
                    hasPlayBackup = vInfo.hasPlayBackup();
                    try {
                        // Removes every definition that compares above
                        // PlayerConfig.force_definition. Info 45 is sent once, only if at least
                        // one was removed.
                        if (netVideoInfo != null && !TextUtils.isEmpty(PlayerConfig.force_definition)) {
                            ArrayList<DefnInfo> defnInfoList = netVideoInfo.getDefinitionList();
                            if (defnInfoList != null && !defnInfoList.isEmpty()) {
                                Iterator<DefnInfo> iterator = defnInfoList.iterator();
                                boolean isRemove = false;
                                while (iterator.hasNext()) {
                                    DefnInfo defnInfo = iterator.next();
                                    // The iterator's remove() is used because removing through the
                                    // list inside this loop would throw
                                    // ConcurrentModificationException.
                                    if (NumberParser.compare(defnInfo.getDefn(), PlayerConfig.force_definition) > 0) {
                                        iterator.remove();
                                        isRemove = true;
                                    }
                                }
                                if (isRemove) {
                                    listener.notifyInfo(this, 45, PlayerConfig.force_definition);
                                }
                            }

                        }
                    } catch (Exception e) {
                        Logger.log("MediaPlayerManager.java", 0, 20, logTag, "handleOnPlayInfoData, " + e.toString());
                    }
                }
                
                
                // The cache is keyed by the vid of lastPlayerVideoInfo, not by the vid in the
                // response.
                if (null != lastPlayerVideoInfo && null != lastPlayerVideoInfo.getVid()) {
                	videoInfoCache.put(lastPlayerVideoInfo.getVid(), vInfo);
                }

                if (listener != null) {
                    listener.notifyVideoParams(MediaPlayerManager.this, firstSeekPosition, audioCode, bufferTarget, bitrateLevel, hasPlayBackup);
                    if (netVideoInfo != null && netVideoInfo.getDefinitionList() != null) {
                        Iterator<DefnInfo> iterator = netVideoInfo.getDefinitionList().iterator();
                        String monitorInfo = "";
                        while (iterator.hasNext()) {
                            DefnInfo defnInfo = iterator.next();
                            monitorInfo = monitorInfo + defnInfo.getDefn();
                            monitorInfo = monitorInfo + " ";
                            monitorInfo = monitorInfo + defnInfo.getDefnName();
                            monitorInfo = monitorInfo + ",";
                        }
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, curDef: " + netVideoInfo.getCurDefinition().getDefn() + " list: " + monitorInfo);
                    }
                    listener.notifyNetVideoInfo(MediaPlayerManager.this, netVideoInfo);
                }
            }catch (Exception e){
                Logger.log("MediaPlayerManager.java", 0, 20, logTag, "handleOnPlayInfoData, getNetVInfo throw exception:" + e.toString());
            }
        } else if (playID != playId2) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoData, id not equal error, returnID: " +  playID);
        }else{


            if(vInfo != null) {
                netVideoInfo = vInfo;
                firstSeekPosition = vInfo.getFirstSeekPosition();
                audioCode = vInfo.getAudioCode();
                bufferTarget = vInfo.getBufferTarget();
                bitrateLevel = vInfo.getBitrateLevel();
                hasPlayBackup = vInfo.hasPlayBackup();
                try {
                    if (netVideoInfo != null && !TextUtils.isEmpty(PlayerConfig.force_definition)) {
                        ArrayList<DefnInfo> defnInfoList = netVideoInfo.getDefinitionList();
                        if (defnInfoList != null && !defnInfoList.isEmpty()) {
                            Iterator<DefnInfo> iterator = defnInfoList.iterator();
                            boolean isRemove = false;
                            while (iterator.hasNext()) {
                                DefnInfo defnInfo = iterator.next();
                                if (NumberParser.compare(defnInfo.getDefn(), PlayerConfig.force_definition) > 0) {
                                    iterator.remove();
                                    isRemove = true;
                                }
                            }
                            if (isRemove) {
                                listener.notifyInfo(this, 45, PlayerConfig.force_definition);
                            }
                        }

                    }
                } catch (Exception e) {
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag, "handleOnPlayInfoData, " + e.toString());
                }
            }

            // Stored before the state check, so a later delayed start can use it.
            videoInfo = vInfo;
            
            if (mgrState != PlayerMgrState.STATE_CGIING) {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoData, state error: " + mgrState + " playId: " + playID
                        + ", data is null: " + (vInfo == null));
                return;
            }

            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, adState: " + adState +" playId: " + playID
                    + ", data is: " + (vInfo == null));
            mgrState = PlayerMgrState.STATE_CGIED;
            // A successful response clears any earlier CGI error in the quality report.
            qualityReport.setCgiErrorInfo(0,0,0,0,0,0);
            if (vInfo != null) {
                qualityReport.setVideoInfo(vInfo);
            }
            // The CDN URL is read for the main request id and recorded only when non-empty.
            String pcdnUrl = FactoryManager.getPlayManager().getCurrentPlayCDNURL(playId2);
            if (!TextUtils.isEmpty(pcdnUrl)) {
                qualityReport.setCdnUrl(pcdnUrl);
            }

            // A null response is reported as error 10005 with playRate 3 and errorCode 6.
            if (vInfo == null) {
                playRate = 3;
                errorCode = 6;

                handlePlayError(playID, 10005, "");
                return;
            }


            

            if (listener != null) {
                listener.notifyInfo(this, 26, videoInfo.getDuration());
            }

            playRate = 2;
            // errorCode is overwritten with the format level from the response.
            int errlevel = PlayerUtils.getFormat(vInfo);
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData(playId=%d) format=(Svr=%s)", playId2, formatResolver.getFormatName(2, errlevel));
            errorCode = errlevel;


            dispatchEvent(0, 0, 0, "", vInfo);
            dispatchEvent(201, 0, 0, "", new HashMap());

            qualityReport.setPlayRate(playRate);
            // Download type 2 is reported as 1, and any other type as 0.
            if(vInfo.getDownloadType() == 2){
                qualityReport.setDownloadType(1);
            }else{
                qualityReport.setDownloadType(0);
            }
            
            

            
            // The play count is reported here only when autoPlayFlag is false. adErrorCount is
            // then set to 1.
            if (!autoPlayFlag) {
            	Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "获取正片信息结束上报播放量");
                qualityReport.reportPlayCount(context, null, this.playRate, 8,
                        adErrorCount, adCgiCount, sInstanceCount, playerVideoInfo.getExtraInfoMap());
                adErrorCount = 1;
            }
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData(), start prepared download, mIsPreparedDownload: " + isPreparedDownload);
            
            try {
                if(listener != null){
                    if (netVideoInfo != null && netVideoInfo.getDefinitionList() != null) {
                        // Definitions are sorted before the log and before listeners receive
                        // netVideoInfo.
                        Collections.sort(netVideoInfo.getDefinitionList(), new DefinitionComparator());
                        Iterator<DefnInfo> iterator = netVideoInfo.getDefinitionList().iterator();
                        String monitorInfo = "";
                        while (iterator.hasNext()) {
                            DefnInfo defnInfo = iterator.next();
                            monitorInfo = monitorInfo + defnInfo.getDefn();
                            monitorInfo = monitorInfo + " ";
                            monitorInfo = monitorInfo + defnInfo.getDefnName();
                            monitorInfo = monitorInfo + ",";
                        }
                        
                        DefnInfo defInfo = netVideoInfo.getCurDefinition();
                        if(defInfo != null && qualityReport != null) {
                            qualityReport.setDefinition(defInfo.getDefnId());
                        }
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData 1, curDef: " + netVideoInfo.getCurDefinition().getDefn() + " list: " + monitorInfo
                                + ", previewtime: " + netVideoInfo.getPreviewTime() + ", duration: " + netVideoInfo.getDuration() + ", st: " + netVideoInfo.getStreamType());
                    }

                    if (netVideoInfo != null && qualityReport != null) {
                            int userType = netVideoInfo.getUserType();
                            int streamType = netVideoInfo.getStreamType();
                            // Preview type for the report: streamType 8 gives 1. streamType 2
                            // gives 2 for a positive userType and 0 for userType 0. Every other
                            // case, including a negative userType, gives 9.
                            int playByPreviewTime = 9;
                            if (8 == streamType) {
                                playByPreviewTime = 1;
                            } else if (userType > 0 && 2 == streamType) {
                                playByPreviewTime = 2;
                            } else if (userType == 0 && 2 == streamType) {
                                playByPreviewTime = 0;
                            }
                            qualityReport.setPreviewType(playByPreviewTime);
                        if(netVideoInfo.isHevc()) {
                            qualityReport.setCodecType(2);
                            reporter.setHevc(1);
                        }else {
                            qualityReport.setCodecType(1);
                            reporter.setHevc(0);
                        }
                    }

                    if(listener != null) {
                        listener.notifyVideoParams(MediaPlayerManager.this, firstSeekPosition, audioCode, bufferTarget, bitrateLevel, hasPlayBackup);
                        listener.notifyNetVideoInfo(MediaPlayerManager.this, this.netVideoInfo);


                    }

                }
            }catch (Exception e){
                Logger.logException(logTag, e);
             }
            // Time since the CGI request started, compared against the ad timeout below.
            final long dtCGIElapsed = System.currentTimeMillis() - cgiStartTime;
            // The ad request is still pending, so the main video waits out the rest of the ad
            // timeout. For example, with get_ad_timeout 3 and a CGI that took 1200 ms, the wait is
            // 3000 - 1200 = 1800 ms. Offline play (playType 3) uses offline_get_ad_timeout
            // instead.
            if (adState == VideoAdState.AD_STATE_CGIING) {
                AdConfig adConfig = MediaPlayerConfig.getAdConfig(playerVideoInfo.getAdConfigKey());
                int delayMillis = adConfig.get_ad_timeout * 1000;
                if (playerVideoInfo != null &&  playerVideoInfo.getPlayType() == 3) {
                    delayMillis = adConfig.offline_get_ad_timeout * 1000;
                }
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, ad cgiing, timeout: " + delayMillis
                        + ", use time: " + dtCGIElapsed);
                if (dtCGIElapsed < delayMillis) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData vod cgi reach，need wait:" + (delayMillis - dtCGIElapsed));

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData vod time out, ready to play, state:" + mgrState);

                                // The delayed task takes the lock again and checks the state
                                // again, because stop, an error or the ad starting may have
                                // happened during the wait. Ad states PREPARING, PREPARED and
                                // PLAYING are left alone here.
                                synchronized (MediaPlayerManager.this) {
                                    if (mgrState == PlayerMgrState.STATE_CGIED) {
                                        if (VideoAdState.AD_STATE_CGIING == adState || VideoAdState.AD_STATE_DONE == adState || VideoAdState.AD_STATE_NONE == adState) {
                                            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData vod timeout, need play video");
                                            if(listener != null) {
                                            	if(!isCanceled || playerState == PlayerMgrState.STATE_CGIING) {
                                            		listener.notifyVideoPreparing(MediaPlayerManager.this);
                                            	}
                                            }
                                            
                                            // Drops an ad request that never answered, so it
                                            // cannot start after the main video.
                                            if (VideoAdState.AD_STATE_CGIING == adState) {
                                                if (adController != null) {
                                                    adController.stop();
                                                    adController.release();
                                                    adController = null;
                                                }
                                            }

                                            adState = VideoAdState.AD_STATE_DONE;
                                            // Plays the videoInfo field, which holds the latest
                                            // stored response, rather than the vInfo captured when
                                            // the task was posted.
                                            playWithVideoInfo(videoInfo);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                Logger.logException(logTag, e);
                            }
                        }
                    }, delayMillis - dtCGIElapsed);
                } else {
                    if (VideoAdState.AD_STATE_CGIING == adState && adController != null) {
                        try {
                             
                            adController.stop();
                            adController.release();
                            adController = null;
                        }catch (Exception e){
                            Logger.logException(logTag, e);
                        }
                    }
                    adState = VideoAdState.AD_STATE_DONE;
                    playWithVideoInfo(vInfo);
                }
            } else if (adState != VideoAdState.AD_STATE_DONE && adState != VideoAdState.AD_STATE_NONE) {
                videoInfo = vInfo;
                if (isAdDownloadDone) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, start prepared download ,getvinfo cig too late, mIsPreparedDownload: " + isPreparedDownload);
                    if (!isPreparedDownload && playManager != null) {
                        isPreparedDownload = true;
                        playManager.prepareMP4(playID);
                        if (MediaPlayerConfig.PlayerConfig.is_allow_preload_video && PlayerUtils.canPreloadVideo(context)) {
                            playVideoAfterAd(true);
                        }
                    }
                }
            } else {
                // notifyVideoPreparing fires only when the ad has finished, not when there was no
                // ad. It is also suppressed after cancel, unless playerState is still
                // STATE_CGIING.
                if(listener != null && adState == VideoAdState.AD_STATE_DONE) {
                	if(!isCanceled || playerState == PlayerMgrState.STATE_CGIING) {
                		listener.notifyVideoPreparing(MediaPlayerManager.this);
                	}
                }
                playWithVideoInfo(vInfo);
            }

        }
    }

}
