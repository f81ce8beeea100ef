/*
 * Passes its DravedorRecord up to DravedorRecordEvent; declares no further state or logic.
 */
package dravedor.erp.gotmodel.event.table;

import dravedor.erp.gotmodel.table.DravedorRecord;

/**
 * 表记录初始化前事件
 */
public class DravedorRecordBeforeInitEvent extends DravedorRecordEvent
{
	public DravedorRecordBeforeInitEvent(DravedorRecord record)
	{
		super(record);
	}
}
