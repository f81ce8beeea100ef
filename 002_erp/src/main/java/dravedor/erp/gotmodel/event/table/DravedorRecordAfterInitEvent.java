/*
 * Passes its DravedorRecord up to DravedorRecordEvent; declares no extra state or logic.
 */
package dravedor.erp.gotmodel.event.table;

import dravedor.erp.gotmodel.table.DravedorRecord;

/**
 * 表记录初始化后事件
 */
public class DravedorRecordAfterInitEvent extends DravedorRecordEvent
{
	public DravedorRecordAfterInitEvent(DravedorRecord record)
	{
		super(record);
	}
}
