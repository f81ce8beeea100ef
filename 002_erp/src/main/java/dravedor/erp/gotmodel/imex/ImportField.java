/*
 * Describes one column of an import mapping: the model field name, a display label, whether the
 * column is active and whether it is an identity field. It also holds a data type that stays
 * TypeNone until setFieldType is called. Once a constructor has run, only the type and the
 * deprecated write flag can change.
 */
package dravedor.erp.gotmodel.imex;

import dravedor.erp.gotmodel.datatype.DravedorDataType;

public class ImportField {
	private String fieldName;
	private boolean identity = false;
	private boolean active = true;
	private String label;
	private DravedorDataType fieldType = DravedorDataType.TypeNone;
	@Deprecated
	protected boolean writeFieldBeforeInit;

	public boolean isWriteFieldBeforeInit() {
		return writeFieldBeforeInit;
	}

	public void setWriteFieldBeforeInit(boolean writeFieldBeforeInit) {
		this.writeFieldBeforeInit = writeFieldBeforeInit;
	}

	/**
	 * The label falls back to the field name in the one- and two-argument forms. Only the
	 * four-argument constructor sets identity, so the other constructors leave it false.
	 */
	public ImportField(String fieldName) {
		this.fieldName = fieldName;
		this.label = fieldName;
		this.active = true;
	}

	public ImportField(String fieldName, boolean active) {
		this.fieldName = fieldName;
		this.label = fieldName;
		this.active = active;
	}

	public ImportField(String fieldName, String label) {
		this.fieldName = fieldName;
		this.label = label;
		this.active = true;
	}

	public ImportField(String fieldName, String label, boolean active) {
		this.fieldName = fieldName;
		this.label = label;
		this.active = active;
	}

	public ImportField(String fieldName, String label, boolean identity, boolean active) {
		this.fieldName = fieldName;
		this.label = label;
		this.identity = identity;
		this.active = active;
	}

	public final String getFieldName() {
		return this.fieldName;
	}

	public final String getLabel() {
		return this.label;
	}

	public final DravedorDataType getFieldType() {
		return this.fieldType;
	}

	/**
	 * Returns this so the type can be set in the same expression that creates the field.
	 */
	public ImportField setFieldType(DravedorDataType fieldType) {
		this.fieldType = fieldType;
		return this;
	}

	public boolean getActive() {
		return this.active;
	}
	public boolean getIdentity() {
		return this.identity;
	}
}
