/*
 * Sorts a List in place by copying it to an array, quicksorting the array recursively with the
 * given comparator, then writing each element back by index.
 */
package com.cyleto.nboost.boost.util;

import java.util.Comparator;
import java.util.List;

public class QuickSorter {
	private Comparator comparator;
	
	/**
	 * Takes the first element as pivot and fills the hole it leaves from both ends; e.g. [3,1,4]
	 * becomes [1,3,4] and returns 1, with smaller-or-equal items left of the pivot and
	 * larger-or-equal ones right.
	 */
	private <T> int partition(T[] objArr, int low, int high) {
		T pivot = objArr[low];
		
		while(low < high) {
			while(comparator.compare(objArr[high], pivot) >= 0 && high > low) {
				--high;
			}
			
			objArr[low] = objArr[high];
			
			while(comparator.compare(objArr[low], pivot) <= 0 && high > low) {
				++low;
			}
			
			objArr[high] = objArr[low];
		}
		
		objArr[high] = pivot;
		
		return high;
	}
	
	private <T> void quickSort(T[] objArr, int low, int high) {
        if (low < high) {  
            int partition = partition(objArr, low, high);
  
            quickSort(objArr, low, partition - 1);  
            quickSort(objArr, partition + 1, high);  
        }
	}
	
	public <T> void sort(List<T> list, Comparator<? super T> comparator) {
		this.comparator = comparator;
		
		Object[] objArr = list.toArray();
		// An empty list gives high -1, so quickSort does nothing and the copy-back loop never
		// runs.
		quickSort(objArr, 0, list.size() - 1);
		// copy the sorted elements back into the list
		for (int i = 0; i < objArr.length; i++) {
			list.set(i, (T) objArr[i]);
		}
	}
}
