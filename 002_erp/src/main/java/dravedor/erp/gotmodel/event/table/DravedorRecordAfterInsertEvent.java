/*
 * Hands the inserted DravedorRecord to DravedorRecordEvent's constructor; adds no fields or
 * methods.
 */
package dravedor.erp.gotmodel.event.table;

import dravedor.erp.gotmodel.table.DravedorRecord;

/**
 * 表记录插入后事件
 */
public class DravedorRecordAfterInsertEvent extends DravedorRecordEvent
{
	public DravedorRecordAfterInsertEvent(DravedorRecord record)
	{
		super(record);
	}
}
