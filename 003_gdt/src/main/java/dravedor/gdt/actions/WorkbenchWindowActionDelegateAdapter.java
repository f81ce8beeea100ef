package dravedor.gdt.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Base of the menu actions: empty delegate and selection callbacks, so a subclass defines run and,
 * when it listens to its own buttons, widgetSelected.
 */
public abstract class WorkbenchWindowActionDelegateAdapter implements IWorkbenchWindowActionDelegate, SelectionListener {

	protected static Logger log = Logger.getLogger(WorkbenchWindowActionDelegateAdapter.class);

	/**
	 * Centres the shell on the primary monitor, opens it and returns only when it is disposed.
	 */
	protected void showInScreenCenter(Shell shell) {
		Display display = shell.getDisplay();
		Rectangle bounds = display.getPrimaryMonitor().getBounds();
		Point size = shell.getSize();
		shell.setLocation(bounds.x + (bounds.width - size.x) / 2, bounds.y + (bounds.height - size.y) / 2);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
