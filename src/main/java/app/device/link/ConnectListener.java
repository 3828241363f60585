package app.device.link;

/**
 * 回调监听
 */
public abstract class ConnectListener
{
	/**
	 * 连接状态
	 */
	public enum ConnectState
	{
		/**
		 * 连接成功
		 */
		SUCCESS,
		/**
		 * 连接失败
		 */
		FAIL,
		/**
		 * 正在连接中
		 */
		CONNECTING
	}

	/**
	 * 异步执行后返回的结果
	 *
	 */
	public abstract void onResult(boolean success);
	
	
	/**
	 * 连接断开
	 *
	 */
	public abstract void	onConnectionLost();
}
