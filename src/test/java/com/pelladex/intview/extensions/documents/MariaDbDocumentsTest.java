/*
 * Supplies the MySQL database type to the DocumentsJobs tests it inherits.
 */
package com.pelladex.intview.extensions.documents;

import com.pelladex.intview.sql.DbSupport;

class MariaDbDocumentsTest extends DocumentsJobs {
	String type() {
		return DbSupport.MYSQL;
	}
}
