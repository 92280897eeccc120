/*
 * Keeps up to 16 released objects for reuse: acquire polls the oldest stored one and passes it
 * through reset, or calls create when none is stored.
 */
package app.zoom;

import java.util.LinkedList;

public abstract class ObjectPool {

    public final int maxSize = 16;
    public final LinkedList pool = new LinkedList();

    /**
     * 从对象池中获取空闲对象
     *
     * @return 可用对象
     */
    public final Object acquire() {
        if (pool.size() == 0) {
            return create();
        } else {
            return reset(pool.poll());
        }
    }

    /**
     * 回收对象
     *
     * @param object 要回收的对象
     */
    public final void release(Object object) {
        // Null objects, and any release once 16 are stored, are dropped.
        if (object != null && pool.size() < maxSize) {
            pool.offer(object);
        }
    }

    public abstract Object create();

    public abstract Object reset(Object obj);
}
