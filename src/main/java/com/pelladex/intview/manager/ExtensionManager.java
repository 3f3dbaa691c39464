/*
 * Enables optional extensions from boolean flags in a Properties object and manages the one SQL
 * agent they share. setProps reads the flags, and initExtensions then opens the agent and builds
 * each enabled extension around it, in a fixed order. Video attach and detach calls, and format
 * openings, are passed to every extension in that order. close shuts the extensions before the
 * agent. openAgent can also be called on its own with other properties, and it always closes the
 * previous agent first.
 */
package com.pelladex.intview.manager;

import com.ibm.as400.access.AS400;
import com.pelladex.intview.enums.SqlServerType;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.SqlException;
import com.pelladex.intview.extensions.GenericExtension;
import com.pelladex.intview.extensions.attributes.AttributeExtension;
import com.pelladex.intview.extensions.attributes.AttributeMgrExtension;
import com.pelladex.intview.extensions.documents.DocumentsMgrExtension;
import com.pelladex.intview.extensions.jobs.JobsMgrExtension;
import com.pelladex.intview.extensions.prints.PrintsMgrExtension;
import com.pelladex.intview.extensions.sql.SqlMgrExtension;
import com.pelladex.intview.extensions.stockquotes.StockQuotesMgrExtension;
import com.pelladex.intview.schedulesrv.schedule.TaskServicesProvider;
import com.pelladex.intview.sql.DB2400SqlAgent;
import com.pelladex.intview.sql.MySqlAgent;
import com.pelladex.intview.sql.PostgreSqlAgent;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;

import java.util.Properties;
import java.util.Vector;

public class ExtensionManager implements TaskServicesProvider {

  /**
   * The current SQL agent. It is replaced by each openAgent call and passed to every extension
   * that initExtensions builds.
   */
  private SqlAgent agent = null;
  
  /**
   * Keys read from the Properties. Flag keys are parsed with Boolean.parseBoolean, so only "true"
   * in any letter case turns an extension on.
   */
  public static final String PROPS_SQL_SERVER = "sql.server";
  public static final String PROPS_SQL_TYPE = "sql.type";
  public static final String PROPS_SQL_USER = "sql.user";
  public static final String PROPS_SQL_PASSWORD = "sql.password";
  public static final String PROPS_ENHANCED_ATTRIBUTES = "enhanced.attributes";
  public static final String PROPS_ATTRIBUTES_MANAGER   = "attributes.manager";
  public static final String PROPS_JOBS_MANAGER    = "job.manager";
  public static final String PROPS_PRINTS_MANAGER    = "print.manager";
  public static final String PROPS_SQL_MANAGER    = "sql.manager";
  public static final String PROPS_QUOTES_MANAGER    = "quote.manager";
  public static final String PROPS_DOCUMENTS_MANAGER = "documents.manager";
  public static final String DB_NAME    = "intviewdb";
  
  private Properties props = null;
  /** ENHANCED ATTRIBUTES */
  private boolean enhancedAttr = false;
  /** ATTRIBUTES MANAGER */
  private boolean attributesMgrExt = false;
  /** JOBS MANAGER */
  private boolean jobsMgrExt = false;
  /** PRINTS MANAGER */
  private boolean printsMgrExt = false;
  /** SQL MANAGER */
  private boolean sqlMgrExt = false;
  /** OTHER EXTENSIONS */
  private boolean quotesMgrExt = false;
  private boolean documentsMgrExt = false;
  
  /**
   * Extensions in creation order, which is also the order used for attach, detach, format and
   * close calls.
   */
  private Vector<GenericExtension> extensions = null;

  public ExtensionManager(Properties props) {
    this();
    setProps(props);
  }
  
  public ExtensionManager() {
    localInit();
  }
  
  private void localInit() {
    agent = null;
    props = null;
    enhancedAttr = false;
    attributesMgrExt = false;
    jobsMgrExt  = false;
    printsMgrExt  = false;
    sqlMgrExt  = false;
    quotesMgrExt  = false;
    documentsMgrExt  = false;
    extensions = new Vector<>();
  }
  
  /**
   * Opens the agent with specificDb true from the current props, so setProps must already hold the
   * SQL settings. Every enabled extension is then built with the same server name, user, agent and
   * Intview. Each call appends extensions rather than replacing them.
   */
  public void initExtensions(String asName, String asUser, AS400 as400, Intview iw) throws IntViewException {
    openAgent(true);
    if (jobsMgrExt) {
      //JOBS MANAGER
      extensions.add(new JobsMgrExtension(asName, asUser, agent, iw));
    }
    if (printsMgrExt) {
      //PRINTS MANAGER
      extensions.add(new PrintsMgrExtension(asName, asUser, agent, iw));
    }
    if (sqlMgrExt) {
      //SQL MANAGER
      extensions.add(new SqlMgrExtension(asName, asUser, agent, iw));
    }
    if (documentsMgrExt) {
      //DOCUMENTS MANAGER
      extensions.add(new DocumentsMgrExtension(asName, asUser, agent, iw));
    }
    if (quotesMgrExt) {
      //QUOTES MANAGER
      extensions.add(new StockQuotesMgrExtension( asName, asUser, agent, iw));
    }
    if (enhancedAttr) {
      extensions.add(new AttributeExtension(asName, asUser, agent, iw));
    }
    if (attributesMgrExt) {
      //ATTRIBUTES MANAGER
      extensions.add(new AttributeMgrExtension(asName, asUser, agent, iw));  
    }
  }
  
  /**
   * apre l'agent SQL con le proprieta' correnti
   * 
   * @param specificDb 
   * @return l'agent aperto
   * @throws IntViewException 
   */
  public SqlAgent openAgent(boolean specificDb ) throws IntViewException {
    return openAgent(specificDb, props);
  }
  
  /**
   * apre l'agent SQL del tipo indicato nelle proprieta'
   * 
   * @return l'agent aperto
   * @throws IntViewException 
   */
  public SqlAgent openAgent(boolean specificDb, Properties agentProps ) throws IntViewException {
    // Any previous agent is closed first. Its result is ignored, so a failed close does not stop
    // the new open.
    closeAgent();
    SqlServerType sst = null;
    try {
      // A null Properties ends in SqlException through the caught exception. A missing or unknown
      // type also ends in SqlException, because no server name equals it and sst stays null.
      String st   = agentProps.getProperty(PROPS_SQL_TYPE);
      for (SqlServerType s : SqlServerType.values()) {
        if (s.getServerName().equals(st)) {
          sst = s;
          break;
        }
      }
    } catch (Exception e) {
      throw new SqlException("Errore in fase di gestione proprietà SQL", e);
    }
    if (sst==null) {
      throw new SqlException("Tipo di SQL server non valido", null);
    }
    switch (sst) {
      case MYSQL:
        agent = new MySqlAgent();
        break;
      case POSTGRESQL:
        agent = new PostgreSqlAgent();
        break;
      case DB2400:
        agent = new DB2400SqlAgent();
        break;
      // An enum constant with no agent class here is rejected the same way as an unknown type.
      default:
        throw new SqlException("Tipo di SQL server non valido", null);  
    }
    // The properties reach the agent before openConnection. The field already holds the new agent
    // even if opening throws.
    agent.loadProperties(agentProps);
    agent.openConnection(specificDb);
    return agent;
  }
  

  /**
   * Returns true when there is no agent or its connection closed, and false when closeConnection
   * threw IntViewException. The field is not cleared afterwards.
   */
  public boolean closeAgent() {
    if (agent!=null) {
      try {
        agent.closeConnection();
      } catch (IntViewException e) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Each extension is closed before the agent they share. The result reflects only how the agent
   * closed.
   */
  public boolean close() {
    for (GenericExtension g : extensions) {
      g.close();
    }
    return closeAgent();
  }
  
  public SqlAgent getAgent() {
    return agent;
  }

  public Properties getProps() {
    return props;
  }

  /** imposta le proprieta' e rilegge le estensioni abilitate
   * 
   * @param props
   */
  public void setProps(Properties props) {
    // The flags are read again on every call, but extensions already created are neither added nor
    // removed.
    this.props = props;
    initData();
  }

  /**
   * A null props turns every extension off. Otherwise each flag comes from its own key: for
   * example, job.manager=TRUE enables the jobs extension, while job.manager=yes or a missing key
   * disables it.
   */
  private void initData() {
    if (props==null) {
      enhancedAttr = false;
      attributesMgrExt = false;
      jobsMgrExt = false;
      printsMgrExt = false;
      sqlMgrExt = false;
      quotesMgrExt = false;
      documentsMgrExt = false;
      return;
    }
    String att = props.getProperty(PROPS_ENHANCED_ATTRIBUTES);
    if (att==null) {
      enhancedAttr = false;
    } else {
      enhancedAttr = Boolean.parseBoolean(att);
    }
    att = props.getProperty(PROPS_ATTRIBUTES_MANAGER);
    if (att==null) {
      attributesMgrExt = false;
    } else {
      attributesMgrExt = Boolean.parseBoolean(att);
    }
    att = props.getProperty(PROPS_JOBS_MANAGER);
    if (att==null) {
      jobsMgrExt = false;
    } else {
      jobsMgrExt = Boolean.parseBoolean(att);
    }
    att = props.getProperty(PROPS_PRINTS_MANAGER);
    if (att==null) {
      printsMgrExt = false;
    } else {
      printsMgrExt = Boolean.parseBoolean(att);
    }
    att = props.getProperty(PROPS_SQL_MANAGER);
    if (att==null) {
      sqlMgrExt = false;
    } else {
      sqlMgrExt = Boolean.parseBoolean(att);
    }
    // stock quotes e documenti
    att = props.getProperty(PROPS_QUOTES_MANAGER);
    if (att==null) {
      quotesMgrExt = false;
    } else {
      quotesMgrExt = Boolean.parseBoolean(att);
    }
    att = props.getProperty(PROPS_DOCUMENTS_MANAGER);
    if (att==null) {
      documentsMgrExt = false;
    } else {
      documentsMgrExt = Boolean.parseBoolean(att);
    }
  }

  public boolean isEnhancedAttr() {
    return enhancedAttr;
  }

  /** collega il video a tutte le estensioni attive
   * 
   * @param video
   * @throws IntViewException 
   */
  public void attachVideo(VideoFile video ) throws IntViewException {
    // Does nothing for a null video or before any extension exists.
    if (video==null || extensions.isEmpty()) return;
    for (GenericExtension g : extensions) {
      g.attachVideo(video);
    }
  }
  
  public void detachVideo(VideoFile video ) {
    if (video==null || extensions.isEmpty()) return;
    for (GenericExtension g : extensions) {
      g.detachVideo(video);
    }
  }

  public boolean isAttributesMgr() {
    return attributesMgrExt;
  }

  public Vector<GenericExtension> getExtensions() {
    return extensions;
  }

  public void openVideoFormat(VideoField[][] videoFields) throws IntViewException {
    if (extensions.isEmpty()) return;
    // Flattens the grid row by row into one list and skips null cells, so rows {a, null} and {b}
    // give [a, b]. Each extension receives this same list.
    Vector<VideoField> v = new Vector<VideoField>();
    for (VideoField[] row : videoFields) {
      for (VideoField field : row) {
        if (field==null) continue;
        v.add(field);
      }
    }
    for (GenericExtension g : extensions) {
      g.openVideoFormat(v);
    }
  }

}
