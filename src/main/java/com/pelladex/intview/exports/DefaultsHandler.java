package com.pelladex.intview.exports;

import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.enums.VideoRecordType;
import com.pelladex.intview.exceptions.ExportException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoRecord;

public class DefaultsHandler extends ExportHandler {
    
    @Override
    public boolean export(VideoRecord rec, Object obj) throws IntViewException {
	try {
	    if (!(obj instanceof SqlAgent)) {throw new ExportException("Errore in fase di salvataggio default", null);}
	    SqlAgent agent = (SqlAgent)obj;
	    VideoField[][] vFields = rec.getFather().getVideoFields();
	    int cols = rec.getVideoCol();
	    int rows = rec.getVideoRow();
	    String user = null;
	    for (int i=0; i<rows ; i++) {
		for (int j=0 ;j<cols; j++) {
		    if (vFields[i][j] == null) {continue;}
		    if (vFields[i][j].getScope() == VideoFieldScope.CONSTANT || 
			vFields[i][j].getScope() == VideoFieldScope.OUTPUT||
			vFields[i][j].getFather().getRecordType() == VideoRecordType.SUBFILE) {continue;}
		    if (user == null) {
			user = vFields[i][j].getFather().getFather().getManager().getManager().getManager().getAsUser();
			user = user.trim();
			user = user.toUpperCase();
		    }
		    String value = vFields[i][j].getFieldValue();
		    String field = vFields[i][j].getFieldName();
		    String vRec = vFields[i][j].getFather().getRecordName();
		    String file = vFields[i][j].getFather().getFather().getVideoName();
		    String sqlUser = agent.fixApex(user.trim());
		    String sqlField = agent.fixApex(field);
		    String sqlRec = agent.fixApex(vRec);
		    String sqlFile = agent.fixApex(file);
		    String sqlWhere ="where ivuser='"+sqlUser+"' and ivfield='"+sqlField+"' and ivrecord='"+sqlRec+"' and ivfile='"+sqlFile+"'";
		    int sqlUpdated = agent.executeUpdate("update ivfieldrules set  " +
		    		"ivdftval='"+agent.fixApex(value)+"', " +
		    				"ivsetdft=true "+sqlWhere);
		    if (sqlUpdated == 0) {
			agent.executeUpdate("insert into ivfieldrules " +
					"(ivuser, ivfield, ivrecord, ivfile, ivhidden, ivprotected, ivcclass, ivvclassparms, ivdftval, ivonlydft, ivsetdft) " +
					"values('"+sqlUser+"', '"+sqlField+"', '"+sqlRec+"', '"+sqlFile+"', false, false, '', '', '"+agent.fixApex(value)+"', true, true)");
			
		    }
		}
	    }
	} catch (IntViewException iE) {
	    throw iE;
	} catch (Exception ex) {
	    throw new ExportException("Errore durante il salvataggio dei defalult dei campi", ex);
	}
	return true;
    }

}
