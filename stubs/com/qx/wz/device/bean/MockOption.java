// Stand-in for the Qianxun (QXWZ) device SDK's mock connection option.
package com.qx.wz.device.bean;

import com.qx.wz.magic.receiver.bean.Options;

public class MockOption extends Options.Mock {
}
