package com.tencent.qqlive.uploadsdk;

/**
 * Receives progress and completion for one UploadTask. A realVid of 0 in onComplete signals
 * failure.
 */
public interface UploadListener {
	/**
	 * callback during uploading
	 * @param uploadedBytes the uploaded bytes of current task
	 * @param totalBytes the total bytes of current task
	 * @param errCode 0 : no error; other value denote that the error code has occured, see UploadNative.ERRORCODE_XXXX
	 */
	void onProgress(UploadTask uploadTask, int state, long uploadedBytes, long totalBytes, int errCode);

	/**
	 * callback when completed
	 * @param uploadTask current task
	 * @param realVid then real uvid if success, 0 if failed
	 */
	void onComplete(UploadTask uploadTask, long realVid);
}
