/*
 * Holds a page index in LiveData and republishes it as a day stream: setIndex pushes a value, and
 * observers of getDay receive it unchanged through an identity map.
 */
package com.obrovio.solar.remotev2.activities.ui.main;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

public class PageViewModel extends ViewModel {

    /**
     * Has no value until setIndex runs, so getIndex returns null before then.
     */
    private MutableLiveData<Integer> mIndex = new MutableLiveData<>();
    private LiveData<Integer> mDay = Transformations.map(mIndex, new Function<Integer, Integer>() {
        @Override
        public Integer apply(Integer input) {
            return input;
        }
    });

    public Integer getIndex() {
        return mIndex.getValue();
    }

    /**
     * LiveData.setValue must be called on the main thread.
     */
    public void setIndex(int index) {
        mIndex.setValue(index);
    }

    public LiveData<Integer> getDay() {
        return mDay;
    }
}
