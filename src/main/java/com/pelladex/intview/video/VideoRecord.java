/*
 * Builds one display record from XML nodes (its fields, record-level key attributes, used screen
 * rows, window box and clear rule) and holds an AS400RecordBuffer with its data. loadRecord fills
 * the buffer from host data and switches attributes on or off by their indicators. getFields
 * returns the fields to draw; for an active subfile control this merges its own fields with clones
 * of one page of the linked subfile's records. handleEvent maps keys to attribute types, and
 * postRecord then either scrolls that page locally or sets indicators, copies input back into the
 * buffers and notifies PostListeners. A subfile control and its subfile point at each other, so
 * the subfile must already be in the owning VideoFile when the control is loaded.
 */
package com.pelladex.intview.video;

import com.pelladex.intview.commons.AS400GenericBuffer;
import com.pelladex.intview.commons.AS400RecordBuffer;
import com.pelladex.intview.enums.AS400PostType;
import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.enums.VideoBufferType;
import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.enums.VideoRecordType;
import com.pelladex.intview.events.PostEvent;
import com.pelladex.intview.exceptions.DataException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.listeners.PostListener;
import com.pelladex.intview.video.customwidgets.IOCustomWidget;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * As an SWT Listener, handleEvent receives key events and turns them into posts of this record.
 */
public class VideoRecord  implements Listener {
	private String recordName = null;
	/**
	 * Start row taken from SLNO; getInitialRow returns it unless a subfile control is merged with
	 * its subfile.
	 */
	private int initialRow = 1;
	/**
	 * Holds CLEAR_ALL_RECORD, CLEAR_TO_END, a row count from CLRL, or NO_CLEAR_SET as set by
	 * localInit.
	 */
	private int rowsToDelete = 0;
	private VideoFile father = null;
	private VideoRecordType recordType = null;
	/**
	 * On a subfile control, the subfile named in its record type; on a subfile,
	 * subfileControlCorrelated is set by the control when it loads.
	 */
	private VideoRecord subfileCorrelated = null;
	private VideoRecord subfileControlCorrelated = null;
	/**
	 * Records per page from SFLPAG; stays 0 when absent, and calcFirstRrnPerPage then falls back
	 * to 1.
	 */
	private int subfileRecordPerPage = 0;
	private boolean inWindow = false;
	/**
	 * When true, getFields shows only the first row of each subfile record and
	 * getSubfileRecordPerPage multiplies the page size by the record height; postRecord toggles
	 * it.
	 */
	private boolean sflDrop  = false;
	/**
	 * Zero-based start row and column plus the row and column count, parsed from WINDOW.
	 */
	private VideoCoordinate windowCoor = null;
	private AS400RecordBuffer asRecBuf = null;
	
	/**
	 * Sentinels for rowsToDelete; they are negative so they cannot clash with a row count.
	 */
	public static final int CLEAR_ALL_RECORD = -1;
	public static final int CLEAR_TO_END     = -2;
	public static final int NO_CLEAR_SET     = -3;
		
	public static final int SFL_MAX_RECORDS  = 9999;
	
	/**
	 * Entry n-1 is true when a KEY entry names response indicator n (1 to 99); postRecord resets
	 * all flagged indicators before setting the pressed key's one.
	 */
	private boolean[] indResp = null;
	
	/**
	 * First field loaded with the FIELD_SFLRCDNBR attribute; its value sets internalRrn on load
	 * and setRrnNumber writes the current rrn back into it.
	 */
	private VideoField rrnManager = null;
	/**
	 * Current subfile position; 0 means unset, and getInternalRrn then reports 1.
	 */
	private int internalRrn = 0;
	/**
	 * On a control record, the rrn of the last record returned by getSubfileRecord; the next scan
	 * for changed records starts just after it.
	 */
	private int lastSflRead = 0;
	private Vector<VideoField> fields = null;
	private LinkedHashMap<VideoAttributeType, VideoAttribute> attributes = null;
	private Vector<PostListener> postList = null;
	
	/**
	 * Smallest start row and largest end row over the non-hidden fields; 0 means no visible field
	 * was loaded.
	 */
	private int firstUsedRow = 0;
	private int lastUsedRow = 0;
	/**
	 * Set by getFields while a control shows its subfile, otherwise null; postRecord and
	 * handleEvent use it in place of fields.
	 */
	private Vector<VideoField> recordPlusSfl = null;
		
	
	protected VideoRecord (VideoFile father){
		this.father = father;
		localInit();
	}
	
	/**
	 * The constructor only sets defaults; all definition data comes from the XML children read
	 * here.
	 */
	public static VideoRecord loadFromXML(NodeList input,VideoFile father) throws IntViewException{
		VideoRecord vr = new VideoRecord(father);
		vr.loadRecordData(input);
		return vr;
	}
			
	/**
	 * Children are matched by node name and unknown names are skipped. Order matters: RECORDTYPE
	 * must come before the first FIELD to choose the buffer type, and a KEY of the same type
	 * placed after SFLDROP replaces the entry and loses its drop flag.
	 */
	private void loadRecordData(NodeList input) throws IntViewException{
		for (int i=0;i<input.getLength();i++){
			Node n = input.item(i);
			if (n.getNodeName().equals("NAME"))
				this.recordName = n.getFirstChild().getNodeValue();
			else if (n.getNodeName().equals("RECORDTYPE")){
				String nv = n.getFirstChild().getNodeValue();
				// For a control the subfile name sits in parentheses, so a value such as
				// SFLCTL(SFL01) looks up SFL01; missing parentheses make substring throw, which
				// becomes the wrapping VideoException.
				recordType = VideoRecordType.getRecordTypeFromString(nv);
				if (recordType == VideoRecordType.SUBFILE_CONTROL){
					try{
						subfileCorrelated = 
							father.getRecordByString(nv.substring(nv.indexOf("(")+1,nv.indexOf(")")));
						if (subfileCorrelated == null)
							throw new VideoException("Subfile non trovato",null);
					}
					catch(IntViewException e){
						// Rethrown as is so the "not found" VideoException is not wrapped a second
						// time.
						throw e;
					}
					catch (Exception e){
						throw new VideoException("Errore in fase di correlazione subfile al control",e);
					}
				}
			}
			else if (n.getNodeName().equals("SFLPAG")){
				try{
					// A missing or non-numeric SFLPAG is ignored and the page size stays 0.
					subfileRecordPerPage = Integer.parseInt(getNodeValue(n.getChildNodes()));
				}
				catch (Exception e){}
			}
			else if (n.getNodeName().equals("SFLDROP")){
				// The drop attribute is created without an indicator, so loadRecord always marks
				// it active; pressing its key toggles sflDrop in postRecord instead of posting.
				sflDrop = true;
				try{
					String indCorr       = getNodeValue(n.getChildNodes());
					VideoAttributeType fat = VideoAttributeType.getAttributeByString(indCorr,VideoAttributeType.RECORD);
					VideoAttribute vfa   = attributes.get(fat);
					if (vfa == null){
						vfa = new VideoAttribute();
						vfa.setAttrType(fat);
						vfa.setAttrInd(null);
						vfa.setIndResp(null);
						vfa.setSflDrop(true);
						attributes.put(vfa.getAttrType(), vfa);
					}
					else
						vfa.setSflDrop(true);
				}
				catch(IntViewException e){
					throw e;
				}
				catch (Exception e){
					throw new VideoException("Errore in fase di gestione sfldrop",e);
				}
			}			
			else if (n.getNodeName().equals("FIELD")){
				// The buffer is created lazily at the first field, with its type taken from the
				// record type read so far.
				if (asRecBuf == null) {
					if (recordType == VideoRecordType.SUBFILE)
						asRecBuf = new AS400RecordBuffer(VideoBufferType.SUBFILE);
					else
						asRecBuf = new AS400RecordBuffer(VideoBufferType.RECORD);
				}
				VideoField vf = VideoField.loadFromXML(n.getChildNodes(),this);
				fields.add(vf);
				asRecBuf.addField(vf);
				if (rrnManager == null && vf.getAttributes().containsKey(VideoAttributeType.FIELD_SFLRCDNBR))
					rrnManager = vf;
				// Hidden fields do not count toward the used rows. For example, a field at row 5
				// spanning 2 rows raises lastUsedRow to at least 6; firstUsedRow is 0 until the
				// first visible field, so min is applied only afterwards.
				if (vf.getScope() != VideoFieldScope.HIDDEN){
					if (firstUsedRow == 0)
						firstUsedRow = vf.getFieldCoordinates().getRowIni();
					else
						firstUsedRow = Math.min(vf.getFieldCoordinates().getRowIni(), firstUsedRow);
					lastUsedRow = Math.max(vf.getFieldCoordinates().getRowIni()+vf.getFieldCoordinates().getNumOfRows()-1, lastUsedRow);
				}
			}
			else if (n.getNodeName().equals("SLNO")){
				try{
					initialRow = Integer.parseInt(getNodeValue(n.getChildNodes()));
				}
				catch (Exception e){}
			}
			else if (n.getNodeName().equals("WINDOW")){
				// The value holds four numbers split by single spaces; "3 10 8 40" gives start row
				// 2, start column 9, 8 rows and 40 columns. inWindow becomes true only after all
				// four parse, and any failure is ignored.
				try{
					String r1 = new String();
					String c1 = new String();
					String r2 = new String();
					String c2 = new String();
					short spaces = 0; 
					char[] temp = null;
					temp = getNodeValue(n.getChildNodes()).toCharArray();
					for (int x=0;x<temp.length;x++){
						if (temp[x]==' ') spaces++;
						else{
							switch(spaces){
								case 0: r1 = r1 + temp[x]; break;
								case 1: c1 = c1 + temp[x]; break;
								case 2: r2 = r2 + temp[x]; break;
								case 3: c2 = c2 + temp[x]; break;
							}
						}
					}
					windowCoor = new VideoCoordinate();
					windowCoor.setRowIni(Integer.parseInt(r1) - 1);
					windowCoor.setColIni(Integer.parseInt(c1) - 1);
					windowCoor.setNumOfRows(Integer.parseInt(r2));
					windowCoor.setNumOfCols(Integer.parseInt(c2));
					inWindow = true;
				}
				catch (Exception e){}
			}
			else if (n.getNodeName().equals("CLRL")){
				try{
					String value = getNodeValue(n.getChildNodes());
					// A parse failure keeps NO_CLEAR_SET.
					if (value.equals("*ALL")) rowsToDelete = CLEAR_ALL_RECORD;
					else if (value.equals("*END")) rowsToDelete = CLEAR_TO_END;
					else rowsToDelete = Integer.parseInt(value);
				}
				catch (Exception e){}
			}
			else if (n.getNodeName().equals("KEY")){
				// A KEY reads its type from VALUE, an optional condition from INDI and a response
				// indicator from INDRESP; without a known VALUE the entry is dropped.
				NodeList keyNodes = n.getChildNodes();
				VideoAttributeType fat = null;
				String ind             = null;
				String indR            = null;
				for (int j=0;j<keyNodes.getLength();j++){
					Node child = keyNodes.item(j);
					if (child.getNodeName().equals("VALUE"))
						fat = VideoAttributeType.getAttributeByString(child.getFirstChild().getNodeValue(),VideoAttributeType.RECORD);
					else if (child.getNodeName().equals("INDI"))
						ind = child.getFirstChild().getNodeValue();
					else if (child.getNodeName().equals("INDRESP"))
						indR = child.getFirstChild().getNodeValue();
				}
				if (fat != null){
					VideoAttribute vfa = new VideoAttribute();
					vfa.setAttrType(fat);
					vfa.setAttrInd(ind);
					vfa.setIndResp(indR);
					// put replaces any earlier entry of the same type, including the default Enter
					// and default entries from localInit.
					attributes.put(vfa.getAttrType(), vfa);
					// An INDRESP outside 1 to 99 or not numeric throws an unchecked exception that
					// leaves this method.
					if (indR != null)
						indResp[Integer.parseInt(indR)-1] = true;
				}
			}
		}
		
		// A record with no FIELD still gets a buffer, so loadRecord, getAsRecBuf and setInds can
		// run on it.
		if (asRecBuf == null){
			if (recordType == VideoRecordType.SUBFILE)
				asRecBuf = new AS400RecordBuffer(VideoBufferType.SUBFILE);
			else
				asRecBuf = new AS400RecordBuffer(VideoBufferType.RECORD);
		}
		
		// Done after all nodes so the subfile gets its back link and starts empty; clearSubfile
		// relies on the subfile's buffer, which exists because the subfile was loaded first.
		if (recordType == VideoRecordType.SUBFILE_CONTROL){
			subfileCorrelated.setSubfileControlCorrelated(this);
			clearSubfile();
		}
	}

	/**
	 * The default and Enter attributes carry no indicator, so they are active after every load
	 * unless a KEY entry replaces them.
	 */
	private void localInit(){
		fields = new Vector<VideoField>();
		postList = new Vector<PostListener>();
		asRecBuf = null;
		
		attributes = new LinkedHashMap<VideoAttributeType, VideoAttribute>();
		VideoAttribute vfa = new VideoAttribute();
		vfa.setAttrInd(null);
		vfa.setAttrType(VideoAttributeType.RECORD_DEFAULT);
		attributes.put(VideoAttributeType.RECORD_DEFAULT,vfa);
		vfa = new VideoAttribute();
		vfa.setAttrInd(null);
		vfa.setAttrType(VideoAttributeType.RECORD_ENTER);
		attributes.put(VideoAttributeType.RECORD_ENTER,vfa);
		
		recordName = null;
		initialRow = 1;
		rowsToDelete = VideoRecord.NO_CLEAR_SET;
		recordType = VideoRecordType.RECORD;
		subfileCorrelated = null;
		subfileRecordPerPage = 0;
		rrnManager = null;
		firstUsedRow = 0;
		lastUsedRow = 0;
		recordPlusSfl = null;
		internalRrn  = 0;
		inWindow = false;
		windowCoor = null;
		indResp = new boolean[99];
		sflDrop = false;
		lastSflRead = 0;
	}
	
	/**
	 * An exception from any field ends the loop and is swallowed.
	 */
	protected void close(){
		try {
			for(VideoField f:fields) 
				f.close();
		}
		catch (Exception e){
			
		}
	}
	
	/**
	 * Loads data at the buffer's rrn, then makes each attribute active when it has no indicator or
	 * its expression is true against that record's indicators 01-99.
	 */
	public void loadRecord(AS400GenericBuffer buffer) throws IntViewException{
		asRecBuf.loadData(buffer.getRecordData(), buffer.getRrn());
		
		for(VideoAttribute fa:attributes.values())
			fa.setActive(fa.getAttrInd() == null || 
					asRecBuf.getInd0199(buffer.getRrn()).evaluate(fa.getAttrInd()));
		
		// A subfile record marked by an active SFLNXTCHG is flagged in IV$$RECMOD so
		// getSubfileRecord(-1) returns it. Subfile fields are not filled here, because they are
		// drawn through clones in the control's getFields.
		if (recordType == VideoRecordType.SUBFILE){
			VideoAttribute va = attributes.get(VideoAttributeType.RECORD_SFLNXTCHG);
			if (va != null && va.isActive()){
				asRecBuf.setFieldValue("IV$$RECMOD", "1", buffer.getRrn());
			}
			return;
		}
		else if (recordType == VideoRecordType.SUBFILE_CONTROL){
			// An active SFLCLR empties the subfile, and resetting lastSflRead makes the next
			// changed-record scan start at rrn 1.
			VideoAttribute va = attributes.get(VideoAttributeType.RECORD_SFLCLR);
			if (va != null && va.isActive())
				clearSubfile();
			setLastSflRead(0);
		}
		// Copies buffer values into every field; a non-numeric value in the rrn field is ignored
		// and internalRrn keeps its old value.
		for(VideoField f:fields){
			f.setOutput(asRecBuf);
			try{
				if (f == rrnManager)
					setInternalRrn(Integer.parseInt(f.getFieldValue()));
			}
			catch (Exception e){}
		}
	}

	/**
	 * Only meaningful on a subfile whose control is set. With rrn -1 it scans for the next record
	 * flagged in IV$$RECMOD, starting after the control's lastSflRead; with lastSflRead 3 it
	 * checks rrn 4, 5 and so on, and stops at the first null value. If nothing is found or the rrn
	 * does not exist, it returns the buffer's EOF data.
	 */
	public byte[] getSubfileRecord(int rrn) throws IntViewException{
		try{
			if (rrn == -1){
				for (int i = subfileControlCorrelated.getLastSflRead(); i < VideoRecord.SFL_MAX_RECORDS; i++){
					Object o = asRecBuf.getFieldValue("IV$$RECMOD", i+1); 
					if (o == null) break;
					if (o.equals("1")){
						rrn = i+1;
						break;
					}
				}
			}
			
			if (rrn == -1 || !asRecBuf.chkRecordExist(rrn)) return asRecBuf.getEOF();
			
			// Moves the control to this rrn, which updates the rrn field and lastSflRead, so the
			// next -1 scan continues after it.
			subfileControlCorrelated.setRrnNumber(rrn);

			// Must follow setRrnNumber, which stores the first rrn of the page in the file; this
			// overwrites it with the record's own rrn before setDsValues copies it.
			father.setDsNumrrn(rrn);
			setDsValues(rrn);
			// Clearing the flag keeps a later -1 scan from returning the same record again.
			asRecBuf.setFieldValue("IV$$RECMOD", "0", rrn);
			return asRecBuf.getData(rrn);
		}
		catch (IntViewException ive){
			throw ive;
		}
		catch (Exception e){
			throw new DataException("Errore in fase di lettura subfile", e);
		}
	}
	
	private int getLastSflRead(){
		return lastSflRead;
	}
		
	private void setRrnNumber(int rrn){
		setInternalRrn(rrn);
		
		if (rrnManager != null)
			rrnManager.setFieldValue(Integer.toString(rrn));
		setLastSflRead(rrn);
	}
	
	private void setLastSflRead(int rrn){
		lastSflRead = rrn;
	}
	
	/**
	 * Called on the control record; it empties the subfile's buffer and resets every position to
	 * 0, which getInternalRrn reports as 1.
	 */
	private void clearSubfile(){
		subfileCorrelated.asRecBuf.initRecords();
		setInternalRrn(0);
		setRrnNumber(0);
		setLastSflRead(0);
	}
	
	/**
	 * counter is the event's repeat count, and 0 is treated as 1 page. Page up and page down on a
	 * control are handled locally while they stay inside loaded records; other keys post only when
	 * their attribute exists and is active.
	 */
	protected void postRecord(VideoAttributeType at, int counter) throws IntViewException{
		// What the user typed on the subfile page goes to its records first, also when the post
		// only changes the page.
		if (recordPlusSfl != null)
			for (VideoField f:recordPlusSfl)
				if (f.getNumRrn() != 0) f.setInput(subfileCorrelated.asRecBuf);
		
		if (recordType == VideoRecordType.SUBFILE_CONTROL && at == VideoAttributeType.RECORD_ROLLDOWN){
			int recPerPag = getSubfileRecordPerPage();
			if (counter == 0) counter = 1; 
			// Moves back counter pages and clamps at 1; with 10 per page, internalRrn 25 and
			// counter 1 this gives 15, whose page starts at 11.
			setInternalRrn(getInternalRrn() - (recPerPag*counter));
			if (getInternalRrn() < 1)
				setInternalRrn(1);
			firePostEvent(new PostEvent("Post del subfile Pg.in.",this,AS400PostType.SUBFILE_POST));
			return;
		}
		else if (recordType == VideoRecordType.SUBFILE_CONTROL && at == VideoAttributeType.RECORD_ROLLUP){
			int recPerPag = getSubfileRecordPerPage();
			if (counter == 0) counter = 1;
			// From rrn 1 with 10 per page and counter 1 this gives 11; if record 11 exists the
			// page moves locally.
			int i = calcFirstRrnPerPage(getInternalRrn() + (recPerPag*counter));
			// Past the last loaded page the roll-up is posted to the program
			if (i <= VideoRecord.SFL_MAX_RECORDS && subfileCorrelated.asRecBuf.chkRecordExist(i)) {
				setInternalRrn(i);
				firePostEvent(new PostEvent("Post del subfile Pg.in.",this,AS400PostType.SUBFILE_POST));
				return;
			}
		}
		
		VideoAttribute va = attributes.get(at);
		if (va == null || !va.isActive()) return;
		
		if (recordType == VideoRecordType.SUBFILE_CONTROL && (attributes.get(at).isSflDrop())){
			sflDrop = !sflDrop;
			firePostEvent(new PostEvent("Post del subfile Pg.in.",this,AS400PostType.SUBFILE_POST));
			return;
		}
		
		// Resets every response indicator declared by a KEY entry to '0' so only the pressed key's
		// one is '1' in the posted data.
		for (byte i=0;i<indResp.length;i++){
			if (indResp[i])
				asRecBuf.getInd0199(0).setInd('0',i);
		}
		String cmd = at.getStringValue();
		// Only types whose string value starts with CF set a command-key indicator.
		if (cmd != null && cmd.startsWith("CF"))
			asRecBuf.getIndCF(0).setInd('1', cmd);
		
		if (va.getIndResp() != null)
			asRecBuf.getInd0199(0).setInd('1', va.getIndResp());
		
		Vector<VideoField> vff = null;
		if (recordPlusSfl != null)
				vff = recordPlusSfl;
		else
			vff = fields;
		// Fields cloned from a subfile record carry a nonzero rrn; their input went into the
		// subfile buffer at the start of postRecord.
		for(VideoField f:vff)
			if (f.getNumRrn() == 0 || subfileCorrelated == null)
				f.setInput(asRecBuf);

		firePostEvent(new PostEvent("Post del record",this,AS400PostType.REAL_POST));
	}					

	
	public String getRecordName(){
		return recordName;
	}
		
	/**
	 * When merged, returns the smaller first row of the control and its subfile; a record with no
	 * visible field counts as SFL_MAX_RECORDS so it cannot win. Subfile 0 and control 3 give 3.
	 */
	public int getInitialRow(boolean mergeSubfile){

		if (recordType == VideoRecordType.SUBFILE_CONTROL && mergeSubfile){
			int f1 = subfileCorrelated.getFirstUsedRow();
			int f2 = getFirstUsedRow();
			if (f1 == 0) f1 = VideoRecord.SFL_MAX_RECORDS;
			if (f2 == 0) f2 = VideoRecord.SFL_MAX_RECORDS;
			return Math.min(f1,f2);
		}else
			return initialRow;
	}
		
	public int getRowsToDelete(){
 
		if (recordType == VideoRecordType.SUBFILE_CONTROL){
			// Last row covered by a full page of subfile records: rows 5-6 (height 2) with 10 per
			// page give 5 + 2*10 - 1 = 24, compared with the control's own last row. It uses the
			// raw SFLPAG value, not the drop-adjusted one.
			int f1 = subfileCorrelated.getFirstUsedRow()+(((subfileCorrelated.getLastUsedRow()-subfileCorrelated.getFirstUsedRow())+1)*subfileRecordPerPage) - 1; 
			int f2 = getLastUsedRow();
			return Math.max(f1, f2);
		}
		else
			return rowsToDelete;
	}
		
	/**
	 * Returns the live map, so callers see activity changes made by loadRecord.
	 */
	public LinkedHashMap<VideoAttributeType, VideoAttribute> getAttributes(){
		return attributes;
	}
		
	public int getVideoRow() {
		return father.getVideoRow();
	}

	public int getVideoCol() {
		return father.getVideoCol();
	}

	public VideoFile getFather() {
		return father;
	}
	
	/**
	 * While SFLDSPCTL is active on a control, the result is its fields plus one clone of each
	 * subfile field for each record of the current page, stopping at the first rrn that does not
	 * exist. conta counts the page rows used so far: it grows by the record height, or by 1 with
	 * sflDrop, where only first-row fields are cloned.
	 */
	public Vector<VideoField> getFields() throws IntViewException{
		if (recordType == VideoRecordType.SUBFILE_CONTROL && attributes.get(VideoAttributeType.RECORD_SFLDSPCTL) != null 
				&& attributes.get(VideoAttributeType.RECORD_SFLDSPCTL).isActive()){
			recordPlusSfl = new Vector<VideoField>();
			for(VideoField f:fields)
				recordPlusSfl.add(f);
			
			int firstRrn = calcFirstRrnPerPage(getInternalRrn());
			int sflHeight = (subfileCorrelated.getLastUsedRow()-subfileCorrelated.getFirstUsedRow())+1;
			int pageEnd = firstRrn + getSubfileRecordPerPage();
			int conta = 0;
			for (int i = firstRrn; i <= VideoRecord.SFL_MAX_RECORDS && i < pageEnd; i++){
				if (!subfileCorrelated.asRecBuf.chkRecordExist(i)) return recordPlusSfl;
				for(VideoField vf:subfileCorrelated.fields){
					if (sflDrop && vf.getFieldCoordinates().getRowIni() != subfileCorrelated.getFirstUsedRow()) continue;
					VideoField clone = vf.cloneField(i,conta,0);
					clone.setOutput(subfileCorrelated.asRecBuf);
					recordPlusSfl.add(clone);
				}
				if (sflDrop) conta++;
				else conta+= sflHeight;
			}
			return recordPlusSfl;
		}
		// Otherwise the merged list is dropped, so postRecord and handleEvent fall back to fields.
		recordPlusSfl = null;
		return fields;
	}

	/**
	 * Returns the first rrn of the page that holds rrn. With 10 per page, 10 gives 1, 11 gives 11
	 * and 25 gives 21; rrn 0 gives 0, and a page size of 0 divides by zero and returns 1.
	 */
	private int calcFirstRrnPerPage(int rrn){
		if (rrn == 0) return 0;
		int remainder;
		int recPerPage = getSubfileRecordPerPage();
		try{
			int t = (rrn / recPerPage) - 1;
			remainder = rrn % recPerPage;
			if (remainder > 0) ++t;
			return (t * getSubfileRecordPerPage()) + 1;
		}
		catch (Exception e){
			return 1;
		}
	}
		
    /**
     * Returns the text of the first VALUE child, or null when there is none; callers that parse
     * the result then throw and keep their default.
     */
    private String getNodeValue(NodeList nodes) throws Exception{
        for (int x=0;x<nodes.getLength();x++){
             Node child = nodes.item(x);
             if (child.getNodeName().equals("VALUE")) 
                 return child.getFirstChild().getNodeValue();
        }
        return null;
	}
	
	/**
	 * Enter and page keys map directly; F1-F12 map to CF01-CF12, and with Shift alone to CF13-CF24
	 * (Shift+F3 gives CF15). Any other modifier leaves the type null and the key is ignored.
	 */
	public void handleEvent(Event e) {
		try{
			int keyCode = e.keyCode;
			VideoAttributeType at = null;
			int counter = e.count;
			
			switch(keyCode){
				case SWT.CR: at = VideoAttributeType.RECORD_ENTER; break;
				case SWT.PAGE_UP: at = VideoAttributeType.RECORD_ROLLDOWN; break;
				case SWT.PAGE_DOWN: at = VideoAttributeType.RECORD_ROLLUP; break;
				
				case SWT.F1: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF13;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF01;
							   break;
				case SWT.F2: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF14;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF02;
							   break;
				case SWT.F3: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF15;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF03;
							   break;
				case SWT.F4: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF16;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF04;
						 	   break;
				case SWT.F5: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF17;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF05;
							   break;
				case SWT.F6: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF18;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF06;
							   break;
				case SWT.F7: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF19;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF07;
							   break;
				case SWT.F8: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF20;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF08;
							   break;
				case SWT.F9: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF21;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF09;
				   			   break;
				case SWT.F10: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF22;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF10;
							   break;
				case SWT.F11: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF23;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF11;
							   break;
				case SWT.F12: if (e.stateMask == SWT.SHIFT) at = VideoAttributeType.RECORD_CF24;
							   else if (e.stateMask == 0) at = VideoAttributeType.RECORD_CF12;
			    			   break;			 
				default:
					return;
			}
				
			if (at == null) 
				return;
			
			// No post happens while the manager chain reports the video as suspended.
			if (getFather().getManager().getManager().getManager().isVideoSuspended()) 
				return;
						
			if(keyCode==SWT.F10)
			{
				// Setting doit to false cancels SWT's default processing of F10.
				e.doit=false;
			}
			
			Vector<VideoField> vf = null;
			if (recordPlusSfl != null)
				vf = recordPlusSfl;
			else
				vf = fields;
			// When the event comes from a field's IOCustomWidget whose value fails its check, the
			// post is dropped; the search stops at the first field that owns the widget.
			for(VideoField f:vf){
				if (f.getCustomWidgetAttached() != null && e.widget != null && f.getCustomWidgetAttached().getInternalWidget() == e.widget){					
					if (f.getCustomWidgetAttached() instanceof IOCustomWidget && 
						!((IOCustomWidget)f.getCustomWidgetAttached()).checkWidgetValue(e.widget))
						return;
					break;
				}
			}
			
			postRecord(at, counter);
		}
		catch(Exception ex){
			// Any failure during the post is shown in an error box on the active shell, with
			// toString used when the exception has no message.
			MessageBox mb = new MessageBox(e.widget.getDisplay().getActiveShell(), SWT.ICON_ERROR | SWT.OK);
			mb.setText("Errore!");
			String msg = ex.getMessage();
			if (msg == null) msg = ex.toString();
			mb.setMessage(msg);
			mb.open();
		}
	}
	
	public synchronized void addPostListener(PostListener listener){
		postList.add(listener);
	}
		
	public synchronized void removePostListener(PostListener listener){
		postList.remove(listener);
	}
	
	/**
	 * Listeners are called in the order they were added, on the calling thread.
	 */
	protected void firePostEvent(PostEvent postEvent){
		for (Iterator<PostListener> i=postList.iterator();i.hasNext();) i.next().videoPost(postEvent);
	}

	
	/**
	 * For a post, the file's cursor row/column and rrn are first written into record 0 of the
	 * buffer; the live buffer is returned.
	 */
	public AS400RecordBuffer getAsRecBuf(boolean isPost) throws DataException{
		if (isPost)	setDsValues(0);
		return asRecBuf;
	}
		 
	/**
	 * Both values are narrowed to short before they are stored.
	 */
	private void setDsValues(int rrn) throws DataException{
		asRecBuf.setFieldValue("IV$$DSROWCOL",new Short((short)father.getDsRowCol()), rrn);
		asRecBuf.setFieldValue("IV$$DSRRN"   ,new Short((short)father.getDsNumrrn()), rrn);
	}
	
	public VideoRecordType getRecordType() {
		return recordType;
	}

	public VideoRecord getSubfileCorrelated() {
		return subfileCorrelated;
	}

	/**
	 * With sflDrop each record takes one row, so the same area holds height times more records;
	 * SFLPAG 5 with a record height of 2 gives 10.
	 */
	public int getSubfileRecordPerPage() {
		if (sflDrop){
			int sflHeight =  (subfileCorrelated.getLastUsedRow()-subfileCorrelated.getFirstUsedRow())+1;
			return subfileRecordPerPage * sflHeight;
		}
		else
			return subfileRecordPerPage;
	}

	public VideoRecord getSubfileControlCorrelated() {
		return subfileControlCorrelated;
	}
	
	public void setSubfileControlCorrelated(
			VideoRecord subfileControlCorrelated) {
		this.subfileControlCorrelated = subfileControlCorrelated;
	}

	protected int getFirstUsedRow() {
		return firstUsedRow;
	}

	protected int getLastUsedRow() {
		return lastUsedRow;
	}
	
	public boolean isInWindow(){
		return inWindow;
	}
	
	public VideoCoordinate getWindowCoor(){
		return windowCoor;
	}

	/**
	 * An unset position reads as 1, so page arithmetic always starts on the first page.
	 */
	protected int getInternalRrn() {
		if (internalRrn == 0) return 1;
		return internalRrn;
	}
	
	/**
	 * Also stores in the file the first rrn of the page; 25 with 10 per page stores 21.
	 */
	protected void setInternalRrn(int inR){
		internalRrn = inR;
		father.setDsNumrrn(calcFirstRrnPerPage(inR));
	}
	
	/**
	 * Indicators always go into record 0, the one postRecord and getAsRecBuf use.
	 */
	public void setInds (char[] buffer) throws IntViewException {
		asRecBuf.loadInds(buffer, 0);
	}

	public boolean[] getIndResp() {
		return indResp;
	}
	
	/**
	 * Only a control gets the data for the subfile's side decoration: a one-column strip just
	 * right of the window width or of the video width, as tall as a full page of subfile rows,
	 * with the current page start and the count of used records.
	 */
	public SflDecorationVideoCoordinate getSflDecorationCoordinates(){
		if (recordType != VideoRecordType.SUBFILE_CONTROL) return null;
		SflDecorationVideoCoordinate sc = new SflDecorationVideoCoordinate();
		sc.setRowIni(subfileCorrelated.getFirstUsedRow());
		if (isInWindow())
			sc.setColIni(windowCoor.getNumOfCols()+1);
		else
			sc.setColIni(father.getVideoCol()+1);
		sc.setNumOfCols(1);
		sc.setRowOffset(0);
		sc.setNumOfRows((subfileCorrelated.getLastUsedRow()-sc.getRowIni()+1)*subfileRecordPerPage);
		sc.setSflRowsPerPage(getSubfileRecordPerPage());
		sc.setSflIniRow(calcFirstRrnPerPage(getInternalRrn()));
		sc.setSflTotRows(subfileCorrelated.asRecBuf.getUsedRecords());
		return sc;
	}
	
	/**
	 * Constant fields are skipped and the first name match wins; null means not found, and any
	 * exception during the search is wrapped in a VideoException.
	 */
	public VideoField getFieldByName(String name) throws IntViewException {
		try{
			for(VideoField f:fields) 
				if (f.getScope() != VideoFieldScope.CONSTANT && 
					f.getFieldName().equals(name)) 
					return f;
		}
		catch (Exception e){
			throw new VideoException("Campo non trovato",e);
		}
		return null;
	}
}
