// Stand-in for the China Mobile (CMCC) high-precision positioning SDK's source nodes.
package com.cmcc.sy.hap.sdk;

public enum SourceNodeEnum {
  NODE1, NODE3, NODE4, NODE9, NODE11
}
