package cors.client;

public interface DataListener {
	/**
	 * Cors协议收到差分数据回调(源数据, 无加密)
	 *
	 * @param length 有效数据长度
	 * @param data 数据
	 */
	void onData(int length, byte[] data);
}
