/*
 * A filter condition on one field, carrying the value, status and tag. copy duplicates it,
 * including the deprecated connector and bracket fields.
 */
package dravedor.erp.gotmodel.query;

import java.io.Serializable;

public class QueryWhereItem extends QueryAbstractItem implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String fieldValue;
	@Deprecated
	public QueryWhereAndOr andOr;
	@Deprecated
	public QueryWhereLeftBracket leftBracket;
	@Deprecated
	public QueryWhereRightBracket rightBracket;
	@Deprecated
	public String label;
	public QueryWhereStatus status;
	public String tag;
	

	QueryWhereItem copy(){
		QueryWhereItem obj = new QueryWhereItem();
		obj.copyFrom(this);
		obj.fieldValue = this.fieldValue;
		obj.andOr = this.andOr;
		obj.leftBracket = this.leftBracket;
		obj.rightBracket = this.rightBracket;
		obj.label = this.label ;
		obj.status = this.status;
		obj.tag = this.tag;
		return obj;
	}

	/**
	 * Stores the value's string form, so value must not be null or toString throws a
	 * NullPointerException.
	 */
	public void setValue(Object value) {
		this.fieldValue = value.toString();
	}

}
