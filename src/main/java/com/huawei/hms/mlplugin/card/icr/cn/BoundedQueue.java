package com.huawei.hms.mlplugin.card.icr.cn;

import java.util.LinkedList;

/**
 * <P>Bounded queue that will drop first element once max size is reached when add
 * new element
 *
 * @param <T> the type of elements in this list
 */
public class BoundedQueue<T> extends LinkedList<T> {
    private int maxSize;

    /**
     * <p>Construct BoundedQueue with max size
     *
     * @param maxSize the max size of queue
     */
    public BoundedQueue(int maxSize) {
        super();

        // maxSize must be at least 1.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("size cannot be less than or equal to 0");
        }

        this.maxSize = maxSize;
    }

    /**
     * <p>Get max size of queue
     *
     * @return the max size of queue
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * <p>Add a new object to queue, and remove first object when queue is full
     *
     * @param object object to be added into queue
     * @return the result of {@link LinkedList#add}
     * @see LinkedList#add
     */
    @Override
    public boolean add(T object) {
        // When full, the head is dropped first. For example, maxSize 3 holding [a, b, c] becomes
        // [b, c, d] after adding d.
        if (isFull()) {
            remove();
        }

        return super.add(object);
    }

    /**
     * <p>check whether the queue is full
     *
     * @return if this queue is full
     */
    public boolean isFull() {
        return size() >= getMaxSize();
    }

    /**
     * <p>This method removed first object in this queue if it is full.
     * Then add input object into queue.
     */
    @Override
    public boolean offer(T object) {
        // Same eviction as add. Only add and offer are overridden to evict.
        if (isFull()) {
            remove();
        }

        return super.offer(object);
    }
}
