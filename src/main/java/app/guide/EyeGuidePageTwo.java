/*
 * Shows the second eye-check page: two text views filled from HTML string resources and two images
 * chosen by the animal argument. The one-argument constructor saves animal in the fragment
 * arguments, and onCreate reads it back so a re-created page keeps it. onViewCreated then attaches
 * EyeImageLoader1 and EyeImageLoader2, which fetch and size the images after layout.
 */
package app.guide;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.util.HtmlStrings;
import com.cyvizo.pet.R;

/**
 * Shows the second eye-check page.
 */
public final class EyeGuidePageTwo extends Fragment {
    public String animal;

    public EyeGuidePageTwo() {
        // The system re-creates the page with this constructor and the arguments it kept.
    }

    /**
     * Putting animal in the arguments is what lets it survive re-creation; the field assignment
     * alone would be lost.
     */
    public EyeGuidePageTwo(String animal) {
        this.animal = animal;
        Bundle arguments = new Bundle();
        arguments.putString("animal", animal);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the field from the arguments and throws IllegalStateException if the page has
        // none.
        animal = requireArguments().getString("animal");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eye2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        final String url1;
        final String url2;
        TextView t2_1 = view.findViewById(R.id.t2_1);
        TextView t2_2 = view.findViewById(R.id.t2_2);

        // Html.fromHtml with a flags argument needs API 24, hence the split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t2_1.setText(Html.fromHtml(getResources().getString(R.string.guide_eye_12), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            HtmlStrings.setHtmlText(getResources(), R.string.guide_eye_14, Html.FROM_HTML_MODE_LEGACY, t2_2, TextView.BufferType.SPANNABLE);
        } else {
            t2_1.setText(Html.fromHtml(getResources().getString(R.string.guide_eye_12)));
            t2_2.setText(Html.fromHtml(getResources().getString(R.string.guide_eye_14)));
        }

        final ImageView img1 = view.findViewById(R.id.eye2_img1);
        final ImageView img2 = view.findViewById(R.id.eye2_img2);

        // Null and "DOG" give the dog images; any other value gives the files ending in _cat.
        if (animal == null || animal.equals("DOG")) {
            url1 = "https://media.guide-host.example/resource/images/check_guide/eye_04.png";
            url2 = "https://media.guide-host.example/resource/images/check_guide/eye_05.png";
        } else {
            url1 = "https://media.guide-host.example/resource/images/check_guide/eye_04_cat.png";
            url2 = "https://media.guide-host.example/resource/images/check_guide/eye_05_cat.png";
        }

        img1.getViewTreeObserver().addOnGlobalLayoutListener(new EyeImageLoader1(img1, url1));
        img2.getViewTreeObserver().addOnGlobalLayoutListener(new EyeImageLoader2(img2, url2));
    }
}
