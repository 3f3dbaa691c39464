package com.pelladex.intview.video;

import com.pelladex.intview.commons.AS400RecordBuffer;
import com.pelladex.intview.commons.ASTextConverter;
import com.pelladex.intview.commons.Ind;
import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.enums.VideoFieldEditMaskType;
import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.enums.VideoFieldType;
import com.pelladex.intview.enums.VideoRecordType;
import com.pelladex.intview.exceptions.DataException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.video.customwidgets.GenericCustomWidget;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * VideoField
 * 
 * This class is the main class for the IntView Video Fields.
 * 
 * Please see the VideoFieldEditMask class for information about edit masks.
 *
 */
public class VideoField {
  //	 The name of the field as is on the original AS400 record
  private String fieldName = null;
  // The length of the field
  private int len = 0;
  // The number of decimal
  private int dec = 0;
  // The initial row of the field
  private int row = 0;
  // The initial column of the field
  private int col = 0;
  // The row shift on video
  private int rowShuffle = 0;
  // The column shift on video
  private int colShuffle = 0;
  //	 The parent VideoRecord
  private VideoRecord father = null;
  //	 If the field is only an output field
  private boolean onlyOutput = false;
  //	 If the field is modified
  private boolean fieldModified = false;
  //	 If the field is enabled
  private boolean fieldEnabled = true;
  //	 The value of the field
  private String fieldValue = null;
  //	 The default value of the field
  private String fieldDftValue = null;
  // The raw value not yet formatted
  private String fieldRawValue = null;
  // If a custom manager is attached to field
  private String customManager = null;
  // Array of fixed values
  private String[] fixedValues = null;
  //	 The indicator for enablement of the field
  private String fieldInd = null;
  //	 The relative number of record or RRN
  private int numRrn = 0;
  //	 The scope of the field
  private VideoFieldScope scope = null;
  //	 The coordinates of the field
  private VideoCoordinate fieldCoordinates = null;
  //	 The type of the field
  private VideoFieldType type = null;
  //	 The attributes of the field
  private LinkedHashMap<VideoAttributeType ,VideoAttribute> attributes = null; 
  //	 The edit mask of the field
  private VideoFieldEditMask edtMask = null;
  // The special widget attached to the field
  private GenericCustomWidget customWidgetAttached = null;
  
  /**
   * VideoField constructor
   */
  protected VideoField (VideoRecord father) {
    this.father = father;
    
    localInit();
  } // VideoField
  
  /**
   * Local initialitation
   */
  private void localInit () {
    attributes = new LinkedHashMap<VideoAttributeType ,VideoAttribute> (); 
    
    fieldName = null;
    fieldValue = null;
    fieldRawValue = null;
    fieldDftValue = null;
    edtMask = null;
    fieldCoordinates = null;
    fieldEnabled = true;
    onlyOutput = false;
    scope = VideoFieldScope.IO;
    type = VideoFieldType.ALFANUMERIC;
    len = 0;
    dec = 0;
    row = 0;
    col = 0;
    fieldInd = null;
    customWidgetAttached = null;
    fixedValues = null;
    
    numRrn = 0;
    fieldModified = false;
    customManager = null;
    rowShuffle = 0;
    colShuffle = 0;
  } // localInit
  
  /**
   * Load the VideoField from the XML definition nodes
   * @param input
   * @throws IntViewException
   * @return Video Field
   */
  public static VideoField loadFromXML (NodeList input, VideoRecord father) throws IntViewException {
    // Field data must load before coordinates, because loadCoordinates reads the scope, len and
    // edit mask that loadFieldData sets.
    VideoField vf = new VideoField(father);
    
    vf.loadFieldData(input);
    vf.loadCoordinates();
    
    return vf;
  } // loadFromXML


  /**
   * Load the field coordinates
   */
  private void loadCoordinates () {
    fieldCoordinates = new VideoCoordinate();
    
    // Hidden fields still get a VideoCoordinate object, so callers get an empty placement rather
    // than null.
    if (scope == VideoFieldScope.HIDDEN) {
      return;
    } else {
      fieldCoordinates.setColIni(col + colShuffle);
      fieldCoordinates.setRowIni(row + rowShuffle);
      // The offset is one less than the record's initial row, so a record starting on row 1 adds
      // nothing.
      fieldCoordinates.setRowOffset(father.getInitialRow(false) - 1);
      fieldCoordinates.setNumOfRows(1);
      // An edit mask can be wider than the raw length because of signs, separators and decimal
      // points, so its formatted length sets the width.
      if (edtMask != null) {
        fieldCoordinates.setNumOfCols(edtMask.getFormattedLen());
      } else {
        fieldCoordinates.setNumOfCols(len);
      } 
    } 
  } // loadCoordinates
  
  /**
   * Load field data from the XML definition nodes
   * @param input
   * @throws IntViewException
   */
  private void loadFieldData (NodeList input) throws IntViewException {
    try {
      String edtcde = null;
      String edtwrd = null;
      Vector<VideoAttribute> tempAttr = new Vector<VideoAttribute>();	
      ASTextConverter asTxtC = new ASTextConverter();
      
      for (int i=0; i < input.getLength(); i++) {
        Node n = input.item(i);
        if (n.getNodeName().equals("NAME")) {
          // A node with no text child fails here; the exception is wrapped as a VideoException
          // below.
          fieldName = n.getFirstChild().getNodeValue();
        } else if (n.getNodeName().equals("INDI")) {
          fieldInd = n.getFirstChild().getNodeValue();
        } else if (n.getNodeName().equals("SCOPE")) {
          scope = VideoFieldScope.getScopeByString(n.getFirstChild().getNodeValue());
        } else if (n.getNodeName().equals("ROW")) {
          row = Integer.parseInt(n.getFirstChild().getNodeValue());
        } else if (n.getNodeName().equals("COLUMN")) {
          col = Integer.parseInt(n.getFirstChild().getNodeValue());
        } else if (n.getNodeName().equals("LEN")) {
          len = Integer.parseInt(n.getFirstChild().getNodeValue());
        } else if (n.getNodeName().equals("DEC")) {
          dec = Integer.parseInt(n.getFirstChild().getNodeValue());
          // Any DEC node makes the field numeric, even with zero decimals.
          type = VideoFieldType.NUMERIC;
        } else if (n.getNodeName().equals("EDTCDE")) {
          edtcde = getNodeValue (n.getChildNodes());
        } else if (n.getNodeName().equals("DFT")) {
          fieldDftValue = asTxtC.removeApex(getNodeValue (n.getChildNodes()));
        } else if (n.getNodeName().equals("TEXT")) {
          customManager = asTxtC.removeApex(getNodeValue (n.getChildNodes()));
        } else if (n.getNodeName().equals("EDTWRD")) {
          edtwrd = getNodeValue (n.getChildNodes());
        } else if (n.getNodeName().equals("VALUES")) {
          fixedValues = asTxtC.loadValuesFromList (getNodeValue (n.getChildNodes()));
        } else if (n.getNodeName().equals("DSPATR") || n.getNodeName().equals("COLOR") ||
                   n.getNodeName().equals("CHECK") || n.getNodeName().equals("KEY")) {
          NodeList nl = n.getChildNodes();
          VideoAttributeType fat = null;
          String ind = null;
          
          for (int j=0; j < nl.getLength(); j++) {
            Node n1 = nl.item(j);
            if (n1.getNodeName().equals("VALUE")) {
              // An unrecognised VALUE or a missing VALUE leaves fat null, and the attribute is
              // dropped.
              fat = VideoAttributeType.getAttributeByString (n1.getFirstChild().getNodeValue(), VideoAttributeType.FIELD);
            } else if (n1.getNodeName().equals("INDI")) {
              ind = n1.getFirstChild().getNodeValue();
            } 
          } // for
          
          if (fat != null) {
            VideoAttribute vfa = new VideoAttribute();
            
            vfa.setAttrType(fat);
            vfa.setAttrInd(ind);
            tempAttr.add(vfa);
          } 
        } // if
      } // for
      
      // Add the default fieldAttribute
      VideoAttribute vfa = new VideoAttribute();
      vfa.setAttrInd(null);
      
      VideoAttributeType vva = null;
      if (father.getRecordType() == VideoRecordType.SUBFILE) {
        if (scope == VideoFieldScope.CONSTANT || scope == VideoFieldScope.OUTPUT) {
          vva = VideoAttributeType.FIELD_OUT_SFL_DEFAULT;
        }else {
          vva = VideoAttributeType.FIELD_IO_SFL_DEFAULT;
        } 
      } else {
        if (scope == VideoFieldScope.CONSTANT || scope == VideoFieldScope.OUTPUT) {
          vva = VideoAttributeType.FIELD_OUT_DEFAULT;
        }else {
          vva = VideoAttributeType.FIELD_IO_DEFAULT;
        } 
      } 
      vfa.setAttrType(vva);
      // The default attribute goes in first, so it leads the iteration order. A later attribute of
      // the same type replaces its value but keeps that first position.
      attributes.put(vva, vfa);	
      
      // Load possible attributes
      for (VideoAttribute vat : tempAttr) {
        // If the same attribute type appears twice in the XML, the last one wins.
        attributes.put(vat.getAttrType(), vat);
      } 
      
      // If is a constant recompute the length
      if (scope == VideoFieldScope.CONSTANT && fieldName != null) {
        // For constants, getFieldValue returns the text itself or a special value. Its length
        // becomes the field length, for example "*DATE" gives 8 ("dd/MM/yy"). The null check
        // avoids calling startsWith on a null name.
        len = getFieldValue().length();
      } 
      
      // The default edit code for numerics is NONE.
      if (edtcde == null && edtwrd == null && type == VideoFieldType.NUMERIC) {
        // With no edit code, a numeric of len 5 gets pattern "00000", so 42 shows as "00042".
        edtcde = "NONE";
      } 
      
      if (edtcde != null) {
        VideoFieldEditMaskType femt = VideoFieldEditMaskType.getEditMaskTypeByString(edtcde);
        
        // An unknown edit code leaves the field without a mask.
        if (femt != null) {
          edtMask = new VideoFieldEditMask();
          edtMask.setMaskType(femt, len, dec);
        } 
      } 
      
      if (edtwrd != null) {
        // An edit word replaces the mask built from the edit code
        edtMask = new VideoFieldEditMask();
        edtMask.setMaskType(edtwrd);
      } 
      
    } catch (IntViewException e) {
      throw e;
    } catch (Exception e) {
      throw new VideoException("Errore in fase di caricamento campo", e);
    } 
  } // loadFieldData
  
  /**
   * Get the coordinates on the textual video for the field
   * @return VideoCoordinate
   * @throws VideoException 
   */
  public VideoCoordinate getVideoPlacement () throws VideoException {
    return fieldCoordinates;
  } // getVideoPlacement
  
  /**
   * Compute the output for this field
   * @param buffer The AS400 record
   * @throw IntViewException
   */
  protected void setOutput(AS400RecordBuffer buffer) throws IntViewException {
    // Reinit the attribute
    fieldModified = false;
    // The modified flag resets on every output, so it reflects only input received after this
    // output.
    onlyOutput = false;
    
    Ind in = buffer.getInd0199(numRrn);
    
    if (fieldInd != null) {
      if (!in.evaluate(fieldInd)) {
        // Disabled
        fieldEnabled = false;
        // A disabled field returns early, keeping its previous value and attribute states.
        return;
      } 
    } 
    fieldEnabled = true;
    
    // Pure input fields take a value only when they have a default. Constants never read the
    // buffer.
    if ((scope != VideoFieldScope.INPUT || fieldDftValue != null) &&
         scope != VideoFieldScope.CONSTANT) {
      Object o = buffer.getFieldValue(fieldName, numRrn);
      
      if (fieldDftValue != null) {
        // A default value overrides the buffer value on every output.
        fieldValue = fieldDftValue;
        o = fieldDftValue;
      } else if (type != VideoFieldType.ALFANUMERIC && edtMask != null && o instanceof Number) {
        // A zero numeric formats to an empty string, so it shows blank.
        fieldValue = edtMask.getStringFromNumber((Number) o);
      } else {
        fieldValue = o.toString();
      } 
      // The raw value keeps the unformatted content for getFieldRawValue.
      fieldRawValue = o.toString();
    } 
    
    // Load the active features
    for (VideoAttribute fa : attributes.values()) {
      // An attribute with no indicator is always active.
      fa.setActive((fa.getAttrInd() == null ? true : in.evaluate(fa.getAttrInd())));
    } 
  } // setOutput
  
  /**
   * Compute the input for this field
   * @param buffer record not yet written
   * @throws IntViewException 
   */
  protected void setInput (AS400RecordBuffer buffer) throws IntViewException {
    // Disabled fields write nothing back, so the buffer keeps its own value for them.
    if (!fieldEnabled) {
      return;
    } 
    
    if (scope == VideoFieldScope.OUTPUT || scope == VideoFieldScope.CONSTANT) {
    } else {
      if (type != VideoFieldType.ALFANUMERIC && edtMask != null) {
        // The edit mask parses the displayed text back to a number. Blank text reads as zero.
        // An unmodified field keeps the host's value, whose sign a mask without minus hides.
        if (isFieldModified())
          buffer.setFieldValue(fieldName, edtMask.getNumberFromString(fieldValue), numRrn);
      } else if (type != VideoFieldType.ALFANUMERIC) {
        try {
          // Without a mask, the text must be a plain decimal. A blank or malformed value raises
          // DataException.
          buffer.setFieldValue(fieldName, new BigDecimal(fieldValue), numRrn);
        } catch (IntViewException e) {
          throw e;
        } catch (Exception e) {
          throw new DataException("Errore nel valore del campo", e);
        } 
      } else {
        buffer.setFieldValue(fieldName, fieldValue, numRrn);
      } 
      
      if (isFieldModified()) {
        // This sets the record-modified flag and never clears it here, so one modified field marks
        // the whole record for that RRN.
        buffer.setFieldValue("IV$$RECMOD", "1", numRrn);
      } 
    } 
  } // setInput
  
  /**
   * Close the field
   */
  protected void close() {
    
  } // close
  
  /**
   * Length of the field
   */
  public int getLen() {
    return len;
  } // getLen
  
  /**
   * Number of decimals
   * @return int
   */
  public int getDec() {
    return dec;
  } // getDec
  
  /**
   * Field type
   * @return VideoFieldType
   */
  public VideoFieldType getType() {
    return type;
  } // getType
  
  /**
   * Field scope
   * @return VideoFieldScope
   */
  public VideoFieldScope getScope() {
    return scope;
  } // getScope
  
  /**
   * Gets the field name
   * @return String
   */
  public String getFieldName() {
    return fieldName;
  } // getFieldName

  /**
   * Is a output only field
   * @return boolean
   */
  public boolean isOnlyOutput() {
    return onlyOutput;
  } // isOnlyOutput

  /**
   * Set the output only field
   * @param onlyOutput
   */
  public void setOnlyOutput (boolean onlyOutput) {
    this.onlyOutput = onlyOutput;
  } // setOnlyOutput
  
  /**
   * Is the field enabled
   * @return
   */
  public boolean isFieldEnabled() {
    return fieldEnabled;
  } // isFieldEnabled

  /**
   * Get the field coordinates for the video
   * @return VideoCoordinate
   */
  public VideoCoordinate getFieldCoordinates() {
    return fieldCoordinates;
  } // getFieldCoordinates

  /**
   * Gets the attributes for tha field
   * @return LinkedHashMap<VideoAttributeType ,VideoAttribute>
   */
  public LinkedHashMap<VideoAttributeType ,VideoAttribute> getAttributes() {
    return attributes;
  } // getAttributes
  
  /**
   * Gets the field value
   * @return String
   */
  public String getFieldValue() {
    if (scope == VideoFieldScope.CONSTANT) {
      // Constant names beginning with "*" are special values resolved on each call.
      if (fieldName.startsWith("*")) {
        return spcValue (fieldName);
      } 
      
      return fieldName;
    }
    
    if (fieldValue != null) {
      return fieldValue;
    }else if (type == VideoFieldType.NUMERIC) {
      // An unset numeric reads as "0" and an unset alphanumeric as "".
      return "0";
    } 
    
    return "";
  } // getFieldValue
  
  /**
   * Gets a IBM special value
   * @param spcValue
   * @return String
   */
  private String spcValue (String spcValue) {
    if (spcValue.equals("*DATE")) {
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
      // The date and time come from the clock on every call.
      return sdf.format(new Date());
    } else if (spcValue.equals("*TIME")) {
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
      return sdf.format(new Date());
    } else if (spcValue.equals("*USER")) {
      return father.getFather().getManager().getManager().getManager().getAsUser();
    } 
    
    // Unrecognised special names are returned as written.
    return spcValue;
  } // spcValue		
  
  /**
   * Gets the parent record
   * @return VideoRecord
   */
  public VideoRecord getFather() {
    return father;
  } // getFather
  

  /**
   * Gets the value of the VALUE node of the list
   * @param nl
   * @return String
   * @throws Exception 
   */
  private String getNodeValue (NodeList nl) throws Exception {
    // Only the first VALUE child counts. If there is none, the result is null.
    for (int x=0; x < nl.getLength(); x++) {
      Node n1 = nl.item(x);
      
      if (n1.getNodeName().equals("VALUE")) {
        return n1.getFirstChild().getNodeValue();
      } 
    } 
    return null;
  } // getNodeValue
  
  /**
   * Gets the video custom widget attached to the field
   * @return GenericCustomWidget
   */
  public GenericCustomWidget getCustomWidgetAttached() {
    return customWidgetAttached;
  } // getCustomWidgetAttached

  /**
   * Sets the video custom widget attached to the field
   * @param customWidgetAttached
   */
  public void setCustomWidgetAttached (GenericCustomWidget customWidgetAttached) {
    this.customWidgetAttached = customWidgetAttached;
  } // setCustomWidgetAttached

  /**
   * Get the current RRN for this field
   * @return
   */
  public int getNumRrn() {
    return numRrn;
  } // getNumRrn
  
  /**
   * Returns if the field is modified by last input from terminal
   * @return
   */
  public boolean isFieldModified() {
    return fieldModified;
  } // isFieldModified
  
  /**
   * Makes a clone of the field
   * @param rrn 
   * @return
   * @throws IntViewException
   */
  public VideoField cloneField (int rrn, int rows, int cols) throws IntViewException {
    // The clone copies numRrn from this field, and the RRN given here then replaces it.
    VideoField vf = (VideoField)clone(rows, cols);
    
    vf.numRrn = rrn;
    
    return vf;
  } // cloneField

  
  /**
   * Makes a clone of the field
   * @return Object
   * @throws IntViewException
   */
  protected Object clone(int rows, int cols) throws IntViewException {
    VideoField vf = new VideoField(father);

    vf.col = col;
    vf.dec = dec;
    // The edit mask and fixed values are shared with the original, not copied.
    vf.edtMask = edtMask;
    vf.father = father;
    vf.fieldEnabled = fieldEnabled;
    vf.fieldInd = fieldInd;
    vf.fieldModified = fieldModified;
    vf.fieldName = fieldName;
    vf.fieldValue = fieldValue;
    vf.fieldDftValue = fieldDftValue;
    vf.fieldRawValue = fieldRawValue;
    vf.len = len;
    vf.numRrn = numRrn;
    vf.onlyOutput = onlyOutput;
    vf.row = row;
    vf.scope = scope;
    vf.type = type;
    vf.fixedValues = fixedValues;
    // A custom widget is never carried over to a clone.
    vf.customWidgetAttached = null;
    vf.customManager = customManager;
    // The shift is replaced, not added to this field's own shift.
    vf.rowShuffle = rows;
    vf.colShuffle = cols;
    
    vf.attributes = new LinkedHashMap<VideoAttributeType ,VideoAttribute> ();
    // Attributes are copied one by one so each clone's active state can be set by its own
    // indicators.
    for (VideoAttribute va : attributes.values()) {
      VideoAttribute va1 = new VideoAttribute();
      
      va1.setActive(va.isActive());
      va1.setAttrInd(va.getAttrInd());
      va1.setAttrType(va.getAttrType());
      va1.setIndResp(va.getIndResp());
      
      vf.attributes.put(va1.getAttrType(),va1);
    } 
    
    // Coordinates are rebuilt so the new shift takes effect.
    vf.loadCoordinates();    
    
    return vf;
  } // clone
  

  /**
   * Sets the field value updating the modified status
   * @param value
   */
  public void setFieldValue (String value) {
    String oldValue = fieldValue;
    
    fieldValue = value;
    fieldRawValue = fieldValue;
    
    // Check the modified status
    fieldModified = fieldModified || (oldValue  == null || !oldValue.equals(fieldValue));
  } // setFieldValue

  /**
   * Gets the internal edit mask
   * @return VideoFieldEditMask
   */
  public VideoFieldEditMask getEdtMask() {
    return edtMask;
  } // getEdtMask

  /**
   * Gets the fixed values
   * @return String[]
   */
  public String[] getFixedValues() {
    return fixedValues;
  } // getFixedValues

  /**
   * Gets the attached manager
   * @return String
   */
  public String getCustomManager() {
    return customManager;
  } // getCustomManager

  /**
   * Sets the attached manager
   * @param customManager
   */
  public void setCustomManager(String customManager) {
    this.customManager = customManager;
  } // setCustomManager

  /**
   * Return the raw value not yet formatted, zero padded for numerics
   * @return
   */
  public String getFieldRawValue() {
    if (fieldRawValue == null) {
      return "";
    } 

    if (type == VideoFieldType.NUMERIC && fieldRawValue.length() < len) {
      // The padding is stored back into fieldRawValue, for example len 5 turns "42" into "00042".
      while (fieldRawValue.length() < len) {
        fieldRawValue = "0" + fieldRawValue;
      } 
    } 

    return fieldRawValue;
  } // getFieldRawValue

  /**
   * Sets the default value
   * @param fieldDftValue
   */
  public void setFieldDftValue(String fieldDftValue) {
    this.fieldDftValue = fieldDftValue;
  } // setFieldDftValue
} // VideoField
