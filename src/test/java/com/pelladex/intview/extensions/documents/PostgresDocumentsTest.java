/*
 * Supplies the PostgreSQL database type to the DocumentsJobs tests it inherits.
 */
package com.pelladex.intview.extensions.documents;

import com.pelladex.intview.sql.DbSupport;

class PostgresDocumentsTest extends DocumentsJobs {
	String type() {
		return DbSupport.POSTGRESQL;
	}
}
