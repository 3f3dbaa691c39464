/*
 * Callbacks that a SqlViewer delivers to listeners added through addSqlSelectionListener: plain
 * row selection, default row selection and executed updates.
 */
package com.pelladex.intview.listeners;

import com.pelladex.intview.events.SqlSelectionEvent;
import com.pelladex.intview.events.SqlUpdateEvent;

import java.util.EventListener;

public interface SqlSelectionListener extends EventListener {
	void rowSelected(SqlSelectionEvent sse);
	void rowDefaultSelected(SqlSelectionEvent sse);
	void updateExecuted(SqlUpdateEvent sue);
}
