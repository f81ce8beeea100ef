/*
 * A label and a bordered single-line Text sit in a two-column grid with no margins. The remaining
 * methods pass through to the Text.
 */
package dravedor.gdt.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A label followed by a single-line text field.
 */
public class StringEditor extends Composite {

	private Text text;

	public StringEditor(Composite parent, String label) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		new Label(this, SWT.NONE).setText(label);
		this.text = new Text(this, SWT.BORDER | SWT.SINGLE);
	}

	/**
	 * Each call installs a fresh GridData, so any other layout data set earlier on the text is
	 * replaced.
	 */
	public void setWidth(int width) {
		GridData data = new GridData();
		data.widthHint = width;
		this.text.setLayoutData(data);
	}

	public void setEditable(boolean editable) {
		this.text.setEditable(editable);
	}

	public void setText(String text) {
		this.text.setText(text);
	}

	public String getText() {
		return this.text.getText();
	}

}
