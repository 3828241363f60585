package cors.client;

//接入点(数据源表中的STR记录)
public class AccessPoint {
	/**
	 * 挂载点名称(STR记录的第一项)
	 */
	public String name = "";
}
