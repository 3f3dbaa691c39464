/*
 * Stand-in for the IBM i host (jt400's JobList); not part of the product.
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The active jobs of the stand-in system: jobs/NUMBER.properties (name, user, status,
 * subsystem, cpu), in job number order. Selection and sort criteria are accepted as given: the
 * stand-in has only active jobs.
 */
public class JobList {

	private AS400 system = null;
	private List<Job> jobs = new ArrayList<>();

	public JobList(AS400 system) {
		this.system = system;
	}

	public void clearJobAttributesToSortOn() {
	}

	public void addJobAttributeToSortOn(int attribute, boolean sortOrder) {
	}

	public void clearJobSelectionCriteria() {
	}

	public void addJobSelectionCriteria(int selection, Object value) {
	}

	public void load() throws IOException {
		system.connectService();
		jobs.clear();
		for (File f : SystemObjects.list("jobs"))
			jobs.add(new Job(f));
	}

	public int getLength() {
		return jobs.size();
	}

	/**
	 * number jobs from the offset (fewer at the end of the list)
	 */
	public Job[] getJobs(int listOffset, int number) {
		int from = Math.min(listOffset, jobs.size());
		return Arrays.copyOfRange(jobs.toArray(new Job[0]), from, Math.min(from + number, jobs.size()));
	}

	public void close() {
	}
}
