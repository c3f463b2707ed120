/*
 * Keeps one process-wide registry of upload tasks and runs at most mMaxConcurrent of them at a
 * time through a bound UploadService. addTask creates a task in the NONE state, resumeTasks marks
 * it WAITING, and dispatchTasks binds the service on demand and hands waiting tasks to its binder.
 * Native events come back through onNativeEvent and are applied to the matching task on the
 * handler's thread, then forwarded to the listeners. A finished event frees a running slot and
 * triggers another dispatch. addTask and removeTasks update mTaskMap (keyed by taskKey) and
 * mTaskQueue (newest first) together.
 */
package com.tencent.qqlive.uploadsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class UploadManager implements NativeEventListener{
	private UploadService.UploadBinder mUploadBinder = null;
	private ServiceConnection mConn = null;
	
	private boolean mConnecting = false;
	
	private Context mContext = null;
	
	private int mMaxConcurrent = 2;
	
	private HashMap<String, UploadTask> mTaskMap = new HashMap<String, UploadTask>();
	private LinkedList<UploadTask> mTaskQueue = new LinkedList<UploadTask>();
	
	private String mCookie;
	private String mBid;
	/**
	 * Count of tasks holding a slot, meaning those with queued set; each decrement is clamped to
	 * the range 0..mMaxConcurrent.
	 */
	private int mRunningCount = 0;
	private Handler mHandler;
	
	private UploadNative mNativeUploader;
	
	private static UploadManager mInstance = null;
    /**
     * Creates the singleton on first call from the application context. While no instance exists,
     * a null context yields null; after that the argument is ignored.
     */
    public synchronized static UploadManager getInstance(Context context){
        if(mInstance == null){
        	context = context == null ? null : context.getApplicationContext();
        	mInstance = context == null ? null : new UploadManager(context);
        }
        return mInstance;
    }
    
	private UploadListenerList mListeners = new UploadListenerList();
    public void addListener(UploadListener listener){
    	mListeners.addListener(listener);
    }
    public void removeListener(UploadListener listener){
    	mListeners.removeListener(listener);
    }
    
    /**
     * Takes a raw path or URL and hashes it the same way addTask builds taskKey, so callers need
     * not know the key; null or empty input gives false.
     */
    public boolean hasTask(String strTaskKey) {
		if(strTaskKey != null && strTaskKey.length() > 0) {
			strTaskKey = stripUrlHost(strTaskKey);
			String taskKey = UploadTask.md5(strTaskKey);
			UploadTask task = getTask(taskKey, false);
			if(task != null) return true;
		}
    	return false;
    }
    
    public static String stripUrlHost(String strUrl) {
		if(strUrl != null) {
			int index = strUrl.indexOf("://");
			if(index >= 0) {
				index += 3;
				int indexEnd = strUrl.indexOf('/', index);
				if(indexEnd >= 0) {
					strUrl = strUrl.substring(indexEnd);
				} else {
					strUrl = "/";
				}
			}
		}
		return strUrl;
	}
	
	private UploadManager(Context context){
		mContext = context;
		// The no-argument Handler uses the constructing thread's looper; onNativeEvent posts
		// there, so task updates from native events all run on that thread.
		mHandler = new Handler();
		mNativeUploader = UploadNative.GetUploadInstance();
		mNativeUploader.setUploadNativeCallBack(this);
	}
	
    public void setUserInfo(String strBid, String strCookie){
    	mBid = strBid;
    	mCookie = strCookie;
    	UploadLog.debug("UploadModel", "setUserInfo, cookieInfo=" + (strCookie == null ? "null" : "<hidden>"));
    }
    public UploadTask addTask(String strFilePath) {
    	UploadLog.info("UploadModel", "addTask, strFilePath=" + strFilePath);
    	if(strFilePath == null || strFilePath.length() <= 0) {
    		UploadLog.error("UploadModel", "UploadTask::addTask, strFilePath is empty.");
    		throw new IllegalArgumentException("UploadTask::addTask, strFilePath is empty");
    	}
    	
    	File file = new File(strFilePath);
    	if(!file.exists() || !file.isFile()) {
    		UploadLog.error("UploadModel", "UploadTask::addTask, file illegal.");
    		throw new IllegalArgumentException("UploadTask::addTask, file illegal.");
    	}

    	UploadTask task = null;

    	// The key is the MD5 of the path, so adding the same file twice returns the existing task
    	// rather than a second one.
    	String taskKey = UploadTask.md5(stripUrlHost(strFilePath));
    	task = getTask(taskKey, false);
    	
    	if(task == null) {
    		task = new UploadTask();
    		
    		task.taskKey = taskKey;
    		task.filePath = strFilePath;
    		task.fileName = file.getName();
    		task.fileSize = file.length();
        	
    		// A new task is not started here; it stays NONE until resumeTasks marks it WAITING and
    		// dispatches.
    		task.state = UploadTask.TASK_STATE_NONE;
        	task.cookie = mCookie;
        	task.bid = mBid;
        	
    		// Newest tasks go to the front, and dispatchTasks walks from the front, so newer
    		// waiting tasks get free slots first.
    		mTaskQueue.addFirst(task);
    		
        	synchronized(mTaskMap) {
        		mTaskMap.put(taskKey, task);
        	}
    	}
    	return task;
    }
    
    /**
     * Takes taskKeys, not paths. Each found task that is neither uploading nor successful becomes
     * WAITING, and one dispatch follows; any non-empty list returns true even if no key matched.
     */
    public boolean resumeTasks(ArrayList<String> arrTaskKeys) {
    	boolean bRet = false;
    	if(arrTaskKeys != null && arrTaskKeys.size() > 0) {
    		Iterator<String> itrKey = arrTaskKeys.iterator();
    		while(itrKey.hasNext()) {
    			UploadTask task = getTask(itrKey.next(), false);
    			if(task != null && task.isFailed()) {
    				// A failed task whose stored result is at least 100000 also has its native
    				// task removed; stopped tasks hold result 0 (see onNativeEvent) and skip this.
    				if(task.result >= 100000 && mNativeUploader != null) {
    					mNativeUploader.remove(task.taskId);
    				}
    			}
    			if(task != null) {
    				if(!task.isUploading() && !task.isSuccess()) {
    					task.state = UploadTask.TASK_STATE_WAITING;
    				}
    			}
    		}
    		dispatchTasks();
    		bRet = true;
    	}
    	return bRet;
    }
    
    /**
     * Only uploading or waiting tasks are stopped. A slot is released only by a finished event in
     * onNativeEvent or by removeTasks.
     */
    public boolean stopTasks(ArrayList<String> arrTaskKeys) {
    	boolean bRet = false;
    	if(arrTaskKeys != null && arrTaskKeys.size() > 0) {
    		Iterator<String> itrKey = arrTaskKeys.iterator();
    		while(itrKey.hasNext()) {
    			UploadTask task = getTask(itrKey.next(), false);
    			if(task != null && (task.isUploading() || task.isWaiting())) {
    				stopTask(task);
    			}
    		}
    		bRet = true;
    	}
    	return bRet;
    }
    
    public void removeTasks(ArrayList<String> arrTaskKeys) {
    	if(arrTaskKeys != null && arrTaskKeys.size() > 0) {
    		boolean dispatch = false;
    		Iterator<String> it = arrTaskKeys.iterator();
    		while(it.hasNext()) {
    			// Passing true also removes the task from mTaskMap; a slot it held is freed at
    			// once so another task can take it.
    			UploadTask task = getTask(it.next(), true);
    			if(task != null) {
    				if(task.queued) {
    					task.queued = false;
						mRunningCount = Math.min(Math.max(0, mRunningCount-1), mMaxConcurrent);
						dispatch = true;
    				}
    				stopTask(task);
    				if(mNativeUploader != null) {
    					mNativeUploader.remove(task.taskId);
    				}
	    	  		// Drops the first queue entry with the same file path; the break ends the loop
	    	  		// right after the removal.
	    	  		int index = 0;
	    	  		for(UploadTask tmpTask : mTaskQueue)
	    	   		{
	    	  			if(tmpTask != null && tmpTask.filePath.compareTo(task.filePath) == 0)
	    	  				{
	        					mTaskQueue.remove(index);
	        					break;
	    	  				}
	        			++index;
	    	   		}
    			}
    		}
    		// One dispatch follows the whole batch, and only if a slot was freed and one is still
    		// free.
    		if(dispatch && mRunningCount < mMaxConcurrent) {
    			dispatchTasks();
    		}
    	}
    }
    
    public LinkedList<UploadTask> getTaskQueue() {
		return mTaskQueue;
	}
	public UploadTask getTask(String strTaskKey, boolean bRemoveFromList) {
		synchronized(mTaskMap) {
			return bRemoveFromList ? mTaskMap.remove(strTaskKey) : mTaskMap.get(strTaskKey);
		}
	}
	
	/**
	 * Does nothing while a binder exists or a bind is in flight. The service is started explicitly
	 * when not running, so it is not kept alive only by this binding.
	 */
	private void bindUploadService() {
		if(mUploadBinder == null && !mConnecting) {
			mConnecting = true;
			if(!UploadService.isRunning()) {
				Intent intent = new Intent();
				intent.setClass(mContext, UploadService.class);
				mContext.startService(intent);
			}
			
	        if(mUploadBinder == null && mConn == null) {
        		mConn = new ServiceConnection() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
						mConnecting = false;
						mUploadBinder = null;
						mConn = null;
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder binder) {
						mConnecting = false;
				        // A binder of any other type counts as a failed connection, and the
				        // connection object is dropped.
				        if(binder != null && binder instanceof UploadService.UploadBinder) {
				        	mUploadBinder = (UploadService.UploadBinder)binder;
				        } else {
				        	mUploadBinder = null;
				        	mConn = null;
        				}
				        // Retries the tasks flagged pendingStart while the binder was missing.
				        dispatchTasks();
					}
				};
				Intent intent = new Intent();
				intent.setClass(mContext, UploadService.class);
		        // When bindService returns false no connection callback follows, so the flags are
		        // reset here to allow a later attempt.
		        if(!mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE)) {
		        	mConn = null;
		        	mConnecting = false;
		        }
	        }
		}
	}
	private void dispatchTasks() {
		bindUploadService();
		
		synchronized(mTaskMap) {
	    	// A pendingStart task got its slot when first dispatched, so it restarts without
	    	// changing mRunningCount. Other WAITING tasks take a slot only while one is free.
	    	// Example: with max 2 and one running, the first waiting task is marked queued and the
	    	// count becomes 2; later ones keep waiting.
	    	for(UploadTask task : mTaskQueue) {
				if(task != null) {
					if(task.pendingStart) {
						task.pendingStart = false;
						startTask(task);
					} else if(mRunningCount < mMaxConcurrent && task.isWaiting()) {
						task.queued = true;
						mRunningCount ++;
		            	startTask(task);
			    	}
				}
	    	}
		}
		
		// With nothing counted as running, the binding is released and the connection state reset,
		// so the next dispatch binds again.
		if(mRunningCount <= 0) {
			if(null != mConn && mContext != null) {
				mContext.unbindService(mConn);
			}
			mConn = null;
			mUploadBinder = null;
			mConnecting = false;
		}
	}
    private void startTask(UploadTask task) {
    	// Without a binder the task is only flagged; onServiceConnected runs dispatchTasks again,
    	// which starts it.
    	if(mUploadBinder != null)
    	{
	    	if(task != null && !task.isUploading() && !task.isSuccess()) {
	    		mUploadBinder.addTask(task);
	    	}
    	}
    	else
    	{
    		task.pendingStart = true;
    	}
    }
    private void stopTask(UploadTask task) {
    	if(task != null && (task.isUploading() || task.isWaiting())) {
    		if(mUploadBinder != null)
	    	{
    			mUploadBinder.removeTask(task);
	    	} else {
	    		task.stopTask2();
	    	}
    	}
    }
    
	@Override
	public void onNativeEvent(final int taskId, final int nEventCode, final long lParam1, final long lParam2) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// index ends as the task's queue position and reaches listeners as taskIndex.
				UploadTask task = null;
				int index = 0;
				Iterator<UploadTask> it = mTaskQueue.iterator();
				while(it.hasNext()) {
					if((task = it.next()) != null && taskId == task.taskId) {
						break;
					}
					++index;
				}
				// If no id matched, task still holds the last queue element, so it is cleared; an
				// empty queue leaves it null.
				if(task != null && taskId != task.taskId) {
					task = null;
				}
				if(task != null) {
					switch(nEventCode) {
				  		case UploadNative.EV_UPLOAD_INITING:
				  			task.state = UploadTask.TASK_STATE_UPLOADING;
				  			break;
				  		case UploadNative.EV_UPLOAD_UPLOADING:
				  			if(task.progressTracker == null) {
				  				task.progressTracker = new SpeedCalculator();
				  			}
				  			task.progressTracker.reset();
				  			break;
				  		case UploadNative.EV_UPLOAD_FINISHED:{ // upload finished
				  			UploadLog.warn("UploadModel", "onEvent(), EV_UPLOAD_FINISHED, param1=" + lParam1 + ", param2=" + lParam2);
							if(lParam1 == UploadNative.ERRORCODE_UPLOAD_SUCCESS) { // success
								task.state = UploadTask.TASK_STATE_SUCCESSED;
								task.result = 0;
								
							}
							else {
								task.state = UploadTask.TASK_STATE_FAILED;
								// A user stop is stored as result 0 so resumeTasks keeps its
								// native task; onComplete still receives the raw lParam1.
								task.result = lParam1 == UploadNative.ERRORCODE_UPLOAD_STOPED ? 0 : lParam1;
							}
							
							mListeners.onComplete(task, lParam1);
							
							if(task.queued) {
								task.queued = false;
								mRunningCount = Math.min(Math.max(0, mRunningCount-1), mMaxConcurrent);
							}
				  			if(mRunningCount < mMaxConcurrent) {
				  				dispatchTasks();
				  			}
				  			break;
				  		}
				  		// Asks for upload info only once a non-empty SHA can be read; case EV_UPLOAD_SHA_END
				  		// does the same for MD5.
				  		case UploadNative.EV_UPLOAD_MD5_END: {
				  			String sha = task.getSha();
				  			String md5 = task.getMd5();
				  			if(sha != null && sha.length() > 0) {
				  				task.requestUploadInfo();
				  			}
				  			break;
				  		}
				  		case UploadNative.EV_UPLOAD_SHA_END: {
				  			String sha = task.getSha();
				  			String md5 = task.getMd5();
				  			if(md5 != null && md5.length() > 0) {
					  			task.requestUploadInfo();
				  			}
				  			break;
				  		}
					}
					// Every event for a found task is forwarded, FINISHED included, after
					// onComplete.
					mListeners.onProgress(task, nEventCode, lParam1, lParam2, index);
				}
			}
		});
	}
	
	/**
	 * Stopped and success codes give an empty message; any unlisted code falls through to the
	 * unknown-error message.
	 */
	public String getErrorMessage(final int nErrCode) {
		String errMessage = "";
		switch(nErrCode)
		{
			case UploadNative.ERRORCODE_UPLOAD_STOPED:
			case UploadNative.ERRORCODE_UPLOAD_SUCCESS:
				errMessage = "";
				break;
			case UploadNative.ERRORCODE_UPLOAD_UPLOADINFOLOADFAIL:
				errMessage = "请求上传信息拉取失败,需填写正确uin和skey";
				break;
			case UploadNative.ERRORCODE_UPLOAD_UPLOADINFOERROR:
				errMessage = "上传信息返回数据错误";
				break;
			case UploadNative.ERRORCODE_UPLOAD_FILEOPENFAILED:
				errMessage = "文件打开失败";
				break;
			case UploadNative.ERRORCODE_UPLOAD_LOGININFOLACK:
				errMessage = "登录信息缺失，上传信息拉取失败";
				break;
			case UploadNative.ERRORCODE_UPLOAD_UPLOADFILE_CONNECTFAIL:
				errMessage = "上传服务器连接失败";
				break;
			case UploadNative.ERRORCODE_UPLOAD_UPLOADFILE_SENDFAIL:
				errMessage = "上传服务器发送失败";
				break;
			case UploadNative.ERRORCODE_UPLOAD_UPLOADFILE_RECVFAIL:
				errMessage = "上传服务器接收失败";
				break;
			case UploadNative.ERRORCODE_UPLOAD_STARTUPLOADINFOFAIL:
				errMessage = "开始请求上传信息失败";
				break;
			case UploadNative.ERRORCODE_UPLOAD_CHECKVERIFYFAIL:
				errMessage = "请求是否显示验证码失败";
				break;
			case UploadNative.ERRORCODE_UPLOAD_UNKNOWERROR:
			default:
				errMessage = "未知异常";
				break;
		}
		return errMessage;
	}
}
