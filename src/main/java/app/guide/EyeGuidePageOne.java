/*
 * Shows one page of the eye-check guide. It fills two text views from HTML string resources and
 * picks a dog or cat image pair from the animal argument. The two-argument constructor stores
 * animal and catImages in the fragment arguments, and onCreate reads them back, so a page the
 * system re-creates gets the same values. Each image view then gets a global layout listener built
 * with its URL.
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

public final class EyeGuidePageOne extends Fragment {
    /**
     * Null when no animal was given; null and "DOG" both lead to the dog images below.
     */
    public String animal;
    public boolean catImages;

    public EyeGuidePageOne() {
        // The system re-creates the page with this constructor and the arguments it kept.
    }

    public EyeGuidePageOne(String animal, boolean catImages) {
        this.animal = animal;
        this.catImages = catImages;
        Bundle arguments = new Bundle();
        arguments.putString("animal", animal);
        arguments.putBoolean("catImages", catImages);
        // The values go into the arguments because the system restores the arguments, not the
        // fields, when it re-creates the fragment.
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if no arguments were set, so a page built
        // only through the no-argument constructor fails here.
        animal = requireArguments().getString("animal");
        catImages = requireArguments().getBoolean("catImages");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_eye1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        final String url1;
        final String url2;
        TextView t1_1 = view.findViewById(R.id.t1_1);
        TextView t1_2 = view.findViewById(R.id.t1_2);

        // The two-argument Html.fromHtml exists only from API 24, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            t1_1.setText(Html.fromHtml(getResources().getString(R.string.guide_eye_4), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            HtmlStrings.setHtmlText(getResources(), R.string.guide_eye_6, Html.FROM_HTML_MODE_LEGACY, t1_2, TextView.BufferType.SPANNABLE);
        } else {
            t1_1.setText(Html.fromHtml(getResources().getString(R.string.guide_eye_4)));
            t1_2.setText(Html.fromHtml(getResources().getString(R.string.guide_eye_6)));
        }

        final ImageView img1 = view.findViewById(R.id.eye1_img1);
        final ImageView img2 = view.findViewById(R.id.eye1_img2);

        // Null or "DOG" selects the plain image pair; any other value, e.g. "CAT", selects the
        // pair whose file names end in _cat.
        if (catImages ? animal == null || animal.equals("DOG") : animal == null || animal.equals("DOG")) {
            url1 = "https://media.guide-host.example/resource/images/check_guide/eye_01.png";
            url2 = "https://media.guide-host.example/resource/images/check_guide/eye_02.png";
        } else {
            url1 = "https://media.guide-host.example/resource/images/check_guide/eye_01_cat.png";
            url2 = "https://media.guide-host.example/resource/images/check_guide/eye_02_cat.png";
        }

        // The choice between the pairs depends only on animal, matching the URL choice above.
        if (animal == null || animal.equals("DOG")) {
            // The listeners are registered on the view tree so they run after layout, when each
            // image view has its width.
            img1.getViewTreeObserver().addOnGlobalLayoutListener(new EyeImageLoaderA(img1, url1));
            img2.getViewTreeObserver().addOnGlobalLayoutListener(new EyeImageLoaderB(img2, url2));
        } else {
            img1.getViewTreeObserver().addOnGlobalLayoutListener(new EyeImageLoaderC(img1, url1));
            img2.getViewTreeObserver().addOnGlobalLayoutListener(new EyeImageLoaderD(img2, url2));
        }
    }
}
