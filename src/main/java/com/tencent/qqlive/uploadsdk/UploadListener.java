package com.tencent.qqlive.uploadsdk;

/**
 * Receives progress and completion for one UploadTask. A result of 0 in onComplete signals
 * success.
 */
public interface UploadListener {
	/**
	 * callback during uploading
	 * @param uploadedBytes the uploaded bytes of current task
	 * @param totalBytes the total bytes of current task
	 * @param taskIndex the task's position in the manager's task queue
	 */
	void onProgress(UploadTask uploadTask, int state, long uploadedBytes, long totalBytes, int taskIndex);

	/**
	 * callback when completed
	 * @param uploadTask current task
	 * @param result 0 on success, -1 when stopped, else the error code, see UploadNative.ERRORCODE_XXXX
	 */
	void onComplete(UploadTask uploadTask, long result);
}
