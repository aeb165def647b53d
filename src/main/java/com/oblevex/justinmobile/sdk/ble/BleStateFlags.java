/*
 * Holds two booleans, ready and busy, each in an AtomicBoolean so that reads and writes from
 * different threads see the latest value; both start false.
 */
package com.oblevex.justinmobile.sdk.ble;

import java.util.concurrent.atomic.AtomicBoolean;

public class BleStateFlags {
  private AtomicBoolean readyFlag;
  private AtomicBoolean busyFlag;

  public BleStateFlags(){
    this.readyFlag = new AtomicBoolean();
    this.busyFlag = new AtomicBoolean();
  }

  public boolean getReadyFlag() {
    return readyFlag.get();
  }

  public void setReadyFlag(boolean readyFlag) {
    this.readyFlag.set(readyFlag);
  }

  public boolean getBusyFlag() {
    return busyFlag.get();
  }

  public void setBusyFlag(boolean busyFlag) {
    this.busyFlag.set(busyFlag);
  }
}
