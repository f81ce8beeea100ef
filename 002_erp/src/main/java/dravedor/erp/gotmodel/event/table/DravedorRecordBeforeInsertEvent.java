/*
 * Passes the record about to be inserted to DravedorRecordEvent; adds nothing else.
 */
package dravedor.erp.gotmodel.event.table;

import dravedor.erp.gotmodel.table.DravedorRecord;

/**
 * 表记录插入前事件
 */
public class DravedorRecordBeforeInsertEvent extends DravedorRecordEvent
{
	public DravedorRecordBeforeInsertEvent(DravedorRecord record)
	{
		super(record);
	}
}
