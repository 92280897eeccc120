package model;

/**
 * Key and iv of the downloaded models. They are not part of this source, so they stay empty and
 * the models reach the interpreter as they are downloaded.
 */
public abstract class ModelConfig {
    /**
     * final fixes only the references, not what the arrays hold.
     */
    public static final char[] key = new char[0];
    public static final char[] keyChars = new char[0];
    public static final char[] ivChars = new char[0];
}
