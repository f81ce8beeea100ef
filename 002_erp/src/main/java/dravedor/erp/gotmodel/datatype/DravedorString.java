/*
 * Wraps a string value and normalises it on each setValue call, using four settings: the maximum
 * length, the trim mode, the over-length handling and the case conversion. Any setting still null
 * on a non-null assignment is filled with a default (20, LeftRight, Left, None) and keeps that
 * value afterwards. The value is trimmed first, then checked against the length limit, and only
 * then has its case converted.
 */
package dravedor.erp.gotmodel.datatype;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.tools.StringHelper;

public class DravedorString
{
	/** 字符串值 **/
	private String value;
	
	/** 字符大小（可存储的最多字符数量） **/
	protected String StringSize;
	
	/** 去除行首行尾空字符串方式（LeftRight、Through、Left、Right） **/
	protected String Trim;
	
	/** 超长拦截方式 **/
	protected String Intercept;
	
	/** 大小写转换方式（None、Upper、Lower） **/
	protected String ChangeCase;
	
	/** 构造方法 **/
	public DravedorString()
	{
	}
	
	/** 构造方法 **/
	public DravedorString(String value)
	{
		setValue(value);
	}
	
	/** 构造方法 **/
	public DravedorString(String value, String StringSize)
	{
		// The size is stored before setValue runs, so the first assignment is checked against this
		// limit rather than the default of 20.
		this.StringSize = StringSize;
		setValue(value);
	}
	
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		// A null value becomes an empty string and returns early, so the default settings are not
		// filled in on this path.
		if (value == null)
		{
			this.value = "";
			return;
		}
		
		if (StringSize == null)
			StringSize = "20";
		
		if (Trim == null)
			Trim = "LeftRight";
			
		if (Intercept == null)
			Intercept = "Left";
		
		if (ChangeCase == null)
			ChangeCase = "None";
		
		this.value = value;
		
		// Trimming comes before the length check, so "  abc  " under LeftRight is stored as "abc"
		// (length 3) and passes a limit of 20. An unrecognised Trim mode leaves the value
		// untrimmed.
		if ("LeftRight".equals(Trim))
			this.value = StringHelper.trimLeftRight(this.value);
		else if ("Through".equals(Trim))
			this.value = StringHelper.trimThrough(this.value);
		else if ("Left".equals(Trim))
			this.value = StringHelper.trimLeft(this.value);
		else if ("Right".equals(Trim))
			this.value = StringHelper.trimRight(this.value);
		
		// StringSize must hold a decimal integer, or Integer.parseInt throws
		// NumberFormatException.
		int intStringSize = Integer.parseInt(StringSize);
		if (this.value.length() > intStringSize)
		{
			// 内容长度超出最大长度
			throw new ERPException(ERPExceptionType.WARN, String.format("字段内容长度超出最大长度%s", StringSize));
		}
		
		// Case conversion does not change the length that was checked, so it runs after the limit
		// test. An unrecognised ChangeCase mode leaves the value as it is.
		if (!"None".equals(ChangeCase))
		{
			if ("Upper".equals(ChangeCase))
			{
				this.value = this.value.toUpperCase();
			}
			else if ("Lower".equals(ChangeCase))
			{
				this.value = this.value.toLowerCase();
			}
		}
	}
}
