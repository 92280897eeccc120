package gesture;

/**
 * A step a view runs while a gesture goes on.
 */
public abstract class GestureTask implements Runnable {
    /**
     * Redeclared abstract so every concrete task must supply its own run.
     */
    @Override
    public abstract void run();
}
