package com.pelladex.intview.extensions.documents.filters;

import com.pelladex.intview.extensions.documents.attributes.DocsAttribute;

import java.util.Date;

/**
 * One filter condition: which field is tested, with which operator, against which value.
 * FiltersEditor sets filterText for name, description and attribute filters, and filterDate for
 * the two date filters.
 */
public class DocFilter 
{
/**
 * Tipo di filtro
 *
 */
	public enum FilterType {
		DOC_NAME,
		DOC_DESCRIPTION,
		DOC_CREATION_DATE,
		DOC_MODIF_DATE,
		/**
		 * Filters of this type also need docAttribute set, because FiltersEditor.loadFilters reads
		 * its description and type without checking for null.
		 */
		ATTRIBUTE_FILTER
	}
	/**
	 * Tipo di operatore
	 *
	 */
	public enum OperatorType {
		/**
		 * These texts are the operator combo items, and getConditionByDescr matches them exactly,
		 * so rewording one changes which saved text maps back.
		 */
		EQ ("uguale"),
		NOT_EQ ("diverso"),
		GT ("maggiore"),
		GE ("maggiore o uguale"),
		LT ("minore"),
		LE ("minore o uguale"),
		CONTAIN ("contenente"),
		START ("iniziante per");
		private String description=null; 
		OperatorType(String description) 
		{
			this.description = description;
		}
		/**
		 * Gives null when no description matches. A null descr throws NullPointerException.
		 */
		public static synchronized OperatorType getConditionByDescr(String descr)
		{
			for (OperatorType ct : OperatorType.values())
			{
				if (descr.equals( ct.getDescription()))
				{
					return ct;
				}
			}
			return null;			
		}
		/**
		 * Maps short codes such as ">=" or "inc" to operators and gives null for unknown codes. A
		 * null code throws NullPointerException.
		 */
		public static synchronized OperatorType getConditionByCode(String code)
		{
			if (code.equals ("=="))
			return EQ;
			if (code.equals ("!="))return NOT_EQ;
			if (code.equals (">"))return GT;
			if (code.equals (">=")) return GE;
			if (code.equals ("<")) return LT;
			if (code.equals ("<=")) return LE;
			if (code.equals ("inc")) return CONTAIN;
			if (code.equals ("str")) return START;
			return null;			
		}
		public String getDescription ()
		{
			return this.description;
		}
	}
	
	private FilterType filterType=null;
	private Date filterDate=null;
	private String filterText=null;
	private OperatorType conditionType=null;
	private DocsAttribute docAttribute=null;
	private String filterId=null;
	
	public DocFilter()
	{
		filterType = null;
		filterDate = null;
		filterText = null;
		docAttribute = null;
		conditionType = null;
		filterId = null;
	}
	
	/**
	 * @return Returns the filterType.
	 */
	public FilterType getFilterType() 
	{
		return filterType;
	}
	/**
	 * @param filterType The filterType to set.
	 */
	public void setFilterType(FilterType filterType) 
	{
		this.filterType = filterType;
	}
	/**
	 * @return Returns the filterDate.
	 */
	public Date getFilterDate() 
	{
		return filterDate;
	}
	/**
	 * @param filterDate The filterDate to set.
	 */
	public void setFilterDate(Date filterDate) 
	{
		this.filterDate = filterDate;
	}
	/**
	 * @return Returns the filterText.
	 */
	public String getFilterText() 
	{
		return filterText;
	}
	/**
	 * @param filterText The filterText to set.
	 */
	public void setFilterText(String filterText) 
	{
		this.filterText = filterText;
	}

	/**
	 * @return Returns the docAttribute.
	 */
	public DocsAttribute getDocAttribute() 
	{
		return docAttribute;
	}
	/**
	 * @param docAttribute The docAttribute to set.
	 */
	public void setDocAttribute(DocsAttribute docAttribute) 
	{
		this.docAttribute = docAttribute;
	}
	/**
	 * @return Returns the conditionType.
	 */
	public OperatorType getConditionType() 
	{
		return conditionType;
	}
	/**
	 * @param conditionType The conditionType to set.
	 */
	public void setConditionType(OperatorType conditionType) 
	{
		this.conditionType = conditionType;
	}
	/**
	 * @return Returns the filterId.
	 */
	public String getFilterId() {
		return filterId;
	}
	/**
	 * @param filterId The filterId to set.
	 */
	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}
}
