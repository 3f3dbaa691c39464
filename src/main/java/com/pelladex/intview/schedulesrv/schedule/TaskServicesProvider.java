package com.pelladex.intview.schedulesrv.schedule;

import com.pelladex.intview.sql.SqlAgent;

/**
 * Servizi che il servizio di schedulazione mette a disposizione dei task
 */
public interface TaskServicesProvider {

	/**
	 * L'agente del database locale (intviewdb)
	 */
	SqlAgent getAgent();
}
