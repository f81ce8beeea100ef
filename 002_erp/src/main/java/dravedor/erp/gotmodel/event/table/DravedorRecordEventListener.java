/*
 * Listener base for table-record events: the final onApplicationEvent routes each
 * DravedorRecordEvent to one of eight empty protected hooks by its concrete event type. Subclasses
 * override only the hooks they need, and the rest stay no-ops.
 */
package dravedor.erp.gotmodel.event.table;

import dravedor.erp.framework.event.ApplicationListener;

/**
 * 表记录事件监听器
 */
public class DravedorRecordEventListener implements ApplicationListener<DravedorRecordEvent>
{
	/**
	 * The method is final so the routing cannot be bypassed. The instanceof tests run in order and
	 * the first match wins, and an event of any other subtype is silently ignored.
	 */
	@Override
	public final void onApplicationEvent(DravedorRecordEvent event)
	{
		if (event instanceof DravedorRecordBeforeInitEvent)
			onBeforeInit((DravedorRecordBeforeInitEvent) event);
		else if (event instanceof DravedorRecordAfterInitEvent)
			onAfterInit((DravedorRecordAfterInitEvent) event);
		else if (event instanceof DravedorRecordBeforeInsertEvent)
			onBeforeInsert((DravedorRecordBeforeInsertEvent) event);
		else if (event instanceof DravedorRecordAfterInsertEvent)
			onAfterInsert((DravedorRecordAfterInsertEvent) event);
		else if (event instanceof DravedorRecordBeforeUpdateEvent)
			onBeforeUpdate((DravedorRecordBeforeUpdateEvent) event);
		else if (event instanceof DravedorRecordAfterUpdateEvent)
			onAfterUpdate((DravedorRecordAfterUpdateEvent) event);
		else if (event instanceof DravedorRecordBeforeDeleteEvent)
			onBeforeDelete((DravedorRecordBeforeDeleteEvent) event);
		else if (event instanceof DravedorRecordAfterDeleteEvent)
			onAfterDelete((DravedorRecordAfterDeleteEvent) event);
	}
	
	/**
	 * Every hook here is empty by design, so calling one that a subclass has not overridden does
	 * nothing.
	 */
	protected void onBeforeInit(DravedorRecordBeforeInitEvent event)
	{
		
	}
	
	protected void onAfterInit(DravedorRecordAfterInitEvent event)
	{
		
	}
	
	protected void onBeforeInsert(DravedorRecordBeforeInsertEvent event)
	{
		
	}
	
	protected void onAfterInsert(DravedorRecordAfterInsertEvent event)
	{
		
	}
	
	protected void onBeforeUpdate(DravedorRecordBeforeUpdateEvent event)
	{
		
	}
	
	protected void onAfterUpdate(DravedorRecordAfterUpdateEvent event)
	{
		
	}
	
	protected void onBeforeDelete(DravedorRecordBeforeDeleteEvent event)
	{
		
	}
	
	protected void onAfterDelete(DravedorRecordAfterDeleteEvent event)
	{
		
	}
}
