/*
 * Abstract base for table-record events: it holds the non-null DravedorRecord that is also the
 * event source. It derives the table ID from the record's class.
 */
package dravedor.erp.gotmodel.event.table;

import dravedor.erp.framework.event.ApplicationEvent;
import dravedor.erp.gotmodel.core.GOTHelper;
import dravedor.erp.gotmodel.table.DravedorRecord;

import java.util.Objects;

/**
 * 表记录事件抽象基类
 * <pre>子类：表记录初始化前事件{@link DravedorRecordBeforeInitEvent}</pre>
 * <pre>子类：表记录初始化后事件{@link DravedorRecordAfterInitEvent}</pre>
 * <pre>子类：表记录插入前事件{@link DravedorRecordBeforeInsertEvent}</pre>
 * <pre>子类：表记录插入后事件{@link DravedorRecordAfterInsertEvent}</pre>
 * <pre>子类：表记录更新前事件{@link DravedorRecordBeforeUpdateEvent}</pre>
 * <pre>子类：表记录更新后事件{@link DravedorRecordAfterUpdateEvent}</pre>
 * <pre>子类：表记录删除前事件{@link DravedorRecordBeforeDeleteEvent}</pre>
 * <pre>子类：表记录删除后事件{@link DravedorRecordAfterDeleteEvent}</pre>
 */
public abstract class DravedorRecordEvent extends ApplicationEvent
{
	/** 表记录 **/
	private DravedorRecord record;
	
	/**
	 * The constructor is package-private, so only event classes in this package can extend it.
	 */
	DravedorRecordEvent(DravedorRecord record)
	{
		super(record);
		// The null check can only follow super(record), since Java requires the super call first.
		// It still rejects a null record before any getter can use it.
		Objects.requireNonNull(record, "DravedorRecord记录不允许为空");
		this.record = record;
	}
	
	public DravedorRecord getDravedorRecord()
	{
		return record;
	}
	
	public String getTableId()
	{
		// The ID is computed from the record's runtime class on each call, so a record subclass
		// reports its own entity ID.
		return GOTHelper.getEntityId(record.getClass());
	}
}
