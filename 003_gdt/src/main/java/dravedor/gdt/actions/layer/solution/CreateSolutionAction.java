/*
 * Shows a modal dialog that collects an application space (letters and dots) and an application
 * name (letters only), checks both as the user types, when a field loses focus and on confirm, and
 * then creates a solution named "space.name". run builds the widgets and wires the listeners:
 * modify listeners strip illegal characters and tint the field pink or white, while focus-lost
 * listeners and widgetSelected call the two FocusMsg validators, which also show message dialogs.
 * The confirm button's handler is this object, so run must set the shell and input fields before
 * widgetSelected can fire.
 */
package dravedor.gdt.actions.layer.solution;

import dravedor.designer.services.SolutionService;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.gdt.actions.WorkbenchWindowActionDelegateAdapter;
import dravedor.gdt.core.IDEProjectManager;
import dravedor.gdt.util.SWTUtils;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateSolutionAction extends  WorkbenchWindowActionDelegateAdapter {

	/**
	 * Set by run and read by the confirm handler and both validators as the parent of every
	 * message dialog.
	 */
	private Shell shell;
	private Button buttonConfirm;
	/**
	 * Holds the simple name, capped at 15 characters, and is read on confirm.
	 */
	private Text solutionNameInput;
	/**
	 * Holds the dot-separated space, capped at 20 characters, and is read on confirm.
	 */
	private Text solutionSpaceInput;

	public void run(IAction action) {
		//创建Shell对象
		Display display=Display.getCurrent();
		// Application-modal with only a close button, so the rest of the application is blocked
		// until the dialog closes.
		shell = new Shell(display.getActiveShell(), SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setText("创建方案");
		FormLayout layout = new FormLayout();
		shell.setLayout(layout);
		// Every size goes through SWTUtils.zoom, so the 285 by 180 base layout scales as a whole.
		shell.setSize(SWTUtils.zoom(285), SWTUtils.zoom(180));
		Color red = new Color(display, 255, 0, 0);//创建红色警告符*
		final Color pink = new Color(display, 255, 218, 185);//创建粉红色警告框
		final Color white = new Color(display, 255, 255, 255);//创建白色警告框
		final Color blue = new Color(display, 0, 0, 255);//创建蓝色提示文字

		/* 应用空间 */
		Label solutionSpaceLabel=new Label(shell, SWT.SHADOW_NONE);
		solutionSpaceLabel.setText("应用空间");
		FormData formData=new FormData();
		formData.top=new FormAttachment(0,SWTUtils.zoom(15));
		formData.left=new FormAttachment(0, SWTUtils.zoom(13)); //以左侧为基准
		solutionSpaceLabel.setLayoutData(formData);

		//应用空间输入
		solutionSpaceInput = new Text(shell, SWT.BORDER |SWT.SINGLE);
		solutionSpaceInput.setMessage("例：dravedor.erp");
		solutionSpaceInput.setToolTipText("仅支持字母和点号(a-zA-Z.)");
		formData=new FormData();
		formData.height=SWTUtils.zoom(18);
		// Positions are relative to the label: the top sits 5 units above the label's top, and the
		// left and right edges sit 56 and 193 units past the label's left and right edges.
		formData.top=new FormAttachment(solutionSpaceLabel,SWTUtils.zoom(-5),SWT.UP);
		formData.left=new FormAttachment(solutionSpaceLabel, SWTUtils.zoom(56), SWT.LEFT);
		formData.right=new FormAttachment(solutionSpaceLabel, SWTUtils.zoom(193),SWT.RIGHT);
		solutionSpaceInput.setLayoutData(formData);
		// This limit matches the 20-character maximum that widgetSelected checks again.
		solutionSpaceInput.setTextLimit(20); //最大输入长度

		//应用空间输入框失去焦点
		solutionSpaceInput.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {
				Text text = (Text) arg0.getSource();
				String solutionSpace = text.getText();
				// Runs the full validator, which also shows a dialog on failure; an empty field
				// counts as valid here.
				if (!solutionSpaceFocusMsg(solutionSpace)) {
					solutionSpaceInput.setBackground(pink);
					return;
				}else {
					solutionSpaceInput.setBackground(white);
				}
			}
			@Override
			public void focusGained(FocusEvent arg0) {
			}
		});

		/* 对应用空间进行限制 */
		solutionSpaceInput.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				Text text = (Text) arg0.getSource();
				String strMsg = text.getText(); //原有字符串
				/*不是字母和"." 进行去除，即字母和"."保留*/
				if (strMsg.matches(".*[^a-zA-Z.]+.*")) {
					strMsg = strMsg.replaceAll("[^a-zA-Z.]", "");
					solutionSpaceInput.setText(strMsg);
					//设置光标位置，解决修改重置后始终跳在最前面的问题
					solutionSpaceInput.setSelection(strMsg.length());
				}
				//字符全转换为小写
				String strMsgLower=strMsg.toLowerCase();
				// Checks only that no dot-separated part is a reserved word; the lowercase copy
				// lets "SYS" match too.
				boolean flag=solutionSpacePart(strMsgLower);
				// An empty field turns white rather than pink, so a cleared box is not flagged.
				if((strMsg.equals("")||strMsg == null)){
					solutionSpaceInput.setBackground(white);
					return;
				}
				// The field stays white only for 3 to 20 letters or dots with no ".." and no
				// reserved part. Leading or trailing dots and one-letter parts are reported only
				// by solutionSpaceFocusMsg.
				if (!(strMsg.matches("^[a-zA-Z.]+") && flag && strMsg.length()<=20&&strMsg.length()>=3 &&strMsg.indexOf("..")==-1)) {
					solutionSpaceInput.setBackground(pink);
					return;
				}
				solutionSpaceInput.setBackground(white);
			}
		});

		//应用空间警告符
		Label spaceStar=new Label(shell, SWT.SHADOW_NONE);
		spaceStar.setText("*");
		formData=new FormData();
		formData.right=new FormAttachment(solutionSpaceInput, SWTUtils.zoom(10), SWT.RIGHT);
		formData.top=new FormAttachment(solutionSpaceInput, SWTUtils.zoom(5), SWT.UP);
		spaceStar.setLayoutData(formData);
		spaceStar.setForeground(red);
		spaceStar.setFont(new Font(display,"" ,10 ,SWT.NORMAL));
		// Each star label creates its own font, and this listener disposes that font together with
		// the label.
		spaceStar.addDisposeListener(event -> spaceStar.getFont().dispose());

		/* 应用名称 */
		Label solutionNameLabel=new Label(shell, SWT.SHADOW_NONE);
		solutionNameLabel.setText("应用名称");
		formData=new FormData();
		formData.bottom=new FormAttachment(0,SWTUtils.zoom(65));
		formData.left=new FormAttachment(0, SWTUtils.zoom(13)); //以左侧为基准
		solutionNameLabel.setLayoutData(formData);

		//应用名称输入
		solutionNameInput=new Text(shell, SWT.SINGLE | SWT.BORDER );
		solutionNameInput.setMessage("例：invent");
		solutionNameInput.setToolTipText("仅支持字母(a-zA-Z)");
		formData=new FormData();
		formData.height=SWTUtils.zoom(18);
		// The name row is placed 30 units below the top of the space label, which gives a fixed
		// row spacing.
		formData.top = new FormAttachment(solutionSpaceLabel, SWTUtils.zoom(30), SWT.UP);
		formData.left= new FormAttachment(solutionNameLabel, SWTUtils.zoom(56), SWT.LEFT);
		formData.right= new FormAttachment(solutionNameLabel, SWTUtils.zoom(193), SWT.RIGHT);
		solutionNameInput.setLayoutData(formData);
		solutionNameInput.setTextLimit(15); //最大输入长度

		//应用名称输入框失去焦点
		solutionNameInput.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {
				Text text = (Text) arg0.getSource();
				String solutionName = text.getText();
				if (!solutionNameFocusMsg(solutionName)) {
					solutionNameInput.setBackground(pink);
					return;
				}else {
					solutionNameInput.setBackground(white);
				}
			}
			@Override
			public void focusGained(FocusEvent arg0) {
			}
		});

		/* 对应用名称进行限制 */
		solutionNameInput.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				Text text = (Text) arg0.getSource();
				String strMsg = text.getText(); //原有字符串
				/*不是aA-zZ进行去除，即aA-zZ的保留*/
				if (strMsg.matches(".*[^a-zA-Z]+.*")) {
					// Works like the space field's stripping but removes dots as well, so
					// "in.vent" becomes "invent".
					strMsg = strMsg.replaceAll("[^a-zA-Z]", "");
					solutionNameInput.setText(strMsg);
					//设置光标位置，解决修改重置后始终跳在最前面的问题
					solutionNameInput.setSelection(strMsg.length());
				}
				//字符全转换为小写
				String strMsgLower=strMsg.toLowerCase();
				if((strMsgLower.equals("")||strMsgLower == null)){
					solutionNameInput.setBackground(white);
					return;
				}
				// matches compares the whole string, so "sys" turns the field pink while "sysx"
				// stays white; the length must be 3 to 15.
				if (!(strMsg.matches("^[a-zA-Z]+") && !strMsgLower.matches("sys|obj|iny|ent|app|plg|ext|prj") && strMsg.length()<=15&&strMsg.length()>=3)) {
					solutionNameInput.setBackground(pink);
					return;
				}
				solutionNameInput.setBackground(white);
			}
		});

		//应用名称警告符
		Label nameStar=new Label(shell, SWT.SHADOW_NONE);
		nameStar.setText("*");
		formData=new FormData();
		formData.right=new FormAttachment(solutionNameInput, SWTUtils.zoom(10), SWT.RIGHT);
		formData.top=new FormAttachment(solutionNameInput, SWTUtils.zoom(5), SWT.UP);
		nameStar.setLayoutData(formData);
		nameStar.setForeground(red);
		nameStar.setFont(new Font(display,"" ,10 ,SWT.NORMAL));
		nameStar.addDisposeListener(event -> nameStar.getFont().dispose());

		Label solutionMsgLabel=new Label(shell, SWT.WRAP | SWT.SHADOW_NONE);
		solutionMsgLabel.setText("提示：内容不允许包含sys、obj、iny、ent、\napp、ext、plg字符。");
		solutionMsgLabel.setForeground(blue);
		formData=new FormData();
		formData.left=new FormAttachment(solutionNameLabel,SWTUtils.zoom(0),SWT.LEFT);
		formData.bottom=new FormAttachment(0,SWTUtils.zoom(100));
		solutionMsgLabel.setLayoutData(formData);
		solutionMsgLabel.setFont(new Font(display,"楷体" ,8 ,SWT.NORMAL));
		solutionMsgLabel.addDisposeListener(event -> solutionMsgLabel.getFont().dispose());

		//创建按钮
		buttonConfirm = new Button(shell, SWT.PUSH);
		buttonConfirm.setText("确定");
		formData = new FormData(SWTUtils.zoom(70), SWTUtils.zoom(28));
		// Percentage attachments put the confirm button's right edge at 45% and the cancel
		// button's left edge at 55% of the width, so the two buttons sit on either side of the
		// centre.
		formData.right = new FormAttachment(45);
		formData.bottom = new FormAttachment(100, SWTUtils.zoom(-10));
		buttonConfirm.setLayoutData(formData);
		buttonConfirm.addSelectionListener(this);

		Button buttonCancel=new Button(shell, SWT.PUSH);
		buttonCancel.setText("取消");
		formData=new FormData(SWTUtils.zoom(70), SWTUtils.zoom(28));
		formData.left=new FormAttachment(55);
		// Aligns the cancel button's bottom with the confirm button's bottom.
		formData.bottom=new FormAttachment(buttonConfirm,0,SWT.BOTTOM);
		buttonCancel.setLayoutData(formData);
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		showInScreenCenter(shell);
	}

	/**
	 * Checks the name first, then the space, then their combined length, and returns at the first
	 * failed check. The solution is created only when every check passes.
	 */
	public void widgetSelected(SelectionEvent e) {
		String solutionSimpleName = solutionNameInput.getText();

		if (StringUtils.isBlank(solutionSimpleName)) {
			MessageDialog.openInformation(shell, "提示", "应用名称不允许为空");
			return;
		}

		if (solutionSimpleName.length() > 15 || solutionSimpleName.length() < 3) {
			MessageDialog.openInformation(shell, "提示", "应用名称最大长度超过20个字符或最小长度小于3个字符");
			return;
		}

		// Returns without another dialog, because the validator has already shown one.
		if (!solutionNameFocusMsg(solutionSimpleName)) {
			return;
		}

		String solutionSpace = solutionSpaceInput.getText();
		if (StringUtils.isBlank(solutionSpace)) {
			MessageDialog.openInformation(shell, "提示", "应用空间不允许为空");
			return;
		}
		//验证不能超过20个字符
		if (solutionSpace.length() > 20 || solutionSpace.length() < 3) {
			MessageDialog.openInformation(shell, "提示", "应用空间最大长度不允许超过25字符,最小长度不能小于3个字符");
			return;
		}
		// Uppercase letters in the space only produce a warning; the remaining checks still run.
		if(solutionSpace.matches(".*[A-Z]+.*")) {
			MessageDialog.openWarning(shell, "警告", "该应用空间中包含大写字母");
		}
		if (!solutionSpaceFocusMsg(solutionSpace)) {
			return;
		}

		// A combined length of up to 24 is allowed, so with the joining dot the full name has at
		// most 25 characters. For example, "dravedor.erp" (12) plus "invent" (6) gives 18, which
		// passes and becomes "dravedor.erp.invent".
		if (solutionSimpleName.length() + solutionSpace.length() > 24) {
			MessageDialog.openInformation(shell, "提示", "方案的总长度不允许超过25字符");
			return;
		}
		String solutionName = String.format("%s.%s", solutionSpace, solutionSimpleName);
		// The solution service call runs before the IDE project manager call, and both receive the
		// same full name. The shell closes only after both succeed and the success message has
		// been shown.
		try {
			SolutionService solutionService = ObjectContainer.getInstance(SolutionService.class);
			solutionService.createSolution(solutionName, "");
			IDEProjectManager ideProjectManager = ObjectContainer.getInstance(IDEProjectManager.class);
			ideProjectManager.createSolution(solutionName);

			MessageDialog.openInformation(shell, "提示", String.format("%s方案创建成功", solutionName));
			shell.close();
		}
		catch (Throwable ex) {
			// Any Throwable is logged with the full name and its message is shown; the shell stays
			// open so the user can edit the fields and retry.
			log.error(String.format("创建%s方案错误", solutionName), ex);
			MessageDialog.openError(shell, "提示", ex.getMessage());
		}

	}

	/**
	 * 应用名称焦点信息
	 * @param solutionName 应用名称
	 * @return 校验是否通过
	 */
	private boolean solutionNameFocusMsg(String solutionName) {
		// Empty input passes, so leaving a blank field shows nothing; a blank name is rejected in
		// widgetSelected instead.
		if (solutionName.equals("") || solutionName == null) {
			return true;
		}
		if (!solutionName.matches("^[a-zA-Z]+")) {
			MessageDialog.openInformation(shell, "提示", "应用名称仅支持字母(a-z,A-Z)");
			return false;
		}
		String solutionNameLower=solutionName.toLowerCase();
		// Compares the whole lowercased string with the reserved list, so "App" is rejected but
		// "apps" is accepted.
		if (solutionNameLower.matches("sys|obj|iny|ent|app|plg|ext|prj")) {
			MessageDialog.openInformation(shell, "提示", " 应用名称不允许为sys、obj、iny、ent、app、plg、ext、prj字符（包含大小写）");
			return false;
		}
		return true;
	}

	/**
	 * 应用空间焦点信息
	 * @param solutionSpace 应用空间
	 * @return 校验是否通过
	 */
	private boolean solutionSpaceFocusMsg(String solutionSpace) {
		if (solutionSpace.equals("") || solutionSpace == null) {
			return true;
		}
		if (!solutionSpace.matches("^[a-zA-Z.]+")) {
			MessageDialog.openInformation(shell, "提示", "应用空间不支持字母(a-z,A-Z)和“.”以外的字符");
			return false;
		}
		// The checks run in order: allowed characters, no leading or trailing dot, no "..", then
		// the rules for each part. Each failure shows its own dialog.
		if(solutionSpace.startsWith(".")||solutionSpace.endsWith(".")) {
			MessageDialog.openInformation(shell, "提示", "应用空间存在以“.”开头或以“.”结尾");
			return false;
		}
		if(solutionSpace.indexOf("..")!=-1) {
			MessageDialog.openInformation(shell, "提示", "应用空间存在以连续多个点号");
			return false;
		}

		String solutionSpaceLower=solutionSpace.toLowerCase();
		// The earlier checks rule out leading, trailing and doubled dots, so every part returned
		// by split is non-empty; "dravedor.erp" yields "dravedor" and "erp".
		String[] spacePartList=solutionSpaceLower.split("\\.");

		for(int i=0;i<spacePartList.length;i++) {
			// A one-letter part, such as the "a" in "a.erp", is rejected.
			if(spacePartList[i].length()==1) {
				MessageDialog.openInformation(shell, "提示", "应用空间以“.”分割的相关部分的存在长度小于2");
				return false;
			}
			// A part equal to a reserved word, as in "dravedor.ext", is rejected, while a longer
			// part that contains one, like "extra", passes.
			if(spacePartList[i].matches("sys|obj|iny|ent|app|plg|ext|prj")) {
				MessageDialog.openInformation(shell, "提示", "应用空间以“.”分割的相关部分存在sys、obj、iny、ent、app、plg、ext、prj字符（包含大小写）");
				return false;
			}
		}

		return true;
	}



	/**
	 * 应用空间部分判断字符串是否正确
	 * @param spacePartLower 小写的应用空间
	 * @return 各部分均不为保留字时返回true
	 */
	private boolean solutionSpacePart(String spacePartLower) {
		// Used by the modify listener on lowercased input. It returns false at the first reserved
		// part and, unlike solutionSpaceFocusMsg, shows no dialog and does not check part lengths.
		String[] spacePartList=spacePartLower.split("\\.");
		for(int i=0;i<spacePartList.length;i++) {
			if(spacePartList[i].matches("sys|obj|iny|ent|app|plg|ext|prj")) {
				return false;
			}
		}
		return true;
	}

}
