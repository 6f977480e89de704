/*
 * Paged list of one kind of blood reading. Subclasses fill the list and the pagination, and every
 * query here delegates to one of them, so both must be set before use.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcelable;

import java.util.List;

public abstract class BloodMeasureList<BloodMeasureType extends BloodMeasure> implements Parcelable {
	protected List<BloodMeasureType> bloodMeasures;
	protected Pagination pagination;


	public boolean isEndList() {
		return this.pagination.isEndList();
	}

	public int getTotal() {
		return pagination.getTotal();
	}

	public boolean isEmpty() {
		return bloodMeasures.isEmpty();
	}

	public List<BloodMeasureType> getBloodMeasures() {
		return this.bloodMeasures;
	}

	public int size() {
		return bloodMeasures.size();
	}

	/**
	 * The element comes back typed as the base BloodMeasure.
	 */
	public BloodMeasure get(int i) {
		return bloodMeasures.get(i);
	}



}
