/*
 * Holds one upload's fields and drives its pipeline. startTask2 registers the file with the native
 * uploader and starts Md5Thread and Sha1Thread to hash it. Once both hashes are known, upload info
 * is requested over HTTP and the reply is parsed, and then the native upload starts. Outcomes are
 * reported by calling nativeUploader.onEvent with an event code, and failures also set state to
 * FAILED. The request and parse Runnables run on a Handler bound to the thread that built the
 * task. This class never sets WAITING or SUCCESSED itself.
 */
package com.tencent.qqlive.uploadsdk;

import android.os.Handler;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.json.JSONObject;

public class UploadTask {
	private Md5Thread md5Task = null;
	private Sha1Thread shaTask = null;
	
	public String taskKey;
	public String filePath;
	public String fileName;
	public long fileSize;
	public long uploadedBytes;
	public SpeedCalculator progressTracker;
	public String vid;
	public String cookie;
	public String bid;
	public int state = TASK_STATE_NONE;
	public long result = 0;
	/**
	 * Native task id: -1 until startTask2 gets one from addTask, and a fresh id is taken on every
	 * start.
	 */
	public int taskId = -1;
	/**
	 * Filled only by getSha and getMd5, which copy the hashing threads' results once they are
	 * available.
	 */
	public String sha = null;
	public String md5 = null;
	public String uploadInfoResponse = null;
	public String checkKey = null;
	public int serverPort = 0;
	public String serverIp = null;
	/**
	 * queued marks a task holding a concurrency slot in the manager; pendingStart marks one to
	 * start once the service binder exists.
	 */
	public boolean queued = false;
	public boolean pendingStart = false;
	
	private Handler handler = new Handler();
	private UploadNative nativeUploader;
	
	private final static String TAG = "UploadTask";
	private final static String HTTP_DOMAIN = System.getProperty("moka.upload.base", "https://upload.media.example");
	private final static String HTTP_PATH_REQUEST_UPLOAD_INFO = "/open_fvupready";
	
	public final static int TASK_STATE_NONE = 0;
	public final static int TASK_STATE_WAITING = 1;
	public final static int TASK_STATE_PREPARING = 2;
	public final static int TASK_STATE_UPLOADING = 3;
	public final static int TASK_STATE_FAILED = 4;
	public final static int TASK_STATE_SUCCESSED = 5;
	
	/**
	 * Lowercase hex of the MD5 of the string's default-charset bytes, two digits per byte (a byte
	 * of -1 becomes ff), so 32 characters. Null or empty input, or no MD5 algorithm, gives null.
	 */
	public static String md5(String str) {
		if(str == null || str.length() <= 0) {
			return null;
		}
		MessageDigest digest = null;
		String strMd5 = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte[] bytes = digest.digest();
			StringBuffer stringBuffer = new StringBuffer();
			for (byte b : bytes) {
				stringBuffer.append(String.format("%02x", b & 0xff));
			}
			strMd5 = new String(stringBuffer);
		} catch (NoSuchAlgorithmException e) {
		}
		return strMd5;
	}
	
	private Runnable requestUploadInfoTask = new Runnable() {

		@Override public void run() {
			Date now = new Date();
			AsyncHttpPost post = new AsyncHttpPost(HTTP_DOMAIN + HTTP_PATH_REQUEST_UPLOAD_INFO);

			Multimap parameters = new Multimap();
			parameters.add("bid", bid);
			parameters.add("title", fileName);
			parameters.add("tags", "视频");
			parameters.add("newcat", "电影");
			parameters.add("newsubcat", "影评");
			parameters.add("size", String.valueOf(fileSize));
			parameters.add("orifname", fileName);
			parameters.add("sha", sha);
			parameters.add("md5", md5);
			parameters.add("platform", "android");
			parameters.add("otype", "json");
			post.setBody(new UrlEncodedFormBody(parameters));
			post.addHeader("Cookie", cookie);

			UploadLog.debug(TAG, "parameters =" +parameters.toString());
			AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
				@Override
				public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
					handleResponse(e, source, result);
				}

				public void handleResponse(Exception e, AsyncHttpResponse source, String result)
				{
					// A null or empty body marks the task failed and reports a finished event with
					// the upload-info load error; a failed request also reaches this path.
					if(result == null || result.length() == 0)
					{
						state = TASK_STATE_FAILED;
						nativeUploader.onEvent(taskId, UploadNative.EV_UPLOAD_FINISHED, UploadNative.ERRORCODE_UPLOAD_UPLOADINFOLOADFAIL/*先使用用户账号信息有问题*/, 0);
						return;
					}

					UploadLog.debug(TAG, "RequestUploadInfo, result="+result);
					uploadInfoResponse = result;

					// Parsing is posted so that it runs on the task's handler thread rather than
					// inside this callback.
					handler.post(parseUploadInfoTask);
				}

			});
		}
	};
	private Runnable parseUploadInfoTask = new Runnable() {
		@Override  public void run() {
			// A failure already reported for this task ends parsing without another event.
			if(state == TASK_STATE_FAILED)
			{
				return;
			}
			String strJson = "";
			if( uploadInfoResponse ==null || uploadInfoResponse.length() == 0)
			{
				state = TASK_STATE_FAILED;
				nativeUploader.onEvent(taskId, UploadNative.EV_UPLOAD_FINISHED, UploadNative.ERRORCODE_UPLOAD_UPLOADINFOLOADFAIL/*先使用用户账号信息有问题*/, 0);
				return;
			}

			// The JSON lies between frameElement.callback( and the next );. If a marker is
			// missing, strJson stays empty, JSONObject throws, and the catch reports an unknown
			// error.
			int startIndex = uploadInfoResponse.indexOf("frameElement.callback(");
			if( startIndex >= 0 && startIndex < uploadInfoResponse.length() )
			{
				startIndex += "frameElement.callback(".length();
				int endIndex = uploadInfoResponse.indexOf(");",startIndex);
				if( endIndex >=0 && endIndex < uploadInfoResponse.length() )
				{
					strJson = uploadInfoResponse.substring(startIndex, endIndex);
				}
			}
			UploadLog.debug(TAG, "strJson = " + strJson);
			try
			{
				JSONObject obj = new JSONObject(strJson);
				String statusString = obj.getString("s");

				// Status o stores address, check key and vid, reports the request as finished and
				// starts uploading. Status f fails with the server's em code. Any other status
				// sends no event and leaves the state as it was.
				if(statusString.equals("o")) {
					checkKey = obj.getString("checkkey");
					vid = obj.getString("vid");
					serverIp = obj.getString("serverip");
					serverPort = obj.getInt("serverport");
					long uin = obj.getLong("uin");
					nativeUploader.onEvent(taskId, UploadNative.EV_UPLOAD_REQUEST_FINISHED, 0, 0);
					startUpload();
				} else if(statusString.equals("f")) {
					state = TASK_STATE_FAILED;
					long errorCode = obj.getLong("em");
					nativeUploader.onEvent(taskId, UploadNative.EV_UPLOAD_FINISHED, errorCode, 0);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				state = TASK_STATE_FAILED;
				nativeUploader.onEvent(taskId, UploadNative.EV_UPLOAD_FINISHED, UploadNative.ERRORCODE_UPLOAD_UNKNOWERROR/*未知错误*/, 0);
			}

		}
	};

	private boolean startUpload() {
		// All five values must be set, with a positive port, before the native upload is prepared
		// and started; otherwise false.
		if(checkKey != null && sha != null && md5 != null  && serverIp != null && serverPort > 0) {
			state = TASK_STATE_UPLOADING;
			nativeUploader.prepareStart(taskId, serverIp, serverPort, checkKey, sha, md5);
			nativeUploader.start(taskId);
			return true;
		} else {
			return false;
		}
	}

	public UploadTask() {
		nativeUploader = UploadNative.GetUploadInstance();
	}
	public String getFilePath() {
		return filePath;
	}
	
	public boolean startTask2() {
		boolean bRet = true;
		UploadLog.info(TAG, "startTask()-->begin, 开始上传任务: mFilePath=" + filePath);
		if(isUploading()) {
			bRet = false;
			UploadLog.error(TAG, "startTask()-->end, 已经正在上传中 ");
		}
		else {
			taskId = nativeUploader.addTask(filePath, fileSize);
			state = TASK_STATE_PREPARING;
			nativeUploader.onEvent(taskId, UploadNative.EV_UPLOAD_INITING, 0, 0);
			// With everything cached from an earlier run, hashing and the info request are
			// skipped.
			if(checkKey != null && sha != null && md5 != null && serverIp != null && serverPort > 0) {
				startUpload();
			} else {
				// A hash thread starts only while its hash is unknown and no thread exists;
				// stopTask2 clears the threads, so a restart hashes again.
				if(md5 == null && md5Task == null) {
					md5Task = new Md5Thread(filePath, taskId, nativeUploader, fileSize);
					md5Task.start();
				}
				
				if(sha == null && shaTask == null) {
					shaTask = new Sha1Thread(filePath, taskId, nativeUploader, fileSize);
					shaTask.start();
				}
				
				// These are the cached fields, so on a first run both are null and nothing more
				// happens here. The manager's MD5_END and SHA_END handling calls requestUploadInfo
				// once both hashes can be read.
				if(md5 == null || sha == null) {
					;
				} else if(checkKey != null && serverIp != null && serverPort > 0) {
					startUpload();
				} else {
					requestUploadInfo();
				}
			}
		}
		return bRet;
	}
	
	public long getResult() {
		return result;
	}
	
	public boolean stopTask2() {
		UploadLog.debug(TAG, "stopTask(), mTaskID=" + taskId);
		boolean bRet = true;
		if(!isWaiting() && !isUploading()) {
			bRet = false;
		} else {
			progressTracker = null;
			// The state becomes FAILED before the stopped event goes out, so event handlers see
			// the final state.
			state = TASK_STATE_FAILED;
			nativeUploader.onEvent(taskId, UploadNative.EV_UPLOAD_FINISHED, UploadNative.ERRORCODE_UPLOAD_STOPED, 0);
			
			if(md5Task != null) {
    			md5Task.cancel();
    			md5Task = null;
    		}
			if(shaTask != null) {
    			shaTask.cancel();
    			shaTask = null;
    		}
    		
			nativeUploader.stop(taskId);
		}
		return bRet;
	}
	
	public boolean isUploading() {
		return (state == TASK_STATE_UPLOADING || state == TASK_STATE_PREPARING);
	}
	
	public boolean isSuccess() {
		return state == TASK_STATE_SUCCESSED;
	}

	public boolean isFailed() {
		return state == TASK_STATE_FAILED;
	}
	
	public boolean isWaiting() {
		return state == TASK_STATE_WAITING;
	}
	
	/**
	 * The first non-null result from the thread is cached, so later calls return it without asking
	 * the thread again.
	 */
	public String getMd5() {
		if(md5 != null) {
			return md5;
		} else if(md5Task != null){
			md5 = md5Task.getMd5();
		}
		return md5;
	}
	
	public String getSha() {
		if(sha != null) {
			return sha;
		} else if(shaTask != null) {
			sha = shaTask.getSha1();
    	}
		return sha;
	}
	
	public long getUploadedBytes() {
		// Before a native id exists, the last cached value is returned; it starts at 0.
		if(nativeUploader != null && taskId > 0) {
			uploadedBytes = nativeUploader.getUploadedBytes(taskId);
		}
		return uploadedBytes;
	}
	
	public long getProgress() {
		long progress = 0;
		// Stays 0 until the manager creates progressTracker on the uploading event, and again
		// after stopTask2 clears it. Otherwise it is what updateSpeed returns for the native byte
		// count.
		if(progressTracker == null || nativeUploader == null || taskId <= 0) {
			;
		} else {
			progress = (long) progressTracker.updateSpeed(nativeUploader.getRealUploadBytes(taskId));
		}
		return progress;
	}
	
	public void requestUploadInfo() {
		handler.post(requestUploadInfoTask);
	}
}
