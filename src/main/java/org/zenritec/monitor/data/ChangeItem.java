/*
 * Pairs a value with a long change index; both fields are final, so an instance never changes
 * after it is built.
 */
package org.zenritec.monitor.data;

public class ChangeItem<T> {
    private final T item;
    private final long changeIndex;

    public ChangeItem(T item, long changeIndex) {
        this.item = item;
        this.changeIndex = changeIndex;
    }

    public T getItem() {
        return item;
    }

    public long getChangeIndex() {
        return changeIndex;
    }
}
