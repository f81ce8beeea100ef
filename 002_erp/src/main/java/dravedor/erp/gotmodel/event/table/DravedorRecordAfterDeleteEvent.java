/*
 * Passes the affected DravedorRecord to DravedorRecordEvent; adds no fields or behavior of its
 * own.
 */
package dravedor.erp.gotmodel.event.table;

import dravedor.erp.gotmodel.table.DravedorRecord;

/**
 * 表记录删除后事件
 */
public class DravedorRecordAfterDeleteEvent extends DravedorRecordEvent
{
	public DravedorRecordAfterDeleteEvent(DravedorRecord record)
	{
		super(record);
	}
}
