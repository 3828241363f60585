/*
 * Lists the kinds of backup records, each tied to an int number. Numbers are assigned by an
 * auto-incrementing counter that any constant with an explicit value resets. So TYPE_BACKUP_NULL
 * is 0 and TYPE_BACKUP_CREATE_PROJECT is 1. TYPE_BACKUP_CAD_NULL restarts at 64, making
 * TYPE_BACKUP_CAD_LAYER_INSERT 65. fromValue maps a number back to its constant, and getValue
 * gives the number. Adding a constant inside a block shifts every later number up to the next
 * explicit value.
 */
package com.melvilor.project.backup;

public enum BackupType
{
	TYPE_BACKUP_DROP_TABLE(-2),
	TYPE_BACKUP_EXEC_SQL(-1),
	TYPE_BACKUP_NULL(0),
	
	/**
	 * From here the counter gives 1, 2, 3 and so on in declaration order.
	 * TYPE_BACKUP_APP_VERSION_INSERT is 3, TYPE_BACKUP_ANTENNA_INFO_INSERT is 4 and
	 * TYPE_BACKUP_FILE_INFO_UPDATE is 22.
	 */
	TYPE_BACKUP_CREATE_PROJECT,				/// 创建工程			
	TYPE_BACKUP_PROJECT_INFO_UPDATE,		/// 工程属性更新			
	TYPE_BACKUP_APP_VERSION_INSERT,			/// 创建工程时使用的程序版本	
	TYPE_BACKUP_ANTENNA_INFO_INSERT,		/// 记录天线高		
	TYPE_BACKUP_REF_STATION_INFO_INSERT,	/// 记录基准站信息		
	TYPE_BACKUP_COORD_SYSTEM_CHANGE,		/// 坐标系变换		
	TYPE_BACKUP_RTCM_COORD_SYSTEM_INSERT,	/// 记录差改坐标		
	TYPE_BACKUP_BASE_CORRECT_CHANGE,		/// 基准站改正参数		
	TYPE_BACKUP_OFFSET_POINT_CORRECT_CHANGE,		/// 偏移点改正参数	
	TYPE_BACKUP_GRID_TO_GROUND_CHANGE,		/// 格网到地面转换
	TYPE_BACKUP_GNSS_POSITION_INSERT,		/// 插入流动站坐标记录	
	TYPE_BACKUP_GNSS_POSITION_UPDATE,		/// 修改流动站坐标记录	
	
	TYPE_BACKUP_POINT_NODE_INSERT,			/// 插入点数据
	TYPE_BACKUP_POINT_NODE_UPDATE,			/// 更新点数据
	TYPE_BACKUP_POINT_NODE_DELETE_SIGN,		/// 删除点标记
	TYPE_BACKUP_POINT_NODE_DELETE,			/// 删除点
	TYPE_BACKUP_POINT_NODE_RESTORE,			/// 恢复点
	TYPE_BACKUP_STAKE_STATE_UPDATE,			/// 修改放样状态
	
	TYPE_BACKUP_POLYLINE_NODE_INSERT,	/// 插入折线数据
	
	TYPE_BACKUP_ROAD_TRANSECT_INSERT,	/// 保存道路断面
	
	TYPE_BACKUP_DESCRIPTION_UPDATE,		/// 编码更新
	
	TYPE_BACKUP_FILE_INFO_UPDATE,		/// 文件属性更新
	
	TYPE_BACKUP_CAD_NULL(64),	
	
	TYPE_BACKUP_CAD_LAYER_INSERT,		/// 插入CAD图层
	TYPE_BACKUP_CAD_LAYER_UPDATE,		/// 更新CAD图层
	TYPE_BACKUP_CAD_LAYER_DELETE,		/// 删除CAD图层
	TYPE_BACKUP_CAD_ENTITY_INSERT,		/// 插入CAD图元
	TYPE_BACKUP_CAD_ENTITY_UPDATE,		/// 更新CAD图元
	TYPE_BACKUP_CAD_ENTITY_DELETE,		/// 删除CAD图元	
	
	TYPE_BACKUP_GIS_NULL(96),
	
	/**
	 * Counting on from 96, TYPE_BACKUP_GIS_ENTITY_INSERT is 100 and
	 * TYPE_BACKUP_GIS_COORDINATE_INSERT is 103.
	 */
	TYPE_BACKUP_GIS_LAYER_INSERT,		/// 插入GIS图层
	TYPE_BACKUP_GIS_LAYER_UPDATE,		/// 更新GIS图层
	TYPE_BACKUP_GIS_LAYER_DELETE,		/// 删除GIS图层
	TYPE_BACKUP_GIS_ENTITY_INSERT,		/// 插入GIS图元
	TYPE_BACKUP_GIS_ENTITY_UPDATE,		/// 更新GIS图元
	TYPE_BACKUP_GIS_ENTITY_DELETE,		/// 删除GIS图元
	TYPE_BACKUP_GIS_COORDINATE_INSERT,		/// 插入GIS坐标
	TYPE_BACKUP_GIS_COORDINATE_UPDATE,		/// 更新GIS坐标
	TYPE_BACKUP_GIS_COORDINATE_DELETE,		/// 删除GIS坐标	
	
	TYPE_BACKUP_TPS_NULL(128),	
	TYPE_BACKUP_TPS_SETUP_CHANGE,		/// TPS架站设置更新
	;
		
    /**
     * Takes the next counter value and advances it. This depends on constants being built in
     * declaration order.
     */
    BackupType() {
        this.value = BackupTypeCounter.nextValue++;
    }

    /**
     * Besides using the given value, this resets the counter so the following unnumbered constants
     * continue from startValue + 1.
     */
    BackupType(int startValue) {
        this.value = startValue;
        BackupTypeCounter.nextValue = startValue + 1;
    }

    private final int value;

    /**
     * Tries the constant at the index equal to the value first. If that constant does not carry
     * the value, it scans all constants. An unmatched number, such as 50, returns
     * TYPE_BACKUP_NULL.
     */
    public static BackupType fromValue(int value)
    {
        BackupType[] array = BackupType.class.getEnumConstants();
        if (value < array.length && value >= 0 && array[value].value == value)
        {
            return array[value];
        }
        
        for (BackupType state : array) {
            if (state.value == value) {
                return state;
            }
        }

        return TYPE_BACKUP_NULL;
    }
    
    public int getValue() {
        return value;
    }
    
    /// 未指定数值的枚举项的自动编号计数器
    private static class BackupTypeCounter {
        private static int nextValue = 0;
    }
}
