/*
 * Applies per-field rules stored in the ivfieldrules table to a video file's fields when the video
 * is attached: hiding, protection, a default value and a custom manager string. attachVideo is the
 * only method with behaviour; the others are empty, and getVideoControl returns null, so the
 * extension supplies no control of its own. The constructor marks it as not a video extension.
 */
package com.pelladex.intview.extensions.attributes;

import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.SqlException;
import com.pelladex.intview.extensions.GenericExtension;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.VideoAttribute;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;
import com.pelladex.intview.video.VideoRecord;

import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 
 * Class required to manage the "Extension" to manage attributes in user fields in a personalized manner.
 *
 */
public class AttributeExtension extends GenericExtension {
	
	public AttributeExtension(String aasName, String  aasUser, SqlAgent agent, Intview amanager) {
		super(aasName, aasUser, agent, amanager);
		setVideoExtension(false);
	}

	@Override
	public String getName() {
		return "Gestione attributi estesi";
	}
	
	@Override
	public void attachVideo(VideoFile vidFile) throws IntViewException {
		ResultSet rs = null;
		try {
			String usr = asUser.toUpperCase().trim();
			// Attributi ricevuti precedentemente
			String prer  = "§§§§§§";
			String prefl = "§§§§§§§";
			// Rows for the current user and for "*ALL" are fetched together, sorted by record and
			// field and then by user descending, so the rows for one field arrive next to each
			// other in a fixed user order.
			rs = agent.executeSelect("select * from ivfieldrules where (ivuser='"+agent.fixApex(usr)+"' or ivuser='"+"*ALL"+"') and ivfile='"+agent.fixApex(vidFile.getVideoName().trim())+"' order by ivrecord, ivfield, ivuser desc", false);
			while (rs.next()) {
				String r  = rs.getString("ivrecord");
				String fl = rs.getString("ivfield");
				// A row is skipped when it has the same record and field as the last row not
				// marked ivonlydft; for example, a user row with ivonlydft false blocks the
				// following *ALL row for that field, while one with ivonlydft true lets it apply
				// as well.
				if (r.equals(prer) && fl.equals(prefl)) continue;
				String df  = rs.getString("ivdftval");
				boolean h  = rs.getBoolean("ivhidden");
				boolean p  = rs.getBoolean("ivprotected");
				boolean d  = rs.getBoolean("ivsetdft");
				boolean od = rs.getBoolean("ivonlydft");
				String cl  = rs.getString("ivcclass");
				String par = rs.getString("ivvclassparms");
				if (!od) {
					prer = r;
					prefl = fl;
				}
				VideoRecord rec = vidFile.getRecordByString(r);
				if (rec == null) continue;
				VideoField fld = rec.getFieldByName(fl);
				if (fld == null) continue;
				LinkedHashMap<VideoAttributeType, VideoAttribute> attrs = fld.getAttributes();
				if (d) fld.setFieldDftValue(df);
				// Rules only switch attributes on: an existing FIELD_NOT_DISPLAYED or
				// FIELD_PROTECTED attribute is reused and activated, a missing one is created, and
				// none is turned off here.
				if (h) {
					VideoAttribute att = attrs.get(VideoAttributeType.FIELD_NOT_DISPLAYED);
					if (att == null) {
						att = new VideoAttribute();
						att.setAttrType(VideoAttributeType.FIELD_NOT_DISPLAYED);
						attrs.put(VideoAttributeType.FIELD_NOT_DISPLAYED, att);
					}
					att.setActive(true);
					att.setAttrInd(null);
				}
				if (p) {
					VideoAttribute att = attrs.get(VideoAttributeType.FIELD_PROTECTED);
					if (att == null) {
						att = new VideoAttribute();
						att.setAttrType(VideoAttributeType.FIELD_PROTECTED);
						attrs.put(VideoAttributeType.FIELD_PROTECTED, att);
					}
					att.setActive(true);
					att.setAttrInd(null);
				}
				if (cl != null && !cl.isEmpty()) {
					String s = cl;
					// The manager string is the class alone, or class:parameters when parameters
					// exist, e.g. class CDate with parameters x gives "CDate:x".
					if (par != null && !par.isEmpty())	s = s+":"+par;
					fld.setCustomManager(s);
				}
			}
		} catch (IntViewException e) {
			// IntViewException passes through unchanged; any other failure, such as one from
			// reading the columns, is wrapped in a SqlException.
			throw e;
		} catch (Exception e) {
			throw new SqlException("Errore reperimento dati video", e);
		} finally {
			try {
				agent.closeSelect(rs);
				rs.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void openVideoFormat(Vector<VideoField> fields) throws IntViewException {
		
	}

	@Override
	public void detachVideo(VideoFile vid) {
		
	}

	
	@Override
	public void close() {
		
	}

	@Override
	public Control getVideoControl(Composite atrContainer) {
		return null;
	}

}
