/*
 * Runs an HQL syntax check over Java sources picked from the workbench tree selection. run turns
 * the first selected element into compilation units: either a project named LayerProject or a
 * single package fragment root. getCompilationUnits drops packages whose names match any of six
 * layer patterns. The list version of compilationUnitSyntaxCheck then checks the units one by one
 * in a cancellable progress dialog. For each unit, old HQL markers are cleared and a new marker is
 * placed on every HQL node whose syntax check throws.
 */
package dravedor.gdt.actions;

import dravedor.gdt.hql.HQLStatement;
import dravedor.gdt.util.ASTHelper;
import dravedor.gdt.util.Dravedor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;

public class HqlCheckAction extends WorkbenchWindowActionDelegateAdapter {

	/**
	 * Static because the static per-unit check also logs through it.
	 */
	private static Logger log = Logger.getLogger(HqlCheckAction.class);

	@Override
	public void run(IAction action) {
		// Stays empty when the selection is not a tree selection, and then no check runs at all.
		List<ICompilationUnit> compilationUnits = new ArrayList<ICompilationUnit>();
		ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		ISelection selection = selectionService.getSelection();
		if (selection instanceof ITreeSelection) {
			// Only the first selected element is used; any other selected items are ignored.
			Object element = ((ITreeSelection) selection).getFirstElement();
			if (element instanceof IJavaProject || element instanceof IProject) {
				IJavaProject javaProject = null;
				if (element instanceof IJavaProject) {
					javaProject = (IJavaProject) element;
				} else if (element instanceof IProject) {
					// A plain IProject is wrapped as a Java project so its package fragment roots
					// can be read.
					javaProject = JavaCore.create((IProject) element);
				}
				if (!"LayerProject".equals(javaProject.getProject().getName())) {
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "提示",
							"仅支持对LayerProject项目执行HQL检查");
					return;
				}
				try {
					// This takes every root on the project's classpath, not only its source
					// folders.
					IPackageFragmentRoot[] packageFragmentRoots = javaProject.getAllPackageFragmentRoots();
					if (packageFragmentRoots != null && packageFragmentRoots.length > 0) {
						for (IPackageFragmentRoot packageFragmentRoot : packageFragmentRoots) {
							compilationUnits.addAll(getCompilationUnits(packageFragmentRoot));
						}
					}
				} catch (JavaModelException e) {
					// A failure on one root ends the loop, but units collected from earlier roots
					// are still checked.
					log.warn("HQL语法检查错误，无法获取选中项目编译单元：" + javaProject.getPath(), e);
				}
			} else if (element instanceof IPackageFragmentRoot) {
				IPackageFragmentRoot packageFragmentRoot = (IPackageFragmentRoot) element;
				try {
					compilationUnits.addAll(getCompilationUnits(packageFragmentRoot));
				} catch (JavaModelException e) {
					log.warn("HQL语法检查错误，无法获取选中包编译单元：" + packageFragmentRoot.getPath(), e);
				}
			} else {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "提示",
						"仅支持对LayerProject项目源文件根目录执行HQL检查");
				return;
			}
		}
		// An empty list skips the progress dialog and the completion message.
		if(!compilationUnits.isEmpty()){
			compilationUnitSyntaxCheck(compilationUnits);
		}
	}

	/**
	 * Returns the compilation units of every package directly under the root whose name matches
	 * none of the excluded patterns; a null or childless root gives an empty list.
	 */
	private List<ICompilationUnit> getCompilationUnits(IPackageFragmentRoot packageFragmentRoot) throws JavaModelException {
		List<ICompilationUnit> compilationUnits = new ArrayList<ICompilationUnit>();
		if (packageFragmentRoot != null && packageFragmentRoot.hasChildren()) {
			for (IJavaElement element : packageFragmentRoot.getChildren()) {
				if (element instanceof IPackageFragment) {
					IPackageFragment packageFragment = (IPackageFragment) element;
					String packageName = packageFragment.getElementName();
					// Example: "abc.def.layers.sys.classes.base" matches this prefix plus the
					// classes.base suffix, so it is excluded, while "abc.def.layers.sys.service"
					// matches no pattern and is included.
					String prefixRegex = "^[a-zA-Z0-9]+(\\.[a-zA-Z0-9]*)\\.layers\\.[a-z]{3}";
					if (!(packageName.matches(prefixRegex + "\\.classes\\.base$")
							|| packageName.matches(prefixRegex + "\\.datatypes$")
							|| packageName.matches(prefixRegex + "+\\.tables\\.base$")
							|| packageName.matches(prefixRegex + "\\.forms\\.[a-zA-Z0-9]+\\.base$")
							|| packageName.matches(prefixRegex + "\\.forms\\.[a-zA-Z0-9]+\\.datasource\\.base$")
							|| packageName.matches(prefixRegex + "\\.menuitems$"))) {
						// JDT lists nested packages as separate children of the root, so each one
						// is tested against the patterns on its own.
						compilationUnits.addAll(Arrays.asList(packageFragment.getCompilationUnits()));
					}
				}
			}
		}
		return compilationUnits;
	}

	/**
	 * Static so it can run without an action instance, for example from the progress runnable
	 * below.
	 */
	public static void compilationUnitSyntaxCheck(ICompilationUnit unit) {
		if (unit == null) {
			return;
		}
		// Markers are removed before any early return, so a unit that no longer has HQL nodes ends
		// up with no HQL markers.
		Dravedor.deleteMarker(unit.getResource(), Dravedor.HQL_MARKER_ID);
		List<ASTNode> nodes = ASTHelper.findCheckHqlNode(unit);
		if (nodes.isEmpty()) {
			return;
		}
		for (ASTNode checkNode : nodes) {
			// Each candidate node is resolved to the node that holds the HQL text; unresolved or
			// blank HQL is skipped.
			ASTNode node = ASTHelper.findHqlNode(checkNode);
			if (node != null && !"".equals(ASTHelper.getHql(node).trim())) {
				try {
					// Any exception from the syntax check, not only a parse error, counts as a
					// failure and produces a marker.
					new HQLStatement(unit, node).syntaxCheck();
				} catch (Exception e) {
					log.debug(String.format("%s文件HQL语法检查错误", unit.getResource().getFullPath().toOSString()), e);
					// The marker covers the HQL node's source range: a node at offset 120 with
					// length 40 is marked from 120 to 160.
					Dravedor.createMarker(unit.getResource(), Dravedor.HQL_MARKER_ID, node.getStartPosition(),
							node.getStartPosition() + node.getLength(), "文件HQL语法检查错误");
				}
			}
		}
	}

	/**
	 * Runs every unit check inside a modal progress dialog, and reports the end of the run in an
	 * information dialog.
	 */
	private void compilationUnitSyntaxCheck(final List<ICompilationUnit> compilationUnits) {
		try {
			IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// Total work equals the unit count, and each checked unit adds one step.
					monitor.beginTask("Hql语句检查", compilationUnits.size());
					for (int i = 0; i < compilationUnits.size(); ++i) {
						// Cancellation is only seen between units; returning here skips done() and
						// the completion message.
						if (monitor.isCanceled()) {
							monitor.setTaskName("正在取消Hql语句检查");
							return;
						}
						monitor.setTaskName("正在检查" + compilationUnits.get(i).getElementName());
						compilationUnitSyntaxCheck(compilationUnits.get(i));
						monitor.worked(1);
					}
					monitor.done();
					// The runnable runs off the UI thread because of fork=true, so the dialog has
					// to be opened through syncExec.
					Display.getDefault().syncExec(
							() -> MessageDialog.openInformation(Display.getDefault().getActiveShell(), "提示", "HQL检查完成"));
				}
			};
			ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(null);
			// fork=true runs the check in a worker thread and cancelable=true enables the Cancel
			// button; this call blocks until the runnable returns.
			progressMonitorDialog.run(true, true, runnableWithProgress);
		} catch (Exception e) {
			// Failures reported by the dialog, such as InvocationTargetException or
			// InterruptedException, are only logged at debug level.
			log.debug("HQL语法检查错误", e);
		}
	}

}
