package org.tensorflow.lite;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for TensorFlow Lite's Interpreter, which is served only with Android-native libraries
 * that don't load under Robolectric. It runs no model: it leaves the outputs as it finds them,
 * unless a test hands it {@link #outputs} to fill them; main code never does.
 */
public final class Interpreter implements AutoCloseable {
    /**
     * Set by tests only: fills the output map of each run, as a model would.
     */
    public static Consumer<Map<Integer, Object>> outputs;

    public Interpreter(File modelFile) {
        if (!modelFile.isFile()) {
            throw new IllegalArgumentException("Model file not found: " + modelFile);
        }
    }

    public void run(Object input, Object output) {
        Map<Integer, Object> map = new HashMap<>();
        map.put(0, output);
        runForMultipleInputsOutputs(new Object[]{input}, map);
    }

    /**
     * Unlike TensorFlow Lite, runs no model; only outputs, if set, fills results.
     */
    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputMap) {
        if (outputs != null) {
            outputs.accept(outputMap);
        }
    }

    @Override
    public void close() {
    }
}
