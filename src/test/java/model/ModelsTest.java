package model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tensorflow.lite.Interpreter;

import detector.Detection;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private Context modelFile(String name) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The stub Interpreter only checks that the model file exists, so one byte will do.
        Files.write(new File(context.getFilesDir(), name).toPath(), new byte[]{1});
        return context;
    }

    @After
    public void clearOutputs() {
        Interpreter.outputs = null;
    }

    @Test
    public void classifyGivesTheScoresInClassOrder() throws IOException {
        Context context = modelFile("v2_common_classification_eye.tflite");
        Interpreter.outputs = out -> {
            float[] scores = ((float[][]) out.get(0))[0];
            for (int i = 0; i < scores.length; i++) {
                // Score i is i / 10, so any loss of class order shows.
                scores[i] = i / 10f;
            }
        };
        List<Float> scores = new ClassificationModel(context, "v2_common_classification_eye.tflite", ModelConfig.keyChars, ModelConfig.ivChars)
                .classify(5, ByteBuffer.allocateDirect(4));
        assertEquals(List.of(0f, 0.1f, 0.2f, 0.3f, 0.4f), scores);
    }

    @Test
    public void detectGivesTheDetectionsBestFirst() throws IOException {
        Context context = modelFile("v2_common_detect_eye.tflite");
        Interpreter.outputs = out -> {
            float[][][] boxes = (float[][][]) out.get(0);
            boxes[0][0] = new float[]{0.1f, 0.2f, 0.5f, 0.6f};
            boxes[0][1] = new float[]{0.3f, 0.4f, 0.7f, 0.8f};
            ((float[][]) out.get(1))[0][0] = 0;
            ((float[][]) out.get(1))[0][1] = 1;
            ((float[][]) out.get(2))[0][0] = 0.4f;
            ((float[][]) out.get(2))[0][1] = 0.9f;
            ((float[]) out.get(3))[0] = 2;
        };
        // Detection 1 scores 0.9 against detection 0's 0.4, so it must come first though listed
        // second; the count says two.
        List<Detection> detections = new DetectionModel(context, "v2_common_detect_eye.tflite", ModelConfig.keyChars, ModelConfig.ivChars)
                .detect(ByteBuffer.allocateDirect(4));

        assertEquals(2, detections.size());
        assertEquals("1", detections.get(0).label);
        assertEquals(0.9f, detections.get(0).confidence, 0f);
        // Its box {0.3, 0.4, 0.7, 0.8} gives left 0.4 and top 0.3: the boxes run top, left,
        // bottom, right.
        assertEquals(0.4f, detections.get(0).location.left, 0f);
        assertEquals(0.3f, detections.get(0).location.top, 0f);
        assertEquals("0", detections.get(1).label);
    }
}
