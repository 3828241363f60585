// Stand-in for the Qianxun (QXWZ) device SDK's start-up option (keys and context).
package com.qx.wz.device.bean;

import android.content.Context;

public class Option {
  private String ak;
  private String as;
  private String di;
  private String dt;
  private Context context;

  public static class Buidler {
    private final Option option = new Option();

    public Buidler setAk(String ak) {
      option.ak = ak;
      return this;
    }

    public Buidler setAs(String as) {
      option.as = as;
      return this;
    }

    public Buidler setDi(String di) {
      option.di = di;
      return this;
    }

    public Buidler setDt(String dt) {
      option.dt = dt;
      return this;
    }

    public Buidler setContext(Context context) {
      option.context = context;
      return this;
    }

    public Option build() {
      return option;
    }
  }
}
