/*
 * Checks that YxjObservableManager passes a changed ObservableBean to observers added with add and
 * stops after remove. newInstance is called for each step, yet the observer still hears the first
 * change, so the calls reach shared state.
 */
package org.welvelix.observer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class YxjObservableManagerTest {

    @Test
    public void changedReachesTheAddedObserversOnly() {
        List<Object> heard = new ArrayList<>();
        Observer observer = (o, arg) -> heard.add(arg);
        // The bean wraps a DownApkBean at 50 in the Downing state, keyed by
        // ObservableConstant.down_apk.
        ObservableBean<DownApkBean> progress = new ObservableBean<>(ObservableConstant.down_apk, new DownApkBean(50, "", DownApkEnum.Downing));

        YxjObservableManager.newInstance().add(observer);
        YxjObservableManager.newInstance().changed(progress);
        YxjObservableManager.newInstance().remove(observer);
        YxjObservableManager.newInstance().changed(progress);

        // Only the first change arrives, and the observer gets the bean itself as its argument.
        assertEquals(List.of(progress), heard);
    }
}
