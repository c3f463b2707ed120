/*
 * Holds a frame timestamp with a start/end ratio pair kept inside 0..1, and is serializable so it
 * can travel with the clip info that refers to it.
 */
package com.tencent.moka.data;

import java.io.Serializable;

public class BitmapInfo implements Serializable {

  public BitmapInfo(long timestamp) {
    this.timestamp = timestamp;
    setRange(0.0f, 1.0f);
  }

  /**
   * Example: setRange(-0.2f, 0.5f) stores 0 and 0.5, and setRange(0.6f, 0.3f) stores 0.6 for both.
   */
  public void setRange(float start, float end) {
    if (start < 0) start = 0;
    if (end > 1) end = 1;
    if (end < start) end = start;

    this.start = start;
    this.end = end;
  }

  private long timestamp;
  private float start, end;

  public long getTimestamp() {
    return timestamp;
  }

  public float getStart() {
    return start;
  }

  public float getEnd() {
    return end;
  }

  public void setEnd(float ratio) {
    end = ratio;
  }
}
