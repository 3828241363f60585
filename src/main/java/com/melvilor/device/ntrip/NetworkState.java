package com.melvilor.device.ntrip;

public enum NetworkState{
	NETWORK_STATE_NULL,

	/** 网络启动成功 */
	NETWORK_STATE_CONNECT_SUCCEED,

	/** 网络断开成功 */
	NETWORK_STATE_DISCONNECT_SUCCEED,

	/** 网络断开 */
	NETWORK_STATE_SERVER_DISCONNECT,

	/** 网络启动失败 */
	NETWORK_STATE_CONNECT_FAILLD,

	/** 登录成功 */
	NETWORK_STATE_LOGON_SUCCEED,

	/** 登录失败 */
	NETWORK_STATE_LOGON_FAILLD,

	/** 网络连接中 */
	NETWORK_STATE_CONNECT_ING,

	/** 网络重连中 */
	NETWORK_STATE_RECONNECT,

	/** 接收数据 */
	NETWORK_STATE_RXD,

	/** 发送数据 */
	NETWORK_STATE_TXD
}
