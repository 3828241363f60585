// Stand-in for the China Mobile (CMCC) high-precision positioning SDK's server ports.
package com.cmcc.sy.hap.sdk;

public enum ServerPortEnum {
  CMCC_PORT_A, CMCC_PORT_B, CMCC_PORT_C, CMCC_PORT_D
}
