/*
 * Turns an ordered list of document filters into one SQL select over the documents table and the
 * attribute join table. getFilteredSql groups the filters by target (the main table or one
 * attribute name) into rows of seven strings, adds the document table if no filter used it, and
 * adds an outer-joined row for each everVis attribute that no filter matched. composeSql then
 * joins these rows into the select, from/join, where and order-by clauses, always ending the where
 * with a clause on the creating user or the document's auto type.
 */
package com.pelladex.intview.extensions.documents.filters;

import com.pelladex.intview.enums.DocumentAutoType;
import com.pelladex.intview.extensions.documents.attributes.DocsAttribute;

import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Class that manage document filters
 */
public class FiltersManager
{
  /**
   * Insertion order matters: it decides row order, so the first filter's group becomes the from
   * table in composeSql.
   */
  private Vector<DocFilter> filters = null;

  public FiltersManager()
  {
    this.filters = new Vector<DocFilter>();
  }

  /**
   * Always returns true; it releases nothing.
   */
  public boolean close()
  {
    return true;
  }

  public void clearFilters()
  {
    this.filters.clear();
  }

  public void addFilter(DocFilter filter)
  {
    this.filters.add(filter);
  }

  public void removeFilter(DocFilter filter)
  {
    this.filters.remove(filter);
  }

  public Enumeration<DocFilter> getFilters()
  {
    return this.filters.elements();
  }

  /**
   * Sorts the caller's everVis array in place, which needs DocsAttribute elements that are
   * mutually comparable. A null user makes composeSql throw a NullPointerException.
   */
  public String getFilteredSql(DocsAttribute[] everVis, String user)
      throws Exception
  {
    boolean[] visOk = (boolean[]) null;
    if (everVis != null)
    {
      // binarySearch below needs this sorted order. visOk[i] records whether a filter already
      // covers everVis[i].
      Arrays.sort(everVis);
      visOk = new boolean[everVis.length];
      Arrays.fill(visOk, false);
    }
    boolean primaryTableUsed = false;
    // Row layout: [0] group key, [1] table, [2] alias, [3] extra select columns, [4] where
    // conditions, [5] join column, [6] order-by column. There are 10 rows at first, and the array
    // grows by 5 when full.
    String[][] sql = new String[10][7];
    int used = -1;
    int index = 0;
    for (DocFilter df : this.filters)
    {
      // Every non-attribute filter falls into the one "_MAIN_" group on the documents table with
      // alias PRI.
      String filterName = "_MAIN_";
      if (df.getFilterType() == DocFilter.FilterType.ATTRIBUTE_FILTER)
      {
        // An attribute filter with no attribute adds nothing at all to the query.
        if (df.getDocAttribute() == null)
          continue;
        filterName = df.getDocAttribute().getAttributeName();

        if (everVis != null)
        {
          int idx = Arrays.binarySearch(everVis, df.getDocAttribute());
          if (idx >= 0)
            visOk[idx] = true;
        }
      }
      index = -1;
      // A linear search for an existing group. Two filters on the same attribute share one alias,
      // so both conditions must hold on the same attribute row.
      for (int i = 0; i <= used; i++)
      {
        if (sql[i][0] == null)
          break;
        if (sql[i][0].equals(filterName))
        {
          index = i;
          break;
        }
      }
      if (index == -1)
      {
        // The alias comes from the row index. For example, the third row gets A2, so each join has
        // its own alias.
        used++;
        if (used >= sql.length)
          sql = expandArray(sql, sql.length + 5);
        sql[used][0] = filterName;
        if (df.getFilterType() == DocFilter.FilterType.ATTRIBUTE_FILTER)
        {
          sql[used][1] = "ivdjoinda";
          sql[used][2] = ("A" + Integer.toString(used));
        }
        else
        {
          // This keeps a second documents-table row from being added after the loop.
          primaryTableUsed = true;
          sql[used][1] = "ivddocs";
          sql[used][2] = "PRI";
        }
        sql[used][3] = new String();
        sql[used][4] = new String();
        sql[used][5] = new String();
        sql[used][6] = new String();
        index = used;
      }
      // An "and" goes in only when the clause already has text, so the first condition has no
      // leading connector.
      sql[index][4] = addSeparator(sql[index][4], "and");
      if ((df.getFilterType() == DocFilter.FilterType.DOC_NAME)
          || (df.getFilterType() == DocFilter.FilterType.DOC_DESCRIPTION))
      {
        if (df.getFilterType() == DocFilter.FilterType.DOC_NAME)
        {
          sql[index][4] += (" " + sql[index][2] + ".dname");
          if ((index == 0) && (sql[used][6].isEmpty()))
          {
            sql[used][6] = (sql[index][2] + ".dname");
          }
        }
        else
        {
          sql[index][4] += (" " + sql[index][2] + ".ddesc");
          if ((index == 0) && (sql[used][6].isEmpty()))
          {
            sql[used][6] = (sql[index][2] + ".ddesc");
          }
        }
        // For example, CONTAIN with the text ab on a name filter in group PRI gives " PRI.dname
        // like '%ab%'". START gives 'ab%', and EQ gives PRI.dname='ab'.
        sql[index][4] += addOperator(df.getConditionType());
        sql[index][4] = (sql[index][4] + "'" + addPreOperator(df.getConditionType())
            + escapeSql(df.getFilterText()) + addPostOperator(df.getConditionType()) + "'");
        sql[index][5] = "PRI.did";
      }
      else if ((df.getFilterType() == DocFilter.FilterType.DOC_CREATION_DATE)
          || (df.getFilterType() == DocFilter.FilterType.DOC_MODIF_DATE))
      {
        if (df.getFilterType() == DocFilter.FilterType.DOC_CREATION_DATE)
        {
          sql[index][4] += (" " + sql[index][2] + ".dcrtdate");
          if ((index == 0) && (sql[used][6].isEmpty()))
          {
            sql[used][6] = (sql[index][2] + ".dcrtdate");
          }
        }
        else
        {
          sql[index][4] += (" " + sql[index][2] + ".dmoddate");
          if ((index == 0) && (sql[used][6].isEmpty()))
          {
            sql[used][6] = (sql[index][2] + ".dmoddate");
          }
        }
        // A filter with no date compares against the current day. java.sql.Date renders only the
        // date part, as yyyy-mm-dd.
        Date d = df.getFilterDate();
        if (d == null)
          d = new Date();
        String dateTxt = new java.sql.Date(d.getTime()).toString();
        sql[index][4] += addOperator(df.getConditionType());
        sql[index][4] = (sql[index][4] + "'" + addPreOperator(df.getConditionType())
            + dateTxt + addPostOperator(df.getConditionType()) + "'");
        sql[index][5] = "PRI.did";
      }
      else if (df.getFilterType() == DocFilter.FilterType.ATTRIBUTE_FILTER)
      {
        sql[index][3] = addSeparator(sql[index][3], ",");
        // The column label follows the same "label@column" form as the fixed columns in
        // composeSql.
        sql[index][3] += (" " + sql[index][2] + ".dattrval as \""
            + escapeAlias(df.getDocAttribute().getAttributeDescr()) + "@" + sql[index][2]
            + ".dattrval\"");
        // These conditions go in the where clause, so a document with no matching attribute row is
        // dropped, even though the table is outer joined.
        sql[index][4] += (" " + sql[index][2] + ".dattrid='"
            + escapeSql(df.getDocAttribute().getAttributeName()) + "' and");
        sql[index][4] += (" " + sql[index][2] + ".dattrval");

        sql[index][4] += addOperator(df.getConditionType());
        sql[index][4] = (sql[index][4] + "'" + addPreOperator(df.getConditionType())
            + escapeSql(df.getFilterText()) + addPostOperator(df.getConditionType()) + "'");

        // composeSql compares this column with row 0's join column.
        sql[index][5] = (sql[index][2] + ".ddocid");
        if ((index == 0) && (sql[used][6].isEmpty()))
        {
          sql[used][6] = (sql[index][2] + ".dattrval");
        }
      }
    }

    // composeSql's fixed columns and visibility clause refer to PRI, so the documents table must
    // be present. If attribute rows come first, PRI is outer joined to the first of them.
    if (!primaryTableUsed)
    {
      used++;
      if (used >= sql.length)
        sql = expandArray(sql, sql.length + 5);
      sql[used][0] = "_MAIN_";
      sql[used][1] = "ivddocs";
      sql[used][2] = "PRI";
      sql[used][3] = new String();
      sql[used][4] = new String();
      sql[used][5] = "PRI.did";
      // When the documents table is the only row, results are ordered by document id.
      if (used == 0)
        sql[used][6] = "PRI.did";
      else
        sql[used][6] = new String();
    }

    if (everVis != null)
    {
      for (int i = 0; i < everVis.length; i++)
      {
        if (!visOk[i])
        {
          used++;
          if (used >= sql.length)
            sql = expandArray(sql, sql.length + 5);
          sql[used][0] = everVis[i].getAttributeName();
          sql[used][1] = "ivdjoinda";
          sql[used][2] = ("A" + Integer.toString(used));
          // The attribute is matched in the join, not in the where, so a document without it
          // stays in the list with an empty column.
          sql[used][4] = new String();
          sql[used][6] = new String();
          sql[used][3] = (" " + sql[used][2] + ".dattrval as \""
              + escapeAlias(everVis[i].getAttributeDescr()) + "@" + sql[used][2] + ".dattrval\"");

          // The attribute-id match is part of the join column itself, so the join reads "on <row 0
          // column>=Ak.ddocid and Ak.dattrid='name'".
          sql[used][5] = (sql[used][2] + ".ddocid and " + sql[used][2] + ".dattrid='"
              + escapeSql(everVis[i].getAttributeName()) + "'");
        }
      }
    }
    return composeSql(sql, used, user);
  }

  /**
   * Expects rows 0 to used to have every slot except the key non-null, which getFilteredSql
   * ensures.
   */
  private String composeSql(String[][] sql, int used, String user)
      throws Exception
  {
    StringBuffer sb = new StringBuffer();
    sb.append(
        "select PRI.did as \"id@PRI.did\", PRI.ddesc as \"Descrizione@PRI.ddesc\", PRI.dname as \"Nome doc.@PRI.dname\", PRI.dcrtdate as \"Data Gen.@PRI.dcrtdate\", PRI.dmoddate as \"Data Mod.@PRI.dmoddate\"");
    for (int i = 0; i <= used; i++)
    {
      if (!sql[i][3].isEmpty())
        sb.append(", " + sql[i][3]);
    }
    for (int i = 0; i <= used; i++)
    {
      // Row 0 is the from table, and each later row joins on equality with row 0's join column.
      if (i == 0)
        sb.append(" from");
      else
        sb.append(" left outer join");
      sb.append(" " + sql[i][1] + " as " + sql[i][2]);
      if (i != 0)
        sb.append(" on " + sql[0][5] + "=" + sql[i][5]);
    }
    boolean first = true;
    for (int i = 0; i <= used; i++)
    {
      if (!sql[i][4].isEmpty())
      {
        if (first)
        {
          first = false;
          sb.append(" where " + sql[i][4]);
        }
        else
          sb.append(" and " + sql[i][4]);
      }
    }
    // The visibility clause is always added, so the query always has a where. A row passes if the
    // user created it or its auto type is not PRIVATE.
    if (first)
      sb.append(" where ");
    else
      sb.append(" and ");
    sb.append("(PRI.dcrtuser='" + escapeSql(user.trim()) + "' or PRI.dauto<>"
        + Short.toString(DocumentAutoType.PRIVATE.getType()) + ")");

    // Order-by columns follow row order and are comma-joined.
    first = true;
    for (int i = 0; i <= used; i++)
    {
      if (!sql[i][6].isEmpty())
      {
        if (first)
        {
          first = false;
          sb.append(" order by " + sql[i][6]);
        }
        else
        {
          sb.append(" , " + sql[i][6]);
        }
      }
    }
    return sb.toString();
  }

  // Doubles single quotes so a value cannot break out of its SQL string literal
  private String escapeSql(String value)
  {
    if (value == null)
      return null;
    return value.replace("'", "''");
  }

  // Doubles double quotes so a value stays inside its quoted column alias
  private String escapeAlias(String value)
  {
    if (value == null)
      return null;
    return value.replace("\"", "\"\"");
  }

  /**
   * START adds a trailing wildcard. CONTAIN also gets a leading one from addPreOperator, which
   * makes it a substring match.
   */
  private String addPostOperator(DocFilter.OperatorType conditionType)
  {
    if ((conditionType == DocFilter.OperatorType.START)
        || (conditionType == DocFilter.OperatorType.CONTAIN))
      return "%";
    return "";
  }

  private String addPreOperator(DocFilter.OperatorType conditionType)
  {
    if (conditionType == DocFilter.OperatorType.CONTAIN)
      return "%";
    return "";
  }

  /**
   * A condition type not listed yields an empty operator, and a null one throws a
   * NullPointerException in the switch.
   */
  private String addOperator(DocFilter.OperatorType conditionType)
  {
    switch (conditionType)
    {
      case EQ:
        return "=";
      case NOT_EQ:
        return "<>";
      case GT:
        return ">";
      case GE:
        return ">=";
      case LT:
        return "<";
      case LE:
        return "<=";
      case START:
        return " like ";
      case CONTAIN:
        return " like ";
    }
    return "";
  }

  /**
   * Copies row references into a larger array, whose extra rows stay null. dim must be at least
   * array.length, and the column count comes from row 0.
   */
  private String[][] expandArray(String[][] array, int dim) throws Exception
  {
    String[][] newArray = new String[dim][array[0].length];
    for (int i = 0; i < array.length; i++)
    {
      for (int j = 0; j < array[i].length; j++)
      {
        newArray[i][j] = array[i][j];
      }
    }
    return newArray;
  }

  /**
   * Empty text is returned unchanged, and null text throws.
   */
  private String addSeparator(String sql, String separator)
  {
    if (sql.isEmpty())
      return sql;
    return (sql + " " + separator);
  }

}
