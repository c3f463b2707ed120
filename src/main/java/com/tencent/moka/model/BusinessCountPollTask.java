/*
 * Polls a business count for a scene and data key fixed at construction; each getRequestId call
 * builds a fresh request from them and returns what sendRequest gives back.
 */
package com.tencent.moka.model;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.MKBusinessCountPollRequest;
import com.tencent.moka.protocol.jce.MKBusinessCountPollResponse;
import com.tencent.qqlive.route.ProtocolManager;

public class BusinessCountPollTask extends CancellableLoader<MKBusinessCountPollResponse> {
  private int scene;
  private String dataKey;

  /**
   * Both values are set once here and have no setters, so every poll from this task sends the same
   * pair.
   */
  public BusinessCountPollTask(int scene, String dataKey) {
    this.scene = scene;
    this.dataKey = dataKey;
  }

  @Override
  protected int getRequestId() {
    // 创建请求
    MKBusinessCountPollRequest request = new MKBusinessCountPollRequest();
    request.scene = scene;
    request.dataKey = dataKey;
    
    int requestId = ProtocolManager.nextRequestId();
    return ProtocolManager.getInstance().sendRequest(requestId, request, this);
  }
}
